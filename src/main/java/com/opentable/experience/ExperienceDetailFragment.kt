/*
 * Shows an experience's details as a vertical list, driven by an injected presenter that calls
 * back through the view methods here. newInstance packs the caller's values into the fragment
 * arguments, and onCreate reads them back and hands them to the presenter's init and
 * onActivityCreate. onViewCreated then builds the list: the lazily created adapter takes the
 * presenter's party size and date, its event stream goes to the presenter, and only then is it
 * attached. Later, the presenter pushes items, a title, error states or navigation to confirmation
 * or a restaurant profile.
 */
package com.opentable.experience

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.activities.restaurant.RestaurantProfileActivity
import com.opentable.analytics.models.RestaurantSource
import com.opentable.dataservices.mobilerest.model.ExperienceAvailability
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.helpers.BookingArguments
import com.opentable.mvp.DaggerMVPFragment
import java.util.Date

/**
 * Fragment half of the experience detail screen; it holds no list data itself and forwards state
 * to the adapter and the presenter.
 */
class ExperienceDetailFragment : DaggerMVPFragment<ExperienceDetailPresenter>(),
    ExperiencesContract.View {

    companion object {
        private const val TAG_EXPERIENCE_DETAIL_FRAGMENT = "experienceDetailFragment"

        @SuppressLint("WrongConstant")
        fun newInstance(experienceId: String?, restaurantId: String?,
                        availabilities: List<ExperienceAvailability?>?,
                        searchTime: String?, date: Date?, partySize: Int,
                        source: RestaurantSource?,
                        fromBookingFlow: Boolean?,
                        isReadOnlyMode: Boolean?,
                        origin: String?
        ) = ExperienceDetailFragment().apply {
            // experienceDate falls back to the first availability's date, and the bundle below
            // stores it, so this fallback reaches onCreate.
            val experienceDate: Date? = date ?: availabilities?.firstOrNull()?.date

            // Each key written here must match the key read in onCreate; a null fromBookingFlow or
            // isReadOnlyMode is stored as false.
            val args = Bundle().apply {
                putString("searchTime", searchTime)
                putSerializable("experienceDate", experienceDate)
                putInt("partySize", partySize)
                putString("restaurantId", restaurantId)
                putString("experienceId", experienceId)
                putSerializable("source", source)
                putString("origin", origin)
                putBoolean("fromBookingFlow", fromBookingFlow ?: false)
                putBoolean("isReadOnlyMode", isReadOnlyMode ?: false)
            }
            arguments = args
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the presenter is used on the lines below, which rely on the injected
        // members.
        activityComponent.inject(this)

        val experienceId = arguments?.getString("experienceId")
        val restaurantId = arguments?.getString("restaurantId")
        val searchTime = arguments?.getString("searchTime")
        // The as? casts give null when a value is missing or of another type, so a missing date or
        // source reaches the presenter as null.
        val date = arguments?.getSerializable("experienceDate") as? Date
        val source = arguments?.getSerializable("source") as? RestaurantSource
        // getInt gives 0 for a missing key; the result is null only when the fragment has no
        // arguments at all.
        val partySize = arguments?.getInt("partySize")
        val origin = arguments?.getString("origin")
        presenter.init(experienceId, restaurantId, searchTime, date, partySize, source, origin)
        // The cast lets a null activity through but throws if the host is not an
        // AppCompatActivity.
        presenter.onActivityCreate(activity as AppCompatActivity?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.experience_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Builds the list before the toolbar setup, which is skipped entirely unless the host is
        // an ExperienceDetailActivity.
        initSections()

        (activity as? ExperienceDetailActivity)?.run {
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            // The light status bar flag needs API 23 (M) or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.statusBarColor = Color.TRANSPARENT
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }

            setSupportActionBar(view.findViewById(R.id.toolbar))
            // Clears the toolbar title, so text only appears through the scroll listener that
            // setTitle installs.
            supportActionBar?.title = null
        }
    }

    override fun setTitle(title: String?) {
        // The title is not shown at once: each call replaces the list's scroll listener. While the
        // list can still scroll up (it is away from the top), the toolbar is selected and shows
        // the title; back at the top, it is unselected and shows "".
        requireView().findViewById<RecyclerView>(R.id.experience_detail_recyclerview).setOnScrollChangeListener { _, _, _, _, _ ->
            requireView().findViewById<Toolbar>(R.id.toolbar).findViewById<Toolbar>(R.id.toolbar).isSelected = requireView().findViewById<RecyclerView>(R.id.experience_detail_recyclerview).canScrollVertically(-1)
            requireView().findViewById<Toolbar>(R.id.toolbar).findViewById<Toolbar>(R.id.toolbar).title = if (requireView().findViewById<RecyclerView>(R.id.experience_detail_recyclerview).canScrollVertically(-1)) title else ""
        }
    }

    override fun showExperienceDetail(items: List<ExperienceDetailListItem>) {
        // Replaces the whole list content in one step.
        adapter.data = items
    }

    override fun showError() {
        // The retry button hands control back to the presenter, which decides whether to reload.
        showErrorMessage(getString(R.string.we_lost_you),
            getString(R.string.network_error_no_retry),
            R.drawable.ic_attention,
            getString(R.string.retry_modal_try_again)
        ) { presenter?.tappedRetry() }
    }

    override fun hideError() {
        emptyStateView.visibility = View.GONE
    }

    /**
     * A null actionText hides the button, and the icon is only set while a context is attached.
     */
    fun showErrorMessage(title: String?, message: String?, iconRes: Int, actionText: String?, clickListener: View.OnClickListener?) {
        emptyStateView.findViewById<TextView>(R.id.error_page_title)?.text = title
        emptyStateView.findViewById<TextView>(R.id.error_page_subtitle)?.text = message
        val buttonView = emptyStateView.findViewById<Button>(R.id.error_page_button)
        context?.let { emptyStateView.findViewById<AppCompatImageView>(R.id.thumbnail_image).setImageDrawable(ContextCompat.getDrawable(it, iconRes)) }
        if (actionText != null) {
            buttonView?.text = actionText
            buttonView?.setOnClickListener(clickListener)
            buttonView?.visibility = View.VISIBLE
        } else {
            buttonView?.visibility = View.GONE
        }
        emptyStateView.visibility = View.VISIBLE
    }

    /**
     * Resolved on first access and cached, so it must first be read after the view exists.
     */
    val emptyStateView: View by lazy {
        requireView().findViewById<FrameLayout>(R.id.empty_screen_root).findViewById<View>(R.id.error_container)
    }

    /**
     * Built once, on first access, with the presenter's party size and selected date at that
     * moment, and tied to the fragment's lifecycle.
     */
    val adapter: ExperienceDetailAdapter by lazy {
        ExperienceDetailAdapter(presenter.partySize, presenter.selectedDate)
            .also { it.registerLifeCycleObserver(lifecycle) }
    }

    /**
     * Does nothing when the fragment is detached from its context.
     */
    override fun launchConfirmation(bookingArguments: BookingArguments) {
        context?.let {
            presenter.bookingHelper.launchConfirmationWithDoubleTrouble(
                it, bookingArguments
            )
        }
    }

    /**
     * Like launchConfirmation, this is a no-op without a context.
     */
    override fun launchRestaurantProfile(restaurantAvailability: RestaurantAvailability) {
        context?.let {
            it.startActivity(
                RestaurantProfileActivity.startWithInitialAvailability(
                    it,
                    restaurantAvailability
                )
            )
        }
    }

    /**
     * Sets up the layout manager and the adapter of the RecyclerView
     */
    fun initSections() {
        // Vertical and not reversed, so items run top to bottom.
        val horizontalLayoutManager = LinearLayoutManager(
            context, RecyclerView.VERTICAL, false
        )
        requireView().findViewById<RecyclerView>(R.id.experience_detail_recyclerview).layoutManager = horizontalLayoutManager
        (presenter as ExperienceDetailPresenter).listenToAdapterEvents(adapter.observableExperienceEvents)
        requireView().findViewById<RecyclerView>(R.id.experience_detail_recyclerview).adapter = adapter
    }
}
