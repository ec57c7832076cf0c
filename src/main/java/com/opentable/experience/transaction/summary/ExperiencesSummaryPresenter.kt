/*
 * Presenter for an experience checkout summary screen, which turns server totals into list rows
 * and a running ExperienceSummaryInfo. init stores the offer, rid, party size and date once. On
 * each view attach, onViewAttached shows a list without totals and then requests totals from the
 * interactor. Each response goes through generateListData, which rebuilds every row and updates
 * the shared totals object that confirmExperience hands to the view. Tip and discount choices are
 * kept as fields and sent with the next totals request; custom tip events from the interactor's
 * subject update the totals without rebuilding the list.
 */
package com.opentable.experience.transaction.summary

import com.opentable.R
import com.opentable.checkout.CheckoutTip
import com.opentable.checkout.RedemptionTier
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnItem
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnTotalRequestDto
import com.opentable.dataservices.mobilerest.model.ExperienceTotalsDto
import com.opentable.dataservices.mobilerest.model.ExperienceTotalsRequestDto
import com.opentable.experience.ExperienceInteractor
import com.opentable.experience.ExperienceSummaryInfo
import com.opentable.experience.analytics.ExperienceAnalyticsAdapter
import com.opentable.experience.model.ExperienceOrderTotalWrapper
import com.opentable.experience.toCheckoutDiscountTiers
import com.opentable.experience.toCheckoutTips
import com.opentable.global.GlobalDTPState
import com.opentable.helpers.CurrencyHelperWrapper
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.models.RestaurantOffer
import com.opentable.mvp.DaggerPresenter
import com.opentable.takeout.TakeoutInteractor
import com.opentable.utils.ABTests
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.safeLet
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Date
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Depends on init being called before the view attaches: until then rid is null and
 * fetchAddOnTotals reports an error instead of requesting totals.
 */
class ExperiencesSummaryPresenter(
    private val userDetailManager: UserDetailManager,
    internal val currencyHelperWrapper: CurrencyHelperWrapper,
    private val resourceHelperWrapper: ResourceHelperWrapper,
    private val analytics: ExperienceAnalyticsAdapter,
    private val featureConfigManager: FeatureConfigManager,
    globalDTPState: GlobalDTPState,
    interactor: ExperienceInteractor,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : DaggerPresenter<ExperiencesSummaryContract.View, ExperienceInteractor>(
    interactor,
    schedulerProvider,
    compositeDisposable,
    globalDTPState
) {
    /**
     * Replaced on every generateListData call, even with a null response, in which case all its
     * amounts are null.
     */
    var orderTotal: ExperienceOrderTotalWrapper? = null
        private set
    var offer: RestaurantOffer? = null
        private set
    var totalsData: ExperienceTotalsDto? = null
        private set
    /**
     * Set only by the first init call; later calls leave it unchanged.
     */
    var isPremiumTheme = false
        private set

    /**
     * Cleared on every attach; when set, its points are sent in the totals request.
     */
    private var selectedDiscount: RedemptionTier? = null
    /**
     * Starts as the response's tip options; when the offer allows an optional tip it is replaced
     * by the filtered list plus one custom-tip entry.
     */
    private var experienceTipModels: List<CheckoutTip>? = null
    private var experienceDiscountTiers: List<RedemptionTier>? = null
    /**
     * Stays 0 until a list is built for an offer with an optional tip, then becomes 20. A non-zero
     * value turns on the tip re-selection and tip-row branches in generateListData.
     */
    private var defaultTip = 0
    /**
     * Makes init run its stored-field setup only once, so a later init call keeps the first offer
     * and rid.
     */
    private var initialized = false

    private var rid: String? = null
    private var restaurantName: String? = null
    private var addOns: List<ExperienceAddOnItem>? = null
    /**
     * Both defaults are read from the global search state when the presenter is built; init
     * replaces them only with non-null arguments.
     */
    private var partySize = dtpState.currentStateValue.covers
    private var experienceDate = dtpState.currentStateValue.searchTime
    /**
     * A single instance that is updated in place on each rebuild and passed as-is to the view on
     * confirm. Its amounts are kept in cents.
     */
    private val totals = ExperienceSummaryInfo()
    /**
     * Set by updateTotalWithTip and re-derived from each totals response in generateListData.
     */
    private var selectedTip: CheckoutTip? = null

    fun init(offer: RestaurantOffer?, rid: String?, restaurantName: String?, partySize: Int?, experienceDate: Date?, isPremiumTheme: Boolean) {
        if (!initialized) {
            initialized = true
            this.offer = offer
            this.rid = rid
            this.restaurantName = restaurantName
            this.partySize = partySize ?: this.partySize
            this.experienceDate = experienceDate ?: this.experienceDate
            this.isPremiumTheme = isPremiumTheme
        }

        analytics.trackExperienceSummaryView()

        // Read again on every call, so add-on edits made after going back are picked up. Only
        // items with quantity above 0 are kept, and the list is null when the interactor or its
        // data is null.
        addOns = interactor?.addOnsData?.values?.filter { it.quantity > 0 }?.toList()
    }

    override fun onViewAttached(view: ExperiencesSummaryContract.View) {
        // Reset selected discount
        this.selectedDiscount = null

        // Show the list without totals, then fetch them
        generateListData(null)
        // The first call above puts a ProgressItem row in place of the totals until this request
        // answers.
        fetchAddOnTotals()

        // A tip kept from an earlier attach is pushed back onto the interactor's subject before
        // the subscription below is made.
        selectedTip?.let { interactor?.customTipSubject?.onNext(TakeoutInteractor.CustomTipChangedEvent(it)) }
        subscribeToCustomTip()
    }

    /**
     * debounce handles only the last event in a 500 ms quiet period. For example, three
     * special-request edits 100 ms apart produce one setSpecialRequest call, with the last text. A
     * null observable is ignored.
     */
    fun listenToAdapterEvents(observableExperienceEvents: Observable<ExperienceSummaryEvent>?) {
        observableExperienceEvents?.let {
            compositeDisposable.addAll(
                // Debounce adapter input
                it.debounce(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(schedulerProvider.ioThreadScheduler)
                    .observeOn(schedulerProvider.mainThreadScheduler)
                    .subscribe { event ->
                        when (event) {
                            is EditAddOn -> {
                                analytics.trackEditAddOns()
                                view?.goBackToAddOns()
                            }
                            is SpecialRequest -> interactor?.setSpecialRequest(event.request)
                        }
                    }
            )
        }
    }

    /**
     * Tip events are delivered on the main thread and passed to updateTotalWithTip. An error is
     * logged and, as with any Rx error, ends this subscription.
     */
    fun subscribeToCustomTip() {
        interactor?.customTipSubject?.compose(schedulerProvider.ioToMainObservableScheduler())?.subscribe(
            { customTipChangedEvent -> updateTotalWithTip(customTipChangedEvent.customTip) },
            { throwable -> Timber.e(throwable) })
            ?.let { compositeDisposable.add(it) }
    }

    /**
     * Passing null clears the discount. Either way the totals are fetched again, so the list is
     * rebuilt around the new tier.
     */
    fun updateTotalsFromDiscount(selectedDiscount: RedemptionTier?) {
        this.selectedDiscount = selectedDiscount
        fetchAddOnTotals()
    }

    /**
     * A successful response rebuilds the list. A failed request is tracked as "network". A null
     * rid sends no request and is tracked as "wrongField"; both errors are shown through
     * view.handleError.
     */
    fun fetchAddOnTotals() {
        rid?.let { rid ->
            interactor?.fetchExperienceTotals(rid, createTotalsRequest())
                ?.compose(schedulerProvider.ioToMainSingleScheduler())
                ?.subscribe(
                    { experienceTotals -> generateListData(experienceTotals) },
                    { e ->
                        Timber.w(e)
                        analytics.trackExperienceSummaryError("network")
                        view?.handleError()
                    }
                )
                ?.addTo(compositeDisposable)
        } ?: run {
            analytics.trackExperienceSummaryError("wrongField")
            view?.handleError()
        }
    }

    /**
     * The tip percent and subtotal are sent only for a custom tip; a preset tip sends nulls for
     * both. Example: a custom tip with percent 0 and subtotal 700 sends 0 and 700. Discount points
     * are sent only when a tier is selected.
     */
    private fun createTotalsRequest() = ExperienceTotalsRequestDto(
        offer?.id.toString(),
        offer?.experienceVersionId,
        partySize,
        addOns?.map { ExperienceAddOnTotalRequestDto(it.itemId, it.quantity) },
        selectedTip?.takeIf { it.isCustomTip }?.percent,
        selectedTip?.takeIf { it.isCustomTip }?.tipSubtotal,
        selectedDiscount?.points
    )

    /**
     * Called with null to show a placeholder list and with each server response. Nothing reaches
     * the view when offer is null, because every row is built inside the offer let block.
     */
    fun generateListData(response: ExperienceTotalsDto?) {
        totalsData = response
        val currencyCode = totalsData?.currency

        experienceTipModels = totalsData?.totalsWithTips?.toCheckoutTips(currencyHelperWrapper, currencyCode)
        experienceDiscountTiers = totalsData?.experienceRedemptionTiers?.toCheckoutDiscountTiers()

        orderTotal = ExperienceOrderTotalWrapper(
            totalsData?.totals?.total,
            totalsData?.currency,
            experienceTipModels,
            response?.pointsForDiscountAmount
        )

        val models = mutableListOf<ExperiencesSummaryListItems>()
        // The header always uses experienceDate, which init either sets or leaves at the default
        // from the search state, so it is never null here.
        offer?.let { offer ->
            models.add(
                ExperienceSummaryHeaderListItem(
                    offer.name,
                    restaurantName,
                    partySize,
                    experienceDate.time
                )
            )

            // Options with a 0 percent or 0 subtotal are dropped. An option is selected when its
            // percent matches the chosen tip, or, if no tip is chosen yet, when it is the 20
            // percent default. Example: with options 15, 18 and 20 and no chosen tip, only 20 is
            // selected.
            if (offer.offersOptionalTip == true) {
                defaultTip = 20
                val tips = experienceTipModels?.filter {
                    it.percent != 0 && it.tipSubtotal != 0
                }?.map {
                    it.apply {
                        selected = percent == selectedTip?.percent || (percent == defaultTip && selectedTip == null)
                    }
                }
                    ?.toMutableList()

                // For a custom tip, the matching option is found by percent when the percent is
                // non-zero, and otherwise by subtotal. It is then marked selected and custom. If
                // nothing matches, a blank custom entry is used instead.
                val tip = if (selectedTip?.isCustomTip == true) {
                    when {
                        selectedTip?.percent != null && selectedTip?.percent != 0 ->
                            experienceTipModels?.find { it.percent == selectedTip?.percent }
                        else ->
                            experienceTipModels?.find { it.tipSubtotal == selectedTip?.tipSubtotal }

                    }?.apply {
                        selected = true
                        isCustomTip = true
                    } ?: CheckoutTip(isCustomTip = true, selected = selectedTip?.isCustomTip == true)
                } else {
                    // Custom tip entry, selected only when the current tip is a custom one
                    CheckoutTip(isCustomTip = true, selected = selectedTip?.isCustomTip == true)
                }

                // When the response has no tip options, tips is null, the add does nothing and
                // experienceTipModels becomes null.
                tips?.add(tip)
                experienceTipModels = tips

                models.add(ExperienceSummaryTip(0, tips, false))
            }

            // Discount points section
            ABTests.recordTest(ABTests.Test.POINT_DISCOUNT)
            // Each tier is marked selected when its points equal the chosen discount's points. The
            // minimum charge arrives in cents: 1500 becomes 15.0 before formatting, and a missing
            // value becomes 0.
            if (featureConfigManager.isPointDiscountEnabled()) {
                experienceDiscountTiers?.let { tiers ->
                    val selectedTiers = tiers.map {
                        it.apply { selected = (points == selectedDiscount?.points) }
                    }
                    val userPoints = userDetailManager.user.points
                    val showMinimalChargeInfo = response?.showMinimumChargeInfo ?: false
                    val minimumCharge = response?.minimumChargeAmount?.toFloat()?.div(100f) ?: 0f
                    val minimumChargeText = currencyHelperWrapper.formatCurrency(minimumCharge, response?.currency)

                models.add(
                    ExperienceSummaryPointDiscount(
                        selectedTiers,
                        userPoints,
                        showMinimalChargeInfo,
                        minimumChargeText
                        )
                    )
                }
            }

            // The subheader and every price row below appear only once a response has arrived.
            if (totalsData != null) {
                models.add(ExperienceSummarySubHeader)
            }
            totalsData?.totals?.let { totals ->
                totals.experiencesSubtotal?.toInt()?.let {
                    models.add(ExperienceSummaryHeader(resourceHelperWrapper.getString(R.string.experiences_summary_experience_price)))
                    val description = offer.name?.let { name -> resourceHelperWrapper.getString(R.string.experiences_summary_item_description, partySize.toString(), name) }
                    val pricingDetails = offer.pricePerCover?.let { price ->
                        currencyHelperWrapper.formatCurrency(price.baseCoverPrice / 100f, totalsData?.currency)
                    }?.let { resourceHelperWrapper.getString(R.string.experiences_summary_pricing_details_item_format, it) }
                    // A zero or negative subtotal, or a formatter that returns null, shows the
                    // "included" text. For example, 0 shows as included, while 4500 is formatted
                    // as 45.0.
                    val amount = response?.totals?.experiencesSubtotal?.toInt()?.div(100f)?.takeIf { it > 0 }?.let {
                        currencyHelperWrapper.formatCurrency(it, response.currency) ?: resourceHelperWrapper.getString(R.string.str_included)
                    } ?: resourceHelperWrapper.getString(R.string.str_included)
                    val experienceItem = ExperienceSummaryItem(description, pricingDetails, amount)
                    models.add(experienceItem)

                    this.totals.experienceSubtotal = it
                }
            }

            // When there are no add-on totals, the stored add-on subtotal is reset to 0, so an
            // earlier value does not carry over.
            if (totalsData?.addOnsTotals?.isNotEmpty() == true) {
                models.add(ExperienceSummaryDivider)

                models.add(ExperienceSummaryHeader(resourceHelperWrapper.getString(R.string.experiences_summary_add_ons)))
                totalsData?.addOnsTotals?.forEach {
                    models.add(
                        ExperienceAddOnTotalItem(
                            addOn = it,
                            currencyCode = totalsData?.currency
                        )
                    )
                }

                totalsData?.totals?.addOnSubtotal?.let { totals.addOnsSubtotal = it.toInt() }
            } else {
                totals.addOnsSubtotal = 0
            }

            models.add(ExperienceSummaryDivider)

            // Everything from here to the total row depends on the response having an order total.
            totalsData?.totals?.total?.let { total ->
                val totalInt = total.toInt()

                when {
                    // When more than one tip option exists and optional tipping set defaultTip,
                    // selectedTip is taken again from every totals response, with the tip it
                    // sends on: the option matching the server's customTipPercent (a custom tip),
                    // else the chosen tip's percent, else 20. If no option matches, it becomes null.
                    experienceTipModels?.size ?: 0 > 1 && defaultTip != 0 -> {
                        val tipPercent = totalsData?.customTipPercent ?: selectedTip?.percent ?: defaultTip
                        selectedTip = experienceTipModels?.firstOrNull { it.percent == tipPercent }
                        totals.tipAmount = selectedTip?.tipSubtotal ?: 0
                    }
                }

                // Server amounts are in cents. For example, a subtotal of 2500 becomes 25.0 and a
                // missing one becomes 0.
                val subtotalAmount = totalsData?.totals?.subTotal?.let { it.toInt() / 100f } ?: 0f
                val taxAmount = totalsData?.totals?.tax?.let { it.toInt() / 100f } ?: 0f

                val normalPriceText = currencyHelperWrapper.formatCurrency(subtotalAmount, response?.currency)
                models.add(ExperienceSubtotalItem(normalPriceText))

                if (featureConfigManager.isPointDiscountEnabled()) {
                    // The discount row appears only when the response has both the points and the
                    // discount amount.
                    safeLet(response?.pointsForDiscountAmount, response?.discountAmount) { points, discount ->
                        models.add(
                            ExperiencePointDiscountItem(
                                points,
                                currencyHelperWrapper.formatCurrencyWithCents(discount.toFloat(), response?.currency)
                            )
                        )
                    }
                }

                totalsData?.serviceFees?.let { fees ->
                    fees.map {
                        // The fee title joins the fee's title and rate. For example, title
                        // "Service" with percent 18 gives "Service 18%".
                        val feeTitle = "${it.title} ${it.percent}%"
                        val feePrice = currencyHelperWrapper.formatCurrencyWithCents(it.amount?.toFloat() ?: 0f, response?.currency)
                        ExperienceFeeItem(feeTitle, feePrice)
                    }.also {
                        models.addAll(it)
                    }
                }

                totalsData?.taxes?.let { taxes ->
                    when {
                        // With several taxes, one row is added per rate plus one row for the
                        // combined amount. With a single tax and a chosen tip, the tip's own
                        // taxString is shown; otherwise the response's tax amount is shown.
                        taxes.size > 1 -> {
                            models.addAll(taxes.map { ExperienceFeeItem(it.title ?: "", "${it.percent}%") })

                            val taxText = currencyHelperWrapper.formatCurrency(taxAmount, response?.currency)
                            models.add(ExperienceTaxItem(taxText, true))
                        }
                        selectedTip != null -> {
                            models.add(
                                ExperienceFeeItem(
                                    taxes.firstOrNull()?.title ?: "",
                                    (selectedTip?.taxString ?: ""),
                                    isSelected = true
                                )
                            )
                        }
                        else -> {
                            val taxText = currencyHelperWrapper.formatCurrency(taxAmount, response?.currency)
                            models.add(
                                ExperienceFeeItem(
                                    taxes.firstOrNull()?.title ?: "",
                                    taxText,
                                    isSelected = true
                                )
                            )
                        }
                    }
                }

                when {
                    // A required tip with at most one option shows that option's label and
                    // subtotal. With several options and defaultTip set, the chosen tip's subtotal
                    // is shown instead, or 0 when no tip matched.
                    offer.hasRequiredTip == true && experienceTipModels?.size ?: 0 <= 1 -> {
                        val tip = experienceTipModels?.firstOrNull()
                        val label = tip?.tipLabel ?: ""
                        val amount = tip?.tipSubtotal?.toFloat() ?: 0f
                        val text = currencyHelperWrapper.formatCurrencyWithCents(amount, response?.currency)
                        models.add(ExperienceFeeItem(label, text))
                    }
                    experienceTipModels?.size ?: 0 > 1 && defaultTip != 0 -> {
                        val tipAmount = selectedTip?.tipSubtotal ?: 0
                        val tipText = currencyHelperWrapper.formatCurrencyWithCents(tipAmount.toFloat(), response?.currency)
                        val tipModel = ExperienceTipItem(
                            formattedValue = tipText
                            )
                        models.add(tipModel)
                    }
                }

                models.add(ExperienceSummaryDivider)

                // The total comes from the chosen tip's totalWithTip, or from the order total when
                // no tip is chosen; a chosen tip without totalWithTip gives 0. For example, total
                // 5000 with a tip whose totalWithTip is 6000 shows 60.0. The pre-tax text uses the
                // subtotal.
                val updatedTotalAmount = (if (selectedTip != null) selectedTip?.totalWithTip else totalInt) ?: 0
                val totalPrice = updatedTotalAmount / 100f
                val totalPriceText = currencyHelperWrapper.formatCurrency(totalPrice, response?.currency)
                val pretaxAmountText = currencyHelperWrapper.formatCurrency(subtotalAmount, response?.currency)
                models.add(ExperienceTotalItem(totalPriceText, pretaxAmountText))

                // Stored in cents, the unscaled value used for the display above.
                this.totals.totalPrice = updatedTotalAmount
            }

            // The special request row replaces the progress row once a response is present, and it
            // shows the text currently held by the interactor.
            if (totalsData != null) {
                models.add(ExperienceSummarySpecialRequestItem(interactor?.specialRequest))
            } else {
                models.add(ProgressItem)
            }

            // Refreshed on every rebuild, so confirmExperience sends the values from the latest
            // response.
            totals.currencyCode = totalsData?.currency
            totals.covers = partySize
            totals.experienceId = totalsData?.experienceId
            view?.showData(models)
        }
    }

    fun confirmExperience() {
        // The analytics flag is true only when the interactor holds a non-empty special request.
        analytics.trackExperienceConfirmed(interactor?.specialRequest?.isNotEmpty() ?: false)
        view?.confirmExperience(totals)
    }

    /**
     * A null tip subtotal is stored as 0; the total sent on is the order's total with this tip. The
     * list itself is not rebuilt here; the view is told to update.
     */
    fun updateTotalWithTip(selectedTip: CheckoutTip) {
        this.selectedTip = selectedTip
        totals.tipAmount = selectedTip.tipSubtotal ?: 0
        // When the tip has no totalWithTip, totalPrice keeps the value set by the last rebuild.
        selectedTip.totalWithTip?.let { totals.totalPrice = it }
        view?.updateTotalWithTip(selectedTip)
    }
}
