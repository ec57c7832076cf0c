/*
 * Runs a multi-step experience checkout that swaps fragments in one container, starting at
 * per-guest pricing, add-ons or the summary. Callers build the launch intent with start, and
 * onCreate copies its extras into the presenter, which later fragments read for offer, party size
 * and date. Each step joins the fragment back stack, so backing out of the last entry finishes
 * with RESULT_CANCELED. Confirming add-ons returns the chosen items, totals and special request,
 * and onDestroy clears the interactor-held selections.
 */
package com.opentable.experience.transaction

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.opentable.R
import com.opentable.confirmation.experience.addons.ExperienceAddOnsState
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnsAvailabilityType
import com.opentable.dataservices.mobilerest.model.ExperienceTotalsDto
import com.opentable.experience.CustomTipExperienceFragment
import com.opentable.experience.ExperienceSummaryInfo
import com.opentable.experience.model.ExperienceOrderTotalWrapper
import com.opentable.experience.transaction.addons.ExperiencesAddOnsFragment
import com.opentable.experience.transaction.summary.ExperiencesSummaryFragment
import com.opentable.experience.transaction.variablepricing.ExperiencePerGuestState
import com.opentable.experience.transaction.variablepricing.ExperiencesPerGuestFragment
import com.opentable.models.RestaurantOffer
import com.opentable.mvp.DaggerMVPDiningModeActivity
import com.opentable.otkit.widget.OtToast
import java.util.Date

class ExperienceTransactionActivity :
    DaggerMVPDiningModeActivity<ExperienceTransactionActivityPresenter>(),
    ExperiencesTransactionContract.Activity,
    ExperienceAddOnsState,
    ExperiencePerGuestState {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requests a 32-bit RGBA window format, set before super.onCreate and setContentView.
        window?.setFormat(PixelFormat.RGBA_8888)
        super.onCreate(savedInstanceState)
        component.inject(this)
        setContentView(R.layout.activity_experience_transaction)
        // Consuming the system window insets at the coordinator stops them from being passed on to
        // the fragments inside it.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<CoordinatorLayout>(
                R.id.experiences_fragment
            )
        ) { _, windowInsetsCompat -> windowInsetsCompat.consumeSystemWindowInsets() }
        with(presenter) {
            val offer = intent?.extras?.getParcelable<RestaurantOffer>("reservationOffer")
            val rid = intent?.extras?.getString("restaurantId")
            val restaurantName = intent?.extras?.getString("restaurantName")
            val addOnsType: ExperienceAddOnsAvailabilityType? =
                intent?.extras?.getSerializable("expAddOnsType") as? ExperienceAddOnsAvailabilityType
            // Missing extras give party size 0 and epoch time 0, and the presenter stores those in
            // place of its global defaults.
            val partySize = intent?.extras?.getInt("partySize", 0) ?: 0
            val date = intent?.extras?.getLong("searchTime", 0L) ?: 0L
            val premiumTheme = intent?.extras?.getBoolean("extraPremiumTheme", false) ?: false
            init(offer, rid, restaurantName, addOnsType, partySize, date, premiumTheme)
        }

        // A missing entry point defaults to 2, so only an explicit ENTRY_POINT_ADDONS opens
        // add-ons first.
        // A variable-priced experience first asks how many guests take each guest type.
        if (savedInstanceState == null) {
            // Non-empty price types win over any entry point, so an offer with two price types
            // launched with entry point 1 still opens the per-guest step. The check runs only on a
            // fresh start, because a restored back stack already holds the current step.
            if (!presenter.offer?.priceDetails?.priceTypes.isNullOrEmpty()) showPerGuestFragment()
            else when (intent?.extras?.getInt("experienceTransactionEntryPoint", 2)) {
                ENTRY_POINT_ADDONS -> showAddOnsFragment()
                else -> showSummaryFragment()
            }
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onBackPressed() {
        val count = supportFragmentManager.backStackEntryCount

        // With one entry left, popping would leave an empty container, so the flow closes as
        // cancelled instead.
        if (count == 1) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Runs on every destroy, so the interactor's add-ons and special request do not outlive
        // this activity.
        presenter.clearData()
        super.onDestroy()
    }

    /*
        Navigate to Add Ons screen
     */

    fun showAddOnsFragment() {
        // Popping to the named entry with flag 0 keeps add-ons on top and drops the steps above
        // it, instead of stacking a second copy.
        if (supportFragmentManager.findFragmentByTag(ExperiencesAddOnsFragment.TAG) != null) {
            supportFragmentManager.popBackStack(ExperiencesAddOnsFragment.TAG, 0)
        } else {
            supportFragmentManager.beginTransaction().apply {
                addToBackStack(ExperiencesAddOnsFragment.TAG)
                replace(
                    R.id.fragment_container,
                    ExperiencesAddOnsFragment.newInstance(presenter.offer, presenter.rid, presenter.restaurantName, presenter.covers, presenter.date, presenter.addOnsAvailabilityType, presenter.isPremiumTheme).apply {
                        // Overwrites the arguments built by newInstance with the activity's launch
                        // extras, such as reservationOffer and partySize.
                        arguments = intent?.extras
                    },
                    ExperiencesAddOnsFragment.TAG
                )
                commit()
            }
        }
    }

    /** The per-guest step: how many guests of the party take each of the offer's guest types. */
    fun showPerGuestFragment() {
        // There is no existing-fragment check here, so each call pushes another per-guest entry.
        supportFragmentManager.beginTransaction().apply {
            addToBackStack(BACKSTACK_TAG)
            replace(
                R.id.fragment_container,
                ExperiencesPerGuestFragment.newInstance(presenter.offer, presenter.rid, presenter.restaurantName, presenter.covers, presenter.date,
                    presenter.offer?.priceDetails, presenter.isPremiumTheme, presenter.addOnsAvailabilityType),
                ExperiencesPerGuestFragment.TAG
            )
            commit()
        }
    }

    override fun showAddOnsScreen() = showAddOnsFragment()

    /**
     * A per-guest failure takes the add-ons error exit: error toast, then finish.
     */
    override fun handlePerPersonError() = handleAddOnsError()

    fun showCustomTipFragment(
        orderTotal: ExperienceOrderTotalWrapper?,
        totals: ExperienceTotalsDto?
    ) {
        supportFragmentManager.apply {
            beginTransaction().apply {
                addToBackStack(BACKSTACK_TAG)
                // The order total is written even when null, while totalsSummary is written only
                // when totals is present.
                val bundle = intent.extras
                bundle?.run {
                    putParcelable("extra_experience_total", orderTotal)
                    if (totals != null) {
                        putParcelable("totalsSummary", totals)
                    }
                }
                // Uses add rather than replace, so the tip screen is stacked over the current
                // fragment, which stays in the container beneath it.
                add(R.id.fragment_container, CustomTipExperienceFragment.newInstance(bundle), "CustomTipTag")
                commit()
            }
        }
    }

    override fun showSummaryFragment() {
        val experiencesSummaryFragment = ExperiencesSummaryFragment.newInstance(presenter.offer, presenter.rid, presenter.restaurantName, presenter.covers, presenter.date, presenter.isPremiumTheme)
        supportFragmentManager.beginTransaction().apply {
            addToBackStack(BACKSTACK_TAG)
            replace(R.id.fragment_container, experiencesSummaryFragment, "ExperiencesSummaryFragment")
            commit()
        }
    }

    // AddOns callbacks
    fun addOnsConfirmed(totals: ExperienceSummaryInfo?) {
        val intent = Intent()
        // With no interactor, addOns is null and an empty intent still goes back as RESULT_OK.
        presenter.addOns?.let { addOns ->
            intent.run {
                putParcelableArrayListExtra("expAddOns", ArrayList(addOns))
                putExtra("totalsSummary", totals)
                putExtra("specialRequest", presenter.specialRequest)
                putExtra("extraTipAmount", totals?.tipAmount)
            }
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun handleAddOnsError() {
        OtToast.showToast(OtToast.Type.ERROR, this, getString(R.string.cancel_error), Toast.LENGTH_LONG)
        // Finishes with RESULT_OK and no data intent, unlike backing out, which reports
        // RESULT_CANCELED.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        private val TAG = ExperienceTransactionActivity::class.simpleName
        const val ENTRY_POINT_ADDONS: Int = 1
        const val ENTRY_POINT_SUMMARY: Int = 2
        /**
         * Back stack name shared by the per-guest, tip and summary steps; add-ons uses its own tag
         * so it can be popped back to.
         */
        const val BACKSTACK_TAG = "addOnBackstack"

        /**
         * Returns the launch intent without starting anything, and its extra keys must match the
         * ones onCreate reads.
         */
        @JvmStatic
        fun start(
            context: Context,
            selectedExperience: RestaurantOffer?,
            covers: Int,
            timeslotDate: Date,
            experienceAddOnsAvailabilityType: ExperienceAddOnsAvailabilityType,
            restaurantName: String?,
            rid: String?,
            isPremiumTheme: Boolean,
            entrypoint: Int
        ): Intent {
            val intent = Intent(context, ExperienceTransactionActivity::class.java)
            with(intent) {
                putExtra("reservationOffer", selectedExperience)
                putExtra("expAddOnsType", experienceAddOnsAvailabilityType)
                putExtra("partySize", covers)
                // Sent as epoch milliseconds, which the presenter turns back into a Date.
                putExtra("searchTime", timeslotDate.time)
                putExtra("restaurantName", restaurantName)
                putExtra("restaurantId", rid)
                putExtra("experienceTransactionEntryPoint", entrypoint)
                putExtra("extraPremiumTheme", isPremiumTheme)
            }
            return intent
        }
    }
}
