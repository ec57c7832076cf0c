package com.opentable.tastemaker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.activities.restaurant.RestaurantProfileActivity
import com.opentable.dataservices.mobilerest.api.PersonalizerApi
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.di.AppComponentHolder
import com.opentable.premium.PremiumAccessAdapter
import com.opentable.utils.SchedulerProvider
import com.opentable.viewmapper.SearchResultViewMapper
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * A tastemaker's list: the collection's title, author and words, and its restaurants with free
 * tables for the date, time and party that the app holds; a restaurant opens its profile.
 */
class TastemakerActivity : BaseActivity() {
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tastemaker)
        val collection = intent.getParcelableExtra<RestaurantCollection>(EXTRA_COLLECTION) ?: return finish()
        findViewById<TextView>(R.id.tastemaker_title).text = collection.title ?: collection.metadata?.title
        findViewById<TextView>(R.id.tastemaker_author).text = collection.author
        findViewById<TextView>(R.id.tastemaker_details).text = collection.details ?: collection.description

        val adapter = PremiumAccessAdapter(object : PremiumAccessAdapter.ItemInteractor {
            override fun onItemSelected(availability: RestaurantAvailability) {
                startActivity(RestaurantProfileActivity.startWithInitialAvailability(this@TastemakerActivity, availability))
            }
        }, SearchResultViewMapper(this))
        findViewById<RecyclerView>(R.id.tastemaker_restaurants).apply {
            layoutManager = LinearLayoutManager(this@TastemakerActivity)
            this.adapter = adapter
        }

        val query = PersonalizerQuery.globalPersonalizerQuery.apply { this.collection = collection.copy(results = null) }
        query.dateTime?.let { adapter.setSearchTime(it) }
        AppComponentHolder.appComponent.retrofit().create(PersonalizerApi::class.java)
            .collectionsSearch(1, query)
            .compose(SchedulerProvider().ioToMainSingleScheduler())
            .subscribe({ result ->
                adapter.setData(result.results?.mapNotNull { it.restaurant } ?: emptyList())
            }, { Timber.e(it) })
            .also { compositeDisposable.add(it) }
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_COLLECTION = "tastemakerCollection"

        fun start(context: Context, recommendation: RestaurantCollection): Intent =
            Intent(context, TastemakerActivity::class.java).putExtra(EXTRA_COLLECTION, recommendation)
    }
}
