/*
 * Static per-country tables answer three questions: whether a reward type is offered, which point
 * tiers it has and which currency symbol to show. Every lookup uses a string country key that must
 * exactly match a CountryISO3166Code key or ROW. The fallbacks differ by method. Availability
 * drops to the all-N ROW row, tiers drop to an empty list, and the currency symbol drops to "$".
 * Calling normalizeCountryKey first maps any unknown country to ROW, so all later lookups land on
 * ROW's entries. The tables never change after initialisation.
 */
package com.opentable.rewards_hub

import com.opentable.utils.CountryISO3166Code
import timber.log.Timber

/**
 * Reward availability, tier values and currency symbols per country.
 */
object RewardConfigProvider {

    // Key used for countries outside the supported set
    private const val ROW = "ROW"

    private val US = CountryISO3166Code.US.key
    private val UK = CountryISO3166Code.UK.key
    private val CA = CountryISO3166Code.CA.key
    private val AU = CountryISO3166Code.AU.key
    private val DE = CountryISO3166Code.DE.key
    private val IE = CountryISO3166Code.IE.key
    private val MX = CountryISO3166Code.MX.key

    /**
     * Holds the same seven keys the tables use, apart from ROW. It is the only source for
     * normalizeCountryKey and isSupportedCountry.
     */
    private val supportedCountries = setOf(US, UK, CA, AU, DE, IE, MX)
    private val currencySymbol = mapOf(
        US to "$",
        UK to "£",
        CA to "$",
        AU to "$",
        DE to "€",
        IE to "€",
        MX to "MX$",
        ROW to ""
    )

    // Reward availability per country
    private val availabilityMatrix = mapOf(
        US to mapOf(
            RewardType.EXPERIENCE_CREDIT to Availability.Y,
            RewardType.DINING_CREDIT to Availability.Y,
            RewardType.AMAZON_GIFT_CARD to Availability.Y
        ),
        UK to mapOf(
            RewardType.EXPERIENCE_CREDIT to Availability.Y,
            RewardType.DINING_CREDIT to Availability.N,
            RewardType.AMAZON_GIFT_CARD to Availability.Y
        ),
        CA to mapOf(
            RewardType.EXPERIENCE_CREDIT to Availability.P,
            RewardType.DINING_CREDIT to Availability.N,
            RewardType.AMAZON_GIFT_CARD to Availability.Y
        ),
        AU to mapOf(
            RewardType.EXPERIENCE_CREDIT to Availability.P,
            RewardType.DINING_CREDIT to Availability.N,
            RewardType.AMAZON_GIFT_CARD to Availability.Y
        ),
        DE to mapOf(
            RewardType.EXPERIENCE_CREDIT to Availability.P,
            RewardType.DINING_CREDIT to Availability.N,
            RewardType.AMAZON_GIFT_CARD to Availability.Y
        ),
        IE to mapOf(
            RewardType.EXPERIENCE_CREDIT to Availability.P,
            RewardType.DINING_CREDIT to Availability.N,
            RewardType.AMAZON_GIFT_CARD to Availability.N
        ),
        MX to mapOf(
            RewardType.EXPERIENCE_CREDIT to Availability.P,
            RewardType.DINING_CREDIT to Availability.N,
            RewardType.AMAZON_GIFT_CARD to Availability.N
        ),
        ROW to mapOf(
            RewardType.EXPERIENCE_CREDIT to Availability.N,
            RewardType.DINING_CREDIT to Availability.N,
            RewardType.AMAZON_GIFT_CARD to Availability.N
        )
    )

    // Point tiers per country/type (points -> display value)
    private val experienceTiers = mapOf(
        US to listOf(TierEntry(1000, "$8"), TierEntry(2000, "$16"), TierEntry(5000, "$40"), TierEntry(10000, "$80")),
        UK to listOf(TierEntry(1000, "£6"), TierEntry(2000, "£12"), TierEntry(5000, "£30"), TierEntry(10000, "£60")),
        CA to listOf(TierEntry(1000, "$10"), TierEntry(2000, "$20"), TierEntry(5000, "$50"), TierEntry(10000, "$100")),
        AU to listOf(TierEntry(1000, "$12"), TierEntry(2000, "$24"), TierEntry(5000, "$60"), TierEntry(10000, "$120")),
        DE to listOf(TierEntry(1000, "€8"), TierEntry(2000, "€16"), TierEntry(5000, "€40"), TierEntry(10000, "€80")),
        IE to listOf(TierEntry(1000, "€8"), TierEntry(2000, "€16"), TierEntry(5000, "€40"), TierEntry(10000, "€80")),
        MX to listOf(TierEntry(1000, "150 pesos"), TierEntry(2000, "300 pesos"), TierEntry(5000, "750 pesos"), TierEntry(10000, "1500 pesos")),
        ROW to emptyList()
    )

    /**
     * Only US has dining tiers, which matches availabilityMatrix, where DINING_CREDIT is Y for US
     * alone.
     */
    private val diningTiers = mapOf(
        US to listOf(TierEntry(1000, "$8"), TierEntry(2000, "$16"), TierEntry(5000, "$40"), TierEntry(10000, "$80")),
        UK to emptyList(),
        CA to emptyList(),
        AU to emptyList(),
        DE to emptyList(),
        IE to emptyList(),
        MX to emptyList(),
        ROW to emptyList()
    )

    /**
     * IE and MX have no Amazon tiers, and their AMAZON_GIFT_CARD availability is N. The 1000-point
     * tier shows a zero amount in every country that has tiers.
     */
    private val amazonTiers = mapOf(
        US to listOf(TierEntry(1000, "$0"), TierEntry(2000, "$10"), TierEntry(5000, "$25"), TierEntry(10000, "$50")),
        UK to listOf(TierEntry(1000, "£0"), TierEntry(2000, "£8"), TierEntry(5000, "£20"), TierEntry(10000, "£40")),
        CA to listOf(TierEntry(1000, "$0"), TierEntry(2000, "$14"), TierEntry(5000, "$35"), TierEntry(10000, "$70")),
        AU to listOf(TierEntry(1000, "$0"), TierEntry(2000, "$16"), TierEntry(5000, "$40"), TierEntry(10000, "$80")),
        DE to listOf(TierEntry(1000, "€0"), TierEntry(2000, "€10"), TierEntry(5000, "€25"), TierEntry(10000, "€50")),
        IE to emptyList(),
        MX to emptyList(),
        ROW to emptyList()
    )

    /**
     * Any key not in the matrix reads the ROW row, for example "FR" gives N for every type. The !!
     * cannot fail because ROW is a key of the matrix.
     */
    fun getAvailability(country: String, type: RewardType): Availability {
        val countryKey = availabilityMatrix[country] ?: availabilityMatrix[ROW]!!
        // Logs the raw inner lookup, which is null when the type is missing from that country's
        // row.
        Timber.d("RewardConfigProvider getAvailability: ${countryKey[type]}")
        // A type absent from the country's row is reported as N rather than null.
        return countryKey[type] ?: Availability.N
    }

    /**
     * There is no ROW fallback here: an unknown key goes straight to an empty list. For example,
     * ("US", AMAZON_GIFT_CARD) gives four entries, starting with 1000 points for "$0".
     */
    fun getTiers(country: String, type: RewardType): List<TierEntry> {
        return when (type) {
            RewardType.EXPERIENCE_CREDIT -> experienceTiers[country] ?: emptyList()
            RewardType.DINING_CREDIT -> diningTiers[country] ?: emptyList()
            RewardType.AMAZON_GIFT_CARD -> amazonTiers[country] ?: emptyList()
        }
    }

    /**
     * Un-normalised unknown keys get "$", but ROW itself maps to "". So "FR" gives "$", while
     * normalizeCountryKey("FR") followed by this call gives "".
     */
    fun getCurrencySymbol(country: String): String =
        currencySymbol[country] ?: "$"

    fun normalizeCountryKey(countryId: String): String {
        // For example, "DE" stays "DE" and "FR" becomes "ROW". Matching is exact and
        // case-sensitive, because it is a plain set lookup.
        return if (supportedCountries.contains(countryId)) countryId else ROW
    }

    fun isSupportedCountry(countryId: String): Boolean {
        // Returns true for exactly the seven keys that normalizeCountryKey keeps unchanged.
        return supportedCountries.contains(countryId)
    }
}
