package com.opentable.takeout

/** The takeout carts, as the restaurant info screen holds them. */
interface TakeoutMVPInteractor
