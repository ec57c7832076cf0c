/*
 * Marker view type the transaction presenter is parameterised with.
 */
package com.opentable.experience.transaction

interface ExperiencesTransactionContract {
    interface Activity
}
