package com.opentable.utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.opentable.R;

/**
 * Checks the sign-in and registration fields before anything is sent: each check marks the field
 * with its error, or clears the error, and tells whether the field is valid.
 */
public final class UserValidator {
    /** The shortest password a new account may have. */
    public static final int MIN_PASSWORD_LENGTH = 6;

    private UserValidator() {
    }

    public static String trim(String text) {
        return text == null ? null : text.trim();
    }

    public static boolean validateEmailField(EditText field) {
        return validateEmailField(field, Integer.MAX_VALUE);
    }

    public static boolean validateEmailField(EditText field, int maxLength) {
        String email = trim(field.getText().toString());
        return mark(field, !TextUtils.isEmpty(email) && email.length() <= maxLength
                && Patterns.EMAIL_ADDRESS.matcher(email).matches(), R.string.invalid_email_error);
    }

    public static boolean validateNameField(EditText field) {
        return mark(field, !TextUtils.isEmpty(trim(field.getText().toString())), R.string.invalid_name_error);
    }

    public static boolean validatePasswordField(EditText field, boolean isLogin) {
        return validatePasswordField(field, isLogin, false);
    }

    /**
     * A sign-in needs a password; a new password needs MIN_PASSWORD_LENGTH characters. An optional
     * field may stay empty.
     */
    public static boolean validatePasswordField(EditText field, boolean isLogin, boolean optional) {
        String password = field.getText().toString();
        if (optional && password.isEmpty()) {
            return mark(field, true, 0);
        }
        if (isLogin) {
            return mark(field, !password.isEmpty(), R.string.password_required_error);
        }
        return mark(field, password.length() >= MIN_PASSWORD_LENGTH, R.string.password_too_short_error);
    }

    /** A phone number is needed, written as one. */
    public static boolean validatePhoneNumberField(com.opentable.ui.view.PhoneBuddy phoneBuddy) {
        String number = phoneBuddy.getPhoneNumber().getNumber();
        return mark(phoneBuddy.getPhoneInputField(), !number.isEmpty() && Patterns.PHONE.matcher(number).matches(),
                R.string.invalid_phone_error);
    }

    private static boolean mark(EditText field, boolean valid, int errorRes) {
        field.setError(valid ? null : field.getContext().getString(errorRes, MIN_PASSWORD_LENGTH));
        return valid;
    }
}
