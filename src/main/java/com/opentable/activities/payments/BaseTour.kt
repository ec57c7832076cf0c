/*
 * Runs a multi-page onboarding tour inside a ViewPager, with subclasses supplying the layout and
 * page count. The pages are views already present in that layout, not inflated ones. Back and next
 * buttons step through the pages, and on the last page the right button closes the tour, as does
 * dragging repeatedly past the last page. An optional card-verification button starts login if
 * needed and then ManualCardEntry. Each outcome returns through onActivityResult under one of the
 * two request codes.
 */
package com.opentable.activities.payments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.LayoutRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.activities.LoginActivity
import com.opentable.helpers.UserDetailManager
import com.opentable.login.PhoneLoginActivity
import com.opentable.utils.FeatureConfigManager
import com.viewpagerindicator.PageIndicator

abstract class BaseTour : BaseActivity() {

    /**
     * The returned layout must contain tour_viewpager, indicator, btnLeft, btnRight and the page
     * views, while btn_card_verification may be absent because every lookup of it is null-safe.
     */
    @LayoutRes
    abstract fun getContentLayout(): Int

    /**
     * Drives the adapter count, the offscreen limit and which position counts as the final page.
     */
    abstract fun getNumberOfPages(): Int

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        setContentView(getContentLayout())

        val viewPager = findViewById<ViewPager>(R.id.tour_viewpager)
        // Keeps every page attached, for example 3 pages gives a limit of 2.
        viewPager.offscreenPageLimit = getNumberOfPages() - 1
        viewPager.adapter = object : PagerAdapter() {
            // Returns child views already inside the pager instead of creating them, and every
            // position from 2 upward maps to page_three.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return when (position) {
                    0 -> viewPager.findViewById<View>(R.id.page_one)
                    1 -> viewPager.findViewById<View>(R.id.page_two)
                    else -> viewPager.findViewById<View>(R.id.page_three)
                }
            }

            override fun getCount(): Int = getNumberOfPages()

            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
        }

        // Must run after the adapter is set, since the indicator listener reads
        // pager.adapter!!.count when it is built.
        initIndicatorScrolling(viewPager)
        initButtons(viewPager)
        overridePendingTransition(R.anim.slide_up, android.R.anim.fade_out)
    }

    fun setupFinalButton(btnRight: Button) {
        btnRight.text = resources.getString(R.string.tour_do_it_thanks)
    }

    fun onFinalButtonClick() {
        finish()
    }

    /**
     * After a successful login the user is re-read. A false ignorePointsCheck continues to card
     * entry, a true one hides the button, and a null premiumAccess does neither.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_VERIFY_PREMIUM_ACCESS && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (requestCode == REQUEST_LOGIN_FOR_VERIFY_CARD && resultCode == Activity.RESULT_OK) {
            val user = UserDetailManager.get().user
            val premiumAccess = user.premiumAccess
            if (premiumAccess?.ignorePointsCheck == false) {
                startActivityForResult(ManualCardEntry.start(this, true, "Premium Dialog"), REQUEST_VERIFY_PREMIUM_ACCESS)
            } else if (user.premiumAccess?.ignorePointsCheck == true) {
                hideCardVerificationButton()
            }
        }
        // Reached for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun hideCardVerificationButton() {
        val btnCardVerification = findViewById<Button>(R.id.btn_card_verification)
        btnCardVerification?.let {
            it.visibility = View.GONE
        }
    }

    fun initButtons(pager: ViewPager) {
        val btnLeft = findViewById<Button>(R.id.btnLeft)
        val btnRight = findViewById<Button>(R.id.btnRight)
        val btnCardVerification = findViewById<Button>(R.id.btn_card_verification)
        val user = UserDetailManager.get().user
        val premiumAccess = user.premiumAccess
        // The button starts hidden when the points check is already ignored.
        premiumAccess?.let {
            if (it.ignorePointsCheck) {
                hideCardVerificationButton()
            }
        }
        // A logged-in user goes straight to card entry. Otherwise the feature flag picks phone or
        // password login, and the flow resumes in onActivityResult under
        // REQUEST_LOGIN_FOR_VERIFY_CARD.
        btnCardVerification?.setOnClickListener {
            val currentUser = UserDetailManager.get().user
            if (currentUser.isLoggedIn) {
                startActivityForResult(ManualCardEntry.start(this, true, "Premium Dialog"), REQUEST_VERIFY_PREMIUM_ACCESS)
            } else {
                if (FeatureConfigManager.get().isPasswordlessLoginEnabled) {
                    startActivityForResult(PhoneLoginActivity.start(this), REQUEST_LOGIN_FOR_VERIFY_CARD)
                } else {
                    startActivityForResult(LoginActivity.intentForResult(this, getString(R.string.login_reason_verify_credit_card)), REQUEST_LOGIN_FOR_VERIFY_CARD)
                }
            }
        }
        btnLeft.setOnClickListener { finish() }
        // Kept in a variable so leaving the last page can restore it.
        val nextBtnListener = View.OnClickListener { pager.setCurrentItem(pager.currentItem + 1, true) }
        btnRight.setOnClickListener(nextBtnListener)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // don't care
            }

            override fun onPageSelected(position: Int) {
                // With 3 pages only position 2 counts as last. There the back button turns
                // INVISIBLE, which keeps its layout space, and the right button closes the tour.
                if (position == getNumberOfPages() - 1) {
                    btnLeft.visibility = View.INVISIBLE
                    setupFinalButton(btnRight)
                    btnRight.setOnClickListener { v -> onFinalButtonClick() }
                } else {
                    btnLeft.visibility = View.VISIBLE
                    btnRight.text = resources.getString(R.string.tour_next)
                    btnRight.setOnClickListener(nextBtnListener)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // don't care
            }
        })
    }

    fun initIndicatorScrolling(pager: ViewPager) {
        val indicator = findViewById<View>(R.id.indicator) as PageIndicator
        indicator.setViewPager(pager)
        indicator.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Computed once, when the listener is built.
            private val lastPagePos = pager.adapter!!.count - 1
            private val OVERSCROLL_BREAKING_POINT = 15
            private var overScrollCounter: Int = 0
            private var dragging: Boolean = false

            override fun onPageSelected(position: Int) {
                // don't care
            }

            // Counts scroll callbacks while the user drags on the last page, and the 15th callback
            // in a single gesture closes the tour.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (dragging && lastPagePos == position) {
                    overScrollCounter++
                    if (overScrollCounter >= OVERSCROLL_BREAKING_POINT) {
                        onFinalButtonClick()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // The counter resets only when scrolling settles to idle, so the count builds up
                // within one gesture.
                dragging = state == ViewPager.SCROLL_STATE_DRAGGING
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    overScrollCounter = 0
                }
            }
        })
    }


    companion object {
        /**
         * These codes tell the two result flows apart in onActivityResult.
         */
        const val REQUEST_VERIFY_PREMIUM_ACCESS = 70
        const val REQUEST_LOGIN_FOR_VERIFY_CARD = 1000
    }
}
