/*
 * Feeds the saved-restaurants list, choosing the empty, error or restaurant holder for each row
 * from the SavedListItem type. Clicks from all holders go into one shared event stream. setNewData
 * replaces the whole list and the correlation id handed to every restaurant row; removeRestaurant
 * drops single rows. Once registered with a lifecycle, the adapter completes the stream when that
 * lifecycle is destroyed.
 */
package com.opentable.saved

import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.utils.inflate
import com.opentable.viewmapper.SearchResultViewMapper
import io.reactivex.subjects.ReplaySubject
import kotlin.math.max

class SavedRestaurantsAdapter(
    private val viewMapper: SearchResultViewMapper,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DefaultLifecycleObserver {

    val data: MutableList<SavedListItem> = mutableListOf()
    /**
     * Replays only the latest event to a new subscriber, so a click made just before subscribing
     * still arrives, while older ones are lost.
     */
    val eventStream: ReplaySubject<SavedListEvent> = ReplaySubject.createWithSize(1)
    private var correlationId: String? = null

    fun registerLifeCycleObserver(parentLifecycle: Lifecycle) {
        parentLifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        eventStream.apply {
            // The retained replay item is released before completion. After onComplete, later
            // clicks from the holders reach no subscriber.
            cleanupBuffer()
            onComplete()
        }
    }

    // view type 0 is the empty state, 2 the error state, anything else a restaurant item
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> Empty(parent.inflate(R.layout.saved_restaurants_state_layout), eventStream)
        2 -> Error(parent.inflate(R.layout.saved_restaurants_state_layout), eventStream)
        else ->
            Item(parent.inflate(R.layout.saved_restaurants_item), eventStream)
    }

    /**
     * Positions past the end of data fall back to type 0, the empty state. The lone placeholder
     * row shown when data is empty is such a position.
     */
    override fun getItemViewType(position: Int) = data.getOrNull(position)?.type ?: 0

    /**
     * The count is never below 1, so with 0 items there is still 1 row, and position 0 resolves to
     * the empty holder.
     */
    override fun getItemCount(): Int = max(data.size, 1)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is Empty -> holder.bind()
            is Item -> holder.bind(data[position].availability, correlationId, viewMapper)
            is Error -> holder.bind("error")
        }
    }

    fun setNewData(items: List<SavedListItem>, correlationId: String?) {
        data.clear()
        data.addAll(items)
        this.correlationId = correlationId
        // The whole list is redrawn, since both the items and the shared correlation id may have
        // changed.
        notifyDataSetChanged()
    }

    fun removeRestaurant(position: Int) {
        // Out-of-range positions are ignored instead of throwing. Removing the last item leaves
        // the count at 1, so that row is changed into the empty state rather than removed.
        if (position in 0 until data.size) {
            data.removeAt(position)
            if (data.isEmpty()) notifyItemChanged(position) else notifyItemRemoved(position)
        }
    }
}
