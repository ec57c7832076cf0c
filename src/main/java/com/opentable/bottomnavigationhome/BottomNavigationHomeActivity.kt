package com.opentable.bottomnavigationhome

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.opentable.R
import com.opentable.activities.reservations.ReservationsFragment
import com.opentable.activities.BaseActivity
import com.opentable.analytics.models.AppPage
import com.opentable.di.AppComponentHolder
import com.opentable.di.PresenterComponent
import com.opentable.fcm.OpenTableMessagingService
import com.opentable.fcm.ReservationDeepLinkProperties
import com.opentable.gcm.ReservationDeepLinkLauncher
import com.opentable.helpers.UserDetailManager
import com.opentable.mvp.PresenterComponentProvider
import com.opentable.bottomnavigationhome.nascar.NascarFragment
import com.opentable.notifications.NotificationsFragment
import com.opentable.recommendations.RecommendationsFragment
import com.opentable.rewards_hub.RewardsHubFragment
import com.opentable.search.SearchStartFragment
import com.opentable.utils.StartupConfig

/**
 * Home: one tab per part of the app along the bottom; each tab's screen is a fragment, and a tab
 * may stack more screens (search results) on top of its own.
 */
class BottomNavigationHomeActivity : BaseActivity(), PresenterComponentProvider {

    override val component: PresenterComponent by lazy { AppComponentHolder.appComponent.presenterComponent() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bottom_navigation_home)
        val navigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        navigation.setOnNavigationItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        if (savedInstanceState == null) {
            navigation.selectedItemId = R.id.tab_search
            openReservationDeepLink()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openReservationDeepLink()
    }

    /** A reservation push or notification opens that reservation of the diner's over home. */
    private fun openReservationDeepLink() {
        val props = intent.getParcelableExtra<ReservationDeepLinkProperties>(OpenTableMessagingService.EXTRA_RESO_DEEP_LINK_PROPS) ?: return
        // A push may start the process: the startup configuration is loaded as the launcher loads it.
        StartupConfig()
        ReservationDeepLinkLauncher(this).start(props)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The account tab's sign-in (NascarFragment.redirectToLogin) turns the tab into the diner's rewards hub.
        if (requestCode == 1003 && resultCode == RESULT_OK) showTab(R.id.tab_account)
    }

    override fun appPage(): AppPage = AppPage.HOME_PAGE

    private fun showTab(itemId: Int) {
        val fragments = supportFragmentManager
        fragments.popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // An account page made before the diner signed in or out gives way to the other one.
        fragments.findFragmentByTag(R.id.tab_account.toString())
            ?.takeIf { (it is RewardsHubFragment) != UserDetailManager.get().user.isLoggedIn }
            ?.let { fragments.beginTransaction().remove(it).commitNow() }
        val fragment = fragments.findFragmentByTag(itemId.toString()) ?: tabFragment(itemId)
        val transaction = fragments.beginTransaction()
        fragments.fragments.filter { it != fragment && it.isAdded }.forEach { transaction.detach(it) }
        if (fragment != null) {
            if (fragment.isAdded || fragment.isDetached) transaction.attach(fragment)
            else transaction.add(R.id.fragment_container, fragment, itemId.toString())
        }
        transaction.commitNow()
    }

    /** The screen of each tab. */
    private fun tabFragment(itemId: Int): Fragment? = when (itemId) {
        R.id.tab_home -> RecommendationsFragment()
        R.id.tab_notifications -> NotificationsFragment()
        R.id.tab_search -> SearchStartFragment()
        R.id.tab_reservations -> ReservationsFragment()
        R.id.tab_account -> if (UserDetailManager.get().user.isLoggedIn) RewardsHubFragment.createInstance("Home") else NascarFragment()
        else -> null
    }

    /** Shows search results on top of the current tab; back returns to the tab. */
    fun requestToStackSearchResults(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    /** A tab's fragment has set its toolbar as the action bar: the tab roots show no up button. */
    fun configureToolbarFor(fragment: Fragment) {
        supportActionBar?.setDisplayHomeAsUpEnabled(supportFragmentManager.backStackEntryCount > 0)
    }
}
