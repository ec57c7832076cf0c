/*
 * Holds a diner's account details in memory and passes them between Android components as a
 * Parcelable. A User is filled either one field at a time through setters, or all at once from a
 * DinerProfile. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. Equality, hashing and toString depend only on the email. getV3AuthToken and the static
 * wallet helpers do not read fields; they reach out to the system AccountManager and to payment
 * details stored by UserProvider.
 */
package com.opentable.models;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.opentable.Constants;
import com.opentable.OpenTableApplication;
import com.opentable.dataservices.mobilerest.model.user.LoyaltyStatus;
import com.opentable.R;
import com.opentable.accountmanager.LoginManager;
import com.opentable.SocialType;
import com.opentable.dataservices.mobilerest.model.PhoneNumber;
import com.opentable.dataservices.mobilerest.model.user.DinerProfile;
import com.opentable.dataservices.mobilerest.model.user.OptIns;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistory;
import java.util.List;
import java.util.ArrayList;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDetails;
import com.opentable.dataservices.mobilerest.model.user.payments.PremiumAccess;
import com.opentable.helpers.ResourceHelper;
import com.opentable.models.providers.UserProvider;
import com.opentable.utils.playservices.GooglePayHelper;

public class User implements Parcelable, IUser {

    /**
     * The DinerProfile constructor sets these to 0 and an empty string. Otherwise they are only
     * restored from a Parcel.
     */
    private int errorId;
    private String errorMessage;

    private String userEmail;
    private String userFirstName;
    private String userLastName;
    private String phone;
    private String phoneCountryId;
    /**
     * Filled only by the DinerProfile constructor and never written to a Parcel, so a User rebuilt
     * from a Parcel has null here.
     */
    private java.util.List<com.opentable.dataservices.mobilerest.model.user.Diner> diners;
    private String sortableFirstName;
    private String sortableLastName;
    private String gpid;
    private String defaultSpecialInstructions;
    private int points;
    private boolean paymentsEnabled;
    private PremiumAccess premiumAccess;
    /** The profile the diner's details were last loaded from (not parcelled). */
    private transient DinerProfile dinerProfile;
    private String customerId;
    private int phoneNumberType;
    /**
     * Defaults to the string "0". This class has no accessor for it; it is only carried through
     * parcels.
     */
    private String sendMarketingEmails = "0";
    private String socialUid;
    private String socialAccessToken;
    private String imageUrl;
    /**
     * Both enums default to UNKNOWN, but the Parcel constructor sets them to null when it reads
     * the -1 marker. Readers must therefore null-check, as isRegistered and isAdmin do.
     */
    private SocialType socialType = SocialType.UNKNOWN;
    private DinerProfile.UserType userType = DinerProfile.UserType.UNKNOWN;
    private boolean vip = false;
    private boolean hasReservations;
    private ReservationHistory reservations;
    private boolean inLoyaltyProgram;
    /**
     * loyaltyStatus, countryId and metroId come only from the DinerProfile constructor or setters.
     * None of them is parcelled, so after a round trip they are null, null and 0.
     */
    private LoyaltyStatus loyaltyStatus;
    private String countryId;
    private int metroId;
    /**
     * Boxed so each opt-in can be null as well as true or false; writeValue and readValue preserve
     * all three states.
     */
    private Boolean smsOptIn;
    private Boolean waitlistSmsOptIn;
    private OptIns optIns;

    public User() {
    }

    public String getGpid() {
        return gpid;
    }

    public void setGpid(String gpid) {
        this.gpid = gpid;
    }

    @Override
    public boolean isRegistered() {
        // A null type, possible after unparcelling the -1 marker, counts as not registered.
        if (userType == null)
            return false;

        // ADMIN also counts as registered, so isLoggedIn is true for admins. UNKNOWN and every
        // other type give false.
        return userType.equals(DinerProfile.UserType.REGISTERED) || userType.equals(DinerProfile.UserType.ADMIN);
    }

    public void setSocialUid(String socialUid) {
        this.socialUid = socialUid;
    }

    public void setSocialAccessToken(String socialAccessToken) {
        this.socialAccessToken = socialAccessToken;
    }

    public String getEmail() {
        return userEmail;
    }

    public String getFirstName() {
        return userFirstName;
    }

    public String getLastName() {
        return userLastName;
    }

    public String getFullName() {
        // Passes the first name and then the last name as the two format arguments; the string
        // resource decides how they are placed.
        return String.format(ResourceHelper.getString(R.string.format_full_name), userFirstName, userLastName);
    }

    public void setEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public void setLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public SocialType getSocialType() {
        return socialType;
    }

    public void setSocialType(SocialType type) {
        this.socialType = type;
    }

    public void setSocialProfileImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSocialProfileImageUrl() {
        return imageUrl;
    }

    public int getErrorId() {
        return errorId;
    }

    public boolean isSocialUser() {
        // Both the social id and the token must be non-empty. If either is missing the result is
        // false, whatever socialType holds.
        return socialUid != null && socialUid.length() > 0 &&
                socialAccessToken != null && socialAccessToken.length() > 0;
    }

    @Override
    public boolean isAdmin() {
        return userType != null && userType.equals(DinerProfile.UserType.ADMIN);
    }

    public void setIsAdmin(boolean isAdmin) {
        // Setting true always makes the type ADMIN. Setting false only demotes ADMIN to REGISTERED
        // and leaves any other type as it is; for example, UNKNOWN stays UNKNOWN.
        if (isAdmin) {
            userType = DinerProfile.UserType.ADMIN;
        } else {
            if (userType == DinerProfile.UserType.ADMIN) {
                userType = DinerProfile.UserType.REGISTERED;
            }
        }
    }

    public String getDefaultSpecialInstructions() {
        return defaultSpecialInstructions;
    }

    public void setDefaultSpecialInstructions(String defaultSpecialInstructions) {
        this.defaultSpecialInstructions = defaultSpecialInstructions;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getSortableFirstName() {
        return sortableFirstName;
    }

    public void setSortableFirstName(String sortableFirstName) {
        this.sortableFirstName = sortableFirstName;
    }

    public String getSortableLastName() {
        return sortableLastName;
    }

    public void setSortableLastName(String sortableLastName) {
        this.sortableLastName = sortableLastName;
    }

    public boolean isPaymentsEnabled() {
        return paymentsEnabled;
    }

    public void setPaymentsEnabled(boolean paymentsEnabled) {
        this.paymentsEnabled = paymentsEnabled;
    }

    /** The diner's premium access, or null when no card was ever verified for it. */
    public DinerProfile getDinerProfile() {
        // Only setDinerProfile fills this field; the DinerProfile constructor does not. Because
        // the field is transient and not written to a Parcel, it is null on a User rebuilt from a
        // Parcel.
        return dinerProfile;
    }

    public void setDinerProfile(DinerProfile dinerProfile) {
        this.dinerProfile = dinerProfile;
    }

    public PremiumAccess getPremiumAccess() {
        return premiumAccess;
    }

    public void setPremiumAccess(PremiumAccess premiumAccess) {
        this.premiumAccess = premiumAccess;
    }

    /** A verified card of a premium access programme lets the diner book premium tables. */
    public boolean isPremiumAccessMember() {
        // True only when premiumAccess is non-null and its ignore-points-check flag is set. A null
        // premiumAccess gives false.
        return premiumAccess != null && premiumAccess.getIgnorePointsCheck();
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public DinerProfile.UserType getUserType() {
        return userType;
    }

    public void setUserType(DinerProfile.UserType userType) {
        this.userType = userType;
    }

    public String getPhoneCountryId() {
        return phoneCountryId;
    }

    public void setPhoneCountryId(final String phoneCountryId) {
        this.phoneCountryId = phoneCountryId;
    }

    public int getPhoneNumberType() {
        return phoneNumberType;
    }

    public void setPhoneNumberType(int phoneNumberType) {
        this.phoneNumberType = phoneNumberType;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean hasReservations() {
        return hasReservations;
    }

    public void setHasReservations(boolean hasReservations) {
        this.hasReservations = hasReservations;
    }

    @Override
    public String toString() {
        // Returns the email, so it may return null.
        return userEmail;
    }

    @Override
    public int hashCode() {
        // The hash comes from the email alone, which keeps it consistent with equals; a null email
        // hashes to 0. For example, two users with the same email but different names are equal
        // and share a hash code.
        return ((userEmail == null) ? 0 : userEmail.hashCode()) * 31;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact-class check means an instance of any subclass never equals a plain User.
        if (getClass() != obj.getClass())
            return false;
        User other = (User) obj;
        // Emails are compared case-sensitively. Two users whose emails are both null are equal.
        if (userEmail == null) {
            if (other.userEmail != null)
                return false;
        } else if (!userEmail.equals(other.userEmail))
            return false;
        return true;
    }

    public static boolean isGoogleWalletDefault(){
        // True only when the device can use Google Pay and a non-empty wallet account is stored in
        // the persisted payment details. A null or empty account gives false.
        return GooglePayHelper.getInstance().isGooglePayCapable() && !TextUtils.isEmpty(getGoogleWalletAccount());
    }

    public static void setGoogleWalletAccount( String account ){
        // If no payment details are stored, the account is dropped and nothing is saved. Otherwise
        // the details are updated and then persisted, so the change survives a restart.
        PaymentDetails paymentDetails = UserProvider.getPaymentDetails();
        if( paymentDetails != null ) {
            paymentDetails.setGoogleWalletAccount(account);
            UserProvider.persistPaymentDetails(paymentDetails);
        }
    }

    /**
     * The signed-in diner's token, kept on the app's account; null when nobody is signed in.
     */
    public String getV3AuthToken() {
        // peekAuthToken only reads the token already cached on the account; it neither prompts nor
        // fetches. The result is null when there is no account or no cached token.
        Account account = LoginManager.getAccount();
        return account == null ? null : AccountManager.get(OpenTableApplication.getContext())
                .peekAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
    }

    public static String getGoogleWalletAccount(){
        PaymentDetails paymentDetails = UserProvider.getPaymentDetails();
        return paymentDetails != null ? paymentDetails.getGoogleWalletAccount() : null;
    }

    public PhoneNumber getPhoneNumber() {
        // Builds a new PhoneNumber on every call from the three phone fields, so editing the
        // returned object does not change this User.
        PhoneNumber phoneNumber = new PhoneNumber();
        phoneNumber.setNumber(phone);
        phoneNumber.setCountryId(phoneCountryId);
        phoneNumber.setPhoneNumberType(phoneNumberType);
        return phoneNumber;
    }


    /**
     * A registered (or admin) account is signed in; an anonymous or unknown one is a guest.
     */
    public boolean isLoggedIn() {
        return isRegistered();
    }

    /**
     * The name to greet the diner by: the first name, or the email without one.
     */
    public String getGreetingsName() {
        // TextUtils.isEmpty treats null and "" alike, so an empty first name falls back to the
        // email, which may itself be null.
        return TextUtils.isEmpty(userFirstName) ? userEmail : userFirstName;
    }

    /** The diner's push settings on this device: reservation notifications follow the app's setting. */
    public PushNotificationSettings getPushNotificationSettings() {
        // Reads the allowNotifications setting, which defaults to true when never set, and builds
        // a new settings object on every call.
        return new PushNotificationSettings(new com.opentable.helpers.SettingsHelper()
                .getSetting(com.opentable.helpers.SettingsHelper.Setting.allowNotifications, true));
    }

    public ReservationHistory getReservations() {
        return reservations;
    }

    /** The reservation history as the app's reservations, each with this diner's email. */
    public List<Reservation> getLegacyReservations() {
        // Never returns null; a missing history or item list gives an empty list. Each item is
        // converted with this user's email as it is at call time.
        List<Reservation> list = new ArrayList<>();
        if (reservations != null && reservations.getHistory() != null) {
            for (ReservationHistoryItem item : reservations.getHistory()) {
                list.add(Reservation.createFromJsonResponseObject(item, getEmail()));
            }
        }
        return list;
    }

    public void setReservations(ReservationHistory reservations) {
        this.reservations = reservations;
    }

    /** Whether the diner takes text messages about reservations; null when never asked. */
    public Boolean getSmsOptIn() {
        return smsOptIn;
    }

    public void setSmsOptIn(Boolean smsOptIn) {
        this.smsOptIn = smsOptIn;
    }

    /** Whether the diner takes text messages about waitlist places; null when never asked. */
    public Boolean getWaitlistSmsOptIn() {
        return waitlistSmsOptIn;
    }

    public void setWaitlistSmsOptIn(Boolean waitlistSmsOptIn) {
        this.waitlistSmsOptIn = waitlistSmsOptIn;
    }

    public OptIns getOptIns() {
        return optIns;
    }

    public void setOptIns(OptIns optIns) {
        this.optIns = optIns;
    }

    public boolean isInLoyaltyProgram() {
        return inLoyaltyProgram;
    }

    public void setInLoyaltyProgram(boolean inLoyaltyProgram) {
        this.inLoyaltyProgram = inLoyaltyProgram;
    }

    public LoyaltyStatus getLoyaltyStatus() {
        return loyaltyStatus;
    }

    public void setLoyaltyStatus(LoyaltyStatus loyaltyStatus) {
        this.loyaltyStatus = loyaltyStatus;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public int getMetroId() {
        return metroId;
    }

    public void setMetroId(int metroId) {
        this.metroId = metroId;
    }

    /**
     * Android uses this to rebuild a User from a Parcel by way of the Parcel constructor.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Must read exactly what writeToParcel writes, in the same order and with the same types.
     * Adding a field to one side only shifts every later read.
     */
    public User(Parcel in) {

        this.errorId = in.readInt();
        this.errorMessage = in.readString();
        this.userEmail = in.readString();
        this.userFirstName = in.readString();
        this.userLastName = in.readString();
        this.phone = in.readString();
        this.phoneCountryId = in.readString();
        this.phoneNumberType = in.readInt();
        this.sendMarketingEmails = in.readString();
        this.socialUid = in.readString();
        this.socialAccessToken = in.readString();
        int tmpSocialType = in.readInt();
        // The value -1 stands for null. Any other value is an ordinal used as an index into
        // values(), so the enum's constant order must be the same when the parcel is written and
        // when it is read.
        this.socialType = tmpSocialType == -1 ? null : SocialType.values()[tmpSocialType];
        this.imageUrl = in.readString();
        this.defaultSpecialInstructions = in.readString();
        this.points = in.readInt();
        this.sortableFirstName = in.readString();
        this.sortableLastName = in.readString();
        this.gpid = in.readString();
        // Booleans travel as single bytes: 1 for true, 0 for false.
        this.paymentsEnabled = in.readByte() != 0;
        // readParcelable returns null when a null was written, so premiumAccess, reservations and
        // optIns can come back as null.
        this.premiumAccess = in.readParcelable(PremiumAccess.class.getClassLoader());
        this.customerId = in.readString();
        int tmpUserType = in.readInt();
        this.userType = tmpUserType == -1 ? null : DinerProfile.UserType.values()[tmpUserType];
        this.vip = in.readByte() != 0;
        this.hasReservations = in.readByte() != 0;
        this.reservations = in.readParcelable(ReservationHistory.class.getClassLoader());
        this.inLoyaltyProgram = in.readByte() != 0;
        this.smsOptIn = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.waitlistSmsOptIn = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.optIns = in.readParcelable(OptIns.class.getClassLoader());
    }

    /**
     * The profile must be non-null, because it is read immediately. When it has no preferred
     * phone, phone and phoneCountryId stay null and phoneNumberType stays 0. The profile object
     * itself is not stored, and the social fields, SMS opt-ins and optIns keep their defaults.
     */
    public User(final DinerProfile dinerProfile) {
        this.errorId = 0;
        this.errorMessage = "";
        this.userEmail = dinerProfile.getEmail();
        this.userFirstName = dinerProfile.getFirstName();
        this.userLastName = dinerProfile.getLastName();
        final PhoneNumber phoneNumber = dinerProfile.getPreferredPhoneNumber();
        if (phoneNumber != null) {
            this.phone = phoneNumber.getNumber();
            this.phoneCountryId = phoneNumber.getCountryId();
            this.phoneNumberType = phoneNumber.getPhoneNumberType();
        }
        this.defaultSpecialInstructions = dinerProfile.getDefaultRequest();
        this.points = dinerProfile.getPoints();
        this.sortableFirstName = dinerProfile.getSortableFirstName();
        this.sortableLastName = dinerProfile.getSortableLastName();
        this.gpid = dinerProfile.getGlobalPersonId();
        this.paymentsEnabled = dinerProfile.isPaymentEnabled();
        this.premiumAccess = dinerProfile.getPremiumAccess();
        this.customerId = dinerProfile.getCustomerId();
        this.userType = dinerProfile.getUserType();
        this.vip = dinerProfile.isVip();
        this.inLoyaltyProgram = dinerProfile.isInLoyaltyProgram();
        this.loyaltyStatus = dinerProfile.getLoyaltyStatus();
        this.countryId = dinerProfile.getCountryId();
        this.metroId = dinerProfile.getMetroId();
        // True only when the reservations, their history list and at least one history item all
        // exist. For example, an empty history gives false while reservations still holds the
        // empty object.
        this.hasReservations = dinerProfile.getReservations() != null
                && dinerProfile.getReservations().getHistory() != null
                && dinerProfile.getReservations().getHistory().size() > 0;
        this.reservations = dinerProfile.getReservations();
        this.diners = dinerProfile.getDiners();
    }

    /** The diners this (admin) account books for; none for a diner's own account. */
    public java.util.List<com.opentable.dataservices.mobilerest.model.user.Diner> getDiners() {
        return diners;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorId);
        dest.writeString(this.errorMessage);
        dest.writeString(this.userEmail);
        dest.writeString(this.userFirstName);
        dest.writeString(this.userLastName);
        dest.writeString(this.phone);
        dest.writeString(this.phoneCountryId);
        dest.writeInt(this.phoneNumberType);
        dest.writeString(this.sendMarketingEmails);
        dest.writeString(this.socialUid);
        dest.writeString(this.socialAccessToken);
        // The enum is written as its ordinal, with -1 for null; the Parcel constructor reverses
        // this.
        dest.writeInt(this.socialType == null ? -1 : this.socialType.ordinal());
        dest.writeString(this.imageUrl);
        dest.writeString(this.defaultSpecialInstructions);
        dest.writeInt(this.points);
        dest.writeString(this.sortableFirstName);
        dest.writeString(this.sortableLastName);
        dest.writeString(this.gpid);
        dest.writeByte(this.paymentsEnabled ? (byte) 1 : (byte) 0);
        // A nested parcelable is written together with its class so it can be read back; a null
        // field is read back as null.
        dest.writeParcelable(this.premiumAccess, flags);
        dest.writeString(this.customerId);
        dest.writeInt(this.userType == null ? -1 : this.userType.ordinal());
        dest.writeByte(this.vip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasReservations ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.reservations, flags);
        dest.writeByte(this.inLoyaltyProgram ? (byte) 1 : (byte) 0);
        dest.writeValue(this.smsOptIn);
        dest.writeValue(this.waitlistSmsOptIn);
        // This is the last value written. diners, loyaltyStatus, countryId, metroId and
        // dinerProfile are not written.
        dest.writeParcelable(this.optIns, flags);
    }
}
