/*
 * Holds the fields of a registration that is sent as JSON, each under the name its @SerializedName
 * gives. A caller creates a Builder, calls any of its setters in any order, and takes the result
 * from build(). The request itself exposes only the e-mail, the password and whether a social
 * account is attached. The three opt-ins are Boolean objects rather than booleans, so each can
 * stay null, which is distinct from an explicit false.
 */
package com.opentable.dataservices.mobilerest.model.user;

import com.google.gson.annotations.SerializedName;
import com.opentable.dataservices.mobilerest.model.PhoneNumber;

import java.util.List;

/**
 * A new account, or a change of the SMS opt-ins of one, as the registration call takes it; made
 * with its Builder, which leaves out what is not set.
 */
public class RegistrationRequest {

    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("sortableFirstName")
    private String sortableFirstName;
    @SerializedName("sortableLastName")
    private String sortableLastName;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    /**
     * The list given to setPhoneNumbers is stored as is, so later changes the caller makes to that
     * list show in this request.
     */
    @SerializedName("phoneNumbers")
    private List<PhoneNumber> phoneNumbers;
    @SerializedName("countryId")
    private String countryId;
    @SerializedName("metroId")
    private String metroId;
    @SerializedName("smsOptIn")
    private Boolean smsOptIn;
    @SerializedName("waitlistSmsOptIn")
    private Boolean waitlistSmsOptIn;
    @SerializedName("diningFormOptIn")
    private Boolean diningFormOptIn;
    /**
     * Null unless setSocialAccount was given one; hasSocialAccount reads this.
     */
    @SerializedName("socialAccount")
    private SocialAccount socialAccount;

    /**
     * Private, so code outside this class gets a request only through the Builder.
     */
    private RegistrationRequest() {
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public boolean hasSocialAccount() {
        return socialAccount != null;
    }

    /**
     * Builds a request field by field.
     */
    public static class Builder {
        /**
         * The Builder writes into this one instance from its creation on, and build() hands out
         * that same object. Setters called after build() therefore still change the returned
         * request, and a second build() returns the same request.
         */
        private final RegistrationRequest request = new RegistrationRequest();

        public Builder setFirstName(String firstName) {
            request.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            request.lastName = lastName;
            return this;
        }

        public Builder setSortableFirstName(String sortableFirstName) {
            request.sortableFirstName = sortableFirstName;
            return this;
        }

        public Builder setSortableLastName(String sortableLastName) {
            request.sortableLastName = sortableLastName;
            return this;
        }

        public Builder setEmail(String email) {
            request.email = email;
            return this;
        }

        public Builder setPassword(String password) {
            request.password = password;
            return this;
        }

        public Builder setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
            request.phoneNumbers = phoneNumbers;
            return this;
        }

        public Builder setCountryId(String countryId) {
            request.countryId = countryId;
            return this;
        }

        public Builder setMetroId(String metroId) {
            request.metroId = metroId;
            return this;
        }

        /**
         * Passing null leaves the opt-in unset rather than false; the same holds for the waitlist
         * and dining-form opt-in setters.
         */
        public Builder setSmsOptIn(Boolean smsOptIn) {
            request.smsOptIn = smsOptIn;
            return this;
        }

        public Builder setWaitlistSmsOptIn(Boolean waitlistSmsOptIn) {
            request.waitlistSmsOptIn = waitlistSmsOptIn;
            return this;
        }

        public Builder setDiningFormOptIn(Boolean diningFormOptIn) {
            request.diningFormOptIn = diningFormOptIn;
            return this;
        }

        public Builder setSocialAccount(SocialAccount socialAccount) {
            request.socialAccount = socialAccount;
            return this;
        }

        public RegistrationRequest build() {
            return request;
        }
    }
}
