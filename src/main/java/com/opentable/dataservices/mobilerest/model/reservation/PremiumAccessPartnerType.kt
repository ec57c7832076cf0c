/*
 * Maps a partner id string to a known partner type with a display name, falling back to UNKNOWN.
 */
package com.opentable.dataservices.mobilerest.model.reservation

enum class PremiumAccessPartnerType(val displayName: String?, val id : String?) {
    CAPITALONE("Capital One", "CapitalOne"),
    UNKNOWN(null, null);

    /**
     * A null id matches UNKNOWN, because nullable equals treats two nulls as equal; any unmatched
     * id also returns UNKNOWN.
     */
    fun fromValue(id: String?): PremiumAccessPartnerType {
        for (premiumPartner in PremiumAccessPartnerType.values()) {
            if (premiumPartner.id.equals(id)) {
                return premiumPartner
            }
        }
        return PremiumAccessPartnerType.UNKNOWN
    }
}
