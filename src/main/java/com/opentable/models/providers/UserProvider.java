/*
 * Keeps the signed-in user's profile in shared preferences and rebuilds a User object from those
 * keys on demand. Payment details are stored separately, as JSON in the account manager user data
 * of the first account of the app's account type. get() fills the static cachedUser after a
 * successful rebuild. Each method that writes or removes profile or social keys resets cachedUser
 * to null, so the next get() reads the new values. Payment JSON is written and read with a Gson
 * that has IsoDateSerializer registered, so dates are handled the same way in both directions.
 */
package com.opentable.models.providers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.SharedPreferences;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.opentable.Constants;
import com.opentable.OpenTableApplication;
import com.opentable.SocialType;
import com.opentable.accountmanager.LoginManager;
import com.opentable.dataservices.mobilerest.model.user.DinerProfile;
import com.opentable.dataservices.mobilerest.model.user.LoyaltyStatus;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentCard;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDetails;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentRegistrationStatus;
import com.opentable.dataservices.mobilerest.model.user.payments.PremiumAccess;
import com.opentable.dataservices.util.serializer.IsoDateSerializer;
import com.opentable.helpers.CountryHelper;
import com.opentable.models.User;
import com.opentable.social.SocialUser;
import com.opentable.utils.Log;
import com.opentable.utils.gson.MyGson;
import com.opentable.utils.Strings;

import java.util.List;

public class UserProvider {
  /**
   * Gives gson.fromJson in getPaymentDetails the target type to build from the stored JSON.
   */
  private static final TypeToken<PaymentDetails> typeToken = new TypeToken<PaymentDetails>() {
  };

  // Preference Keys
  private static final String PREF_USER_PHONE = "userPhone";
  private static final String PREF_USER_PHONE_COUNTRY_ID = "userPhoneCountryId";
  private static final String PREF_USER_PHONE_TYPE = "userPhoneType";
  private static final String PREF_USER_AUTH_TOKEN = "userAuthToken";
  private static final String PREF_USER_EMAIL = "userEmail";
  private static final String PREF_USER_FIRST_NAME = "userFirstName";
  private static final String PREF_USER_LAST_NAME = "userLastName";
  private static final String PREF_USER_DEF_SPECIAL_INSTRUCT = "defaultSpecialInstructions";
  private static final String PREF_USER_POINTS = "userPoints";
  private static final String PREF_USER_VIP = "userVipStatus";
  private static final String PREF_USER_LOYALTY = "userInLoyaltyProgram";
  private static final String PREF_USER_LOYALTY_STATUS = "userLoyaltyStatus";
  private static final String PREF_USER_COUNTRY_ID = "userCountryId";
  private static final String PREF_USER_METRO_ID = "userMetroId";
  private static final String PREF_USER_PAYMENTS_ENABLED = "userPaymentsEnabled";
  /** Kept only once a premium access answer came: its ignorePointsCheck. */
  private static final String PREF_USER_PREMIUM_ACCESS = "userPremiumAccess";
  private static final String PREF_CUSTOMER_ID = "customerId";
  private static final String PREF_USER_GPID = "userGpid";
  private static final String PREF_USER_SORTABLE_FIRST_NAME = "userSortableFirstName";
  private static final String PREF_USER_SORTABLE_LAST_NAME = "userSortableLastName";
  private static final String PREF_USER_TYPE = "userType";
  private static final String PREF_USER_SOCIAL_ACCESS_TOKEN = "userSocialAccessToken";
  private static final String PREF_USER_SOCIAL_UID = "userSocialUid";
  private static final String PREF_USER_SOCIAL_TYPE = "userSocialType";
  private static final String PREF_USER_SOCIAL_IMAGE_URL = "userSocialImageUrl";
  private static final String PREF_ANDROID_PAY_PROMO = "androidPayPromo";
  private static final String PREF_ANDROID_PAY_MESSAGE = "androidPayMessage";
  /**
   * This key is not among the keys purge removes, so a stored discount id remains after the
   * profile keys are cleared.
   */
  private static final String PREF_DEFAULT_PAYMENT_DISCOUNT = "defaultPaymentDiscount";
  /**
   * This key is not removed by purge, so the last stored flag remains after the other profile keys
   * are cleared.
   */
  private static final String PREF_USER_HAS_RESERVATIONS = "hasReservations";

  private static final String PREF_USER_IS_ADMIN = "isAdmin";
  /**
   * This key is for account manager user data, not shared preferences, and purge never touches it.
   */
  private static final String PAYMENT_DETAILS = "paymentDetails";

  /**
   * Written only by get() after a full rebuild, and shared by every caller of this static class.
   */
  @Nullable
  private static User cachedUser;

  @Nullable
  public static User get() {
    // Without an account the result is null even if a cache exists, because the else branch also
    // requires an account, and the cache is left as it is.
    Account account = LoginManager.getAccount();

    User retVal = null;
    if (account != null && cachedUser != null) {
      retVal = cachedUser;
    } else {
      SharedPreferences preferences = OpenTableApplication.getSharedPreferences();
      String userEmail = preferences.getString(PREF_USER_EMAIL, null);

      // An absent or empty stored email also yields null, so the email key acts as the marker that
      // a profile was saved.
      if (!Strings.isEmpty(userEmail) && account != null) {
        retVal = new User();
        retVal.setEmail(userEmail);
        retVal.setPhone(preferences.getString(PREF_USER_PHONE, null));
        // When the key is absent, this falls back to CountryHelper's default phone country code,
        // and the phone type below falls back to 1.
        retVal.setPhoneCountryId(preferences.getString(PREF_USER_PHONE_COUNTRY_ID, CountryHelper.getInstance().getDefaultPhoneCountryCode()));
        retVal.setPhoneNumberType(preferences.getInt(PREF_USER_PHONE_TYPE, 1));
        retVal.setFirstName(preferences.getString(PREF_USER_FIRST_NAME, null));
        retVal.setLastName(preferences.getString(PREF_USER_LAST_NAME, null));
        retVal.setDefaultSpecialInstructions(preferences.getString(PREF_USER_DEF_SPECIAL_INSTRUCT, null));
        retVal.setPoints(preferences.getInt(PREF_USER_POINTS, 0));
        retVal.setGpid(preferences.getString(PREF_USER_GPID, null));
        retVal.setVip(preferences.getBoolean(PREF_USER_VIP, false));
        retVal.setInLoyaltyProgram(preferences.getBoolean(PREF_USER_LOYALTY, false));
        // Reads back the JSON text that persist wrote with the same MyGson instance.
        retVal.setLoyaltyStatus(MyGson.get().fromJson(preferences.getString(PREF_USER_LOYALTY_STATUS, null), LoyaltyStatus.class));
        retVal.setCountryId(preferences.getString(PREF_USER_COUNTRY_ID, null));
        retVal.setMetroId(preferences.getInt(PREF_USER_METRO_ID, 0));

        // The sortable names are read only under the Japanese check, matching persist, which
        // writes them only then; otherwise they stay unset on the User.
        if (CountryHelper.getInstance().isJapanese()) {
          retVal.setSortableFirstName(preferences.getString(PREF_USER_SORTABLE_FIRST_NAME, null));
          retVal.setSortableLastName(preferences.getString(PREF_USER_SORTABLE_LAST_NAME, null));
        }

        retVal.setPaymentsEnabled(preferences.getBoolean(PREF_USER_PAYMENTS_ENABLED, false));
        // The contains check separates "never stored" from a stored false, so premium access stays
        // unset unless persist saw a non-null value.
        if (preferences.contains(PREF_USER_PREMIUM_ACCESS)) {
          retVal.setPremiumAccess(new PremiumAccess(preferences.getBoolean(PREF_USER_PREMIUM_ACCESS, false)));
        }
        retVal.setCustomerId(preferences.getString(PREF_CUSTOMER_ID, null));
        retVal.setSocialUid(preferences.getString(PREF_USER_SOCIAL_UID, null));
        retVal.setSocialAccessToken(preferences.getString(PREF_USER_SOCIAL_ACCESS_TOKEN, null));

        String socialType = preferences.getString(PREF_USER_SOCIAL_TYPE, null);
        SocialType social = SocialType.UNKNOWN;
        // The stored text comes from SocialType.name() in the social setters, so valueOf gets back
        // a matching constant; an absent key gives UNKNOWN.
        if (socialType != null)
          social = SocialType.valueOf(socialType);
        retVal.setSocialType(social);
        retVal.setSocialProfileImageUrl(preferences.getString(PREF_USER_SOCIAL_IMAGE_URL, null));
        retVal.setIsAdmin(preferences.getBoolean(PREF_USER_IS_ADMIN, false));
        // The default id 0 is the same value persist writes when the user type is null.
        retVal.setUserType(DinerProfile.UserType.fromTypeId(preferences.getInt(PREF_USER_TYPE, 0)));

        retVal.setHasReservations(preferences.getBoolean(PREF_USER_HAS_RESERVATIONS, false));

        cachedUser = retVal;
      }
    }

    return retVal;
  }

  /**
   * Goes through get(), so it needs both an account and a stored email, and it may rebuild and
   * cache the user.
   */
  public static boolean isLoggedIn() {
    return get() != null;
  }

  /**
   * Saves the profile keys first and then the payment details, which reach the account store only
   * if getPaymentDetails() is non-null.
   */
  public static void persist(DinerProfile userData) {
    User user = new User(userData);
    persist(user);
    persistPaymentDetails(userData.getPaymentDetails());
  }

  /**
   * Social uid, token, type and image are not written here, so values stored by the social setters
   * stay in place.
   */
  public static void persist(User retVal) {
    SharedPreferences preferences = OpenTableApplication.getSharedPreferences();
    SharedPreferences.Editor editor = preferences.edit();

    // This literal key is not removed by purge, so the last login email remains after sign-out.
    editor.putString("lastLoginEmail", retVal.getEmail());
    editor.putString(PREF_USER_EMAIL, retVal.getEmail());
    editor.putString(PREF_USER_PHONE, retVal.getPhone());
    editor.putString(PREF_USER_PHONE_COUNTRY_ID, retVal.getPhoneCountryId());
    editor.putInt(PREF_USER_PHONE_TYPE, retVal.getPhoneNumberType());
    editor.putString(PREF_USER_FIRST_NAME, retVal.getFirstName());
    editor.putString(PREF_USER_LAST_NAME, retVal.getLastName());
    editor.putString(PREF_USER_DEF_SPECIAL_INSTRUCT, retVal.getDefaultSpecialInstructions());
    editor.putInt(PREF_USER_POINTS, retVal.getPoints());
    editor.putString(PREF_USER_GPID, retVal.getGpid());
    editor.putBoolean(PREF_USER_VIP, retVal.isVip());
    editor.putBoolean(PREF_USER_LOYALTY, retVal.isInLoyaltyProgram());
    editor.putString(PREF_USER_LOYALTY_STATUS, MyGson.get().toJson(retVal.getLoyaltyStatus()));
    editor.putString(PREF_USER_COUNTRY_ID, retVal.getCountryId());
    editor.putInt(PREF_USER_METRO_ID, retVal.getMetroId());

    // Outside Japan, sortable names already stored are left untouched rather than cleared.
    if (CountryHelper.getInstance().isJapanese()) {
      editor.putString(PREF_USER_SORTABLE_FIRST_NAME, retVal.getSortableFirstName());
      editor.putString(PREF_USER_SORTABLE_LAST_NAME, retVal.getSortableLastName());
    }

    editor.putBoolean(PREF_USER_PAYMENTS_ENABLED, retVal.isPaymentsEnabled());
    // The key is removed when there is no premium access, so get() then leaves premium access
    // unset instead of building one with false.
    if (retVal.getPremiumAccess() != null) {
      editor.putBoolean(PREF_USER_PREMIUM_ACCESS, retVal.getPremiumAccess().getIgnorePointsCheck());
    } else {
      editor.remove(PREF_USER_PREMIUM_ACCESS);
    }
    editor.putBoolean(PREF_USER_IS_ADMIN, retVal.isAdmin());
    editor.putString(PREF_CUSTOMER_ID, retVal.getCustomerId());
    editor.putInt(PREF_USER_TYPE, retVal.getUserType() != null ? retVal.getUserType().getValue() : 0);

    editor.putBoolean(PREF_USER_HAS_RESERVATIONS, retVal.hasReservations());

    // apply updates the in-memory preferences at once and writes to disk in the background, so a
    // get() after the cache reset below already sees the new values.
    editor.apply();
    // Resetting after the edit forces the next get() to rebuild the user from the keys just
    // written.
    cachedUser = null;
  }

  public static void persistPhone(String userPhone) {
    SharedPreferences preferences = OpenTableApplication.getSharedPreferences();
    preferences.edit().putString(PREF_USER_PHONE, userPhone).apply();
    cachedUser = null;
  }

  public static void persistSocialProperties(SocialUser socialUser) {
    SharedPreferences preferences = OpenTableApplication.getSharedPreferences();
    SharedPreferences.Editor editor = preferences.edit();

    editor.putString(PREF_USER_SOCIAL_UID, socialUser.getId());
    editor.putString(PREF_USER_SOCIAL_ACCESS_TOKEN, socialUser.getSocialToken());
    // The enum name is stored so get() can restore it with SocialType.valueOf.
    editor.putString(PREF_USER_SOCIAL_TYPE, socialUser.getSocialType().name());
    editor.putString(PREF_USER_SOCIAL_IMAGE_URL, socialUser.getSocialProfileImageUrl());

    editor.apply();

    cachedUser = null;
  }

  /**
   * Stores the social type and profile image of a user that a social sign-in answered.
   */
  public static void setSocialProperties(User user) {
    // Only the type and image are updated here; the stored social uid and access token stay as
    // they were.
    OpenTableApplication.getSharedPreferences().edit()
        .putString(PREF_USER_SOCIAL_TYPE, user.getSocialType().name())
        .putString(PREF_USER_SOCIAL_IMAGE_URL, user.getSocialProfileImageUrl())
        .apply();
    cachedUser = null;
  }

  /**
   * Removes the profile, social, payment flag and Android Pay keys in one edit; lastLoginEmail,
   * hasReservations, the default discount and the account manager payment data are kept.
   */
  public static void purge() {
    SharedPreferences preferences = OpenTableApplication.getSharedPreferences();
    SharedPreferences.Editor editor = preferences.edit();

    editor.remove(PREF_USER_EMAIL);
    editor.remove(PREF_USER_PHONE);
    editor.remove(PREF_USER_PHONE_COUNTRY_ID);
    editor.remove(PREF_USER_PHONE_TYPE);
    editor.remove(PREF_USER_AUTH_TOKEN);
    editor.remove(PREF_USER_FIRST_NAME);
    editor.remove(PREF_USER_LAST_NAME);
    editor.remove(PREF_USER_DEF_SPECIAL_INSTRUCT);
    editor.remove(PREF_USER_POINTS);
    editor.remove(PREF_USER_GPID);
    editor.remove(PREF_USER_SOCIAL_UID);
    editor.remove(PREF_USER_SOCIAL_ACCESS_TOKEN);
    editor.remove(PREF_USER_SOCIAL_TYPE);
    editor.remove(PREF_USER_SOCIAL_IMAGE_URL);
    editor.remove(PREF_USER_PAYMENTS_ENABLED);
    editor.remove(PREF_USER_PREMIUM_ACCESS);
    editor.remove(PREF_USER_IS_ADMIN);
    editor.remove(PREF_ANDROID_PAY_PROMO);
    editor.remove(PREF_ANDROID_PAY_MESSAGE);
    editor.remove(PREF_CUSTOMER_ID);
    editor.remove(PREF_USER_TYPE);
    editor.remove(PREF_USER_SORTABLE_FIRST_NAME);
    editor.remove(PREF_USER_SORTABLE_LAST_NAME);
    editor.remove(PREF_USER_VIP);
    editor.remove(PREF_USER_LOYALTY);
    editor.remove(PREF_USER_LOYALTY_STATUS);
    editor.remove(PREF_USER_COUNTRY_ID);
    editor.remove(PREF_USER_METRO_ID);

    editor.apply();

    cachedUser = null;
    Log.d("*** user data purged");
  }

  @Nullable
  public static PaymentDetails getPaymentDetails() {
    PaymentDetails paymentDetails = null;
    // The account comes from AccountManager, not LoginManager, and only the first account of the
    // app type is used.
    AccountManager accountManager = AccountManager.get(OpenTableApplication.getContext());
    Account[] accounts = accountManager.getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);

    // With no account the result is null; with an account but no stored data it is an empty
    // PaymentDetails; malformed JSON is logged to Crashlytics and also gives null.
    if (accounts != null && accounts.length > 0) {
      Account account = accounts[0];
      String userData = accountManager.getUserData(account, PAYMENT_DETAILS);

      if (!TextUtils.isEmpty(userData)) {
        IsoDateSerializer serializer = new IsoDateSerializer();
        // The Gson is built the same way as in persistPaymentDetails, so dates written there parse
        // back here.
        Gson gson = new GsonBuilder()
            .registerTypeAdapter(serializer.getType(), serializer)
            .create();
        try {
          paymentDetails = gson.fromJson(userData, typeToken.getType());
        } catch (JsonSyntaxException e) {
          Crashlytics.logException(e);
        }
      } else {
        paymentDetails = new PaymentDetails();
      }
    }

    return paymentDetails;
  }

  /**
   * Marks the card as default only when the list holds exactly one card; a null list, an empty
   * list or two or more cards are left unchanged.
   */
  private static void defaultCard(List<PaymentCard> cards) {
    if (cards == null || cards.size() != 1) {
      return;
    }

    cards.get(0).setDefaultCard(true);
  }

  public static void persistPaymentDetails(@Nullable PaymentDetails paymentDetails) {
    if (paymentDetails == null) {
      return;
    }

    // This changes the caller's own card object before it is serialized, so both the stored JSON
    // and the passed-in details carry the default flag.
    defaultCard(paymentDetails.getCards());

    IsoDateSerializer serializer = new IsoDateSerializer();
    Gson gson = new GsonBuilder()
        .registerTypeAdapter(serializer.getType(), serializer)
        .create();
    String userData = gson.toJson(paymentDetails);

    if (!TextUtils.isEmpty(userData)) {
      AccountManager accountManager = AccountManager.get(OpenTableApplication.getContext());
      Account[] accounts = accountManager.getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);

      // With no account of the app type, nothing is stored and no error is reported.
      if (accounts != null && accounts.length > 0) {
        Account account = accounts[0];
        accountManager.setUserData(account, PAYMENT_DETAILS, userData);
      }
    }
  }

  @Nullable
  public static String getPaymentDiscount() {
    SharedPreferences preferences = OpenTableApplication.getSharedPreferences();
    return preferences.getString(PREF_DEFAULT_PAYMENT_DISCOUNT, null);
  }

  /**
   * In SharedPreferences, putString with null has the same effect as removing the key, so
   * getPaymentDiscount then returns null.
   */
  public static void setPaymentDiscount(@Nullable String discountId) {
    SharedPreferences preferences = OpenTableApplication.getSharedPreferences();
    preferences.edit().putString(PREF_DEFAULT_PAYMENT_DISCOUNT, discountId).apply();
  }

  /**
   * A user whose card info is missing or who is not registered is new to payments.
   *
   * @return true if the user is new to payments
   */
  public static boolean isNewPaymentSetup() {
    // Stays false when getPaymentDetails returns null, for example with no account or unreadable
    // JSON, so that case does not count as new.
    boolean isNew = false;
    PaymentDetails paymentDetails = getPaymentDetails();
    if (paymentDetails != null) {
      PaymentRegistrationStatus payRegStatus = paymentDetails.getRegistrationStatus();
      // A missing registration status counts as new to payments.
      if (payRegStatus == null || payRegStatus.equals(PaymentRegistrationStatus.CARD_INFO_MISSING) ||
          payRegStatus.equals(PaymentRegistrationStatus.NOT_REGISTERED)) {
        isNew = true;
      }
    }

    return isNew;
  }

  public static boolean isPaymentSetupComplete() {
    PaymentDetails paymentDetails = getPaymentDetails();
    // No account or unreadable stored data gives false, as does any details object whose
    // isRegistered is false.
    return paymentDetails != null && paymentDetails.isRegistered();
  }
}
