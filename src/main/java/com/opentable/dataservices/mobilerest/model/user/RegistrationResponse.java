package com.opentable.dataservices.mobilerest.model.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The error answer of the registration call: an error code and, for rejected fields, what is
 * wrong with each.
 */
public class RegistrationResponse {

    /**
     * Why a registration failed; the server sends the constant's name.
     */
    public enum Error {
        UNKNOWN,
        ALREADY_REGISTERED,
        INVALID_EMAIL,
        INVALID_PHONE;

        public String getValue() {
            return name();
        }
    }

    /**
     * One rejected field and the message for it.
     */
    public static class Violation {
        @SerializedName("field")
        private String field;
        @SerializedName("message")
        private String message;

        public Violation(String field, String message) {
            this.field = field;
            this.message = message;
        }
    }

    @SerializedName("error")
    private Error error;
    @SerializedName("violations")
    private List<Violation> violations;
    @SerializedName("user")
    private DinerProfile user;

    public Error getError() {
        return error;
    }

    /** The diner a registration made (a guest who books without an account), or null. */
    public com.opentable.models.User getUser() {
        return user == null ? null : new com.opentable.models.User(user);
    }

    public List<Violation> getViolations() {
        return violations;
    }

    /**
     * The messages of the password's violations, one a line; empty when the password passed.
     */
    public String getPasswordViolationsMessage() {
        List<String> messages = new ArrayList<>();
        if (violations != null) {
            for (Violation violation : violations) {
                if (violation != null && "password".equalsIgnoreCase(violation.field) && !TextUtils.isEmpty(violation.message)) {
                    messages.add(violation.message);
                }
            }
        }
        return TextUtils.join("\n", messages);
    }
}
