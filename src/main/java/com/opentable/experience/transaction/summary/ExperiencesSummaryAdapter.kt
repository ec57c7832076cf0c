/*
 * Draws the experience checkout summary as a list of typed rows, all using the detail adapter's
 * holder of title, body and buttons. setData replaces the rows, and updateTotalWithTip then
 * rewrites the tip selection, the tip line and the total in place when the diner picks a tip. Tip
 * and points taps call the CheckoutItemCallback directly. Editing add-ons and each change of the
 * special request go out on a PublishSubject that completes when the registered lifecycle is
 * destroyed. The typed request is kept in the adapter so a rebind does not lose it.
 */
package com.opentable.experience.transaction.summary

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.checkout.CheckoutFragment
import com.opentable.checkout.CheckoutTip
import com.opentable.experience.ExperienceDetailAdapter
import com.opentable.helpers.CurrencyHelper
import com.opentable.helpers.OtDateFormatter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Date

/**
 * The rows of the experience summary: what is booked, tips and points to pick, the price lines and
 * the total, and the special request. Taps on tips and points go to [callback]; editing the
 * add-ons and typing the request come out of [observableExperienceEvents].
 */
class ExperiencesSummaryAdapter(private val callback: CheckoutFragment.CheckoutItemCallback) :
    RecyclerView.Adapter<ExperienceDetailAdapter.ItemHolder>() {

    /**
     * Subscribers get only the events emitted after they subscribe.
     */
    private val events = PublishSubject.create<ExperienceSummaryEvent>()

    val observableExperienceEvents: Observable<ExperienceSummaryEvent> = events

    private var data: MutableList<ExperiencesSummaryListItems> = mutableListOf()

    /**
     * The text the diner has typed. It wins over the item's request when the row is rebound, so
     * redraws from setData or updateTotalWithTip keep the typing.
     */
    private var typedRequest: String? = null

    fun setData(items: MutableList<ExperiencesSummaryListItems>) {
        // The list is held rather than copied, so updateTotalWithTip also writes into the caller's
        // list.
        data = items
        notifyDataSetChanged()
    }

    /** The events end with the screen. */
    fun registerLifeCycleObserver(lifecycle: Lifecycle) {
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) events.onComplete()
        })
    }

    /** Marks the picked tip and shows its amount on the tip line and the order's total with it. */
    fun updateTotalWithTip(tip: CheckoutTip) {
        // A tip counts as picked when it is the same object, or when both it and the picked tip
        // are custom, so a new custom tip object still marks the custom option. For example,
        // picking 18% unmarks 15% and the custom tip.
        data.filterIsInstance<ExperienceSummaryTip>().forEach { row ->
            row.tips?.forEach { it.selected = it === tip || (it.isCustomTip && tip.isCustomTip) }
        }
        // The currency comes from the first add-on total row; with no such row, null is passed as
        // the currency.
        val currency = data.filterIsInstance<ExperienceAddOnTotalItem>().firstOrNull()?.currencyCode
        val tipLine = data.indexOfFirst { it is ExperienceTipItem }
        if (tipLine >= 0) {
            // The tip line is replaced rather than changed, and only if the list has one. A
            // missing subtotal shows as zero.
            data[tipLine] = ExperienceTipItem(CurrencyHelper.formatCurrencyWithCents(tip.tipSubtotal ?: 0, currency))
        }
        val totalLine = data.indexOfFirst { it is ExperienceTotalItem }
        // The total is replaced only when the tip has a total, and the pretax text is kept.
        // Dividing by 100f turns minor units into the currency amount, so 5300 becomes 53.0.
        if (totalLine >= 0 && tip.totalWithTip != null) {
            val total = data[totalLine] as ExperienceTotalItem
            data[totalLine] = ExperienceTotalItem(CurrencyHelper.formatCurrency(tip.totalWithTip!! / 100f, currency), total.pretaxText)
        }
        // Every row is redrawn, because the tip row, tip line and total can sit anywhere in the
        // list.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    /**
     * The row type comes from the item, even though every type is built with the same holder
     * layout.
     */
    override fun getItemViewType(position: Int): Int = data[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExperienceDetailAdapter.ItemHolder =
        ExperienceDetailAdapter.ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.experience_detail_item, parent, false))

    override fun onBindViewHolder(holder: ExperienceDetailAdapter.ItemHolder, position: Int) {
        val res = holder.itemView.resources
        // Reused holders first lose the buttons and EditText of the row they last showed.
        holder.actions.removeAllViews()
        when (val item = data[position]) {
            is ExperienceSummaryHeaderListItem -> holder.bind(item.offerName, listOfNotNull(
                item.restaurantName,
                res.getString(R.string.experience_party_size, item.partySize),
                OtDateFormatter.getDateFormat(Date(item.time)) + " " + OtDateFormatter.getTimeFormat(Date(item.time))
            ).joinToString("\n"))
            is ExperienceSummaryTip -> {
                holder.bind(res.getString(R.string.experiences_summary_tip), null)
                item.tips?.forEach { tip ->
                    val label = if (tip.isCustomTip) res.getString(R.string.experiences_summary_custom_tip) else tip.tipLabel
                    // The picked tip gets a check-mark prefix, and every tip button stays enabled.
                    holder.addAction(if (tip.selected) "✓ $label" else label, true) { callback.onTipClicked(tip) }
                }
            }
            is ExperienceSummaryPointDiscount -> {
                holder.bind(res.getString(R.string.experiences_summary_use_points, item.userPoints),
                    if (item.showMinimumChargeInfo) res.getString(R.string.experiences_summary_minimum_charge, item.minimumChargeText) else null)
                item.tiers.forEach { tier ->
                    val label = res.getString(R.string.experiences_summary_points, tier.points)
                    // A tier that costs more points than the diner has is disabled. Tapping an
                    // already selected tier passes null to the callback instead of the tier.
                    holder.addAction(if (tier.selected) "✓ $label" else label, tier.points <= item.userPoints) {
                        callback.onPointDiscountClicked(if (tier.selected) null else tier)
                    }
                }
            }
            is ExperienceSummaryHeader -> holder.bind(item.title, null)
            is ExperienceSummaryItem -> holder.bind(item.description, listOfNotNull(item.pricingDetails, item.amount).joinToString("\n"))
            is ExperienceAddOnTotalItem -> {
                // The add-on subtotal is in minor units and shows zero when it is missing.
                holder.bind("${item.addOn.name} × ${item.addOn.quantity}",
                    CurrencyHelper.formatCurrencyWithCents(item.addOn.subtotal ?: 0, item.currencyCode))
                holder.addAction(res.getString(R.string.experiences_summary_edit_add_ons), true) { events.onNext(EditAddOn) }
            }
            is ExperienceSubtotalItem -> holder.bind(res.getString(R.string.experiences_summary_subtotal), item.text)
            is ExperiencePointDiscountItem -> holder.bind(res.getString(R.string.experiences_summary_points, item.points), "-" + item.text)
            is ExperienceFeeItem -> holder.bind(item.title, item.price)
            is ExperienceTaxItem -> holder.bind(res.getString(R.string.experiences_summary_tax), item.text)
            is ExperienceTipItem -> holder.bind(res.getString(R.string.experiences_summary_tip), item.formattedValue)
            is ExperienceTotalItem -> holder.bind(res.getString(R.string.experiences_summary_total), item.totalText)
            is ExperienceSummarySpecialRequestItem -> {
                holder.bind(res.getString(R.string.experiences_summary_special_request), null)
                // A fresh EditText with a fixed id is added on each bind, and removeAllViews above
                // removes the previous one.
                holder.actions.addView(EditText(holder.itemView.context).apply {
                    id = R.id.experience_special_request
                    // setText runs before the watcher is added, so filling the field does not emit
                    // a request event.
                    setText(typedRequest ?: item.request)
                    addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        override fun afterTextChanged(s: Editable?) {
                            // Each keystroke stores the text and emits it, so subscribers see
                            // every intermediate value.
                            typedRequest = s?.toString()
                            events.onNext(SpecialRequest(s?.toString()))
                        }
                    })
                })
            }
            ProgressItem -> holder.bind(res.getString(R.string.experiences_summary_loading), null)
            ExperienceSummarySubHeader -> holder.bind(res.getString(R.string.experiences_summary_title), null)
            ExperienceSummaryPaidInfoItem -> holder.bind(res.getString(R.string.experiences_summary_paid_info), null)
            else -> holder.bind(null, null)
        }
        // Rows are made visible on every bind, so a holder hidden elsewhere shows again when it is
        // reused.
        holder.itemView.visibility = View.VISIBLE
    }
}
