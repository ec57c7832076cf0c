package com.opentable.experience

import com.opentable.checkout.CheckoutTip
import com.opentable.checkout.RedemptionTier
import com.opentable.dataservices.mobilerest.model.ExperienceTotalsDto
import com.opentable.helpers.CurrencyHelperWrapper

/**
 * The server's tip options as checkout tips: labelled with their percent, the tax with each tip
 * written out in the currency.
 */
fun List<ExperienceTotalsDto.TotalWithTip>.toCheckoutTips(currencyHelperWrapper: CurrencyHelperWrapper, currencyCode: String?): List<CheckoutTip> =
    map {
        CheckoutTip(
            percent = it.percent,
            tipSubtotal = it.tipSubtotal,
            totalWithTip = it.total,
            tipLabel = "${it.percent}%",
            taxString = currencyHelperWrapper.formatCurrencyWithCents((it.tax ?: 0).toFloat(), currencyCode)
        )
    }

fun List<ExperienceTotalsDto.RedemptionTierDto>.toCheckoutDiscountTiers(): List<RedemptionTier> =
    map { RedemptionTier(it.points, it.amount) }
