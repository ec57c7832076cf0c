/*
 * Shows a restaurant's reviews on their own screen. A caller builds the launch intent with
 * getIntent, which writes the RestaurantAvailability to a file and stores only the value returned
 * for it. onCreate inflates the layout, then initViews reads the restaurant back from that value,
 * passes it to the reviews fragment declared in the layout, and sets the title and back
 * navigation. getIntent and initViews have to use the same "restaurantFile" key and the same type.
 */
package com.opentable.restaurant

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.activities.restaurant.reviews.RestaurantDetailReviewsFragment
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.utils.SerializationUtils

class RestaurantProfileReviewsActivity : BaseActivity() {

    companion object {

        /**
         * The restaurant goes through SerializationUtils.writeExtraToFile, and the intent carries
         * only the value that call returns, stored under "restaurantFile".
         */
        fun getIntent(context: Context?, restaurant: RestaurantAvailability) =
            Intent(context, RestaurantProfileReviewsActivity::class.java).apply {
                putExtra(
                    "restaurantFile",
                    SerializationUtils.writeExtraToFile(
                        restaurant,
                        "RestaurantProfileActivityRestaurantAvailability"
                    )
                )
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restaurant_profile_reviews)

        // Views are set up on every creation, including recreation, so the action bar, toolbar
        // and fragment are configured again each time.
        intent?.extras?.let {
            // If the activity was started without extras, initViews is skipped, so the fragment
            // gets no restaurant and the title and back handler are not set.
            initViews(it)
        }
    }

    fun initViews(bundle: Bundle) {
        val restaurant = SerializationUtils.readExtraFromFile<RestaurantAvailability>(
            bundle.getString("restaurantFile"),
            RestaurantAvailability::class.java
        )

        // The fragment is looked up by its layout id after setContentView. If no fragment with
        // that id exists, the safe calls below do nothing.
        val detailFragment: RestaurantDetailReviewsFragment? =
            supportFragmentManager.findFragmentById(com.opentable.R.id.detailsreviews) as RestaurantDetailReviewsFragment?
        detailFragment?.userVisibleHint = false
        detailFragment?.setRestaurant(restaurant)

        // The title comes from a string resource. Up navigation on the toolbar acts like the
        // system back button.
        this.getString(R.string.all_reviews).run(this::setActionBarTitle)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }
}
