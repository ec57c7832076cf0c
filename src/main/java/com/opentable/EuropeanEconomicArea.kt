package com.opentable

import java.util.Locale

/**
 * The countries of the European Economic Area (the EU, Iceland, Liechtenstein and Norway), by ISO
 * 3166 code, where tracking needs the user's consent.
 */
object EuropeanEconomicArea {
    private val COUNTRIES = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
        "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"
    )

    @JvmStatic
    fun isInsideEuropeanEconomicArea(countryCode: String?): Boolean =
        countryCode != null && countryCode.uppercase(Locale.US) in COUNTRIES
}
