package com.opentable.activities.restaurant.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.opentable.R
import com.opentable.activities.restaurant.info.popular_dishes.PopularDishesActivity
import com.opentable.dataservices.mobilerest.model.restaurant.PopularDish

/**
 * The restaurant's popular dishes on its profile: each dish with how many reviews mention it, and
 * a pointer to the menu when the restaurant has one; shown only while visible (userVisibleHint).
 * A tap on a dish opens its photos and the reviews that mention it.
 */
class PopularDishesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.popular_dishes_fragment, container, false).apply { visibility = View.GONE }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        view?.visibility = if (isVisibleToUser) View.VISIBLE else View.GONE
    }

    fun setPopularDishes(dishes: List<PopularDish>, restaurantName: String) {
        val root = view ?: return
        root.findViewById<TextView>(R.id.popular_dishes_title).text = getString(R.string.popular_dishes_title, restaurantName)
        val list = root.findViewById<LinearLayout>(R.id.popular_dishes_list)
        list.removeAllViews()
        dishes.forEach { dish ->
            val row = layoutInflater.inflate(R.layout.popular_dish_item, list, false) as TextView
            row.text = resources.getQuantityString(R.plurals.popular_dish_mentions, dish.reviewMentionsCount, dish.name, dish.reviewMentionsCount)
            row.setOnClickListener { startActivity(PopularDishesActivity.getIntent(requireContext(), dish, restaurantName)) }
            list.addView(row)
        }
    }

    fun setShouldShowMenuButton(show: Boolean) {
        view?.findViewById<View>(R.id.popular_dishes_menu_hint)?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
