/*
 * Shows the activity feed and passes each user action to the presenter, which answers through the
 * View methods. onCreate injects the fragment, turns on its menu and hands the presenter the
 * impressions subject; onCreateView wires pull to refresh, paging on scroll and swipe to delete.
 * The adapter outlives each view and holds the rows: headers, an empty row or activities. Deleting
 * and marking read change the adapter at once, without waiting for the presenter. Each bound
 * activity row pushes an impression into the subject, and onPause asks the presenter to publish
 * analytics.
 */
package com.opentable.notifications

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.opentable.activities.Home
import com.opentable.activities.restaurant.RestaurantProfileActivity
import com.opentable.activities.review.SubmitReviewActivity
import com.opentable.R
import com.opentable.analytics.models.RestaurantSource
import com.opentable.databinding.NotificationsFragmentBinding
import com.opentable.databinding.NotificationsItemBinding
import com.opentable.databinding.NotificationsStickyHeaderBinding
import com.opentable.dataservices.mobilerest.model.Review
import com.opentable.experience.ExperienceDetailActivity
import com.opentable.fcm.OpenTableMessagingService
import com.opentable.fcm.ReservationDeepLinkProperties
import com.opentable.fcm.TakeoutOrderProperties
import com.opentable.models.ActivityEmpty
import com.opentable.models.ActivityFeed
import com.opentable.models.ActivityHeaderItem
import com.opentable.models.ActivityItem
import com.opentable.models.ActivityType
import com.opentable.models.getDrawableResId
import com.opentable.mvp.DaggerMVPFragment
import io.reactivex.subjects.PublishSubject

/**
 * The activity feed (notification center) tab: the diner's activities, newest first under "new"
 * and "earlier" headers; pull to refresh, scroll on for the next page, swipe one away to delete it,
 * and mark all read from the menu. Tapping one opens what it is about.
 */
class NotificationsFragment : DaggerMVPFragment<NotificationsPresenter>(), NotificationsContract.View {

    /**
     * Set in onCreateView and cleared in onDestroyView, so showLoading does nothing while no view
     * exists.
     */
    private var binding: NotificationsFragmentBinding? = null
    /**
     * Built with the fragment, not the view, so its rows survive the view being destroyed and made
     * again.
     */
    val adapter = NotificationsAdapter()
    /**
     * A PublishSubject only hands on what arrives after a subscriber is added, so the presenter
     * gets it in onCreate, before any row can bind.
     */
    private val impressions = PublishSubject.create<NotificationsAnalyticsAdapter.ImpressionMapValue>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        // Without this the menu callbacks below are never called, and mark all read has no entry.
        setHasOptionsMenu(true)
        // Runs after super.onCreate and the injection, so the presenter already exists when it
        // receives the impressions stream.
        presenter.init(impressions)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = NotificationsFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        val layoutManager = LinearLayoutManager(context)
        binding.activitiesRecyclerView.layoutManager = layoutManager
        binding.activitiesRecyclerView.adapter = adapter
        binding.activitiesSwiperefresh.setOnRefreshListener { presenter.refresh() }
        binding.activitiesRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // onScrolled fires on every scroll step, so isLoading keeps repeated steps from asking
            // for one page twice. activityCount counts only activity rows, not headers. Example: 2
            // headers and 20 activities give 22 rows; once position 21 shows, 21 >= 21, so a call
            // goes out when maxItems is 45 and not when it is 20.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The next page is asked for once the last row shows and the feed holds more.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1 &&
                        adapter.activityCount() < presenter.maxItems && !presenter.isLoading) {
                    presenter.loadNotifications()
                }
            }
        })
        // Attaching the callback makes swipeToDelete handle swipes on this list; a new view gets
        // its own helper.
        ItemTouchHelper(swipeToDelete).attachToRecyclerView(binding.activitiesRecyclerView)
        return binding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Runs before super.onPause, so the presenter publishes each time the tab leaves the
        // foreground.
        presenter.publishAnalytics()
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.notifications, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.mark_all_read) {
            // The server is asked through the presenter while the rows turn read locally at once.
            presenter.markAllActivitiesRead()
            adapter.markAllRead()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Zero drag directions and left or right swipes: rows can be swiped away but never dragged.
     */
    val swipeToDelete = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

        // Headers and the empty row return 0, so only activity rows can be swiped.
        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
                if (viewHolder is ItemHolder) super.getSwipeDirs(recyclerView, viewHolder) else 0

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // A holder already gone has position -1, and a non-activity row gives null; either way
            // nothing is removed and the presenter is not told.
            val item = adapter.remove(viewHolder.bindingAdapterPosition) ?: return
            // The row is already gone from the list before the presenter hears of the deletion.
            presenter.onNotificationDeleted(item)
        }
    }

    override fun showLoading(loading: Boolean) {
        binding?.activitiesSwiperefresh?.isRefreshing = loading
    }

    override fun showActivities(activities: List<ActivityFeed>) {
        // Replaces every row; the list is not merged with what is shown.
        adapter.setItems(activities)
    }

    // A reservation opens from home the way a push opens it. This build has no chat screen, no
    // screen of the diner's own profile and no takeout order screen, so those taps open nothing.
    override fun loadReservation(properties: ReservationDeepLinkProperties) {
        // The properties ride on the intent under the key the messaging service uses for a push.
        startActivity(Home.getIntent(requireContext()).putExtra(OpenTableMessagingService.EXTRA_RESO_DEEP_LINK_PROPS, properties))
    }

    override fun loadChat(properties: ReservationDeepLinkProperties) {}

    override fun loadProfile() {}

    override fun loadSubmitReview(review: Review, restaurantName: String, userEmail: String, suppressDinerContent: Boolean) {
        startActivity(SubmitReviewActivity.start(requireContext(), review, restaurantName, userEmail, suppressDinerContent))
    }

    override fun loadExperience(experienceId: String?, rid: String?, source: RestaurantSource) {
        startActivity(ExperienceDetailActivity.start(requireContext(), experienceId, rid, null, source))
    }

    override fun loadRestaurant(rid: String?) {
        // A rid that is null or not a whole number, e.g. "abc", opens nothing; "123" opens
        // restaurant 123.
        rid?.toIntOrNull()?.let { startActivity(RestaurantProfileActivity.startFromRid(requireContext(), it)) }
    }

    override fun loadTakeoutOrder(properties: TakeoutOrderProperties) {}

    /**
     * Inner so it can be told apart from HeaderHolder in getSwipeDirs.
     */
    inner class ItemHolder(val itemBinding: NotificationsItemBinding) : RecyclerView.ViewHolder(itemBinding.root)

    class HeaderHolder(val headerBinding: NotificationsStickyHeaderBinding) : RecyclerView.ViewHolder(headerBinding.root)

    inner class NotificationsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = ArrayList<ActivityFeed>()

        /**
         * Copies the entries into its own list, so later changes to the caller's list don't reach
         * the adapter.
         */
        fun setItems(feed: List<ActivityFeed>) {
            items.clear()
            items.addAll(feed)
            notifyDataSetChanged()
        }

        /**
         * Headers and the empty row are not counted, so the paging check compares activities only.
         */
        fun activityCount() = items.count { it is ActivityItem }

        fun markAllRead() {
            // Sets read on the same objects setItems was given, so anything else holding them sees
            // them read as well.
            items.filterIsInstance<ActivityItem>().forEach { it.read = true }
            notifyDataSetChanged()
        }

        fun remove(position: Int): ActivityItem? {
            // A position out of range or on a header returns null and leaves the list as it was.
            val item = items.getOrNull(position) as? ActivityItem ?: return null
            items.removeAt(position)
            notifyItemRemoved(position)
            return item
        }

        /**
         * Anything that is not an activity, including the empty row, uses the header layout, which
         * is why onBindViewHolder can cast both to HeaderHolder.
         */
        override fun getItemViewType(position: Int) = if (items[position] is ActivityItem) TYPE_ITEM else TYPE_HEADER

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_ITEM) ItemHolder(NotificationsItemBinding.inflate(inflater, parent, false))
            else HeaderHolder(NotificationsStickyHeaderBinding.inflate(inflater, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val entry = items[position]) {
                is ActivityHeaderItem -> (holder as HeaderHolder).headerBinding.stickyHeaderText.text = entry.title
                is ActivityEmpty -> (holder as HeaderHolder).headerBinding.stickyHeaderText.setText(R.string.notifications_empty)
                is ActivityItem -> bindItem(holder as ItemHolder, entry, position)
            }
        }

        private fun bindItem(holder: ItemHolder, item: ActivityItem, position: Int) {
            val row = holder.itemBinding
            row.activityTitle.text = item.title
            row.activityDate.text = DateUtils.getRelativeTimeSpanString(item.created.time)
            row.activityUnread.visibility = if (item.read) View.INVISIBLE else View.VISIBLE
            val icon = (item.type ?: ActivityType.UNKNOWN).getDrawableResId()
            // Holders are reused, so with no icon (-1) the image is cleared instead of keeping the
            // last row's icon.
            if (icon != -1) row.activityIcon.setImageResource(icon) else row.activityIcon.setImageDrawable(null)
            row.activitySuccessIcon.visibility = if (item.type == ActivityType.POINTS_EARNED) View.VISIBLE else View.GONE
            // Reads the position at tap time, not bind time, so it is still right after rows above
            // it are swiped away.
            row.root.setOnClickListener { presenter.openNotification(item, holder.bindingAdapterPosition) }
            // Sent on every bind, so a row scrolled away and back is reported again, with the
            // position it was bound at.
            impressions.onNext(NotificationsAnalyticsAdapter.ImpressionMapValue(position, item.type?.trackingValue, item.id))
        }
    }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_HEADER = 1
    }
}
