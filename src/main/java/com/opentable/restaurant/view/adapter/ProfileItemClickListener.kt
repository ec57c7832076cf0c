package com.opentable.restaurant.view.adapter

/** Taps on the list-based restaurant profile's rows that the screen handles itself. */
interface ProfileItemClickListener {
    fun onDtpClicked()
}
