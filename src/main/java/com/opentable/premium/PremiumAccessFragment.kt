/*
 * Shows a premium restaurant collection as a paged list that a presenter drives through the
 * contract's callbacks. newInstance parcels the collection. onCreate injects and hands the
 * arguments to the presenter, which then calls the show and setup methods to switch between the
 * loading, list, header and empty states. Reaching the list end asks the presenter for more rows,
 * which arrive through showMoreRestaurants. An idle scroll reports the visible items, and the date
 * and party pill opens a bottom sheet whose values come back through setDtpPill. Views are looked
 * up with requireView, so these callbacks fail if no view exists.
 */
package com.opentable.premium

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.opentable.R
import com.opentable.activities.payments.PremiumTableTour
import com.opentable.activities.restaurant.RestaurantProfileActivity
import com.opentable.bottomsheetdtp.BottomSheetDTPFragment
import com.opentable.collection.DaggerCollectionFragment
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.dataservices.mobilerest.model.SearchResult
import com.opentable.dataservices.mobilerest.model.restaurant.Photo
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.global.GlobalState
import com.opentable.helpers.AlertHelper
import com.opentable.helpers.IntentDefinitionHelper
import com.opentable.photos.GlideApp
import com.opentable.ui.view.TextViewWithIcon
import com.opentable.utils.DateTimeUtils
import com.opentable.utils.IntentUtils
import com.opentable.views.EndScrollWatcherLayoutManager
import com.opentable.viewmapper.SearchResultViewMapper

import java.util.Date

class PremiumAccessFragment : DaggerCollectionFragment<PremiumAccessFragmentPresenter>(), PremiumAccessContract.Fragment {

    /**
     * Built lazily on first use, usually when onViewCreated attaches it, though setDtpPill can
     * create it earlier. Row taps go straight to the presenter rather than being handled here.
     */
    val listAdapter: PremiumAccessAdapter by lazy {
        PremiumAccessAdapter(object : PremiumAccessAdapter.ItemInteractor {
            override fun onItemSelected(restaurant: RestaurantAvailability) {
                presenter.openRestaurant(restaurant)
            }

        }, SearchResultViewMapper(context))
    }

    override fun showRestoreDTP(newState: GlobalState) {
        AlertHelper.showRestoreDTPDialog(context, newState, restoreDtpListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before initPresenter, because initPresenter calls into presenter.
        activityComponent.inject(this)
        // The presenter is initialised only when the arguments hold the parcelled collection;
        // otherwise init is skipped.
        this.initPresenter(arguments)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        state: Bundle?
    ): View? {
        super.onCreateView(inflater, container, state)
        return inflater.inflate(R.layout.fragment_premium_access, container, false)
    }

    /**
     * Sets the toolbar as the action bar only when the host is an AppCompatActivity, and clears
     * its title so the layout's own header text shows instead.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
            it.supportActionBar?.title = null
        }


        // Recycler
        val layoutManager = EndScrollWatcherLayoutManager(view.context,
            object : EndScrollWatcherLayoutManager.Listener {
                // Paging is driven by the layout manager, which calls this when the end of the
                // list is reached; the presenter decides whether more rows exist.
                override fun onEndReached() {
                    presenter.loadMoreRestaurants()
                }
            })
        requireView().findViewById<RecyclerView>(R.id.premium_recycler_view).addItemDecoration(
            DividerItemDecoration(
                view.context,
                DividerItemDecoration.HORIZONTAL
            )
        )

        requireView().findViewById<RecyclerView>(R.id.premium_recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.premium_recycler_view).adapter = listAdapter
        // Visible items are reported only when scrolling settles, not on every scroll frame. For
        // example, if positions 3 to 7 are on screen, items 3 through 7 are sent with start index
        // 3, so the presenter can map them back to absolute list positions.
        requireView().findViewById<RecyclerView>(R.id.premium_recycler_view).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val startIndex = layoutManager.findFirstVisibleItemPosition()
                    val stopIndex = layoutManager.findLastVisibleItemPosition()
                    val list = listAdapter.getItemRange(startIndex, stopIndex)
                    presenter.restaurantsViewed(list, startIndex)
                }
            }
        })

        // The bottom sheet is seeded from the presenter's current query: the date as epoch
        // milliseconds (null when the query has no date), the party size and whether the user
        // picked the time. It is shown in the child fragment manager, so its lifetime follows this
        // fragment.
        requireView().findViewById<TextViewWithIcon>(R.id.premium_dtp_pill).setOnClickListener {
            val personalizerQuery = presenter.getPersonalizerQuery()
            val existingDateTime = personalizerQuery.dateTime
            val existingPartySize = personalizerQuery.covers
            val isUserSetTime = personalizerQuery.isUserSetTime

            val bottomSheetDTPDialog = BottomSheetDTPFragment.createInstance(
                existingDateTime?.time,
                existingPartySize,
                isUserSetTime,
                false,
                "View All"
            )
            bottomSheetDTPDialog.show(this.childFragmentManager, "universalDtpDialog")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.restaurant_list, menu)
        // The share item is stored before menuCreated runs, so a setSharingVisibility call made by
        // the presenter can already find it. Before the menu exists, that call does nothing
        // through the safe call.
        shareMenuItem = menu.findItem(R.id.menu_list_share)
        presenter.menuCreated()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {

            android.R.id.home -> activity?.onBackPressed()
            R.id.menu_list_share -> presenter.shareList()
        }
        // The superclass result is returned even for handled items, so this method never claims
        // the event itself.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Analytics are flushed on every pause, including when the profile or tour activity is
        // opened from here.
        presenter.publishAnalytics()
    }

    /**
     * Replaces the adapter contents and reverses showLoadingIndicator. showMoreRestaurants appends
     * to the current rows instead.
     */
    override fun showRestaurants(restaurants: List<RestaurantAvailability>) {
        requireView().findViewById<ProgressBar>(R.id.loading_indicator).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.premium_recycler_view).visibility = View.VISIBLE
        listAdapter.setData(restaurants)
        requireView().findViewById<View>(R.id.premium_access_header).visibility = View.VISIBLE
    }

    override fun showMoreRestaurants(list: List<RestaurantAvailability>) {
        listAdapter.addData(list)
    }

    override fun setSharingVisibility(isVisible: Boolean) {
        shareMenuItem?.isVisible = isVisible
    }

    override fun showLoadingIndicator() {
        requireView().findViewById<ProgressBar>(R.id.loading_indicator).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.premium_recycler_view).visibility = View.GONE
    }

    override fun showHeadline(title: String, url: String) {
        requireView().findViewById<TextView>(R.id.premium_access_title)?.text = title

        val imageView = requireView().findViewById<ImageView>(R.id.premium_access_header_image)
        val matrix = imageView.imageMatrix
        val scale = 1.0f
        matrix.postScale(scale, scale)
        imageView.imageMatrix = matrix

        // A resource flag can turn restaurant images off. In that case the header image is hidden
        // and no load is started.
        if (resources.getBoolean(R.bool.disableRestaurantImages)) {
            requireView().findViewById<ImageView>(R.id.premium_access_header_image)?.visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.premium_access_header_image)?.visibility = View.VISIBLE
            GlideApp.with(requireView().findViewById<AppCompatImageView>(R.id.premium_access_header_image))
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(requireView().findViewById<AppCompatImageView>(R.id.premium_access_header_image))
        }
    }

    override fun showMetadata(partner: String?, partnerPhoto: Photo?) {
        requireView().findViewById<TextView>(R.id.premium_access_partner_name)?.text = partner
        requireView().findViewById<Space>(R.id.premium_partner_picture_spacer).visibility = View.VISIBLE
        // The partner image is always loaded from a fixed drawable and circle-cropped, with the
        // same 200 ms cross-fade as the header.
        GlideApp.with(requireView().findViewById<AppCompatImageView>(R.id.premium_access_partner_image))
            .load(R.drawable.userpic0)
            .transition(DrawableTransitionOptions.withCrossFade(200))
            .apply(RequestOptions().circleCrop())
            .into(requireView().findViewById<AppCompatImageView>(R.id.premium_access_partner_image))
    }

    override fun setupDescription(description: String) {
        requireView().findViewById<TextView>(R.id.premium_access_description)?.text = description
        // The tour is started from the activity with request code 1001, so its result goes to the
        // activity's onActivityResult, not to this fragment. When the fragment is detached,
        // neither the tour nor the presenter notification happens.
        requireView().findViewById<TextViewWithIcon>(R.id.premium_access_learn_more).setOnClickListener {
            val startingActivity = getActivity()
            startingActivity?.let { activity ->
                activity.startActivityForResult(PremiumTableTour.start(activity, "Premium Dialog"), 1001)
                presenter.pointsLearnMoreClicked()
            }

        }
    }

    /**
     * Hides the loader, header and list, then fills the shared empty-screen layout. Clearing the
     * icon tint lets the drawable show its own colours.
     */
    override fun showEmptyView() {
        requireView().findViewById<ProgressBar>(R.id.loading_indicator).visibility = View.GONE
        requireView().findViewById<View>(R.id.premium_access_header).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.premium_recycler_view).visibility = View.GONE
        requireView().findViewById<View>(R.id.premium_access_empty_view).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.premium_access_empty_view).findViewById<AppCompatImageView>(R.id.empty_screen_icon).setImageResource(R.drawable.ic_restaurant_list_empty)
        requireView().findViewById<View>(R.id.premium_access_empty_view).findViewById<ImageView>(R.id.empty_screen_icon).imageTintList = null
        requireView().findViewById<View>(R.id.premium_access_empty_view).findViewById<TextView>(R.id.empty_screen_message_title).text = getString(R.string.premium_access_no_restaruants)
        requireView().findViewById<View>(R.id.premium_access_empty_view).findViewById<TextView>(R.id.empty_screen_message).text = getString(R.string.premium_access_empty_screen_message)

    }

    /**
     * Only hides the empty view. The list and header come back through showRestaurants.
     */
    override fun hideEmptyView() {
        requireView().findViewById<View>(R.id.premium_access_empty_view).visibility = View.GONE
    }

    override fun getWidth(): Int {
        // Returns the full display width in pixels, not the width of this fragment's view.
        return resources.displayMetrics.widthPixels
    }

    override fun refresh() {
        presenter.refresh()
    }


    override fun share(msg: String) {

        val shareIntent = IntentDefinitionHelper.getShareIntent(msg)

        // When no installed app can handle the share intent, nothing is shown. The chooser is
        // opened with no title.
        if (IntentUtils.isIntentAvailable(activity, shareIntent)) {
            startActivity(Intent.createChooser(shareIntent, null))
        }

    }

    override fun setDtpPill(time: Date, covers: Int) {
        // With covers 2 the pill reads "2 • " followed by the formatted time. The adapter also
        // gets the time, so rows can reflect the searched slot.
        val text =
            "$covers • ${DateTimeUtils.formatHomeDTNoParty(time.time, activity)}"
        requireView().findViewById<TextViewWithIcon>(R.id.premium_dtp_pill).text = text
        listAdapter.setSearchTime(time)
    }

    override fun openRestaurantProfile(restaurant: RestaurantAvailability) {
        // Opens the profile only while attached, passing the row's availability so the profile
        // starts from it.
        activity?.let {
            startActivity(
                RestaurantProfileActivity.startWithInitialAvailability(
                    it,
                    restaurant
                )
            )
        }
    }

    /**
     * The bundle keys must match newInstance. newInstance never writes "source", so source stays
     * "unknown" unless a caller adds it to the arguments.
     */
    fun initPresenter(bundle: Bundle?) {
        val premiumRestaurantList =
            bundle?.getParcelable<RestaurantCollection>("premiumAccessList")
        val source = bundle?.getString("source") ?: "unknown"
        premiumRestaurantList?.let { presenter.init(it, source) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(recommendation: RestaurantCollection): PremiumAccessFragment {
            val fragment = PremiumAccessFragment()
            val args = Bundle()
            // The results field is replaced with an empty SearchResult before parcelling, so the
            // arguments carry the rest of the collection without its result list.
            val premiumRestaurantList = recommendation.copy(results = SearchResult())
            args.putParcelable("premiumAccessList", premiumRestaurantList)
            fragment.arguments = args
            return fragment
        }
    }
}
