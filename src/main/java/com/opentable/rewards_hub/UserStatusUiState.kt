/*
 * Models the rewards status screen as one of three states: not enrolled, working toward the
 * reservation goal, or gold; both counting states derive a whole-number percentage from completed
 * over required reservations.
 */
package com.opentable.rewards_hub

sealed class UserStatusUiState {
    object Unenrolled : UserStatusUiState()
    data class InProgress(
        val completedReservations: Int,
        val requiredReservations: Int,
        val resetDate: String? = null
    ) :
        UserStatusUiState() {

        val progress: Int
            get() {
                // The percentage is cut toward zero, so 2 of 3 gives 66. A required count of zero
                // or less gives 0 and avoids a division by zero.
                return if (requiredReservations > 0)
                    ((completedReservations.toDouble() / requiredReservations.toDouble()) * 100).toInt()
                else
                    0
            }
    }

    data class Gold(
        val completedReservations: Int,
        val requiredReservations: Int,
        val validUntilDate: String?,
        val isProgressingForNextYear: Boolean = false
    ) :
        UserStatusUiState() {

        val progress: Int
            get() {
                return if (requiredReservations > 0) ((completedReservations.toDouble() / requiredReservations.toDouble()) * 100).toInt()
                else 0
            }
    }
}
