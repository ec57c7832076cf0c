/*
 * Receives a tapped menu row; TakeoutMenuAdapter calls it only for in-stock dishes.
 */
package com.opentable.takeout

interface OnItemSelectedListener {
    fun onItemSelected(item: TakeoutMenuItem)
}
