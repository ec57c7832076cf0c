package com.opentable.bottomnavigationhome.nascar

/**
 * The ways in to an account that the sign-in tab offers; passed on to the sign-in screen so that
 * it can start the chosen one.
 */
enum class LoginType {
    OT_SIGNIN,
    OT_REGISTER,
    GOOGLE_SIGNIN,
    FB_SIGNIN
}
