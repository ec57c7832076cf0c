/*
 * Passwordless sign-in in two steps, switched by the method field. While method is null, Continue
 * validates the e-mail and asks PasswordlessApi which method applies. Once showSecretStep sets it,
 * Continue signs in with either the password or the e-mailed code plus its correlation id. A
 * correlation id in the starting intent skips the first step and opens at the code step. Both
 * sign-in paths report to loginListener, which loads the diner's details before finishing with
 * RESULT_OK. The method request is held in disposable and disposed in onDestroy.
 */
package com.opentable.login

import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.android.volley.AuthFailureError
import com.android.volley.VolleyError
import com.opentable.R
import com.opentable.accountmanager.LoginListener
import com.opentable.accountmanager.LoginManager
import com.opentable.accountmanager.OTLoginManager
import com.opentable.accountmanager.UserDetailsListener
import com.opentable.activities.BaseActivity
import com.opentable.dataservices.mobilerest.api.PasswordlessApi
import com.opentable.dataservices.mobilerest.model.user.DinerProfile
import com.opentable.di.AppComponentHolder
import com.opentable.utils.UserValidator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The passwordless sign-in screen: the diner gives an e-mail, the server tells how they prove who
 * they are (PasswordlessApi), and the screen asks for the password or for the code sent by e-mail.
 * A signed-in diner's profile is loaded and the screen finishes with RESULT_OK and the diner's e-mail.
 */
class PhoneLoginActivity : BaseActivity() {

    private lateinit var emailField: EditText
    private lateinit var secretField: EditText
    private lateinit var errorText: TextView
    /**
     * Null means the e-mail step; only showSecretStep sets it, and it decides what Continue does.
     */
    private var method: PasswordlessVerifyMethod? = null
    /**
     * Sent with the code grant; the password path does not use it.
     */
    private var correlationId: String? = null
    /**
     * The method request in flight.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)
        emailField = findViewById(R.id.phone_login_email)
        secretField = findViewById(R.id.phone_login_secret)
        errorText = findViewById(R.id.phone_login_error)
        findViewById<Button>(R.id.phone_login_continue).setOnClickListener { onContinue() }
        // An e-mail passed in fills the field, and a correlation id opens the code step directly
        // as EMAIL_2FA, without asking the server for the method.
        intent.getStringExtra(EXTRA_EMAIL)?.let { emailField.setText(it) }
        intent.getStringExtra(EXTRA_CORRELATION_ID)?.let {
            showSecretStep(PasswordlessVerifyMethod.EMAIL_2FA, it)
        }
    }

    override fun onDestroy() {
        // Disposing stops the subscribe callbacks from touching this screen's views after it is
        // gone.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun email() = emailField.text.toString().trim()

    private fun onContinue() {
        // Each press hides the previous error before the next attempt.
        errorText.visibility = View.GONE
        when (method) {
            null -> askMethod()
            PasswordlessVerifyMethod.PASSWORD ->
                OTLoginManager().getOpenTableAuthTokenAndUpdateAccounts(email(), secretField.text.toString(), loginListener)
            PasswordlessVerifyMethod.EMAIL_2FA ->
                LoginManager.getAuthTokenFromSocialProvider(email(), secretField.text.toString().trim(), loginListener, CODE_GRANT, correlationId)
        }
    }

    private fun askMethod() {
        // An invalid e-mail stops here and no request is made.
        if (!UserValidator.validateEmailField(emailField)) {
            return
        }
        // The request runs on the io scheduler and answers on the main thread, where
        // showSecretStep changes views. On failure, method stays null, so the next press asks
        // again.
        disposable = AppComponentHolder.appComponent.retrofit()
                .create(PasswordlessApi::class.java)
                .secondStepForControlGroupLogin(PasswordlessSecondStepRequest(email()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showSecretStep(it.method, it.correlationId) },
                        { showError(getString(R.string.login_error)) })
    }

    private fun showSecretStep(verifyMethod: PasswordlessVerifyMethod?, correlation: String?) {
        // No method in the answer shows the generic error and leaves the screen on the e-mail
        // step.
        if (verifyMethod == null) {
            showError(getString(R.string.login_error))
            return
        }
        method = verifyMethod
        correlationId = correlation
        // The e-mail field is locked, so sign-in uses the same address the method was given for.
        emailField.isEnabled = false
        secretField.visibility = View.VISIBLE
        // PASSWORD gets the password hint and prompt; any other method, here only EMAIL_2FA, gets
        // the code texts.
        secretField.setHint(if (verifyMethod == PasswordlessVerifyMethod.PASSWORD) R.string.password_hint else R.string.passwordless_code_hint)
        findViewById<TextView>(R.id.phone_login_prompt).setText(
                if (verifyMethod == PasswordlessVerifyMethod.PASSWORD) R.string.passwordless_password_prompt else R.string.passwordless_code_prompt)
    }

    private fun showError(message: String) {
        errorText.text = message
        errorText.visibility = View.VISIBLE
    }

    private val loginListener = object : LoginListener {
        override fun onUserLogInSuccess(email: String) {
            // After sign-in the diner's details are loaded; the screen closes only when they
            // arrive, and an error keeps it open.
            LoginManager.getUserDetails(email, object : UserDetailsListener {
                override fun onUserDetailsSuccess(dinerProfile: DinerProfile?) {
                    // Handed back as the sign-in screen hands it: the account's e-mail.
                    setResult(RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email))
                    finish()
                }

                override fun onUserDetailsError(e: Exception?) {
                    showError(getString(R.string.login_error))
                }
            }, true)
        }

        override fun onUserLogInFailed(error: VolleyError?) {
            // Volley raises AuthFailureError for HTTP 401 and 403 responses, which show
            // auth_error; any other error, including null, shows login_error.
            showError(getString(if (error is AuthFailureError) R.string.auth_error else R.string.login_error))
        }
    }

    /**
     * Intent extra keys read by onCreate, and the grant name used for code sign-in.
     */
    companion object {
        const val EXTRA_PHONE = "phone"
        const val EXTRA_EMAIL = "email"
        const val EXTRA_CORRELATION_ID = "correlationId"
        const val EXTRA_COUNTRY = "country"
        /** The token grant that signs in with the e-mailed code of a correlation id. */
        const val CODE_GRANT = "passwordless"

        /**
         * Only builds the intent; the caller starts it.
         */
        @JvmStatic
        fun start(context: Context): Intent = Intent(context, PhoneLoginActivity::class.java)

        /** Opens the screen at the code step for a code that the server has sent. */
        @JvmStatic
        fun startCodeScreen(context: Context, phone: String?, email: String?, correlationId: String?, country: String?): Intent =
                start(context)
                        .putExtra(EXTRA_PHONE, phone)
                        .putExtra(EXTRA_EMAIL, email)
                        .putExtra(EXTRA_CORRELATION_ID, correlationId)
                        .putExtra(EXTRA_COUNTRY, country)
    }
}
