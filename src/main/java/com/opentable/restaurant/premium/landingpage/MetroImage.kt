/*
 * Pairs each listed metro id with a standard and a high-resolution map drawable, and looks entries
 * up by id.
 */
package com.opentable.restaurant.premium.landingpage

import androidx.annotation.DrawableRes
import com.opentable.R

enum class MetroImage(val metroId: Int, @DrawableRes val imageRes: Int, @DrawableRes val hiResImageRes: Int) {
    SAN_DIEGO(15, R.drawable.premium_landing_page_metro_map, R.drawable.premium_landing_page_metro_map_hires),
    TORONTO(74, R.drawable.premium_landing_page_metro_map_toronto, R.drawable.premium_landing_page_metro_map_toronto_hires);

    companion object {
        fun getByMetroId(metroId: Int?): MetroImage? {
            // A null id, or any id other than 15 and 74, falls to else and returns null; 74
            // returns TORONTO.
            return when (metroId) {
                SAN_DIEGO.metroId -> SAN_DIEGO
                TORONTO.metroId -> TORONTO
                else -> null
            }
        }
    }
}
