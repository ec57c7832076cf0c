/*
 * A search screen for reviews. It enters with a shared-element move transition, focuses the query
 * field and opens the keyboard after a short delay. A search starts from either the search text
 * view or the keyboard's search action. doSearch publishes a "reviewSearch" fragment result with
 * the query and a running counter, then goes back. The keyboard is hidden whenever the fragment
 * pauses.
 */
package com.opentable.restaurant.reviews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.transition.TransitionInflater
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.opentable.R
import com.opentable.helpers.ResourceHelper
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.utils.inflate

class ReviewSearchFragment : DaggerMVPFragment<ReviewSearchPresenter>(), `ReviewSearchContract$View` {

    /**
     * Duration in milliseconds, used for both the enter and the return shared-element transitions.
     */
    private val TRANSITION_DURATION = 250L
    /**
     * Delay in milliseconds before the keyboard is shown.
     */
    private val IME_TIMEOUT = 300L
    /**
     * This is incremented before each result is sent, so the first search sends 2 and the second
     * sends 3. Two searches with the same text therefore still produce different bundles.
     */
    private var count = 1

    companion object {
        val TAG: String = ReviewSearchFragment::class.java.simpleName
        fun createInstance() = ReviewSearchFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)

        // The transitions are set in onCreate so they are in place before the fragment transaction
        // runs them.
        sharedElementEnterTransition = TransitionInflater.from(requireContext())
            .inflateTransition(android.R.transition.move)
            .setDuration(TRANSITION_DURATION)

        sharedElementReturnTransition = TransitionInflater.from(requireContext())
            .inflateTransition(android.R.transition.move)
            .setDuration(TRANSITION_DURATION)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // When container is null, no view is created and null is returned. onViewCreated then does
        // not run.
        return container?.inflate(R.layout.review_search)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = this.activity
        val toolbar = requireView().findViewById<Toolbar>(R.id.review_search_toolbar)
        // The fragment's toolbar becomes the action bar only when the host is an
        // AppCompatActivity. Otherwise no back listener is attached.
        if (activity is AppCompatActivity) {
            activity.setSupportActionBar(toolbar)

            activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
            activity.supportActionBar?.setDisplayShowHomeEnabled(false)
            // Back navigation comes from a view with id android.R.id.home inside this layout,
            // because the action bar's own home/up button is turned off just above.
            view.findViewById<TextView>(android.R.id.home).setOnClickListener {
                this@ReviewSearchFragment.activity?.onBackPressed()
            }
            activity.supportActionBar?.title = ""
        }

        val searchInput =
            requireView().findViewById<TextInputEditText>(R.id.review_search_search_input)
        searchInput.requestFocus()

        // The call is queued on the input view and runs IME_TIMEOUT ms later, after focus was
        // requested right away.
        searchInput.postDelayed({
            val imm = ResourceHelper.getSystemService("input_method") as InputMethodManager
            imm.showSoftInput(searchInput, 0)
        }, IME_TIMEOUT)

        // Finds the end icon of the TextInputLayout through the Material id and fixes its width
        // and height at search_size. If the icon is missing or is not a CheckableImageButton, it
        // is left unchanged.
        val minSize = resources.getDimensionPixelSize(R.dimen.search_size)
        val clearIcon =
            requireView().findViewById<TextInputLayout>(R.id.review_search_search_input_layout)
                ?.findViewById<View>(com.stripe.android.R.id.text_input_end_icon) as? CheckableImageButton
        clearIcon?.minimumHeight = minSize
        clearIcon?.maxHeight = minSize
        clearIcon?.minimumWidth = minSize
        clearIcon?.maxWidth = minSize

        // This path hides the keyboard before searching. The keyboard-action path does not, and
        // relies on onPause when the screen leaves.
        requireView().findViewById<TextView>(R.id.review_search_search)?.setOnClickListener {
            hideKeyboard()
            doSearch()
        }
        // Returning true for IME_ACTION_SEARCH marks that action as handled. Every other action
        // returns false, so the default handling still applies.
        requireView().findViewById<EditText>(R.id.review_search_search_input)?.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    doSearch()
                    return@setOnEditorActionListener true
                }
                else -> return@setOnEditorActionListener false
            }
        }
    }

    fun doSearch() {
        count++
        val activity = this.activity
        if (activity is AppCompatActivity) {
            val fm = activity.supportFragmentManager

            val searchText =
                requireView().findViewById<TextInputEditText>(R.id.review_search_search_input)
            val query = searchText?.text?.toString()

            // The result goes to the activity's fragment manager under "reviewSearch". The query
            // is null if the text view or its text is missing.
            fm.setFragmentResult(
                "reviewSearch",
                bundleOf("review_search_query" to query, "review_search_count" to count)
            )
        }
        // This runs even when the host is not an AppCompatActivity, so the screen closes without
        // sending any result.
        activity?.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    /**
     * requireView means this must be called while the view exists. onPause runs before
     * onDestroyView, so the call there is in range.
     */
    fun hideKeyboard() {
        val imm = ResourceHelper.getSystemService("input_method") as InputMethodManager
        val input = requireView().findViewById<TextInputEditText>(R.id.review_search_search_input)
        imm.hideSoftInputFromWindow(input.windowToken, 0)
    }

}
