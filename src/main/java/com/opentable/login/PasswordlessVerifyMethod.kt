package com.opentable.login

/**
 * How a diner signing in proves who they are.
 */
enum class PasswordlessVerifyMethod {
    PASSWORD,
    EMAIL_2FA
}
