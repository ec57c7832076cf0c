/*
 * Holds the fields of an account registration as a mutable bean with one getter and setter per
 * field. getGuestRegistrationRequest fills only the name, sortable-name, email and phone fields.
 * The rest stay at their defaults: null strings and false flags.
 */
package com.opentable.data.adapter.requesters;

/**
 * Every field starts as null or false until a setter or the guest factory assigns it.
 */
public class RegistrationRequest {
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    /**
     * Country ids are kept as strings, separately from the phone numbers they go with.
     */
    private String phoneCountryId;
    private String phone;
    private String mobilePhoneCountryId;
    private String mobilePhone;
    private String primaryMetroId;
    /**
     * Defaults to false; the guest factory never sets it.
     */
    private boolean diningOffers;
    /**
     * Read by isAdmin() and written by setAdmin(); defaults to false.
     */
    private boolean isAdmin;
    /**
     * The sortable names are independent of firstName and lastName and are never derived from them
     * here.
     */
    private String sortableFirstName;
    private String sortableLastName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneCountryId() {
        return phoneCountryId;
    }

    public void setPhoneCountryId(String phoneCountryId) {
        this.phoneCountryId = phoneCountryId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobilePhoneCountryId() {
        return mobilePhoneCountryId;
    }

    public void setMobilePhoneCountryId(String mobilePhoneCountryId) {
        this.mobilePhoneCountryId = mobilePhoneCountryId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getPrimaryMetroId() {
        return primaryMetroId;
    }

    public void setPrimaryMetroId(String primaryMetroId) {
        this.primaryMetroId = primaryMetroId;
    }

    public boolean isDiningOffers() {
        return diningOffers;
    }

    public void setDiningOffers(boolean diningOffers) {
        this.diningOffers = diningOffers;
    }

    /**
     * The getter has the same name as the field it returns.
     */
    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getSortableFirstName() {
        return sortableFirstName;
    }

    public void setSortableFirstName(String sortableFirstName) {
        this.sortableFirstName = sortableFirstName;
    }

    public void setSortableLastName(String sortableLastName) {
        this.sortableLastName = sortableLastName;
    }

    public String getSortableLastName() {
        return sortableLastName;
    }

    /**
     * Builds a guest request from six values. Password, both country ids, mobile phone and primary
     * metro stay null, and both flags stay false. Arguments are stored as given, without trimming
     * or null checks.
     */
    public static RegistrationRequest getGuestRegistrationRequest(String firstName, String lastName, String sortableFirstName, String sortableLastName,
                                                                    String email, String phone) {
        RegistrationRequest registrationRequest = new RegistrationRequest();
        registrationRequest.setFirstName(firstName);
        registrationRequest.setLastName(lastName);
        registrationRequest.setPhone(phone);
        registrationRequest.setEmail(email);
        registrationRequest.setSortableFirstName(sortableFirstName);
        registrationRequest.setSortableLastName(sortableLastName);
        return registrationRequest;
    }
}
