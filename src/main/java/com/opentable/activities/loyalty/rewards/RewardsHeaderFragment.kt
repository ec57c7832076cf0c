/*
 * Shows the rewards header. When the view is created, it builds the progress bar from redemption
 * values in resources and from the country helper. The presenter then pushes in the greeting and
 * the point total through the view contract.
 */
package com.opentable.activities.loyalty.rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.opentable.R
import com.opentable.helpers.CountryHelper
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.ui.view.TextViewWithIcon
import com.opentable.utils.PointsUtils
import com.opentable.views.DiningRewardsProgress

class RewardsHeaderFragment : DaggerMVPFragment<RewardsHeaderPresenter>(), RewardsHeaderContract.View {

    companion object

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(2131559076, container, false)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val redemptionPoints = PointsUtils.loadRedemptionValues(resources)
        val countryHelper = CountryHelper.getInstance()
        val diningRewardsProgress: DiningRewardsProgress = this.view!!.findViewById(R.id.dining_rewards_progress)

        diningRewardsProgress.setProgress(redemptionPoints, countryHelper)
    }

    /**
     * Both display methods look up views on the fragment's view with !!, so they throw if called
     * before onCreateView has returned a view or after that view is destroyed.
     */
    override fun displayGreeting(greeting: String) {
        view!!.findViewById<TextView>(R.id.dining_rewards_points_subtitle).text = greeting
    }

    override fun displayCurrentPoints(points: String) {
        // points arrives already formatted by the presenter and is inserted into the label string.
        val pointsWithLabel = getString(R.string.reward_points_header, points)
        view!!.findViewById<TextViewWithIcon>(R.id.dining_rewards_points).text = pointsWithLabel
    }
}
