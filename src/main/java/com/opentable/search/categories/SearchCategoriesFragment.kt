/*
 * Shows search categories as a grid in a RecyclerView and forwards taps to its presenter. On
 * creation it reads a parcelable DTO and a query from its arguments and passes the query to the
 * presenter. The presenter builds the item list from `getData()` and pushes it back through
 * `setData` into the adapter. The span lookup asks the presenter for each position's type, so that
 * list must exist before layout. A scroll listener sets the alpha on an external
 * `FragmentScrollListener`, and `openCategory` stacks a results screen on the hosting activity.
 */
package com.opentable.search.categories

import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.activities.search.SearchResultsFragment
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.search.FragmentScrollListener
import com.opentable.utils.ViewUtils

class SearchCategoriesFragment : DaggerMVPFragment<SearchCategoriesPresenter>(),
    SearchCategoriesContract.View, SearchCategoriesAdapter.ItemListener {

    /**
     * Set through `setOnScrollChangedListener`; while it is null, the safe calls make scroll
     * events change nothing.
     */
    private var scrollAlphaChangeListener: FragmentScrollListener? = null

    /**
     * Stays as the default empty DTO unless the arguments hold one, and the presenter reads it
     * through `getData`.
     */
    private var searchCategoriesDto = SearchCategoriesDto()
    private val categoriesAdapter = SearchCategoriesAdapter(this)

    /**
     * The column count, recomputed in `setupRecyclerView`; the span lookup and the item decoration
     * both compare against it, so it must equal the GridLayoutManager's span count.
     */
    var maxSpanCount: Int = PORTRAIT_MAX_SPAN
        private set

    /**
     * Header (id 2) and AllRestaurants (id 1) take the full row, and the Header instance is built
     * with empty text only to read its id. With 3 columns, a header takes 3 spans and each
     * category takes 1, so categories sit three to a row; unknown positions get -1 from the
     * presenter and take 1 span.
     */
    val categorySpanLookup by lazy {
        object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                when (presenter.getItemTypeForPosition(position)) {
                    SearchCategoryItemType.Header(sectionText = "").viewTypeId, SearchCategoryItemType.AllRestaurants.viewTypeId -> maxSpanCount
                    else -> ITEM_SPAN
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is injected here, so `initPresenter` must come after this call.
        activityComponent.inject(this)
        // The original arguments are kept by the framework and are used on re-creation as well;
        // nothing here writes to the saved state bundle.
        initPresenter(arguments)
    }

    override fun getData() = searchCategoriesDto

    override fun setData(data: List<SearchCategoryItemType>) {
        categoriesAdapter.setData(data)
    }

    /**
     * The DTO is replaced only by a non-null parcel. The query falls back to the global query when
     * the bundle or its key is missing: `newInstance(null, q)` keeps the default DTO and passes q.
     */
    fun initPresenter(bundle: Bundle?) {
        if (bundle != null) {
            bundle.getParcelable<SearchCategoriesDto>(EXTRA_CATEGORIES_DTO)?.let {
                searchCategoriesDto = it
            }
        }

        presenter.init(
            bundle?.getParcelable<PersonalizerQuery>(EXTRA_PERSONALIZER_QUERY)
                ?: PersonalizerQuery.globalPersonalizerQuery)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflates without attaching; the container only supplies layout params.
        return inflater.inflate(2131559004, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both setups call `requireView`, so they can only run once the view exists.
        setupRecyclerView()
        setupScrollingAnimation()
    }

    override fun onClick(searchCategory: SearchCategory) {
        presenter.selectCard(searchCategory)
    }

    override fun openCategory(query: PersonalizerQuery, categoryName: String?) {
        // Returns when the fragment is detached; a host that is not `BottomNavigationHomeActivity`
        // also does nothing through the safe cast.
        if (activity == null) {
            return
        }

        (activity as? BottomNavigationHomeActivity)?.requestToStackSearchResults(
            SearchResultsFragment.createInstance(query,
                null,
                false,
                false,
                false,
                categoryName))
    }

    fun setupRecyclerView() {
        val isTablet = resources.getBoolean(2131034120)
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // A tablet or landscape gives 3 columns, and anything else gives 2.
        maxSpanCount = if (isTablet || isLandscape) {
            LANDSCAPE_MAX_SPAN
        } else {
            PORTRAIT_MAX_SPAN
        }
        requireView().findViewById<RecyclerView>(R.id.search_categories_rv).apply {
            layoutManager = GridLayoutManager(activity, maxSpanCount)
                .apply { spanSizeLookup = categorySpanLookup }
            addItemDecoration(SearchCategoryItemDecoration())
            adapter = categoriesAdapter
        }
    }

    fun setupScrollingAnimation() {
        requireView().findViewById<RecyclerView>(R.id.search_categories_rv).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // At the very top the alpha becomes 0; otherwise it becomes 1 only while it is
                    // still 0, so the value flips once in each direction instead of being set on
                    // every scroll event.
                    when {
                        recyclerView.canScrollVertically(-1).not() -> scrollAlphaChangeListener?.setAlpha(0f)
                        showShadowOverFirstItem(recyclerView) -> scrollAlphaChangeListener?.setAlpha(1f)
                    }

                    super.onScrolled(recyclerView, dx, dy)
                }
            })
    }

    /**
     * `getChildAt(0)` is the first attached child, not necessarily adapter position 0. The result
     * is true only when that child's top is at or above the list's top and the alpha is exactly 0,
     * and a null listener yields false.
     */
    fun showShadowOverFirstItem(recyclerView: RecyclerView): Boolean {
        val firstItemTop = recyclerView.getChildAt(0).top
        val firstItemReachedTop = firstItemTop <= 0
        val notFullyAlphaShown = scrollAlphaChangeListener?.alpha == 0f
        return firstItemReachedTop && notFullyAlphaShown
    }

    internal fun setOnScrollChangedListener(listener: FragmentScrollListener) {
        scrollAlphaChangeListener = listener
    }

    companion object {
        private const val EXTRA_CATEGORIES_DTO = "categoriesDto"
        private const val EXTRA_PERSONALIZER_QUERY = "query"

        private const val PORTRAIT_MAX_SPAN = 2
        private const val LANDSCAPE_MAX_SPAN = 3
        private const val ITEM_SPAN = 1

        /**
         * A null `categoriesDto` is stored as null, so `initPresenter` keeps the default DTO.
         */
        fun newInstance(categoriesDto: SearchCategoriesDto?, query: PersonalizerQuery): SearchCategoriesFragment {
            return SearchCategoriesFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_CATEGORIES_DTO, categoriesDto)
                    putParcelable(EXTRA_PERSONALIZER_QUERY, query)
                }
            }
        }
    }

    inner class SearchCategoryItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Both values are read once for each decoration instance.
         */
        private val margin = ViewUtils.dpToPixel(resources.getDimension(2131165822))
        private val spacing = ViewUtils.dpToPixel(resources.getDimension(2131165820))

        /**
         * Full-span items count as both the first and the last column, so they get no side insets.
         * Inner edges get `spacing` on each side: with 3 columns, span index 0 gets left 0 and
         * right spacing, index 1 gets spacing on both sides, and two neighbours are 2×spacing
         * apart. Position 0 gets `margin` on top instead of `spacing`.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            val spanSize = categorySpanLookup.getSpanSize(itemPosition)
            val spanIndex = categorySpanLookup.getSpanIndex(itemPosition, maxSpanCount)
            val isFullSpanItem = spanSize == maxSpanCount
            val isFirstColumn = isFullSpanItem || spanIndex == 0
            val isLastColumn = isFullSpanItem || spanIndex == maxSpanCount - 1

            with(outRect) {
                top = if (itemPosition == 0) {
                    margin
                } else {
                    spacing
                }
                bottom = spacing
                val space = spacing
                left = if (isFirstColumn) 0 else space
                right = if (isLastColumn) 0 else space
            }
        }
    }
}
