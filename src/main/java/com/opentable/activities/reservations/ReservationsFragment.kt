/*
 * Shows reservations and alerts in a swipe-to-refresh list, driven by a presenter through the
 * ReservationsView methods. The presenter is initialised in onCreate after injection. It listens
 * for user changes from onStart until onStop, and it fills the adapter through showReservations.
 * Reaching the end of the list asks the presenter for more items. Pulling down, or tapping retry
 * on the error view, reloads the history. The empty/error view is created and added to the root
 * only the first time it is needed.
 */
package com.opentable.activities.reservations

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.opentable.R
import com.opentable.analytics.models.AppPage
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity
import com.opentable.bottomnavigationhome.appPage
import com.opentable.helpers.AlertHelper
import com.opentable.listeners.ActivityLauncher
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.views.EndScrollWatcherLayoutManager

class ReservationsFragment : DaggerMVPFragment<ReservationsPresenter>(), ReservationsView, ActivityLauncher {
    /**
     * The launcher is read only once, when the adapter is first accessed, so a later change of
     * parent fragment or activity does not reach the adapter.
     */
    override val reservationsAdapter: ReservationsAdapter by lazy { ReservationsAdapter(reservationsParent) }

    val emptyContainer by lazy {
        // The view is inflated against the swipe-refresh layout for its layout params but not
        // attached to it, since attachToRoot is false; it is then added to the root layout.
        layoutInflater.inflate(
            R.layout.reservations_empty_state_layout,
            requireView().findViewById(R.id.swiperefresh),
            false
        ).also { requireView().findViewById<ViewGroup>(R.id.reservations_root).addView(it) }
    }
    /**
     * Lazy, so the first call to showLoading or showError is what inflates emptyContainer and adds
     * it to the root.
     */
    val emptyStateView by lazy { emptyContainer.findViewById<View>(R.id.error_empty_state_layout) }

    // Launches go through the parent fragment or the activity when they can, otherwise through this fragment.
    val reservationsParent: ActivityLauncher
        get() = (parentFragment as? ActivityLauncher) ?: ((activity as? ActivityLauncher) ?: this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)

        setHasOptionsMenu(true)
        // The safe call skips init when no presenter is set.
        presenter?.init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_reservations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? BottomNavigationHomeActivity)?.let { activity ->
            val toolbar: Toolbar = requireView().findViewById(R.id.toolbar)
            // A second view with the toolbar id is looked up inside the first one and becomes the
            // action bar. configureToolbarFor and the title then apply to that inner toolbar.
            val bottomNavToolbar: Toolbar = toolbar.findViewById(R.id.toolbar)
            activity.setSupportActionBar(bottomNavToolbar)
            activity.configureToolbarFor(this)
            activity.supportActionBar?.title = getString(com.opentable.R.string.activity_reservations_title)
        }

        val recyclerView: RecyclerView = requireView().findViewById(R.id.reservation_list)
        recyclerView.adapter = reservationsAdapter
        // The same RecyclerView is looked up again here. The layout manager calls onEndReached
        // when scrolling hits the end, and that asks the presenter to fetchMore.
        requireView().findViewById<RecyclerView>(R.id.reservation_list).layoutManager =
            EndScrollWatcherLayoutManager(context, object : EndScrollWatcherLayoutManager.Listener {
                override fun onEndReached() {
                    presenter.fetchMore()
                }
            })

        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every row gets a bottom gap of card_vertical_margin and no offset on any other
                // side.
                outRect.set(0, 0, 0, resources.getDimensionPixelSize(R.dimen.card_vertical_margin))
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).apply {
            // The two colours are listed twice, so the refresh spinner alternates between them.
            setColorSchemeResources(
                com.opentable.R.color.refresh_swipe_loading_1,
                com.opentable.R.color.refresh_swipe_loading_2,
                com.opentable.R.color.refresh_swipe_loading_1,
                com.opentable.R.color.refresh_swipe_loading_2
            )
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Pull-to-refresh and the retry button on the error view both call this same
                    // reload.
                    presenter.fetchReservationHistory()
                }
            })
        }

        presenter.updateCorrelationId()
    }

    override fun onStart() {
        super.onStart()
        // This listening is paired with presenter?.onStop() in onStop.
        presenter?.listenForUserChanges()
    }

    override fun onStop() {
        reservationsAdapter.unregisterAdapters()
        super.onStop()
        presenter?.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK for request code 3003 or 3004 shows the review-completed snackbar. Every
        // other result is ignored.
        if (Activity.RESULT_OK == resultCode && (3003 == requestCode || 3004 == requestCode)) {
            AlertHelper.showSuccessSnackbar(
                requireView().findViewById<CoordinatorLayout>(R.id.reservations_root),
                getString(com.opentable.R.string.review_completed_text),
                Snackbar.LENGTH_LONG
            )
        }
    }

    override fun showReservations(resos: List<ReservationItem>) {
        // The whole list is replaced and redrawn at once, so there are no per-item change
        // animations.
        reservationsAdapter.setReservations(resos)
        reservationsAdapter.notifyDataSetChanged()
    }

    override fun showLoading(show: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = show
        // Any error view is hidden whenever the loading state changes, whether loading starts or
        // stops.
        emptyStateView.visibility = View.GONE
    }

    override fun openActivity(intent: Intent) {
        startActivity(intent)
    }

    override fun openActivityForResult(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override val appPage: AppPage
        get() = appPage()

    override fun showError() {
        // Fills in the title, body and retry button of the error view. Each lookup uses a safe
        // call, so a missing child view is skipped rather than causing a crash.
        emptyStateView.run {
            findViewById<TextView>(R.id.error_empty_state_title)?.setText(getString(R.string.something_went_wrong))
            findViewById<TextView>(R.id.error_empty_state_body)?.setText(getString(R.string.error_network_generic))
            val actionText: String = getString(R.string.retry)
            findViewById<Button>(R.id.error_empty_state_action)?.apply {
                setText(actionText)
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        presenter.fetchReservationHistory()
                    }
                })
                visibility = View.VISIBLE
            }
            visibility = View.VISIBLE
        }
    }
}
