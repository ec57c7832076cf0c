/*
 * Lets the diner type their own tip for an experience booking and passes it on. The order total
 * comes in the arguments as an ExperienceOrderTotalWrapper under ORDER_TOTAL_KEY, so newInstance
 * must get a bundle that holds it. Tapping done builds a selected custom CheckoutTip, sends it on
 * the experience interactor's customTipSubject for the summary, and pops this step off the back
 * stack.
 */
package com.opentable.experience

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.opentable.R
import com.opentable.checkout.CheckoutTip
import com.opentable.experience.model.ExperienceOrderTotalWrapper
import com.opentable.mvp.PresenterComponentProvider
import com.opentable.takeout.TakeoutInteractor

/**
 * The diner's own tip on an experience: an amount typed in the order's currency, handed to the
 * summary through the checkout's interactor; the step then closes.
 */
class CustomTipExperienceFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_custom_tip_experience, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val orderTotal = arguments?.getParcelable<ExperienceOrderTotalWrapper>(ORDER_TOTAL_KEY)
        view.findViewById<TextView>(R.id.custom_tip_currency).text = orderTotal?.currency
        view.findViewById<View>(R.id.custom_tip_done).setOnClickListener {
            // Input that is empty or not a number counts as a zero tip rather than failing.
            val amount = view.findViewById<EditText>(R.id.custom_tip_input).text.toString().toFloatOrNull() ?: 0f
            // Amounts are kept in minor units, so typing 7.5 gives a tip of 750.
            val tipMinorUnits = Math.round(amount * 100)
            // The total with tip is the order total plus the tip, so a total of 4550 and a tip of
            // 750 give 5300. With no total in the arguments it is the tip alone.
            val tip = CheckoutTip(
                tipSubtotal = tipMinorUnits,
                totalWithTip = (orderTotal?.total ?: 0) + tipMinorUnits,
                isCustomTip = true,
                selected = true
            )
            (activity as? PresenterComponentProvider)?.component?.experienceInteractor
                ?.customTipSubject?.onNext(TakeoutInteractor.CustomTipChangedEvent(tip))
            // The step closes even when the host activity is not a PresenterComponentProvider, and
            // in that case the tip is never sent.
            parentFragmentManager.popBackStack()
        }
    }

    companion object {
        private const val ORDER_TOTAL_KEY = "extra_experience_total"

        fun newInstance(bundle: Bundle?): CustomTipExperienceFragment =
            CustomTipExperienceFragment().apply { arguments = bundle }
    }
}
