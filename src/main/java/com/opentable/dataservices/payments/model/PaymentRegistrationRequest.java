/*
 * Holds a payment registration body as two nested objects, user details and device details, with
 * snake_case field names. The constructor fills only the user details from its arguments, and the
 * device details stay null until setDeviceDetails is called. Each nested class is a plain holder
 * whose accessors map camelCase names onto the snake_case fields.
 */
package com.opentable.dataservices.payments.model;

public class PaymentRegistrationRequest {
    /**
     * Created by the constructor, so it is non-null unless setUserDetails later replaces it with
     * null.
     */
    private UserDetails user_details;
    /**
     * Not set by the constructor; callers that need device data must call setDeviceDetails.
     */
    private DeviceDetails device_details;

    /**
     * Copies every argument into a new UserDetails; defaultTip is a primitive int, so it cannot be
     * left unset and defaults to whatever the caller passes.
     */
    public PaymentRegistrationRequest(String opentableId, String firstName, String lastName, String email, String webCustId, String phoneNumber, int defaultTip) {
        this.user_details = new UserDetails();
        user_details.opentable_id = opentableId;
        user_details.first_name = firstName;
        user_details.last_name = lastName;
        user_details.email = email;
        user_details.web_cust_id = webCustId;
        user_details.phone_number = phoneNumber;
        user_details.default_tip = defaultTip;
    }

    public UserDetails getUserDetails() {
        return user_details;
    }

    /**
     * Replaces the whole object built by the constructor, so values given to the constructor are
     * lost.
     */
    public void setUserDetails(UserDetails userDetails) {
        this.user_details = userDetails;
    }

    public DeviceDetails getDeviceDetails() {
        return device_details;
    }

    public void setDeviceDetails(DeviceDetails deviceDetails) {
        this.device_details = deviceDetails;
    }


    /**
     * Device identifiers for the registration; all three fields start as null and are only set
     * through the setters.
     */
    public static class DeviceDetails {
        private String apns_token;
        private String bundle_identifier;
        private String server_type;

        public String getApnsToken() {
            return apns_token;
        }

        public void setApnsToken(String apnsToken) {
            this.apns_token = apnsToken;
        }

        public String getBundleIdentifier() {
            return bundle_identifier;
        }

        public void setBundleIdentifier(String bundleIdentifier) {
            this.bundle_identifier = bundleIdentifier;
        }

        public String getServerType() {
            return server_type;
        }

        public void setServerType(String serverType) {
            this.server_type = serverType;
        }
    }

    /**
     * User fields for the registration; the outer constructor writes the private fields directly
     * because this class is nested inside it.
     */
    public static class UserDetails {
        private String opentable_id;
        private String first_name;
        private String last_name;
        private String email;
        private String web_cust_id;
        private String phone_number;
        private int default_tip;

        public String getOpentableId() {
            return opentable_id;
        }

        public void setOpentableId(String opentableId) {
            this.opentable_id = opentableId;
        }

        public String getFirstName() {
            return first_name;
        }

        public void setFirstName(String firstName) {
            this.first_name = firstName;
        }

        public String getLastName() {
            return last_name;
        }

        public void setLastName(String lastName) {
            this.last_name = lastName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getWebCustId() {
            return web_cust_id;
        }

        public void setWebCustId(String webCustId) {
            this.web_cust_id = webCustId;
        }

        public String getPhoneNumber() {
            return phone_number;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phone_number = phoneNumber;
        }

        public int getDefaultTip() {
            return default_tip;
        }

        public void setDefaultTip(int defaultTip) {
            this.default_tip = defaultTip;
        }
    }
}
