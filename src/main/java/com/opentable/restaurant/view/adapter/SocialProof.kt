/*
 * Profile list item holding two optional counts. Two items are equal only when both counts match,
 * with null matching only null.
 */
package com.opentable.restaurant.view.adapter

class SocialProof(
    val scarcitySlots: Int? = null,
    val socialProofBooked: Int? = null
) : RestProfileListItem(29, 0) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SocialProof) return false

        if (scarcitySlots != other.scarcitySlots) return false
        if (socialProofBooked != other.socialProofBooked) return false

        return true
    }

    override fun hashCode(): Int {
        // A null count hashes as 0 and an Int hashes as its own value, so scarcitySlots 2 with
        // socialProofBooked 5 gives 2×31+5 = 67.
        var result = scarcitySlots?.hashCode() ?: 0
        result = 31 * result + (socialProofBooked?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SocialProof(scarcitySlots=$scarcitySlots, socialProofBooked=$socialProofBooked)"
    }
}
