/*
 * Shows one experience's details in a single fragment container and passes checkout results back
 * to that fragment's booking helper. start builds the launching intent from the experience, host,
 * date and source, and onCreate reads those extras back into ExperienceDetailFragment.newInstance,
 * only on a first creation. The lazily made presenter component serves the fragments hosted here
 * through PresenterComponentProvider.
 */
package com.opentable.experience

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.opentable.R
import com.opentable.activities.restaurant.info.BookingHelper
import com.opentable.analytics.models.RestaurantSource
import com.opentable.activities.BaseActivity
import com.opentable.di.AppComponentHolder
import com.opentable.di.PresenterComponent
import com.opentable.mvp.PresenterComponentProvider
import java.util.Date

/** Hosts an experience's details ([ExperienceDetailFragment]) for a restaurant. */
class ExperienceDetailActivity : BaseActivity(), PresenterComponentProvider {

    /**
     * Made on first use and then kept, so every caller within one activity gets the same
     * component.
     */
    override val component: PresenterComponent by lazy { AppComponentHolder.appComponent.presenterComponent() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_experience_detail)
        // After a recreation the fragment manager restores the earlier fragment, so adding again
        // would stack a second one in the container.
        if (savedInstanceState == null) {
            // The party size falls back to 2 because start never puts EXTRA_PARTY_SIZE. A date
            // extra that is missing or not a Date becomes null.
            val fragment = ExperienceDetailFragment.newInstance(
                intent.getStringExtra(EXTRA_EXPERIENCE_ID),
                intent.getStringExtra(EXTRA_HOST_ID),
                null,
                null,
                intent.getSerializableExtra(EXTRA_DATE) as? Date,
                intent.getIntExtra(EXTRA_PARTY_SIZE, 2),
                intent.getSerializableExtra(EXTRA_SOURCE) as? RestaurantSource,
                false,
                false,
                null
            )
            supportFragmentManager.beginTransaction().add(R.id.experience_detail_container, fragment).commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the experience checkout's result is forwarded. It reaches the booking helper only
        // when the container holds an ExperienceDetailFragment whose presenter is an
        // ExperienceDetailPresenter, and is otherwise ignored.
        if (requestCode == BookingHelper.REQUEST_EXPERIENCE_CHECKOUT) {
            val fragment = supportFragmentManager.findFragmentById(R.id.experience_detail_container) as? ExperienceDetailFragment
            (fragment?.presenter as? ExperienceDetailPresenter)?.bookingHelper?.onExperienceCheckoutResult(this, resultCode, data)
        }
    }

    companion object {
        /**
         * These keys tie start to onCreate, so renaming one on only one side loses that value.
         */
        private const val EXTRA_EXPERIENCE_ID = "experienceId"
        private const val EXTRA_HOST_ID = "hostId"
        private const val EXTRA_DATE = "selectedDate"
        private const val EXTRA_PARTY_SIZE = "partySize"
        private const val EXTRA_SOURCE = "restaurantSource"

        /**
         * Despite its name it only builds the intent; the caller has to start it.
         */
        @JvmStatic
        fun start(
            context: Context,
            experienceId: String?,
            hostId: String?,
            selectedDate: Date?,
            restaurantSource: RestaurantSource?
        ): Intent = Intent(context, ExperienceDetailActivity::class.java)
            .putExtra(EXTRA_EXPERIENCE_ID, experienceId)
            .putExtra(EXTRA_HOST_ID, hostId)
            .putExtra(EXTRA_DATE, selectedDate)
            .putExtra(EXTRA_SOURCE, restaurantSource)
    }
}
