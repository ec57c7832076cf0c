/*
 * Row holder for the saved list's failure state. It reuses the state layout, fills in fixed
 * generic error texts and a retry label. Its button, if present, emits a Retry event to the
 * adapter's stream.
 */
package com.opentable.saved

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import io.reactivex.subjects.ReplaySubject

class Error(
    private val view: View,
    private val eventStream: ReplaySubject<SavedListEvent>,
) : RecyclerView.ViewHolder(view) {

    init {
        // The listener is wired at construction, since the Retry event is the same for every bind.
        view.findViewById<TextView>(R.id.button)?.setOnClickListener {
            eventStream.onNext(SavedListEvent.Retry())
        }
    }

    fun bind(error: String) {
        val resources = view.resources
        view.findViewById<TextView>(R.id.title).text = resources.getString(R.string.whoops)
        view.findViewById<TextView>(R.id.message).text = resources.getString(R.string.generic_message_error_message)
        view.findViewById<TextView>(R.id.button)?.text = resources.getString(R.string.retry)
    }
}
