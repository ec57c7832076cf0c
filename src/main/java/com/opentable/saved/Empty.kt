/*
 * Row holder for the saved list when nothing is saved. bind fills the shared state layout with the
 * empty-list title, message and button texts. The button, if the layout has one, pushes a
 * FindRestaurants event onto the adapter's event stream.
 */
package com.opentable.saved

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import io.reactivex.subjects.ReplaySubject

class Empty(
    private val view: View,
    private val eventStream: ReplaySubject<SavedListEvent>,
) : RecyclerView.ViewHolder(view) {

    init {
        // The listener is set once in init because its event does not depend on bound data, so
        // rebinding a recycled holder never needs to rewire it.
        view.findViewById<TextView>(R.id.button)?.setOnClickListener {
            eventStream.onNext(SavedListEvent.FindRestaurants())
        }
    }

    fun bind() {
        val resources = view.resources
        view.findViewById<TextView>(R.id.title).text = resources.getString(R.string.saved_title_empty)
        view.findViewById<TextView>(R.id.message).text = resources.getString(R.string.saved_message_empty)
        view.findViewById<TextView>(R.id.button)?.text = resources.getString(R.string.saved_button_empty)
    }
}
