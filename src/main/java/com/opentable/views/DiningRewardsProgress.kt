/*
 * Shows a user's points as four progress bars, one for each of three reward tiers plus an
 * open-ended last bar. The init block inflates the layout and caches the bars and lock labels
 * through inflateViews, which must run before setProgress touches those lateinit fields.
 * setProgress reads the user's points and three tier thresholds for the default locale's currency,
 * writes the thresholds into the labels, then fills the bars up to the segment holding the points.
 */
package com.opentable.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.opentable.R
import com.opentable.helpers.CountryHelper
import com.opentable.helpers.UserDetailManager
import com.opentable.ui.view.TextViewWithIcon
import com.opentable.utils.PointsUtils.Conversion
import com.opentable.utils.PointsUtils.getConversion
import java.util.Currency
import java.util.Locale
import kotlin.math.min

class DiningRewardsProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var progressBarTier1: ProgressBar
    private lateinit var progressBarTier2: ProgressBar
    private lateinit var progressBarTier3: ProgressBar
    private lateinit var progressBarTier4: ProgressBar

    private lateinit var tier1LockText: TextViewWithIcon
    private lateinit var tier2LockText: TextViewWithIcon
    private lateinit var tier3LockText: TextViewWithIcon

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dining_rewards_progress, this, true)
        inflateViews(view)
    }

    /**
     * Looks up the four bars and three labels by id in the given view and returns that same view;
     * init calls it right after inflation.
     */
    fun inflateViews(view: View): View {
        progressBarTier1 = view.findViewById(R.id.progress_bar1)
        progressBarTier2 = view.findViewById(R.id.progress_bar2)
        progressBarTier3 = view.findViewById(R.id.progress_bar3)
        progressBarTier4 = view.findViewById(R.id.progress_bar4)
        tier1LockText = view.findViewById(R.id.tier1_lock)
        tier2LockText = view.findViewById(R.id.tier2_lock)
        tier3LockText = view.findViewById(R.id.tier3_lock)
        return view
    }

    /**
     * Thresholds come from getConversion with indices 0, 1 and 2; each label uses grouping
     * separators, so 5000 shows as "5,000" in a US locale.
     */
    fun setProgress(redemptionValues: Map<String, ArrayList<Conversion>>, countryHelper: CountryHelper) {
        val userPoints = UserDetailManager.get().user.points
        val currencyCode = Currency.getInstance(countryHelper.defaultLocale).currencyCode

        var conversion = getConversion(currencyCode, 0, redemptionValues)
        val lowerTier = conversion.points
        tier1LockText.text = String.format(Locale.getDefault(), "%,d", lowerTier)

        conversion = getConversion(currencyCode, 1, redemptionValues)
        val middleTier = conversion.points
        tier2LockText.text = String.format(Locale.getDefault(), "%,d", middleTier)

        conversion = getConversion(currencyCode, 2, redemptionValues)
        val upperTier = conversion.points
        tier3LockText.text = String.format(Locale.getDefault(), "%,d", upperTier)

        // The last bar has no tier of its own; its target is twice the highest tier
        val extrapolatedMaxTier = upperTier * 2

        // Picks the smallest threshold at or above the points, or twice the upper tier when the
        // points pass it; with tiers 1000, 2000 and 5000, 3500 points give 5000.
        val progressBarMax = if (userPoints <= lowerTier) lowerTier else if (userPoints <= middleTier) middleTier else if (userPoints <= upperTier) upperTier else extrapolatedMaxTier

        val progressBarTier1Progress: Int
        val progressBarTier2Progress: Int
        val progressBarTier3Progress: Int
        val progressBarTier4Progress: Int

        // Branches compare progressBarMax back to the thresholds, so if two tiers share a value
        // the earlier branch wins. Bars before the matched one are full and the matched bar is
        // filled across its own span: for 3500 points, bar three gets (3500 - 2000) * 100 / 3000 =
        // 50.
        if (progressBarMax == lowerTier) {
            progressBarTier1Progress = userPoints * PROGRESS_BAR_MAX / progressBarMax
            progressBarTier2Progress = 0
            progressBarTier3Progress = 0
            progressBarTier4Progress = 0
        } else if (progressBarMax == middleTier) {
            progressBarTier1Progress = PROGRESS_BAR_MAX
            // Integer division truncates the fraction, so a bar reads 100 only when the points
            // reach its threshold.
            progressBarTier2Progress = (userPoints - lowerTier) * PROGRESS_BAR_MAX / (progressBarMax - lowerTier)
            progressBarTier3Progress = 0
            progressBarTier4Progress = 0
        } else if (progressBarMax == upperTier) {
            progressBarTier1Progress = PROGRESS_BAR_MAX
            progressBarTier2Progress = PROGRESS_BAR_MAX
            progressBarTier3Progress = (userPoints - middleTier) * PROGRESS_BAR_MAX / (progressBarMax - middleTier)
            progressBarTier4Progress = 0
        } else if (progressBarMax == extrapolatedMaxTier) {
            progressBarTier1Progress = PROGRESS_BAR_MAX
            progressBarTier2Progress = PROGRESS_BAR_MAX
            progressBarTier3Progress = PROGRESS_BAR_MAX
            // The min caps the last bar at full: with an upper tier of 5000, 12000 points give
            // min(5000, 7000) * 100 / 5000 = 100.
            progressBarTier4Progress = min(extrapolatedMaxTier - upperTier, userPoints - upperTier) * PROGRESS_BAR_MAX / (progressBarMax - upperTier)
        } else return

        progressBarTier1.progress = progressBarTier1Progress
        progressBarTier2.progress = progressBarTier2Progress
        progressBarTier3.progress = progressBarTier3Progress
        progressBarTier4.progress = progressBarTier4Progress

    }

    companion object {

        /**
         * Each computed progress is a share of this value, 100 units per bar.
         */
        private val PROGRESS_BAR_MAX = 100
    }
}
