/*
 * An Android screen that turns a chosen time slot, offer, ticket or waiting-list entry into a
 * confirmed booking. It reads its inputs from the intent or saved state, shows a pending summary,
 * and either shows the signed-in form or a sign-in fragment that can switch to guest fields. Card
 * holds, tickets, prepaid specials, experiences and deposits are paid through a wallet activity
 * whose result fills in the payment views. On submit, guests are registered first and then every
 * step mutates one shared makeRequest before ReservationTransactionAdapter sends it. On success
 * the screen opens home plus the reservation details, or a card-authorisation web page, and
 * finishes. onCreate's order matters: extras, then views, then the submit button, then the summary
 * that may disable it.
 */
package com.opentable.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.accountmanager.LoginListener;
import com.opentable.activities.profile.SmsToggleFragment;
import com.opentable.activities.reservation.ReservationDetailsActivity;
import com.opentable.activities.restaurant.info.BookingHelper;
import com.opentable.activities.user.UserAccountFragment;
import com.opentable.analytics.adapters.ConfirmOpenTableAnalyticsAdapter;
import com.opentable.analytics.adapters.ReservationDetailsOpenTableAnalyticsAdapter;
import com.opentable.analytics.models.AppPage;
import com.opentable.analytics.models.ConfirmationAnalyticsData;
import com.opentable.analytics.models.RestaurantProfileBehaviorData;
import com.opentable.analytics.models.RestaurantSource;
import com.opentable.analytics.models.WaitlistFlowAnalyticsData;
import com.opentable.analytics.util.AnalyticsSessionData;
import com.opentable.analytics.util.AnalyticsV2Helper;
import com.opentable.dataservices.mobilerest.adapter.RegistrationAdapter;
import com.opentable.dataservices.mobilerest.adapter.ReservationTransactionAdapter;
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnItem;
import com.opentable.dataservices.mobilerest.model.TableAttribute;
import com.opentable.dataservices.mobilerest.model.TicketDetails;
import com.opentable.dataservices.mobilerest.model.TicketType;
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardCardType;
import com.opentable.dataservices.mobilerest.model.reservation.ChangeRequest;
import com.opentable.dataservices.mobilerest.model.reservation.CreditCardDepositSummary;
import com.opentable.dataservices.mobilerest.model.reservation.CreditCardLock;
import com.opentable.dataservices.mobilerest.model.reservation.CreditCardMessage;
import com.opentable.dataservices.mobilerest.model.reservation.CreditCardPolicyType;
import com.opentable.dataservices.mobilerest.model.reservation.Deposit;
import com.opentable.dataservices.mobilerest.model.reservation.DepositTotalSummary;
import com.opentable.dataservices.mobilerest.model.reservation.ExistingReservationDetails;
import com.opentable.dataservices.mobilerest.model.reservation.MakeRequest;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationStatus;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType;
import com.opentable.dataservices.mobilerest.model.reservation.SelectedTicket;
import com.opentable.dataservices.mobilerest.model.reservation.SlotLock;
import com.opentable.dataservices.mobilerest.model.reservation.ThirdPartyCreditCardLock;
import com.opentable.dataservices.mobilerest.model.reservation.TicketExperience;
import com.opentable.dataservices.mobilerest.model.reservation.WalletHoldPaymentViewControllerSource;
import com.opentable.dataservices.mobilerest.model.restaurant.AccessRuleQuery;
import com.opentable.dataservices.mobilerest.model.restaurant.WaitingParties;
import com.opentable.dataservices.mobilerest.model.user.DinerProfile;
import com.opentable.dataservices.mobilerest.model.user.Diner;
import com.opentable.dataservices.mobilerest.model.user.OptIns;
import com.opentable.dataservices.mobilerest.model.user.RegistrationRequest;
import com.opentable.dataservices.mobilerest.model.user.RegistrationResponse;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.models.User;
import com.opentable.dataservices.mobilerest.model.user.payments.CardType;
import com.opentable.di.AppComponentHolder;
import com.opentable.dialogs.tos.TOSAnalytics;
import com.opentable.dialogs.tos.TOSDialog;
import com.opentable.dialogs.tos.TOSDialogListener;
import com.opentable.experience.ExperienceSummaryInfo;
import com.opentable.experience.analytics.ExperienceAnalyticsAdapter;
import com.opentable.helpers.AlertHelper;
import com.opentable.helpers.CountryHelper;
import com.opentable.helpers.CurrencyHelper;
import com.opentable.helpers.InputHelper;
import com.opentable.helpers.OffersCache;
import com.opentable.helpers.ReservationStringResolver;
import com.opentable.helpers.ReservationStrings;
import com.opentable.helpers.ResourceHelper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.interactors.ReservationInteractor;
import com.opentable.login.PhoneLoginActivity;
import com.opentable.models.CustomDayMessage;
import com.opentable.models.OfferType;
import com.opentable.models.ParcelableBaseLocation;
import com.opentable.models.Reservation;
import com.opentable.models.Restaurant;
import com.opentable.models.RestaurantOffer;
import com.opentable.models.RestaurantType;
import com.opentable.payments.WalletActivity;
import com.opentable.restaurant.premium.PremiumExtensionsKt;
import com.opentable.ui.view.BookingOccasionView;
import com.opentable.ui.view.NoteFromRestaurant;
import com.opentable.ui.view.PhoneBuddy;
import com.opentable.ui.view.StringPicker;
import com.opentable.ui.view.TextViewWithIcon;
import com.opentable.ui.view.TicketPaymentView;
import com.opentable.utils.ABTests;
import com.opentable.utils.CollapsingToolbarAdjustResizeWorkaroundHelper;
import com.opentable.utils.FeatureConfig;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.GeoDistance;
import com.opentable.utils.OTKotlinExtensionsKt;
import com.opentable.utils.ProgressUtil;
import com.opentable.utils.Strings;
import com.opentable.utils.UserValidator;
import com.opentable.utils.image.BlurredRestaurantImage;
import com.opentable.views.BlurredOverlappingContentLayout;
import com.opentable.views.LoyaltyOptInToggleView;
import com.opentable.views.LoyaltyRewardToggleView;
import com.opentable.views.OpenTableProgressDialog;
import com.opentable.views.ReservationSummary;
import com.opentable.views.SectionedTextView;
import com.opentable.views.SingleBottomActionbarButton;
import com.opentable.visadining.VisaDiningVerificationState;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ConfirmReservation extends BaseActivity implements
        LoginListener, TOSDialogListener.TOSListenerHolder, TicketPaymentView.PaymentErrorListener {

    /**
     * Bundle keys shared by the two start builders, initializeExtras and onSaveInstanceState,
     * which read and write one key scheme; a key renamed in one of these places but not the others
     * silently drops that value on launch or recreation.
     */
    private static final String STATE_CONFIRMATION = "confirmation";
    private static final String STATE_GETTING_USER_DETAILS = "getting-user-details";
    private static final String EXTRA_PERMISSIONS_CHECKED = "permissions-checked";
    private static final String STATE_SHOWN_GUEST_USER_VIEW = "shown-guest-user-view";
    private static final String EXTRA_OVERRIDE_EXISTING_RESO = "override-existing-resos";
    private static final String EXTRA_TICKET_DETAILS = "ticket-details";
    private static final String STATE_TICKET_RESERVATION_ERROR = "ticket_reservation_error";
    private static final String EXTRA_DINING_REWARD_TYPE = "dining-reward-type";
    private static final String STATE_IS_GOOGLE_PAY = "is-gpay";
    private static final String EXTRA_WAITING_PARTIES = "waiting-parties";
    private static final String EXTRA_SELECTED_OFFER = "selected-offer";
    private static final String EXTRA_NONBOOKABLE_XP_IDS = "nonbookable_experience_id";
    private static final String EXTRA_PARTY_SIZE = "party-size";
    private static final String EXTRA_REVIEW_VIEWED = "review-viewed";

    /**
     * Upper bound handed to UserValidator for the guest email; once typed text passes it,
     * validationWatcher starts checking the email on every edit.
     */
    private static final int MAX_EMAIL_LENGTH_JIT = 50;

    /**
     * Guest registration fields; each gets validationFieldExitListener in inflateViews, and
     * createRegistrationRequest reads all four name fields, even the sortable ones that are only
     * shown for Japanese locales.
     */
    private EditText firstNameView;
    private EditText lastNameView;
    private EditText sortableFirstNameView;
    private EditText sortableLastNameView;
    private EditText emailView;
    private LinearLayout guestUserFields;
    private LinearLayout offersContainer;
    private TextView confirmReservationTandC;
    private PhoneBuddy phoneBuddy;
    private EditText specialInstructionsView;
    private TicketPaymentView paymentView;
    private SectionedTextView creditCardMessage;
    private TextViewWithIcon thirdPartyFinePrintMessage;
    private SingleBottomActionbarButton submitAction;
    private RegistrationAdapter guestRegistrationAdapter;
    private ReservationSummary reservationSummary;
    private MenuItem submitMenuItem;
    /**
     * Snapshot of the current user, refreshed in onCreate, in onResume and by userChangeListener;
     * request-building steps such as addOptInsToMakeRequest and initSmsToggleFragment read it
     * without a null check.
     */
    private User user;
    private RegistrationRequest registrationRequest;
    /**
     * Set from the wallet result; when true the card-hold and deposit views show the isGpay icon
     * instead of the card brand icon.
     */
    private boolean isGpay = false;

    /**
     * Null until a booking succeeds (or state is restored); buildConfirmData adds it to analytics,
     * and addResoDetails prefers its notes over the user's default instructions.
     */
    private Reservation reservationConfirmation;
    /**
     * True while a freshly signed-in user is being reloaded or after "continue without points";
     * onResume then shows the guest form rather than the sign-in fragment, and the user listeners
     * use it to know a progress dialog is up.
     */
    public boolean gettingUserDetails = false;
    private ReservationTransactionAdapter reservationTransactionAdapter;
    private OpenTableProgressDialog progressDialog;
    private View phoneticNameWrapper;
    private BlurredOverlappingContentLayout blurredHeader;
    private MakeRequest makeRequest;
    /**
     * Lock on the chosen slot; its credit card policy, opt-in policies and deposit summaries drive
     * much of the payment and consent UI. The waiting-parties start builder does not put one, so
     * it can be null.
     */
    private SlotLock slotLock;
    private Date searchTime;
    /**
     * Saved across recreation so the guest form is validated only on its second and later displays
     * (see showGuestUserView).
     */
    private boolean shownGuestUserView = false;
    private View marketingOptInsRow;

    private TextView restEmailLearnMore;
    private SwitchCompat restEmailToggle;
    private View restaurantEmailRow;
    private TextView restaurantEmailDescription;

    private SwitchCompat openTableEmailToggle;
    private View openTableEmailRow;
    private TextView openTableEmailDescription;

    /**
     * Origin flags, read only by buildConfirmData for analytics.
     */
    private boolean isFromNextAvailable = false;
    private boolean isFromFavoritesSearch = false;
    private boolean isFavoriteRestaurant = false;
    private boolean isFromAvailabilityAlertNotification = false;
    private boolean permissionsChecked = false;
    private Restaurant restaurant;

    private List<RestaurantOffer> offersList;
    private LoyaltyOptInToggleView loyaltyOptInToggleView;
    private OffersCache offersCache;

    /**
     * Only supplied by the waiting-parties start builder; passed into the pending Reservation
     * built for the summary.
     */
    private ArrayList<WaitingParties> waitingParties;
    private TicketDetails ticketDetails;
    /**
     * Starts as UNKNOWN; the card-hold and deposit payment rows stay hidden until a wallet result
     * or saved state supplies a real type.
     */
    private CardType cardType = CardType.UNKNOWN;

    /**
     * Saved across recreation so setTicketedView can redraw the card error after rotation; cleared
     * on success or when a new card comes back from the wallet.
     */
    private boolean hasTicketReservationError = false;
    private DiningRewardCardType diningRewardCardType;
    private RestaurantOffer selectedOffer;

    private final ReservationStrings stringResolver = ReservationStringResolver.INSTANCE;
    private ArrayList<ExperienceAddOnItem> addOns;
    private ReservationDetailsOpenTableAnalyticsAdapter analytics;
    private ConfirmOpenTableAnalyticsAdapter confirmAnalytics;
    /**
     * Set false when a booking succeeds so onDestroy keeps this slot's lock while clearing the
     * others.
     */
    private boolean shouldUnlockSlot = true;
    private ReservationInteractor reservationInteractor = AppComponentHolder.INSTANCE.getAppComponent()
            .reservationInteractor();
    private boolean shouldOverrideExistingReso;
    private ExperienceSummaryInfo experienceSummaryInfo = null;
    private String specialRequestText = null;
    /**
     * Boxed so that null means "extra absent"; buildConfirmData only sets the intent analytics
     * fields when a value was passed.
     */
    private Boolean modifiedByIntent;
    private Boolean hasReviewViewed;
    /**
     * Taken from makeRequest when the summary is built; its presence gates the special-access
     * banner and adds access-rule ids to analytics.
     */
    private AccessRuleQuery accessRuleQuery = null;
    private RestaurantProfileBehaviorData behaviorData;
    /**
     * Computed once in initializeExtras from the restaurant; createMenuAssets and inflateViews use
     * it to switch to the premium colour and header background.
     */
    private boolean isPremiumTheme;
    private View walletView;
    private TextView creditCardTitle;
    private View confirmReservationWrapper;
    public ExperienceAnalyticsAdapter analyticsAdapter;
    public VisaDiningVerificationState visaDiningVerificationState;
    /**
     * Offer ids shown as "not bookable" notes; matched against offersList by addNonBookableOffers
     * and forwarded to the summary reservation.
     */
    private ArrayList<String> nonBookableExperienceIds;
    private BookingOccasionView occasionButtonView;
    private View adminBookerView;
    private LoyaltyRewardToggleView loyaltyRewardToggleView;
    private View specialAccessBanner;
    private FrameLayout bottomActionBar;
    /**
     * Handles the guest registration response registered by createGuestUser. With no error, a
     * returned user becomes the current user and the booking proceeds, either after the terms
     * dialog (whose listener calls transactReservation) or directly; with an error, progress is
     * hidden and a tailored alert is shown.
     */
    private DataSetObserver guestRegistrationObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (guestRegistrationAdapter == null) {
                return;
            }
            // The error is checked first; a result is read only when getError() is null.
            final VolleyError error = guestRegistrationAdapter.getError();
            if (error == null) {
                final User registeredUser = guestRegistrationAdapter.getResult() != null ? guestRegistrationAdapter.getResult().getUser() : null;
                if (registeredUser != null) {
                    UserDetailManager.get().setUser(registeredUser);
                    analytics.registeredAnonymousUser();
                    FeatureConfig featureConfig = FeatureConfigManager.get().getFeatureConfig();
                    SharedPreferences sp = OpenTableApplication.getSharedPreferences();
                    // TOSDialog.shouldShow decides from the feature config, the new user and
                    // stored preferences; a null feature config skips the dialog and books
                    // immediately.
                    if (featureConfig != null && TOSDialog.shouldShow(
                            featureConfig, registeredUser, sp)) {
                        showTOSDialog();
                    } else {
                        transactReservation();
                    }
                }
            } else {
                hideProgress();
                displayAnonymousUserError(error);
            }
        }
    };
    /**
     * Registered in onCreate and removed in onDestroy, so it runs for every user change while this
     * screen exists. It ends any login-wait progress, then routes: a signed-in user who still
     * needs a card goes to the wallet, otherwise to the signed-in form; a signed-out user is sent
     * to phone login.
     */
    private final UserDetailManager.UserChangeListener userChangeListener = new UserDetailManager.UserChangeListener() {
        @Override
        public void onUserChange(User updatedUser) {
            user = updatedUser;
            if (gettingUserDetails) {
                ProgressUtil.dismissProgressDialog(progressDialog);
                gettingUserDetails = false;
            }

            if (user.isLoggedIn()) {
                // The second argument bypasses the login check inside showCreditCardForm, since
                // this branch already knows the user is logged in.
                if (makeRequest.getRequiresCreditCard() && makeRequest.getCreditCardLock() == null) {
                    showCreditCardForm(makeRequest, true);
                } else {
                    showLoggedInUserView();
                }
            } else {
                startLoginForWallet();
            }
            hideKeyboard(phoneBuddy.getPhoneInputField());

            // The error listener is one-shot: once any user arrives it is detached so a later
            // failure does not trigger a second login screen.
            UserDetailManager.get().removeUserChangeErrorListener(userChangeErrorListener);
        }
    };

    /**
     * Passed to loadUser by refreshUserAfterLogin. If loading fails while the screen is waiting
     * for it, progress is dismissed and phone login is started; the listener then detaches itself.
     */
    private UserDetailManager.UserChangeErrorListener userChangeErrorListener = new UserDetailManager.UserChangeErrorListener() {
        @Override
        public void onError(final VolleyError error) {
            if (gettingUserDetails) {
                ProgressUtil.dismissProgressDialog(progressDialog);
                gettingUserDetails = false;
                startLoginForWallet();
                hideKeyboard(firstNameView);
            }

            UserDetailManager.get().removeUserChangeErrorListener(userChangeErrorListener);
        }
    };

    /**
     * True only between onPostResume and onPause, so text set programmatically while the screen is
     * being restored or prefilled in onResume does not trigger field errors.
     */
    private boolean validationEnabled = false;
    /**
     * Latches once the email has exceeded the limit, so every later edit revalidates and the error
     * can clear as the user shortens it.
     */
    private boolean emailErrorShown = false;
    private TextWatcher validationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Comparing the Editable instance ties the check to the email field's own text.
            if (validationEnabled && emailView.getText() == editable) {
                // Example: pasting a 51-character address exceeds 50, validates and latches;
                // deleting back to 20 characters still revalidates because the latch is set,
                // clearing the error.
                if (editable.length() > MAX_EMAIL_LENGTH_JIT || emailErrorShown) {
                    emailErrorShown = true;
                    UserValidator.validateEmailField(emailView, MAX_EMAIL_LENGTH_JIT);
                }
            }
        }
    };

    /**
     * Validates a guest field when focus leaves it; gaining focus, or any change while
     * validationEnabled is false, does nothing.
     */
    private View.OnFocusChangeListener validationFieldExitListener
            = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(final View view, boolean gainFocus) {
            if (!validationEnabled || gainFocus) {
                return;
            }

            if (firstNameView == view) {
                UserValidator.validateNameField(firstNameView);
            } else if (lastNameView == view) {
                UserValidator.validateNameField(lastNameView);
            } else if (sortableFirstNameView == view) {
                UserValidator.validateNameField(sortableFirstNameView);
            } else if (sortableLastNameView == view) {
                UserValidator.validateNameField(sortableLastNameView);
            } else if (emailView == view) {
                UserValidator.validateEmailField(emailView, MAX_EMAIL_LENGTH_JIT);
            }
        }

    };

    /**
     * Set once the wallet has been started; showCreditCardForm will not start it again for this
     * instance. It is not written to saved state, so a recreated screen can launch the wallet
     * again.
     */
    private boolean walletLaunched = false;
    private String origin = null;

    /**
     * Builds the launch intent for slot, offer, ticket and experience bookings; its keys must
     * match what initializeExtras reads. The add-ons and non-bookable ids are only added when
     * non-empty, so an empty list reaches this screen as a null field.
     */
    public static Intent start(final Context context, final MakeRequest makeRequest,
                               final ArrayList<RestaurantOffer> baseOffers,
                               final SlotLock slotLock, final Restaurant restaurant,
                               final Date searchTime, boolean fromNextAvailable,
                               boolean fromFavoritesSearch,
                               boolean fromAvailabilityAlertNotification,
                               boolean isFavoriteRestaurant, boolean overrideExistingReso,
                               final TicketDetails ticketDetails,
                               DiningRewardCardType diningRewardCardType,
                               RestaurantProfileBehaviorData behaviorData,
                               @Nullable Boolean modifiedByIntent,
                               RestaurantOffer selectedOffer,
                               List<String> nonBookableExperiences,
                               List<ExperienceAddOnItem> addOns,
                               ExperienceSummaryInfo experienceSummaryInfo,
                               String specialRequest,
                               CardType cardType,
                               String makeRequestString,
                               Boolean hasReviewedViewed, String origin) {

        final Intent intent = new Intent(context, ConfirmReservation.class)
                .putExtra("makeRequest", makeRequest)
                .putExtra("makeRequestString", makeRequestString)
                .putExtra("creditCardType", cardType)
                .putParcelableArrayListExtra("baseOffers", baseOffers)
                .putExtra("slotLock", slotLock)
                .putExtra("restaurant", restaurant)
                .putExtra("searchTime", searchTime)
                .putExtra("fromNextAvailable", fromNextAvailable)
                .putExtra("fromFavoritesSearch", fromFavoritesSearch)
                .putExtra("fromAvailabilityAlertNotification", fromAvailabilityAlertNotification)
                .putExtra("isFavoriteRestaurant", isFavoriteRestaurant)
                .putExtra(EXTRA_SELECTED_OFFER, selectedOffer)
                .putExtra(EXTRA_OVERRIDE_EXISTING_RESO, overrideExistingReso)
                .putExtra(EXTRA_TICKET_DETAILS, ticketDetails)
                .putExtra(EXTRA_DINING_REWARD_TYPE, diningRewardCardType)
                .putExtra("totalsSummary", experienceSummaryInfo)
                .putExtra("specialRequest", specialRequest)
                .putExtra(EXTRA_REVIEW_VIEWED, hasReviewedViewed)
                .putExtra("behaviorData", behaviorData)
                .putExtra("origin", origin);

        if (addOns != null && !addOns.isEmpty()) {
            intent.putParcelableArrayListExtra("expAddOns", new ArrayList<>(addOns));
        }

        // Only putting a non-null value lets initializeExtras use containsKey to tell "not passed"
        // from false.
        if (modifiedByIntent != null) {
            intent.putExtra("modifiedByIntent", modifiedByIntent);
        }

        if (nonBookableExperiences != null && !nonBookableExperiences.isEmpty()) {
            intent.putStringArrayListExtra(EXTRA_NONBOOKABLE_XP_IDS,
                    new ArrayList<>(nonBookableExperiences));
        }

        return intent;
    }

    /**
     * Launch intent for the waiting-parties flow: it carries waiting parties and a party size in
     * place of a slot lock, offers, ticket and experience extras, so those fields stay null after
     * initializeExtras.
     */
    public static Intent start(final Context context, int partySize,
                               final ArrayList<WaitingParties> waitingParties,
                               final Restaurant restaurant, final Date searchTime,
                               MakeRequest makeRequest,
                               boolean overrideExistingReso,
                               RestaurantProfileBehaviorData behaviorData,
                               @Nullable Boolean moddedByIntent,
                               CardType cardType,
                               String makeRequestString,
                               String origin) {
        Intent intent = new Intent(context, ConfirmReservation.class)
                .putExtra(EXTRA_PARTY_SIZE, partySize)
                .putParcelableArrayListExtra(EXTRA_WAITING_PARTIES, waitingParties)
                .putExtra("restaurant", restaurant)
                .putExtra("makeRequest", makeRequest)
                .putExtra("makeRequestString", makeRequestString)
                .putExtra("creditCardType", cardType)
                .putExtra("searchTime", searchTime)
                .putExtra(EXTRA_OVERRIDE_EXISTING_RESO, overrideExistingReso)
                .putExtra("behaviorData", behaviorData)
                .putExtra("origin", origin);
        if (moddedByIntent != null) {
            intent.putExtra("modifiedByIntent", moddedByIntent);
        }

        return intent;
    }

    /**
     * A user who is not logged in here is offered the booking's sign-in, or is waiting for user
     * details to load (or books as a guest).
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the user on each resume instead of trusting the field, so a sign-in finished on
        // another screen is reflected before choosing which form to show.
        user = UserDetailManager.get().getUser();
        if (!user.isLoggedIn()) {
            // sign in, sign up or continue as a guest, on this screen
            if (!gettingUserDetails) {
                showResoLogin();
                hideKeyboard(firstNameView);
            } else {
                showGuestUserView();
            }
        } else {
            showLoggedInUserView();
            hideKeyboard(phoneBuddy.getPhoneInputField());
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Enabled here rather than in onResume so the prefills done in onResume run before field
        // validation is active.
        validationEnabled = true;

        // Opens the wallet automatically when a card is required but none is locked yet;
        // walletLaunched inside showCreditCardForm stops this from reopening it on every resume.
        if(!this.isFinishing() && makeRequest.getRequiresCreditCard() && makeRequest.getCreditCardLock() == null) {
            showCreditCardForm(makeRequest);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending analytics are flushed and in-flight registration and booking requests are
        // cancelled whenever the screen stops.
        analytics.flushAdapter();

        if (guestRegistrationAdapter != null) {
            guestRegistrationAdapter.cancelAllRequests();
        }
        if (reservationTransactionAdapter != null) {
            reservationTransactionAdapter.cancelAllRequests();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: initializeExtras must fill restaurant, makeRequest and slotLock
        // before inflateViews reads them, and createMenuAssets must create submitAction before
        // addRestaurantAndReservationDetails can disable it for terms and conditions.
        setContentView(R.layout.activity_confirm_reservation);

        offersCache = new OffersCache();
        user = UserDetailManager.get().getUser();
        UserDetailManager.get().addUserChangeListener(userChangeListener);
        // Saved state wins over the launch intent; both are read through the same keys.
        final Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        initializeExtras(extras);

        AppComponentHolder.INSTANCE.getAppComponent().presenterComponent().inject(this);
        inflateViews();
        createMenuAssets();
        addRestaurantAndReservationDetails();
        // The analytics adapters are created after the summary is set because
        // recordTimeSlotSelected and buildConfirmData read the summary reservation and the opt-in
        // toggles.
        analytics = new ReservationDetailsOpenTableAnalyticsAdapter(this);
        confirmAnalytics = new ConfirmOpenTableAnalyticsAdapter();
        recordTimeSlotSelected();

        CollapsingToolbarAdjustResizeWorkaroundHelper
                .assistActivity(this, blurredHeader.getAppBarLayout());

        // Keep this view from applying the insets itself
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.main_view), (v, insets) -> insets);

        // Card-policy analytics are only sent for a known, non-UNKNOWN policy type.
        if (slotLock != null && slotLock.getCreditCardPolicyType() != null && slotLock.getCreditCardPolicyType() != CreditCardPolicyType.UNKNOWN) {
            confirmAnalytics.trackConfirmationScreenCC(slotLock.getCreditCardPolicyType());
        }

        ConfirmationAnalyticsData data = buildConfirmData();
        analytics.viewReservation(data);
    }

    @Override
    public void onBackPressed() {
        // Back navigation and the toolbar home button both report abandonment through
        // trackConfirmationAbandoned.
        super.onBackPressed();
        trackConfirmationAbandoned();
    }

    /**
     * Reports that the diner left without booking, with a card-policy variant when the slot has a
     * known policy, and records whether the restaurant had terms and conditions.
     */
    public final void trackConfirmationAbandoned() {
        confirmAnalytics.confirmationScreenAbandoned();

        if (slotLock != null && slotLock.getCreditCardPolicyType() != null && slotLock.getCreditCardPolicyType() != CreditCardPolicyType.UNKNOWN) {
            confirmAnalytics.trackConfirmationScreenAbandonedCC(slotLock.getCreditCardPolicyType());
        }

        if (restaurant != null) {
            if (restaurant.getTermsAndConditions() != null) {
                confirmAnalytics.recordAbandonReservationGoal();
            }
            confirmAnalytics.abandonReservation(restaurant.getTermsAndConditions() != null);
        }
    }

    /**
     * At creation reservationConfirmation is still null, so the pending summary reservation is
     * added explicitly to make the time-slot event carry the booking details.
     */
    public final void recordTimeSlotSelected() {
        ConfirmationAnalyticsData data = buildConfirmData();
        data.addReservation(reservationSummary.getReservation());
        analytics.timeSlotSelected(data);
    }

    /**
     * Builds a new submit button and chooses its label and click action by booking kind.
     * Waiting-list entries validate and submit or show the SMS alert; ticketed and prepaid
     * bookings open the wallet first, and the wallet result later swaps in onSubmitReservation;
     * everything else submits directly. Each call replaces submitAction, so callers detach the old
     * one first.
     */
    public final void createMenuAssets() {
        if (makeRequest.getReservationType() == ReservationType.RemoteWaitlist) {
            String buttonText = ResourceHelper.getString(R.string.got_sms).toUpperCase();
            int backgroundColor = ContextCompat.getColor(this, R.color.ot_sky_dark);
            submitAction = new SingleBottomActionbarButton(this, buttonText);
            submitAction.setId(R.id.action_submit);
            submitAction.setBackgroundColor(backgroundColor);
            submitAction.setOnClickListener(view -> {
                if (validate()) {
                    transactReservation();
                } else {
                    showInvalidSms();
                }
            });
        } else if (isTicketedReservation()) {
            final String buttonText = ResourceHelper.getString(R.string.reserve_tickets).toUpperCase();
            submitAction = new SingleBottomActionbarButton(this, buttonText);
            submitAction.setId(R.id.action_submit);
            submitAction.setOnClickListener(view -> showCreditCardForm(makeRequest));
        } else if (isPrepaidSpecialReso()) {
            final String buttonText = ResourceHelper.getString(R.string.reserve_tickets).toUpperCase();
            submitAction = new SingleBottomActionbarButton(this, buttonText);
            submitAction.setId(R.id.action_submit);
            submitAction.setOnClickListener(view -> showCreditCardForm(makeRequest));
        } else {
            String buttonText;
            // Example: a request with a non-STANDARD table attribute gets a label built from the
            // attribute's filter display name; a null or STANDARD attribute uses the restaurant's
            // normal reserve text.
            if (isForAlternateSeating()) {
                final String tableDescription = getTableAttributeDescription();
                buttonText = ResourceHelper.getString(R.string.confirm_booking_alt_seating_cta, tableDescription).toUpperCase();
            } else {
                buttonText = stringResolver.getReserveButtonText(restaurant).toUpperCase();
            }
            submitAction = new SingleBottomActionbarButton(this, buttonText);
            submitAction.setId(R.id.action_submit);
            submitAction.setOnClickListener(view -> onSubmitReservation());
        }

        // The premium gold replaces the default colour for both waiting-list and regular buttons.
        if (makeRequest.getReservationType() == ReservationType.RemoteWaitlist) {
            int primaryColor = ContextCompat.getColor(this, R.color.ot_sky_dark);
            if (isPremiumTheme) {
                primaryColor = ContextCompat.getColor(this, R.color.ot_premium_gold);
            }
            submitAction.setBackgroundColor(primaryColor);
        } else {
            int primaryColor = ContextCompat.getColor(this, R.color.ot_red_primary);
            if (isPremiumTheme) {
                primaryColor = ContextCompat.getColor(this, R.color.ot_premium_gold);
            }
            submitAction.setBackgroundColor(primaryColor);
        }
    }

    /**
     * Null and STANDARD both count as regular seating.
     */
    public final boolean isForAlternateSeating() {
        return makeRequest.getTableAttribute() != null
                && makeRequest.getTableAttribute() != TableAttribute.STANDARD;
    }

    public final String getTableAttributeDescription() {
        return makeRequest.getTableAttribute() != null
            ? makeRequest.getTableAttribute().getFilterDisplayName()
            : null;
    }

    /**
     * Waiting-list entries have no slot time, so the current time is used; a null request also
     * falls back to now.
     */
    public final Date getDateTimeForReso() {
        return makeRequest != null && makeRequest.getReservationType() != ReservationType.RemoteWaitlist
            ? makeRequest.getDateTime()
            : new Date();
    }

    /**
     * Fills makeRequest in sequence (base fields via BookingHelper, conflicting reservation,
     * reward token, opt-ins, loyalty, correlation id, tickets) and sends it. Each step mutates the
     * same request, so a later step can overwrite what an earlier one set.
     */
    public final void transactReservation() {
        // A new analytics adapter is created for each attempt.
        analytics = new ReservationDetailsOpenTableAnalyticsAdapter(this);

        BookingHelper.setReservationParamsOnMakeRequest(
                makeRequest, user, selectedOffer, phoneBuddy.getPhoneNumber(),
                specialInstructionsView.getText().toString(), slotLock,
                restEmailToggle.isChecked(), occasionButtonView.getOccasion(),
                OTKotlinExtensionsKt.prepare(addOns), null);
        addOverrideParamsToMakeRequest();
        updateDiningRewardOnMakeRequest();
        addOptInsToMakeRequest();
        updateLoyaltyProgramDetailsOnMakeRequest();
        addAnalyticsToMakeRequest();

        if (isTicketedReservation()) {
            addSelectedTicketDetailsToMakeRequest();
        }

        // Each attempt replaces the previous adapter; onStop, onDestroy and the SCA result handler
        // act on the latest one.
        reservationTransactionAdapter = new ReservationTransactionAdapter(makeRequest, restaurant, user, this);
        reservationTransactionAdapter.setOnSuccessListener(new ReservationTransactionAdapter.OnSuccessListener() {
            @Override
            public void onStartProgress() {
                showProgress();
            }

            // On success the confirmation is stored, the slot lock is kept, the offer is cached
            // and local reservation history and opt-ins are updated, before navigating away.
            @Override
            public void onSuccess(Reservation reservation) {
                reservationConfirmation = reservation;
                hasTicketReservationError = false;
                // Prevents onDestroy from releasing the lock of the slot that was just booked.
                shouldUnlockSlot = false;

                if ("ExperienceViewAll".equalsIgnoreCase(origin)) {
                    analyticsAdapter.trackBookedExperienceFromViewAll();
                }

                cacheOffer();
                applyRestaurantSourceToResponse();
                // The new booking is upserted and any overridden one removed so the local history
                // matches the server before the next screen reads it.
                UserDetailManager.get().upsertReservation(reservation.asReservationHistoryItem());
                removeOverriddenReservationFromHistory();
                updateUserLoyaltyOptIn();
                updateUserSmsOptIns();

                // A card-authorisation URL means the booking still needs a web step; that path
                // finishes this screen without opening the details screen.
                String formUrl = reservation.getThirdPartySCAURL();
                if (formUrl != null) {
                    showSCAForm(formUrl, reservation);
                } else {
                    gotoReservationDetailActivity();
                }
            }

            @Override
            public void onEndProgress() {
                hideProgress();
            }

            @Override
            public void onError(String errorType) {
                // Only the "PaymentError" type is handled in this listener: it marks the ticket
                // error, which is also saved state, and redraws the card error in the payment
                // view.
                if ("PaymentError".equals(errorType)) {
                    hasTicketReservationError = true;
                    paymentView.showCreditCardError();
                    analytics.reservationError(makeRequest.getReservationType(), errorType);
                }
            }
        });

        reservationTransactionAdapter.fetchResponse();
    }

    /**
     * Only applies in countries with points and for non-POP reservations. Example: toggle off and
     * user not in the program gives opt-in false, so points become 0 and the points type "None".
     */
    public final void updateLoyaltyProgramDetailsOnMakeRequest() {
        if (CountryHelper.getInstance().hasPoints() && !reservationSummary.getReservation().isPop()) {
            final boolean loyaltyOptIn = getUserLoyaltyOptInStatus();
            makeRequest.setLoyaltyProgramOptIn(loyaltyOptIn);
            if (!loyaltyOptIn) {
                makeRequest.setPoints(0);
                makeRequest.setPointsType("None");
            }
        }
    }

    /**
     * Either an explicit tick on the opt-in toggle or existing program membership counts as opted
     * in.
     */
    public final boolean getUserLoyaltyOptInStatus() {
        return (loyaltyOptInToggleView != null
                && loyaltyOptInToggleView.isChecked()) || user.isInLoyaltyProgram();
    }

    /**
     * Builds the ticket selection from the first ticket type only, with quantity equal to the
     * party size. Example: party of 4 gives one SelectedTicket(typeId, 4); a null type id leaves
     * the ticket list empty but still attaches the experience.
     */
    public final void addSelectedTicketDetailsToMakeRequest() {
        if (isTicketedReservation() &&
                ticketDetails != null &&
                ticketDetails.getTicketTypes() != null &&
                !ticketDetails.getTicketTypes().isEmpty()) {
            TicketExperience ticketExperience = new TicketExperience();
            ticketExperience.setTicketExperienceId(ticketDetails.getExperienceId());
            ticketExperience.setVersionId(ticketDetails.getVersionId());
            List<SelectedTicket> selectedTickets = new ArrayList<>();
            String ticketTypeId = ticketDetails.getTicketTypes().get(0).getId();
            if (ticketTypeId != null) {
                SelectedTicket selectedTicket = new SelectedTicket(ticketTypeId,
                        makeRequest.getPartySize());
                selectedTickets.add(selectedTicket);
            }
            ticketExperience.setTickets(selectedTickets);
            makeRequest.setTicketed(ticketExperience);
        }
    }

    /**
     * The conflicting reservation's id is a string, so it is parsed to the long key the history
     * uses; a non-numeric id is logged and skipped instead of failing the success path.
     */
    public final void removeOverriddenReservationFromHistory() {
        if (shouldOverrideExistingReso && makeRequest.getConflictingReservation() != null) {
            try {
                String confirmationNumberString = makeRequest.getConflictingReservation().getReservationId();
                if (confirmationNumberString != null) {
                    long confirmationNumber = Long.parseLong(confirmationNumberString);
                    UserDetailManager.get().removeReservation(confirmationNumber);
                }
            } catch (NumberFormatException npe) {
                Timber.e(npe);
            }
        }
    }

    /**
     * Only mirrors the opt-in when the toggle view exists; it updates the in-memory user object.
     */
    public final void updateUserLoyaltyOptIn() {
        if (user != null && user.isLoggedIn() && loyaltyOptInToggleView != null) {
            boolean loyaltyOptIn = getUserLoyaltyOptInStatus();
            user.setInLoyaltyProgram(loyaltyOptIn);
        }
    }

    /**
     * Merges the new SMS choice with what the user already had, so a booking can add an opt-in but
     * not remove one. Example: legacy opt-in true and toggle off still stores true; both the
     * legacy flag and the nested SmsNotificationOptIns are updated for the booking kind.
     */
    public final void updateUserSmsOptIns() {
        if (user != null && user.isLoggedIn() && makeRequest != null) {
            final boolean smsOptIn = getSmsOptIn();
            final boolean isWaitlist = makeRequest.getReservationType() == ReservationType.RemoteWaitlist;
            final OptIns optIns = user.getOptIns();
            final OptIns.SmsNotificationOptIns smsOptIns = optIns != null ? optIns.getSmsNotifications() : null;

            if (isWaitlist) {
                final boolean legacyWaitlistOptIn = user.getWaitlistSmsOptIn() != null && user.getWaitlistSmsOptIn();

                user.setWaitlistSmsOptIn(smsOptIn || legacyWaitlistOptIn);
                if (smsOptIns != null) {
                    smsOptIns.setWaitlistSms(smsOptIn || legacyWaitlistOptIn);
                }
            } else {
                final boolean legacySmsOptIn = user.getSmsOptIn() != null && user.getSmsOptIn();

                user.setSmsOptIn(smsOptIn || legacySmsOptIn);

                if (smsOptIns != null) {
                    smsOptIns.setReservationSms(smsOptIn || legacySmsOptIn);
                }
            }
        }
    }

    /**
     * Copies the restaurant source from the restaurant this screen was launched with onto the
     * restaurant in the server's response, when both exist.
     */
    public final void applyRestaurantSourceToResponse() {
        boolean hasRestaurantSource = restaurant != null;
        boolean hasRestaurant = reservationConfirmation != null && reservationConfirmation.getRestaurant() != null;
        if (hasRestaurantSource && hasRestaurant) {
            RestaurantSource restaurantSource = restaurant.getRestaurantSource();
            reservationConfirmation.getRestaurant().setRestaurantSource(restaurantSource);
        }
    }

    /**
     * Requires both the overrides feature and the override flag. The user's conflicting
     * reservation at the booking time is copied into string fields, which
     * removeOverriddenReservationFromHistory and gotoReservationDetailActivity later read back.
     */
    public final void addOverrideParamsToMakeRequest() {
        if (FeatureConfigManager.get().shouldAllowOverrides() && shouldOverrideExistingReso) {
            final Date date = getDateTimeForReso();
            final ReservationHistoryItem conflictingReservation = UserDetailManager.get().getConflictingReservation(date);
            if (conflictingReservation != null && conflictingReservation.getRestaurant() != null) {
                final ExistingReservationDetails details = new ExistingReservationDetails();
                details.setConfirmationNumber(String.valueOf(conflictingReservation.getConfirmationNumber()));
                details.setReservationId(String.valueOf(conflictingReservation.getId()));
                details.setRid(String.valueOf(conflictingReservation.getRestaurant().getId()));
                details.setConfirmationToken(conflictingReservation.getToken());
                details.setRestaurantName(conflictingReservation.getRestaurant().getName());
                details.setPrioritySeating(conflictingReservation.getRestaurant().usesPrioritySeating());
                makeRequest.setConflictingReservation(details);
            }
        }
    }

    /**
     * When redemption is disabled, the token is left as it came in.
     */
    public final void updateDiningRewardOnMakeRequest() {
        if (FeatureConfigManager.get().isLoyaltyRedemptionEnabled()) {
            boolean wantNoReward = loyaltyRewardToggleView == null
                    || loyaltyRewardToggleView.getVisibility() != View.VISIBLE
                    || !loyaltyRewardToggleView.useReward();
            // Drop the redemption token unless the reward toggle is shown and set to use it.
            if (wantNoReward) {
                makeRequest.setPointRedemptionToken(null);
            }
        }
    }

    /**
     * Builds a complete OptIns object from the user's saved values plus the toggles on screen, so
     * the server receives every category, not just the ones displayed. A hidden row counts as
     * unchecked.
     */
    public final void addOptInsToMakeRequest() {
        final OptIns.SmsNotificationOptIns smsOptIns;
        smsOptIns = new OptIns.SmsNotificationOptIns(user.getSmsOptIn(), user.getWaitlistSmsOptIn());

        final boolean isSmsSettingsVisible = findViewById(R.id.sms_settings).getVisibility() == View.VISIBLE;
        if (isSmsSettingsVisible) {
            // A visible SMS section on a waiting-list entry forces the waitlist SMS opt-in, since
            // validateWaitlist would not have let the entry through without one.
            if (makeRequest.getReservationType() == ReservationType.RemoteWaitlist) {
                smsOptIns.setWaitlistSms(true);
            } else {
                smsOptIns.setReservationSms(getSmsOptIn());
            }
        }

        final boolean restaurantEmailRowVisible = restaurantEmailRow.getVisibility() == View.VISIBLE;
        final boolean restaurantEmailChecked = restaurantEmailRowVisible && restEmailToggle.isChecked();

        final OptIns.RestaurantEmailMarketingOptIns restOptIns = new OptIns.RestaurantEmailMarketingOptIns(restaurantEmailChecked);

        boolean openTableEmailChecked = openTableEmailRow.getVisibility() == View.VISIBLE && openTableEmailToggle.isChecked();

        final OptIns.EmailMarketingOptIns emailOptIns;
        // A user with saved opt-ins keeps their email categories unless the email toggle is
        // ticked, which opts into all seven; a user without saved opt-ins gets all seven set to
        // the toggle's value.
        if (user.getOptIns() != null) {
            if (openTableEmailChecked) {
                emailOptIns = new OptIns.EmailMarketingOptIns(true, true, true, true, true, true, true);
            } else {
                emailOptIns = user.getOptIns().getEmailMarketing();
            }
        } else {
            emailOptIns = new OptIns.EmailMarketingOptIns(
                    openTableEmailChecked, openTableEmailChecked, openTableEmailChecked, openTableEmailChecked,
                    openTableEmailChecked, openTableEmailChecked, openTableEmailChecked);
        }

        // Data-sharing preferences are not editable here, so saved values are reused and missing
        // ones default to false.
        OptIns.DataSharingOptIns dataSharingOptIns;
        if (user.getOptIns() != null && user.getOptIns().getDataSharing() != null) {
            dataSharingOptIns = user.getOptIns().getDataSharing();
        } else {
            dataSharingOptIns = new OptIns.DataSharingOptIns(false, false);
        }

        OptIns.OpenTableDataSharing opentableSharingOptIn;
        if (user.getOptIns() != null && user.getOptIns().getOpenTableDataSharing() != null) {
            opentableSharingOptIn = user.getOptIns().getOpenTableDataSharing();
        } else {
            opentableSharingOptIn = new OptIns.OpenTableDataSharing(
                    false, false, false);
        }

        OptIns optIns = new OptIns(
                dataSharingOptIns, emailOptIns, smsOptIns, restOptIns, opentableSharingOptIn);

        makeRequest.setOptIns(optIns);
    }

    public final void addAnalyticsToMakeRequest() {
        makeRequest.setCorrelationId(AnalyticsV2Helper.INSTANCE.getCorrelationId());
    }

    /**
     * Keyed by the confirmed reservation id; OffersCache.NO_OFFER records that the booking had no
     * offer rather than leaving the entry absent.
     */
    public final void cacheOffer() {
        if (FeatureConfigManager.get().showOfferOnDiningMode()) {
            if (reservationConfirmation != null) {
                RestaurantOffer offerToSave = selectedOffer != null ? selectedOffer : OffersCache.NO_OFFER;
                offersCache.setOffer(reservationConfirmation.getId(), offerToSave);
            }
        }
    }

    /**
     * Picks the alert text in order: HTTP 409 conflict means the email is already registered,
     * network or timeout errors get the network message, a server error value is mapped by
     * getRegistrationErrorText, and anything else keeps the generic invalid-user message.
     */
    public final void displayAnonymousUserError(final VolleyError error) {
        String message = this.getString(stringResolver.getUserInvalidMessage(this.restaurant));
        if (error != null) {
            final RegistrationResponse registrationResponse = guestRegistrationAdapter.getErrorResult();
            if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT) {
                message = this.getString(stringResolver.getUserAlreadyRegisteredMessage(this.restaurant));
            } else if (error instanceof NetworkError || error instanceof TimeoutError) {
                message = getString(R.string.reservation_network_error);
            } else if (registrationResponse != null && registrationResponse.getError() != null) {
                message = getRegistrationErrorText(registrationResponse.getError().getValue());
            }
        }
        AlertHelper.INSTANCE.alertMsg(this, message);
    }

    /**
     * Maps the server's registration error codes to field-specific text; unknown codes fall back
     * to the restaurant-specific invalid-user message.
     */
    public final String getRegistrationErrorText(final String errorValue) {
        switch(errorValue) {
            case "INVALID_EMAIL":
                return getString(R.string.error_invalid_email);
            case "INVALID_PHONE":
                return getString(R.string.error_invalid_phone);
            default:
                return getString(stringResolver.getUserInvalidMessage(this.restaurant));
        }
    }

    /**
     * The hide is posted on the field with a 200 ms delay, so it runs after the caller's current
     * work on the main thread and any view changes already queued ahead of it.
     */
    public final void hideKeyboard(final EditText editTextView) {
        editTextView.postDelayed(() -> {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
            }
        }, 200);
    }

    /**
     * Switches to the signed-in layout: guest fields hidden, saved phone and notes filled in,
     * booking form shown, and the points shown with warnings.
     */
    public final void showLoggedInUserView() {
        hideLoginFields();
        addResoDetails();
        setConfirmReservationVisibility(View.VISIBLE);
        if (reservationSummary != null && reservationSummary.getReservation() != null) {
            // Example: a request carrying a point-redemption token shows 0 points, since
            // showZeroPoints is true.
            int points = !showZeroPoints() ? reservationSummary.getReservation().getPoints() : 0;
            reservationSummary.showPointsWithWarnings(points);
        }
        showPrioritySeatingDisclaimer();
    }

    /**
     * Guests and reward redemptions earn no displayed points.
     */
    public final boolean showZeroPoints() {
        return !user.isLoggedIn() || (makeRequest != null && makeRequest.getPointRedemptionToken() != null);
    }

    public final void hideLoginFields() {
        guestUserFields.setVisibility(View.GONE);
        // The filled-user layout is optional, hence the null check.
        final View filledUserView = findViewById(R.id.filled_user_fields);
        if (filledUserView != null) {
            filledUserView.setVisibility(View.VISIBLE);
        }
        if (blurredHeader != null && blurredHeader.getAppBarLayout() != null) {
            blurredHeader.getAppBarLayout().setExpanded(true);
        }
    }

    /**
     * The bottom bar follows the wrapper only on layouts where the confirmation toolbar resource
     * is true; elsewhere the submit action lives in the menu, so the bar stays gone.
     */
    public final void setConfirmReservationVisibility(final int visibility) {
        confirmReservationWrapper.setVisibility(visibility);
        int bottomBarVisibility = getResources().getBoolean(R.bool.is_confirmation_toolbar_visible)
                ? visibility
                : View.GONE;

        bottomActionBar.setVisibility(bottomBarVisibility);
    }

    /**
     * Request code 1004 is handled in onActivityResult: OK reloads the user, any other result
     * finishes this screen.
     */
    public final void startLoginForWallet() {
        startActivityForResult(PhoneLoginActivity.start(this), 1004);
    }

    /**
     * The booking's sign-in on this screen (UserAccountFragment's reservation mode): sign in, sign
     * up, or continue without points as a guest. The booking's form shows once one is chosen.
     */
    public final void showResoLogin() {
        // The fragment is only added when the container is empty, so repeated onResume calls do
        // not stack sign-in fragments; commitNow puts it in place before the form is hidden.
        if (getSupportFragmentManager().findFragmentById(R.id.reso_login_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.reso_login_container, UserAccountFragment.newResoLoginInstance(false))
                    .commitNow();
        }
        setConfirmReservationVisibility(View.GONE);
    }

    /**
     * Removed synchronously so the form shown next is not covered by a fragment still being
     * detached.
     */
    private void removeResoLogin() {
        Fragment login = getSupportFragmentManager().findFragmentById(R.id.reso_login_container);
        if (login != null) {
            getSupportFragmentManager().beginTransaction().remove(login).commitNow();
        }
    }

    /**
     * Shows the guest fields, prefilled from a known user so nothing is retyped. Phonetic name
     * fields appear only for Japanese locales.
     */
    public final void showGuestUserView() {
        guestUserFields.setVisibility(View.VISIBLE);
        // prefill the guest fields from a known user so they don't have to be re-entered
        final boolean isUnknownUser = user == null || user.getUserType() == DinerProfile.UserType.UNKNOWN;
        if (CountryHelper.getInstance().isJapanese()) {
            phoneticNameWrapper.setVisibility(View.VISIBLE);
            if (!isUnknownUser) {
                sortableFirstNameView.setText(user.getSortableFirstName());
                sortableLastNameView.setText(user.getSortableLastName());
            }
        }
        if (!isUnknownUser) {
            firstNameView.setText(user.getFirstName());
            lastNameView.setText(user.getLastName());
            emailView.setText(user.getEmail());
            // A known user with an empty phone number gets the phone field initialised without a
            // number, as an unknown user with an empty field does.
            if (user.getPhoneNumber().isEmpty()) {
                preFillPhoneNumber();
            } else {
                phoneBuddy.setPhoneNumber(user.getPhoneNumber());
            }
        } else if (phoneBuddy.getPhoneNumber().isEmpty()) {
            preFillPhoneNumber();
        }

        // The first display skips validation so empty fields are not flagged; later displays,
        // including after recreation since the flag is saved, validate immediately.
        if (shownGuestUserView) {
            validate();
        } else {
            shownGuestUserView = true;
        }

        setSubmitActionBasedOnScreenWidth();

        // Guests earn no points, so the summary shows zero without warnings.
        reservationSummary.showPointsWithoutWarnings(0);
        showPrioritySeatingDisclaimer();
    }

    public final void showPrioritySeatingDisclaimer() {
        if (reservationSummary != null && restaurant != null && restaurant.usesPrioritySeating()) {
            reservationSummary.showPrioritySeatingDisclaimer();
        }
    }

    /**
     * On layouts with the confirmation toolbar the submit button sits in the bottom bar and the
     * menu item is hidden; otherwise the button becomes the menu item's action view and the bar is
     * hidden.
     */
    public final void setSubmitActionBasedOnScreenWidth() {
        if (getResources().getBoolean(R.bool.is_confirmation_toolbar_visible)) {
            bottomActionBar.setVisibility(View.VISIBLE);
            if (submitMenuItem != null) {
                submitMenuItem.setVisible(false);
            }
        } else {
            bottomActionBar.setVisibility(View.GONE);
            if (submitMenuItem != null) {
                submitMenuItem.setActionView(submitAction);
                submitMenuItem.setVisible(true);
            }
        }
    }

    /**
     * The result arrives asynchronously through userChangeListener on success or
     * userChangeErrorListener on failure; both dismiss the progress dialog and clear the flag.
     */
    public final void refreshUserAfterLogin() {
        gettingUserDetails = true;
        ProgressUtil.ensureProgressDialog(progressDialog);
        UserDetailManager.get().loadUser(false, userChangeErrorListener);
    }

    /** The sign-in screen's "continue without points": the diner books as a guest. */
    public void setConfirmReservationAfterContinueWithoutPoints() {
        // Setting the flag first makes onResume keep the guest form instead of re-showing the
        // sign-in fragment.
        gettingUserDetails = true;
        removeResoLogin();
        showGuestUserView();
        setConfirmReservationVisibility(View.VISIBLE);
    }

    /** A sign-in screen shown on this one takes over the submit action, which shows. */
    public void setResoSignUpAction(final View.OnClickListener action) {
        // The sign-in fragment supplies its own click action; the button is placed according to
        // the layout so it becomes visible.
        submitAction.setOnClickListener(action);
        setSubmitActionBasedOnScreenWidth();
    }

    /**
     * Signed in or up on a sign-in screen shown on this one: the diner's details are loaded, and the
     * submit action books again.
     */
    public void setConfirmReservationAfterSignInOrSignUp() {
        // The sign-in fragment's action is replaced by a freshly built submit button. The old
        // button is detached first, the terms checkbox state is re-applied because the new button
        // starts enabled, and the options menu is invalidated so onCreateOptionsMenu attaches the
        // new button.
        removeResoLogin();
        clearParent(submitAction);
        createMenuAssets();
        if (restaurant.getTermsAndConditions() != null
                && FeatureConfigManager.get().isTermsAndConditionsEnabled()) {
            final AppCompatCheckBox checkbox = findViewById(R.id.tandc_agree_checkbox);
            submitAction.setEnabled(checkbox.isChecked());
        }
        invalidateOptionsMenu();
        refreshUserAfterLogin();
    }

    /**
     * Resets the phone field to its no-number state.
     */
    public final void preFillPhoneNumber() {
        phoneBuddy.initWithoutNumber();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                refreshUserAfterLogin();
            } else if (resultCode != Activity.RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                refreshUserAfterLogin();
            } else {
                finish();
            }
        } else if (requestCode == 2010) {
            if (resultCode == RESULT_OK && data != null) {
                // The lock is stored before any view update because every payment view reads it
                // from makeRequest.
                CreditCardLock lock = data.getParcelableExtra("creditCardLock");
                makeRequest.setCreditCardLock(lock);

                CardType type = (CardType) data.getSerializableExtra("creditCardType");
                if (type != null) {
                    cardType = type;
                }
                isGpay = data.getBooleanExtra("isGooglePay", false);
                // Views are refreshed by booking kind in priority order: tickets, then prepaid
                // specials or experiences, then deposits, and plain card holds last.
                if (isTicketedReservation() && ticketDetails != null) {
                    if (paymentView != null) {
                        paymentView.requestFocus();
                    }
                    updateTicketingViews();
                    hasTicketReservationError = false;
                    paymentView.hideCreditCardError();
                } else if (isPrepaidSpecialReso() || experienceSummaryInfo != null) {
                    if (paymentView != null) {
                        paymentView.requestFocus();
                        paymentView.hideCreditCardError();
                    }
                    // A takeout offer shows a per-cover total; other offers use the experience
                    // payment row.
                    if (selectedOffer != null) {
                        if (selectedOffer.getType() == OfferType.TAKEOUT) {
                            updateTakeoutSpecialViews();
                        } else {
                            updateExperienceViews();
                        }
                    }
                    hasTicketReservationError = false;
                } else if (hasDeposits()) {
                    setDepositPaymentMethod();
                } else {
                    updateCardHoldViews();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled wallet may return the exception that caused it; the restaurant, the
                // loggable request form and the slot lock are logged as context before the
                // exception.
                if (data != null) {
                    Throwable throwable =
                            (Throwable) data.getSerializableExtra("exception");
                    if (throwable != null) {
                        if (restaurant != null) {
                            Timber.w(restaurant.getName());
                            Timber.w(String.valueOf(restaurant.getId()));
                        }
                        if (makeRequest != null) {
                            Timber.w(makeRequest.compliantToString());
                        }
                        if (slotLock != null) {
                            Timber.w(slotLock.toString());
                        }
                        Timber.e(throwable);
                    }
                }
                finish();
            }
        } else if (requestCode == 3002) {
            permissionsChecked = true;
        } else if (requestCode == 50000
                || requestCode == 50001) {
            showProgress();
            // Hands the card-authentication result back to the transaction in progress; progress
            // stays up until the adapter ends it.
            reservationTransactionAdapter.onStripeSCAResult(requestCode, data);
        } else if (requestCode == 2022) {
            if (resultCode == RESULT_OK && data != null) {
                ThirdPartyCreditCardLock lock = data.getParcelableExtra("inline_payment_details");
                makeRequest.setThirdPartyCreditCardLock(lock);

                // With deposits, the deposit view already shows the payment, so the hold messages
                // are only shown for plain holds.
                if (!hasDeposits()) {
                    updateThirdPartyCardHoldViews();
                }
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Clears the button's action first so it does nothing until a card lock is present. Total =
     * baseCoverPrice × partySize ÷ divisor; example: 2500 per cover, party of 4, divisor 100 gives
     * 100.0, formatted in the offer's currency and stored on the request as totalPrice.
     */
    public final void updateTakeoutSpecialViews() {
        submitAction.setOnClickListener(null);
        if (selectedOffer != null &&
                selectedOffer.getPricePerCover() != null &&
                makeRequest.getCreditCardLock() != null
                ) {
            final float divisor = selectedOffer.getPricePerCover().getDivisor();
            final String totalPrice = CurrencyHelper.formatCurrency(
                    selectedOffer.getPricePerCover().getBaseCoverPrice() * makeRequest.getPartySize() / divisor,
                    selectedOffer.getPricePerCover().getCurrencyCode());
            setTermsAndConditionsText();

            makeRequest.setTotalPrice(totalPrice);
            makeRequest.setCurrencyCode(selectedOffer.getPricePerCover().getCurrencyCode());
            makeRequest.setCreditCardLock(makeRequest.getCreditCardLock());
            submitAction.setOnClickListener(view -> onSubmitReservation());

            String finalTotalPrice = getString(R.string.book_special_purchase_price_format, totalPrice);
            submitAction.setText(finalTotalPrice);
            final String cardText = cardType.getDisplayName();
            String paymentMethodText = makeRequest.getCreditCardLock() != null &&
                    makeRequest.getCreditCardLock().getLast4() != null ?
                    getString(R.string.ccwithlast4, cardType, makeRequest.getCreditCardLock().getLast4()) :
                    cardText;
            paymentView.showPaymentMethod(paymentMethodText);
        }
    }

    /**
     * Resets the payment row, then chooses: a prepaid special without a card keeps the button
     * opening the wallet under the tickets label; otherwise the card is shown, the experience
     * currency is applied once a card is locked, and the button submits.
     */
    public final void updateExperienceViews() {
        submitAction.setOnClickListener(null);

        String reserveButtonText = stringResolver.getReserveButtonText(restaurant);

        paymentView.showPaymentMethod(null);
        final String cardText = cardType.getDisplayName();
        if (isPrepaidSpecialReso() && makeRequest.getCreditCardLock() == null) {
            reserveButtonText = getString(R.string.reserve_tickets).toUpperCase();
            submitAction.setOnClickListener(view -> showCreditCardForm(makeRequest));
        } else {
            if (makeRequest.getCreditCardLock() != null && experienceSummaryInfo != null) {
                makeRequest.setCurrencyCode(experienceSummaryInfo.getCurrencyCode());
            }

            String paymentMethodText = makeRequest.getCreditCardLock() != null &&
                    makeRequest.getCreditCardLock().getLast4() != null ?
                    getString(R.string.ccwithlast4, cardType, makeRequest.getCreditCardLock().getLast4()) :
                    cardText;
            paymentView.showPaymentMethod(paymentMethodText);
            submitAction.setOnClickListener(view -> onSubmitReservation());
        }
        submitAction.setText(reserveButtonText.toUpperCase());
    }

    /**
     * Only shown once the card type is known; the label is left unchanged when no last four digits
     * are available.
     */
    public final void updateCardHoldViews() {
        if (cardType != CardType.UNKNOWN) {
            ImageView ccImageView = walletView.findViewById(R.id.cardTypeView);
            TextView ccLabelView = walletView.findViewById(R.id.cardLabelView);
            int imageRes = (isGpay ? R.drawable.ic_gpay : cardType.getIconRes());
            ccImageView.setImageResource(imageRes);

            String last4 = makeRequest.getCreditCardLock() != null ?
                    makeRequest.getCreditCardLock().getLast4() : null;
            if (last4 != null) {
                String ccLabelMsg = getString(R.string.ccwithlast4, cardType, last4);
                ccLabelView.setText(ccLabelMsg);
            }
            walletView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the slot's card message and third-party fine print, each only when non-empty.
     */
    public final void updateThirdPartyCardHoldViews() {

        String creditCardMessageText = slotLock.getCreditCardMessage();

        if (creditCardMessageText != null && !creditCardMessageText.isEmpty()) {
            creditCardTitle.setVisibility(View.VISIBLE);
            creditCardMessage.setText(creditCardMessageText);
            creditCardMessage.setVisibility(View.VISIBLE);
        }

        String finePrintMessage = slotLock.getThirdPartyCreditCardFinePrintMessage();
        if (finePrintMessage != null && !finePrintMessage.isEmpty()) {
            thirdPartyFinePrintMessage.setText(finePrintMessage);
            thirdPartyFinePrintMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as the takeout view: no action until a ticket type and a card lock exist. The
     * button shows the formatted total, while totalPrice is stored as the raw float text; example:
     * 120.0 is stored as "120.0" with the ticket currency.
     */
    public final void updateTicketingViews() {
        submitAction.setOnClickListener(null);

        final TicketType ticketType = getTicketType();
        if (ticketType != null &&
                makeRequest.getCreditCardLock() != null) {
            setTermsAndConditionsText();

            makeRequest.setCreditCardLock(makeRequest.getCreditCardLock());
            submitAction.setOnClickListener(view -> onSubmitReservation());
            String totalPrice = CurrencyHelper.formatCurrency(ticketType.getFormattedTotalPrice(),
                    ticketDetails.getCurrency());
            String finalTotalPrice = getString(R.string.book_ticket_purchase_total_price_format, totalPrice);
            submitAction.setText(finalTotalPrice.toUpperCase());
            final String cardText = cardType.getDisplayName();
            String paymentMethodText = makeRequest.getCreditCardLock() != null
                    && makeRequest.getCreditCardLock().getLast4() != null
                    ? getString(R.string.ccwithlast4, cardText, makeRequest.getCreditCardLock().getLast4()) : cardText;

            makeRequest.setTotalPrice(String.valueOf(ticketType.getFormattedTotalPrice()));
            makeRequest.setCurrencyCode(ticketDetails.getCurrency());
            paymentView.showPaymentMethod(paymentMethodText);
        }
    }

    /**
     * Guest mode is decided by whether the guest fields are visible: guests are registered first
     * and booked from guestRegistrationObserver, signed-in users are booked directly.
     */
    public final void onSubmitReservation() {
        if (validate()) {
            // guests are registered first, signed-in users book directly
            if (inGuestMode()) {
                createRegistrationRequest();
                createGuestUser();
            } else {
                transactReservation();
            }
        }
    }

    /**
     * Only the first ticket type is used, matching addSelectedTicketDetailsToMakeRequest and
     * setTicketedView.
     */
    public final TicketType getTicketType() {
        final List<TicketType> ticketTypes = ticketDetails.getTicketTypes();
        return ticketTypes != null && !ticketTypes.isEmpty() ? ticketTypes.get(0) : null;
    }

    public final boolean isTicketedReservation() {
        return makeRequest.getReservationType() == ReservationType.Ticketed;
    }

    /**
     * True only for an offer whose per-cover price requires pre-payment.
     */
    public final boolean isPrepaidSpecialReso() {
        return selectedOffer != null
                && selectedOffer.getPricePerCover() != null
                && selectedOffer.getPricePerCover().getPrePaymentRequired();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Validation is disabled while paused so focus changes during teardown do not raise field
        // errors.
        ProgressUtil.dismissProgressDialog(progressDialog);
        validationEnabled = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observers are detached so responses arriving after destruction do not touch this
        // screen's views.
        if (guestRegistrationAdapter != null) {
            guestRegistrationAdapter.unregisterAll();
        }
        if (reservationTransactionAdapter != null) {
            reservationTransactionAdapter.unregisterAll();
        }
        // When the screen is really leaving, held slot locks are cleared; after a successful
        // booking the booked slot's id is passed to clearAllLocks as the lock to leave, otherwise
        // null is passed.
        if (isFinishing() && restaurant != null && slotLock != null) {
            String leaveLockId = shouldUnlockSlot ? null : slotLock.getId();
            AppComponentHolder.INSTANCE.getAppComponent().slotLockRepository().clearAllLocks(leaveLockId);
        }
        UserDetailManager.get().removeUserChangeListener(userChangeListener);
    }

    /**
     * Expects createRegistrationRequest to have run; the response is handled by
     * guestRegistrationObserver.
     */
    public final void createGuestUser() {
        showProgress();
        guestRegistrationAdapter = new RegistrationAdapter(registrationRequest);
        guestRegistrationAdapter.registerObserver(guestRegistrationObserver);
        guestRegistrationAdapter.fetchResponse();
    }

    /**
     * An existing dialog found by tag is reused so recreation does not stack two terms dialogs;
     * nothing is shown while finishing or destroyed.
     */
    public final void showTOSDialog() {
        if (!this.isFinishing() && !this.isDestroyed()) {
            final FragmentManager fm = this.getSupportFragmentManager();
            TOSDialog tosDialog = (TOSDialog) fm
                    .findFragmentByTag("TOS_DIALOG_FRAGMENT_TAG");
            if (tosDialog == null) {
                tosDialog = TOSDialog.newInstance(TOSAnalytics.SOURCE.ANONYMOUS_RESO);
            }
            tosDialog.show(fm, "TOS_DIALOG_FRAGMENT_TAG");
        }
    }

    @Override
    public TOSDialogListener getTosListener() {
        // Accepting the terms continues straight into the booking.
        return this::transactReservation;
    }

    /**
     * After the alert is dismissed, the SMS fragment is put into its error state.
     */
    public final void showInvalidSms() {
        AlertHelper.INSTANCE.alertMsg(this, getString(R.string.no_sms_opt_in), (dialogInterface, i) -> {
            final SmsToggleFragment smsFragment
                    = (SmsToggleFragment) getSupportFragmentManager().findFragmentById(R.id.sms_settings);

            if (smsFragment != null) {
                smsFragment.setError(true);
            }
        });
    }

    /**
     * Posted to the UI thread because the adapters call it from their callbacks; disabling the
     * button keeps a second tap from starting another request while one is running.
     */
    public final void showProgress() {
        runOnUiThread(() -> {
            if (submitAction != null) {
                submitAction.setEnabled(false);
            }
            ProgressUtil.ensureProgressDialog(progressDialog);
        });
    }

    public final void hideProgress() {
        runOnUiThread(() -> {
            ProgressUtil.dismissProgressDialog(progressDialog);
            if (submitAction != null) {
                submitAction.setEnabled(true);
            }
        });
    }

    /**
     * Builds a Pending placeholder Reservation from the request for the summary, then sets up the
     * terms gate, the payment section for the booking kind, restaurant notes, the reward toggle,
     * offer points, the access banner and deposits. It must run after createMenuAssets because it
     * disables submitAction.
     */
    public final void addRestaurantAndReservationDetails() {
        final Reservation fakeReservation = new Reservation(
                this.restaurant, makeRequest, waitingParties, ticketDetails);
        fakeReservation.setReservationStatus(ReservationStatus.Pending);
        reservationSummary.setReservation(fakeReservation);
        accessRuleQuery = makeRequest.getAccessRuleQuery();
        // Zero points are shown up front unless a user reload is in progress, in which case the
        // listener redraws the form.
        if (showZeroPoints() && !gettingUserDetails) {
            reservationSummary.showPointsWithWarnings(0);
        }

        setMarketingOptIns();

        // if the restaurant has terms and conditions we should show an area to agree
        // and should disable the submit action until that is done.
        if (restaurant.getTermsAndConditions() != null) {
            ABTests.recordTest(ABTests.Test.SHOW_TERMS_AND_CONDITIONS);
            if (FeatureConfigManager.get().isTermsAndConditionsEnabled()) {
                final View tandcSection = findViewById(R.id.tandc_section);
                tandcSection.setVisibility(View.VISIBLE);
                ((TextView) tandcSection.findViewById(R.id.title)).setText(R.string.tandc_title);
                ((SectionedTextView) tandcSection.findViewById(R.id.body)).setText(
                        this.restaurant.getTermsAndConditions().getMessage());
                final View endSection = findViewById(R.id.end_section);
                endSection.setVisibility(View.VISIBLE);

                // keep the submit action disabled until the user agrees to the terms
                submitAction.setEnabled(false);
                AppCompatCheckBox checkbox = findViewById(R.id.tandc_agree_checkbox);
                // The button follows the checkbox: unticking disables it again.
                checkbox.setOnCheckedChangeListener((compoundButton, b) -> {
                    submitAction.setEnabled(b);
                });
                AppCompatTextView agreeView = findViewById(R.id.agree);
                // Tapping the "agree" text toggles the checkbox as well.
                agreeView.setOnClickListener(view -> checkbox.performClick());
            }
        }

        final NoteFromRestaurant notesView = findViewById(R.id.note_from_restaurant);
        paymentView = findViewById(R.id.ticket_view);
        walletView = findViewById(R.id.card_view);
        walletView.setVisibility(View.GONE);
        creditCardTitle = findViewById(R.id.credit_card_policy_title);
        creditCardMessage = findViewById(R.id.credit_card_policy_message);
        thirdPartyFinePrintMessage = findViewById(R.id.third_party_credit_card_finehint_message);

        // Three layouts: ticketed bookings show ticket pricing, prepaid specials or experiences
        // with a selected offer show offer pricing, and the rest show the restaurant header and
        // notes with the payment view hidden.
        if (isTicketedReservation()) {
            final TicketDetails ticketDetails = fakeReservation.getTicketDetails();
            final String titleText = ticketDetails != null && ticketDetails.getTitle() != null
                    ? ticketDetails.getTitle() : restaurant.getName();
            blurredHeader.setTitle(titleText);
            setTicketedView(fakeReservation);
            notesView.setVisibility(View.GONE);
            paymentView.setPaymentErrorListener(this);
        } else if ((isPrepaidSpecialReso() || experienceSummaryInfo != null) && selectedOffer != null) {
            blurredHeader.setTitle(restaurant.getName());
            if (experienceSummaryInfo != null) {
                setExperienceSummaryView(experienceSummaryInfo);
            } else {
                setPrepaidSpecialView(fakeReservation);
            }
            notesView.setVisibility(View.GONE);
            paymentView.setPaymentErrorListener(this);
        } else {
            blurredHeader.setTitle(restaurant.getName());
            blurredHeader.setBlur(new BlurredRestaurantImage(String.valueOf(restaurant.getId())));
            if (restaurant.getCustomDayMessages() != null) {
                ArrayList<CustomDayMessage> messages = new ArrayList<>();

                // A deposit's pre-visit policy is placed before the restaurant's own day messages,
                // so it is listed first among the notes.
                if (hasDeposits() && slotLock.getCreditCardDepositSummary() != null) {
                    CreditCardMessage cardMessage = slotLock.getCreditCardDepositSummary().getMessageData();
                    if (cardMessage != null &&
                            cardMessage.getPreVisitPolicyMessage() != null &&
                            !cardMessage.getPreVisitPolicyMessage().isEmpty()) {
                        messages.add(new CustomDayMessage(
                            cardMessage.getPreVisitPolicyMessage(), "deposit_policy", null, null, false));
                    }
                }
                messages.addAll(restaurant.getCustomDayMessages());
                notesView.setMessages(messages, null);
            }
            paymentView.setVisibility(View.GONE);
        }

        // The reward toggle appears only with redemption enabled and a display value on the
        // request; a GIFTS card type hides the rebook instructions.
        if (FeatureConfigManager.get().isLoyaltyRedemptionEnabled() && makeRequest != null && makeRequest.getPointRedemptionDisplayValue() != null) {
            if (diningRewardCardType == DiningRewardCardType.GIFTS) {
                loyaltyRewardToggleView.hideRebookInstructions();
            }

            loyaltyRewardToggleView.setEmailInstructions(
                    UserDetailManager.get().getUser().getEmail(),
                    makeRequest.getPointRedemptionDisplayValue());
            loyaltyRewardToggleView.setUpForRestaurant(restaurant);
            loyaltyRewardToggleView.setVisibility(View.VISIBLE);
        } else {
            loyaltyRewardToggleView.setVisibility(View.GONE);
        }

        updateResoWithSelectedOffer(selectedOffer);

        if (reservationSummary.getView() != null) {
            reservationSummary.getView().requestFocus();
        }

        ABTests.recordTest(ABTests.Test.CONFIRMATION_PAGE_VAX_BANNER);
        // The banner needs an access-rule query on the request, an active rule on the restaurant
        // and the feature flag.
        if (accessRuleQuery != null
                && restaurant.getAccessRule() != null
                && restaurant.getAccessRule().isActive()
                && FeatureConfigManager.get().isAccessRulesAuthEnabled()) {
            specialAccessBanner.setVisibility(View.VISIBLE);
        }

        if (hasDeposits()) {
            showDepositPaymentView();
        }
    }

    /**
     * Needs a slot lock, the deposits feature and a DEPOSIT policy type.
     */
    public final boolean hasDeposits () {
        if (slotLock == null) { return false; }

        CreditCardPolicyType policyType = slotLock.getCreditCardPolicyType();
        return FeatureConfigManager.get().isDepositsEnabled() &&
                policyType != null && policyType == CreditCardPolicyType.DEPOSIT;
    }

    /**
     * Fills the deposit section. With a third-party form URL the payment method is left for the
     * wallet result; otherwise it is shown now. Amounts are truncated to ints and formatted with
     * cents, and a missing amount shows as zero.
     */
    public final void showDepositPaymentView() {
        final View depositView = findViewById(R.id.deposit_view);
        depositView.setVisibility(View.VISIBLE);

        final TextViewWithIcon confirmation = findViewById(R.id.deposit_policy_message);
        final TextViewWithIcon finePrint = findViewById(R.id.deposit_third_party_finehint_message);

        final TextView quantity = findViewById(R.id.deposit_quantity_text);
        final TextView depositAmount = findViewById(R.id.deposit_price_text);
        final TextView totalAmount = findViewById(R.id.deposit_total_text);

        final CreditCardDepositSummary depositSummary = slotLock.getCreditCardDepositSummary();
        final DepositTotalSummary depositTotalSummary = slotLock.getDepositTotalSummary();

        if (slotLock.getThirdPartyCreditCardFormUrl() == null) {
            setDepositPaymentMethod();
        }

        if (depositSummary != null &&
                depositSummary.getMessageData() != null) {
            final String confirmationText =
                depositSummary.getMessageData().getConfirmationMessage();

            if (!confirmationText.isEmpty()) {
                confirmation.setVisibility(View.VISIBLE);
                confirmation.setText(confirmationText);
            }
        }

        String finePrintMessage = slotLock.getThirdPartyCreditCardFinePrintMessage();
        if (finePrintMessage != null && !finePrintMessage.isEmpty()) {
            finePrint.setText(finePrintMessage);
            finePrint.setVisibility(View.VISIBLE);
        }

        if (depositTotalSummary != null &&
                depositTotalSummary.getDeposit() != null &&
                depositTotalSummary.getTotal() != null) {
            final Deposit deposit = depositTotalSummary.getDeposit();
            final Deposit total = depositTotalSummary.getTotal();

            final String currencyCode = deposit.getCurrency();
            final String quantityString = String.valueOf(deposit.getQuantity());
            final int unitAmount = deposit.getUnitAmount() != null ? deposit.getUnitAmount().intValue() : 0;
            final int totalDeposit = deposit.getTotalAmount() != null ? deposit.getTotalAmount().intValue() : 0;
            final int totalPrice = total.getTotalAmount() != null ? total.getTotalAmount().intValue() : 0;

            final String finalDepositAmount =
                    CurrencyHelper.formatCurrencyWithCents(unitAmount, currencyCode);
            final String finalTotalDeposit =
                    CurrencyHelper.formatCurrencyWithCents(totalDeposit, currencyCode);
            final String finalTotalPrice =
                    CurrencyHelper.formatCurrencyWithCents(totalPrice, currencyCode);

            // Example: quantity 4 and a unit amount of 2500 give the per-guest line from the
            // quantity "4" and the formatted unit amount, while the deposit and overall totals go
            // on their own lines.
            final String quantityMessage = getString(R.string.per_guest_price_format,
                    quantityString, finalDepositAmount);

            quantity.setText(quantityMessage);
            depositAmount.setText(finalTotalDeposit);
            totalAmount.setText(finalTotalPrice);
        }
    }

    /**
     * Shown only for a known card type; isGpay uses the Stripe library's Google Pay string,
     * otherwise the label needs the last four digits.
     */
    public final void setDepositPaymentMethod() {
        if (cardType != CardType.UNKNOWN) {
            final Group walletGroup = findViewById(R.id.deposit_wallet_group);
            final ImageView ccImageView = findViewById(R.id.deposit_card_image);
            final TextView ccLabelView = findViewById(R.id.deposit_payment_description_text);

            walletGroup.setVisibility(View.VISIBLE);

            int imageRes = isGpay ? R.drawable.ic_gpay : cardType.getIconRes();
            ccImageView.setImageResource(imageRes);

            final String last4 = makeRequest.getCreditCardLock() != null
                    ? makeRequest.getCreditCardLock().getLast4() : null;

            if (isGpay) {
                ccLabelView.setText(com.stripe.android.R.string.google_pay);
            } else if (last4 != null) {
                String ccLabelMsg =
                        getString(R.string.ccwithlast4, cardType.getDisplayName(), last4);
                ccLabelView.setText(ccLabelMsg);
            }
        }
    }

    /**
     * Without a per-cover price there is nothing to charge, so the payment view is hidden.
     */
    public final void setPrepaidSpecialView(Reservation fakeReservation) {
        if (selectedOffer == null || selectedOffer.getPricePerCover() == null) {
            paymentView.setVisibility(View.GONE);
        } else {
            final int partySize = fakeReservation.getPartySize();
            paymentView.setTakeoutSpecialPayment(selectedOffer, partySize);
            paymentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a currency code; the total is treated as hundredths, so 4550 becomes 45.5 before
     * formatting. Non-prepaid experiences get their submit action here, while prepaid ones keep
     * the wallet action from createMenuAssets until a card comes back.
     */
    public final void setExperienceSummaryView(@Nullable ExperienceSummaryInfo summaryInfo) {
        if (summaryInfo == null || summaryInfo.getCurrencyCode() == null) {
            paymentView.setVisibility(View.GONE);
            return;
        }

        paymentView.setExperiencePayment(summaryInfo, this.selectedOffer);

        final String finalTotalPrice =
            CurrencyHelper.formatCurrency(summaryInfo.getTotalPrice() / 100.0F, summaryInfo.getCurrencyCode());

        if (!isPrepaidSpecialReso()) {
            updateExperienceViews();
        }
        makeRequest.setTotalPrice(finalTotalPrice);
        setTermsAndConditionsText();
        paymentView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows ticket pricing for the first ticket type; the payment view is hidden only when both
     * the per-cover and total prices are invalid. Example: a valid per-cover price with an invalid
     * total still shows the view.
     */
    public final void setTicketedView(Reservation fakeReservation) {

        blurredHeader.setHeaderImage(R.drawable.ic_ticketed_header);

        final TicketDetails ticketDetails = fakeReservation.getTicketDetails();
        final boolean isTicketDetailsNotNullOrEmpty = ticketDetails != null &&
                ticketDetails.getTicketTypes() != null &&
                !ticketDetails.getTicketTypes().isEmpty();
        if (isTicketDetailsNotNullOrEmpty) {
            final TicketType ticketType = ticketDetails.getTicketTypes().get(0);
            final int partySize = fakeReservation.getPartySize();
            final float pricePerCoverFloat = ticketType.getFormattedPricePerCover();
            final Float totalPriceFloat = ticketType.getFormattedTotalPrice();
            if (CurrencyHelper.INVALID_PRICE.equals(pricePerCoverFloat) && CurrencyHelper.INVALID_PRICE
                    .equals(totalPriceFloat)) {
                paymentView.setVisibility(View.GONE);
            } else {
                final String pricePerCover = CurrencyHelper.formatCurrency(pricePerCoverFloat,
                        ticketDetails.getCurrency());
                final String payment = getString(R.string.book_ticket_purchase_price_format, partySize,
                        pricePerCover);

                paymentView.setPayment(payment, totalPriceFloat, ticketDetails.getCurrency());
                paymentView.setVisibility(View.VISIBLE);
            }
        } else {
            paymentView.setVisibility(View.GONE);
        }

        // A restored or returning card lock immediately switches the button to the priced submit.
        if (makeRequest.getCreditCardLock() != null) {
            updateTicketingViews();
        }

        if (hasTicketReservationError) {
            paymentView.showCreditCardError();
        } else {
            paymentView.hideCreditCardError();
        }
    }

    /**
     * The marketing row shows when either email opt-in may be displayed. Otherwise both toggles
     * take country defaults, which still matter because transactReservation passes
     * restEmailToggle's value to BookingHelper.
     */
    public final void setMarketingOptIns() {
        final CountryHelper countryHelper = CountryHelper.getInstance();
        final boolean isRestRef = isRestRefReservation();
        final boolean hasGpid = userHasGpid();
        if (countryHelper.shouldDisplayOpenTableMarketingEmailOptIn(isRestRef, hasGpid)
                || countryHelper.shouldDisplayRestaurantEmailOptIn(isRestRef, hasGpid)) {
            marketingOptInsRow.setVisibility(View.VISIBLE);
            configureOTEmailMarketingOptIns(countryHelper, isRestRef, hasGpid);
            configureRestaurantMarketingOptIns(countryHelper, isRestRef, hasGpid);
        } else {
            marketingOptInsRow.setVisibility(View.GONE);
            restEmailToggle.setChecked(countryHelper.getRestaurantEmailDefaultOptIn(isRestRef, hasGpid));
            openTableEmailToggle.setChecked(countryHelper.getOpenTableMarketingEmailDefaultOptIn(isRestRef, hasGpid));
        }
    }

    /**
     * The default comes from the user's saved email marketing when any category is on, else from
     * the country. With the SMS opt-in feature on, the slot lock's email policy overrides both
     * visibility and value, but only when the country would show the row.
     */
    public final void configureOTEmailMarketingOptIns(final CountryHelper countryHelper, final boolean isRestRef, final boolean hasGpid) {
        final boolean otEmailShouldShow = countryHelper.shouldDisplayOpenTableMarketingEmailOptIn(isRestRef, hasGpid);
        final boolean hasMarketingEmails = user.getOptIns() != null
                && user.getOptIns().getEmailMarketing() != null
                && user.getOptIns().getEmailMarketing().isOptedIntoAny();
        boolean otEmailChecked = hasMarketingEmails ? user.getOptIns().getEmailMarketing().isOptedIntoAny()
                : countryHelper.getOpenTableMarketingEmailDefaultOptIn(isRestRef, hasGpid);

        boolean finalShow = otEmailShouldShow;
        if (FeatureConfigManager.get().isSMSOptInEnabled()) {
            if (otEmailShouldShow && slotLock != null &&
                    slotLock.getOptIns() != null && slotLock.getOptIns().getOpentableEmailPolicy() != null) {
                finalShow = slotLock.getOptIns().getOpentableEmailPolicy().getShouldShow();
                otEmailChecked = slotLock.getOptIns().getOpentableEmailPolicy().getToggleValue();
            }
        }
        openTableEmailToggle.setChecked(otEmailChecked);

        if (countryHelper.isGB()) {
            openTableEmailDescription.setText(R.string.ot_email_opt_in_description_UK);
        }

        if (finalShow) {
            openTableEmailRow.setVisibility(View.VISIBLE);
        } else {
            openTableEmailRow.setVisibility(View.GONE);
        }
    }

    /**
     * Same order as the email opt-in: saved restaurant-email preference, else country default,
     * then the slot lock's restaurant email policy when the feature is on. The "learn more" alert
     * names the restaurant with its full address and phone.
     */
    public final void configureRestaurantMarketingOptIns(final CountryHelper countryHelper, final boolean isRestRef, final boolean hasGpid) {
        final boolean restaurantEmailShouldShow = countryHelper.shouldDisplayRestaurantEmailOptIn(isRestRef, hasGpid);
        final boolean hasRestaurantMarketing = user.getOptIns() != null
                && user.getOptIns().getRestaurantEmailMarketing() != null
                && user.getOptIns().getRestaurantEmailMarketing().getRestaurantEmails() != null;
        boolean restaurantEmailChecked = hasRestaurantMarketing
                ? user.getOptIns().getRestaurantEmailMarketing().getRestaurantEmails()
                : countryHelper.getRestaurantEmailDefaultOptIn(isRestRef, hasGpid);

        boolean finalShow = restaurantEmailShouldShow;
        if (FeatureConfigManager.get().isSMSOptInEnabled()) {
            if (restaurantEmailShouldShow && slotLock != null
                    && slotLock.getOptIns() != null && slotLock.getOptIns().getRestaurantEmailPolicy() != null) {
                finalShow = slotLock.getOptIns().getRestaurantEmailPolicy().getShouldShow();
                restaurantEmailChecked = slotLock.getOptIns().getRestaurantEmailPolicy().getToggleValue();
            }
        }

        if (finalShow) {
            restaurantEmailRow.setVisibility(View.VISIBLE);
        } else {
            restaurantEmailRow.setVisibility(View.GONE);
        }

        restEmailToggle.setChecked(restaurantEmailChecked);
        if (countryHelper.isGB()) {
            restaurantEmailDescription.setText(R.string.restaurant_email_opt_in_description_UK);
        }
        restEmailLearnMore.setVisibility(View.VISIBLE);
        restEmailLearnMore.setOnClickListener(view -> {
            AlertHelper.INSTANCE.alertMsg(ConfirmReservation.this, getString(
                    R.string.restaurant_email_opt_in_alert,
                            restaurant.getName(), restaurant.getAddress(),
                            restaurant.getCity(), restaurant.getState(),
                            restaurant.getPostalCode(), restaurant.getPhoneFormatted()));
        });
    }

    /**
     * Reads every launch or saved-state value. A non-empty makeRequestString is parsed with Gson
     * as a ChangeRequest and takes precedence over the parcelled request; saved state holds only
     * the parcel, so that path is used after recreation. Absent values keep their field defaults,
     * such as cardType UNKNOWN.
     */
    public final void initializeExtras(final Bundle extrasBundle) {
        if (extrasBundle == null) {
            return;
        }

        this.restaurant = extrasBundle.getParcelable("restaurant");
        this.slotLock = extrasBundle.getParcelable("slotLock");
        String makeRequestString = extrasBundle.getString("makeRequestString");
        if (makeRequestString != null && !makeRequestString.isEmpty()) {
            Gson gson = new Gson();
            this.makeRequest = gson.fromJson(makeRequestString, ChangeRequest.class);
        } else {
            this.makeRequest = extrasBundle.getParcelable("makeRequest");
        }
        this.offersList = extrasBundle.getParcelableArrayList("baseOffers");
        this.gettingUserDetails = extrasBundle.getBoolean(STATE_GETTING_USER_DETAILS);
        this.reservationConfirmation = extrasBundle.getParcelable(STATE_CONFIRMATION);
        this.searchTime = (Date) extrasBundle.getSerializable("searchTime");
        this.isFromNextAvailable = extrasBundle.getBoolean("fromNextAvailable");
        this.isFromFavoritesSearch = extrasBundle.getBoolean("fromFavoritesSearch");
        this.isFromAvailabilityAlertNotification = extrasBundle.getBoolean("fromAvailabilityAlertNotification");
        this.isFavoriteRestaurant = extrasBundle.getBoolean("isFavoriteRestaurant");
        this.permissionsChecked = extrasBundle.getBoolean(EXTRA_PERMISSIONS_CHECKED);
        this.shownGuestUserView = extrasBundle.getBoolean(STATE_SHOWN_GUEST_USER_VIEW);
        this.waitingParties = extrasBundle.getParcelableArrayList(EXTRA_WAITING_PARTIES);
        this.selectedOffer = extrasBundle.getParcelable(EXTRA_SELECTED_OFFER);
        this.nonBookableExperienceIds = extrasBundle.getStringArrayList(EXTRA_NONBOOKABLE_XP_IDS);
        // An absent review flag reads as false.
        this.hasReviewViewed = extrasBundle.getBoolean(EXTRA_REVIEW_VIEWED, false);
        this.shouldOverrideExistingReso = extrasBundle.getBoolean(EXTRA_OVERRIDE_EXISTING_RESO);
        this.ticketDetails = extrasBundle.getParcelable(EXTRA_TICKET_DETAILS);
        final CardType cardType = (CardType) extrasBundle.getSerializable("creditCardType");
        if (cardType != null) {
            this.cardType = cardType;
        }
        this.hasTicketReservationError = extrasBundle.getBoolean(STATE_TICKET_RESERVATION_ERROR);
        this.behaviorData = extrasBundle.getParcelable("behaviorData");
        this.isGpay = extrasBundle.getBoolean(STATE_IS_GOOGLE_PAY);
        this.addOns = extrasBundle.getParcelableArrayList("expAddOns");
        this.experienceSummaryInfo = extrasBundle.getParcelable("totalsSummary");
        this.specialRequestText = extrasBundle.getString("specialRequest");
        // containsKey keeps modifiedByIntent null when it was not passed, rather than turning it
        // into false.
        if (extrasBundle.containsKey("modifiedByIntent")) {
            this.modifiedByIntent = extrasBundle.getBoolean("modifiedByIntent");
        }

        // The reward card type is only kept when redemption is enabled and the stored value has
        // the right type.
        final Serializable testSerializable = extrasBundle.getSerializable(EXTRA_DINING_REWARD_TYPE);
        if (FeatureConfigManager.get().isLoyaltyRedemptionEnabled() && testSerializable instanceof DiningRewardCardType) {
            this.diningRewardCardType = (DiningRewardCardType) testSerializable;
        }

        this.origin = extrasBundle.getString("origin");

        isPremiumTheme = restaurant != null && restaurant.isPremiumRestaurant();
    }

    /**
     * Binds views and wires input behaviour. It relies on restaurant, makeRequest, user and
     * selectedOffer already being set, and binds phoneBuddy before initSmsToggleFragment edits its
     * layout params. Views used later, such as the reward toggle and bottom bar, are bound at the
     * end.
     */
    public final void inflateViews() {
        reservationSummary = (ReservationSummary) getSupportFragmentManager().findFragmentById(R.id.confirm_reservation_summary_fragment);
        phoneBuddy = findViewById(R.id.phone_buddy);
        specialInstructionsView = findViewById(R.id.special_instructions_text);

        RestaurantType type = restaurant != null ? restaurant.getType() : null;

        InputHelper helper = new InputHelper();
        // The special-request length limit depends on the restaurant type, which may be null.
        int maxSize = helper.getMaxLengthForSpecialRequest(type);
        helper.appendLengthInputFilter(specialInstructionsView, maxSize);

        progressDialog = new OpenTableProgressDialog(this);
        // A non-cancelable dialog keeps the diner from dismissing progress while a registration or
        // booking request is running.
        progressDialog.setCancelable(false);

        confirmReservationTandC = findViewById(R.id.confirmReservationTandC);

        // Ticketed and prepaid bookings hide the terms line here; the payment views call
        // setTermsAndConditionsText once a card is added.
        if (isTicketedReservation() || isPrepaidSpecialReso()) {
            confirmReservationTandC.setVisibility(View.GONE);
        } else {
            setTermsAndConditionsText();
        }

        if (isPrepaidSpecialReso()) {
            reservationSummary.setPrepaidMode(selectedOffer);
        }

        guestUserFields = findViewById(R.id.guest_user_fields);
        occasionButtonView = findViewById(R.id.occasionButtonView);
        adminBookerView = findViewById(R.id.admin_booker_select);

        firstNameView = findViewById(R.id.first_name_text);
        firstNameView.setOnFocusChangeListener(validationFieldExitListener);
        lastNameView = findViewById(R.id.last_name_text);
        lastNameView.setOnFocusChangeListener(validationFieldExitListener);
        sortableFirstNameView = findViewById(R.id.aa_first_name_text);
        sortableFirstNameView.setOnFocusChangeListener(validationFieldExitListener);
        sortableLastNameView = findViewById(R.id.aa_last_name_text);
        sortableLastNameView.setOnFocusChangeListener(validationFieldExitListener);
        emailView = findViewById(R.id.email_text);
        emailView.setOnFocusChangeListener(validationFieldExitListener);
        emailView.addTextChangedListener(validationWatcher);

        offersContainer = findViewById(R.id.notBookableOffers_container);
        int offerCount = addNonBookableOffers();
        updateNonBookableOfferTitle(offerCount);

        phoneticNameWrapper = findViewById(R.id.phonetic_wrapper);

        restEmailToggle = findViewById(R.id.rest_email_opt_in_switch);
        restEmailLearnMore = findViewById(R.id.rest_email_learnmore);
        restaurantEmailRow = findViewById(R.id.rest_email_opt_in_row);
        restaurantEmailDescription = findViewById(R.id.restaurant_email_opt_in_description);

        openTableEmailToggle = findViewById(R.id.ot_email_opt_in_switch);
        openTableEmailRow = findViewById(R.id.ot_email_opt_in_row);
        openTableEmailDescription = findViewById(R.id.opentable_email_opt_in_description);

        marketingOptInsRow = findViewById(R.id.mkt_email_opt_in_row);

        loyaltyOptInToggleView = findViewById(R.id.loyalty_opt_in_switch);

        blurredHeader = findViewById(R.id.blurred_header);
        setSupportActionBar(blurredHeader.getToolbar());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        PremiumExtensionsKt.setBackgroundForPremium(blurredHeader.getAppBarLayout(), isPremiumTheme);

        initSmsToggleFragment();

        // Occasions are not offered for ticketed bookings.
        if (!isTicketedReservation()) {
            occasionButtonView.setVisibility(View.VISIBLE);
        }

        if (FeatureConfigManager.get().isAdminBookingEnabled()) {
            setupAdminBooking(user.getDiners());
        }

        if (specialRequestText != null && !specialRequestText.isEmpty()) {
            specialInstructionsView.setText(specialRequestText);
        }

        loyaltyRewardToggleView = findViewById(R.id.loyalty_reward_toggle);
        confirmReservationWrapper = findViewById(R.id.confirm_reservation_wrapper);
        specialAccessBanner = findViewById(R.id.specialAccessBanner);

        bottomActionBar = findViewById(R.id.bottom_action_bar);
    }

    /**
     * Lists the diners on a picker whose range is 0 to size−1 (three diners give 0..2) and books
     * for the first one until another is picked; with no diners the picker is hidden.
     */
    public final void setupAdminBooking(final List<Diner> diners) {
        if (diners == null || diners.isEmpty()) {
            adminBookerView.setVisibility(View.GONE);
        } else {
            final String[] dinerNames = OTKotlinExtensionsKt.getDisplayValues(diners);

            adminBookerView.setVisibility(View.VISIBLE);
            final StringPicker adminBookerPicker = adminBookerView.findViewById(R.id.admin_booker_picker);
            adminBookerPicker.setWrapSelectorWheel(false);
            adminBookerPicker.setMinValue(0);
            adminBookerPicker.setMaxValue(diners.size() - 1);
            adminBookerPicker.setDisplayedValues(dinerNames);

            makeRequest.setDinerId(diners.get(0).getId());

            adminBookerPicker.setOnValueChangedListener((numberPicker, i, i2) -> {
                final Diner selectedDiner = diners.get(i2);
                if (selectedDiner != null) {
                    makeRequest.setDinerId(selectedDiner.getId());
                }
            });
        }
    }

    /**
     * Shows each non-bookable id's matching offer, comparing ids as strings. Each id adds at most
     * one view, and the loop returns as soon as a third view is added. Example: five matching ids
     * show three offers and return 3.
     */
    public final int addNonBookableOffers() {
        int offerCount = 0;

        if (nonBookableExperienceIds == null
                || nonBookableExperienceIds.isEmpty()
                || offersList == null) {
            return offerCount;
        }

        offersContainer.setVisibility(View.VISIBLE);

        for (String nonBookableExperience : nonBookableExperienceIds) {
            Iterator<RestaurantOffer> offerIterator = offersList.iterator();
            while (offerIterator.hasNext()) {
                final RestaurantOffer offer = offerIterator.next();
                if (String.valueOf(offer.getId()).equals(nonBookableExperience)) {
                    offersContainer.addView(buildOfferView(offer));
                    offerCount++;

                    if (offerCount > 2) {
                        return offerCount;
                    }
                    break;
                }
            }
        }

        return offerCount;
    }

    /**
     * Chooses the singular or plural title from the count.
     */
    public final void updateNonBookableOfferTitle(int size) {
        String title = getResources().getQuantityString(R.plurals.non_bookable_offer_title, size);
        final TextViewWithIcon offerTitle = offersContainer.findViewById(R.id.offer_title);
        if (offerTitle != null) {
            offerTitle.setText(title);
        }
    }

    /**
     * Inflated without a parent because the caller adds it to the container; a missing fine print
     * becomes an empty string in the description.
     */
    public final View buildOfferView(final RestaurantOffer offer) {
        View offerView = getLayoutInflater().inflate(R.layout.layout_offer_description, null);
        TextView offerNameText = offerView.findViewById(R.id.offer_name);
        TextView offerDescriptionText = offerView.findViewById(R.id.offer_description);

        if (offerNameText != null) {
            offerNameText.setText(offer.getName());
            offerNameText.setVisibility(View.VISIBLE);
        }

        if (offerDescriptionText != null) {
            offerDescriptionText
                    .setText(
                            String
                                    .format(
                                            getResources()
                                                    .getString(R.string.free_text_description),
                                            offer.getDescription(),
                                            Strings.stringOrEmpty(offer.getFinePrint())));
            offerDescriptionText.setVisibility(View.VISIBLE);
        }

        return offerView;
    }

    /**
     * Sets the summary's points from the offer choice. No selected offer among several offers
     * gives 100; no offer otherwise, or the POP offer for the request's points, gives the
     * request's points as "POP"; any other offer gives its name with 100 "Standard" points.
     */
    public final void updateResoWithSelectedOffer(final RestaurantOffer selectedOffer) {
        final Reservation reso = reservationSummary.getReservation();
        if (selectedOffer == null && offersList != null && offersList.size() > 1) {
            reso.setPoints(100);
        } else if (selectedOffer == null || selectedOffer.equals(RestaurantOffer.getPopOffer(this.makeRequest.getPoints()))) {
            reso.setPoints(this.makeRequest.getPoints());
            reso.setPointsType("POP");
        } else {
            reso.setOfferName(selectedOffer.getName());
            reso.setPoints(100);
            reso.setPointsType("Standard");
        }
        reso.setNonBookableExperienceIds(nonBookableExperienceIds);
        reservationSummary.setReservation(reso);
    }

    /**
     * The terms line quotes the button label the diner will tap: the tickets label for tickets,
     * the SMS label for waiting lists, a title-cased tickets label for prepaid specials, and the
     * restaurant's reserve text otherwise. Tapping it opens the terms page.
     */
    public final void setTermsAndConditionsText() {
        CharSequence linkText;
        if (isTicketedReservation()) {
            linkText = CountryHelper.getInstance().getTicketingTermsAndConditionsWebLink(getString(R.string.reserve_tickets));
        } else if (makeRequest.getReservationType() == ReservationType.RemoteWaitlist) {
            String buttonText = ResourceHelper.getString(R.string.got_sms).toUpperCase();
            linkText = CountryHelper.getInstance().getTermsAndConditionsWebLink(buttonText);
        } else if (selectedOffer != null && selectedOffer.getPricePerCover() != null && selectedOffer.getPricePerCover().getPrePaymentRequired()) {
            String buttonText = Strings.titleCase(ResourceHelper.getString(R.string.reserve_tickets));
            linkText = CountryHelper.getInstance().getTermsAndConditionsWebLink(buttonText);
        } else {
            String buttonText = stringResolver.getReserveButtonText(restaurant);
            linkText = CountryHelper.getInstance().getTermsAndConditionsWebLink(buttonText);
        }

        confirmReservationTandC.setText(linkText);
        confirmReservationTandC.setOnClickListener(view -> startActivity(About.start(
                ConfirmReservation.this, About.PageType.TERMS)));
        confirmReservationTandC.setVisibility(View.VISIBLE);
    }

    /**
     * Decides whether to show the SMS toggle fragment and adds it once.
     */
    public final void initSmsToggleFragment() {
        final boolean isRestRef = isRestRefReservation();
        final boolean isWaitlist = makeRequest != null && makeRequest.getReservationType() == ReservationType.RemoteWaitlist;
        final boolean userHasSmsOptIn = isWaitlist
                ? user.getWaitlistSmsOptIn() != null && user.getWaitlistSmsOptIn()
                : user.getSmsOptIn() != null && user.getSmsOptIn();
        boolean isToggleValue = false;

        // Users who already opted in don't see the SMS toggle; otherwise the slot lock's
        // SMS policy decides whether it is shown and its initial value.
        boolean shouldHideSmsFragment = userHasSmsOptIn;
        if (FeatureConfigManager.get().isSMSOptInEnabled() &&
                !userHasSmsOptIn && slotLock != null && slotLock.getOptIns() != null && slotLock.getOptIns().getSmsOptIn() != null) {
            shouldHideSmsFragment = !slotLock.getOptIns().getSmsOptIn().getShouldShow();
            isToggleValue = slotLock.getOptIns().getSmsOptIn().getToggleValue();
        }

        final View smsFragmentView = findViewById(R.id.sms_settings);
        // Layouts without the SMS container skip the fragment entirely.
        if (smsFragmentView == null) {
            return;
        }

        if (shouldHideSmsFragment) {
            smsFragmentView.setVisibility(View.GONE);
            return;
        }

        smsFragmentView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) phoneBuddy.getLayoutParams();
        // The phone field's bottom margin is removed so it sits directly above the SMS section.
        params.bottomMargin = 0;

        SmsToggleFragment smsFrag = (SmsToggleFragment) getSupportFragmentManager().findFragmentById(R.id.sms_settings);
        // Only added when absent so recreation reuses the restored fragment; its initial state
        // comes from the slot lock's policy value.
        if (smsFrag == null) {
            Boolean smsOptIn = isToggleValue;
            boolean isGuest = !user.isLoggedIn();
            boolean isWaitListReso = makeRequest.getReservationType() == ReservationType.RemoteWaitlist;
            boolean hasPrioritySeating = restaurant != null && restaurant.usesPrioritySeating();

            SmsToggleFragment fragment = SmsToggleFragment.newInstance("extended", "delegate", smsOptIn,
                    isGuest, isWaitListReso, isRestRef, hasPrioritySeating);

            getSupportFragmentManager().beginTransaction().replace(R.id.sms_settings, fragment).commit();
        }
    }

    /**
     * Fills the signed-in form: phone from the profile, notes from a confirmation if one exists
     * else the user's default instructions, and the loyalty opt-in or unconditional points
     * display.
     */
    public final void addResoDetails() {
        phoneBuddy.setPhoneNumber(user.getPhoneNumber());

        String notes = reservationConfirmation != null ? reservationConfirmation.getNotes() :
                user.getDefaultSpecialInstructions();
        if (!TextUtils.isEmpty(notes)) {
            this.specialInstructionsView.setText(notes);
        }
        if (shouldShowLoyaltyPointsOptIn()) {
            showLoyaltyOptInView();
            reservationSummary.allowPointsToBeShown(loyaltyOptInToggleView.isChecked());
        } else {
            // hide the loyalty opt-in when it doesn't apply
            loyaltyOptInToggleView.setVisibility(View.GONE);
            reservationSummary.allowPointsToBeShown(true);
        }
        reservationSummary.hideStatus();
    }

    /**
     * The toggle shows the summary's points and hides or shows them in the summary as it is
     * ticked.
     */
    public final void showLoyaltyOptInView() {
        final int points = reservationSummary.getReservation().getPoints();
        loyaltyOptInToggleView.setPoints(points);
        loyaltyOptInToggleView.setVisibility(View.VISIBLE);
        loyaltyOptInToggleView.setOnCheckChangedListener((compoundButton, b) ->
                reservationSummary.allowPointsToBeShown(b));
    }

    /**
     * Offered only in points countries, to a known user not in the program, without a redemption
     * token, and for a summary with non-zero points that is neither ticketed nor waitlist.
     */
    public final boolean shouldShowLoyaltyPointsOptIn() {
        boolean hasPoints = CountryHelper.getInstance().hasPoints();
        return hasPoints
            && (user != null && !user.isInLoyaltyProgram())
            && (makeRequest == null || makeRequest.getPointRedemptionToken() == null)
            && (reservationSummary != null && reservationSummary.getReservation() != null
                && reservationSummary.getReservation().getPoints() != 0
                && !reservationSummary.getReservation().isTicketedOrWaitlist());
    }

    /**
     * Uses the same keys initializeExtras reads. Anything not saved here is lost when the
     * activity is recreated.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // After recreation, keys not written here take their defaults in initializeExtras: for
        // example hasReviewViewed reads false and modifiedByIntent stays null.
        outState.putParcelable(STATE_CONFIRMATION, reservationConfirmation);
        outState.putBoolean(STATE_GETTING_USER_DETAILS, gettingUserDetails);
        outState.putParcelable("makeRequest", makeRequest);
        outState.putParcelable("restaurant", restaurant);
        // The raw cast writes offersList, which initializeExtras read as an ArrayList, back under
        // the same key.
        outState.putParcelableArrayList("baseOffers", (ArrayList) offersList);
        outState.putParcelable("slotLock", slotLock);
        outState.putSerializable("searchTime", searchTime);
        outState.putBoolean(EXTRA_PERMISSIONS_CHECKED, permissionsChecked);
        outState.putBoolean(STATE_SHOWN_GUEST_USER_VIEW, shownGuestUserView);
        outState.putParcelableArrayList(EXTRA_WAITING_PARTIES, waitingParties);
        outState.putBoolean(EXTRA_OVERRIDE_EXISTING_RESO, shouldOverrideExistingReso);
        outState.putParcelable(EXTRA_TICKET_DETAILS, ticketDetails);
        outState.putSerializable("creditCardType", cardType);
        outState.putBoolean(STATE_IS_GOOGLE_PAY, isGpay);
        outState.putBoolean(STATE_TICKET_RESERVATION_ERROR, hasTicketReservationError);
        outState.putSerializable(EXTRA_DINING_REWARD_TYPE, diningRewardCardType);
        outState.putParcelable("behaviorData", behaviorData);
        outState.putStringArrayList(EXTRA_NONBOOKABLE_XP_IDS, nonBookableExperienceIds);
        outState.putParcelable(EXTRA_SELECTED_OFFER, selectedOffer);
        outState.putParcelableArrayList("expAddOns", addOns);
        outState.putParcelable("totalsSummary", experienceSummaryInfo);
        outState.putString("origin", origin);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_confirm_reservation, menu);
        submitMenuItem = menu.findItem(R.id.action_submit);

        if (getResources().getBoolean(R.bool.is_confirmation_toolbar_visible)) {
            clearParent(submitAction);
            bottomActionBar.addView(submitAction);
            if (submitMenuItem != null) {
                submitMenuItem.setVisible(false);
            }
        } else {
            if (submitMenuItem != null) {
                submitMenuItem.setActionView(submitAction);
                submitMenuItem.setVisible(true);
            }
            bottomActionBar.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The toolbar home button records abandonment and leaves the screen like back does.
        if (menuItem.getItemId() == android.R.id.home) {
            trackConfirmationAbandoned();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Waiting-list entries and regular bookings have different required fields.
     */
    public final boolean validate() {
        if (ReservationType.RemoteWaitlist.equals(makeRequest.getReservationType())) {
            return validateWaitlist();
        } else {
            return validateReservation();
        }
    }

    /**
     * Waiting-list entries cannot be made as a guest, need a valid phone, and need an SMS opt-in
     * either saved on the user or set in the SMS fragment.
     */
    public final boolean validateWaitlist() {
        boolean validSms = false;
        boolean allValid = !inGuestMode();
        // The phone check runs before the guest-mode result is combined, so its field error still
        // shows even when guest mode already failed.
        allValid = UserValidator.validatePhoneNumberField(phoneBuddy) && allValid;
        if ((user != null && user.getWaitlistSmsOptIn() != null && user.getWaitlistSmsOptIn()) || validateSmsOptIn()) {
            validSms = true;
        }
        allValid = allValid && validSms;

        return allValid;
    }

    /**
     * Either the delegated toggle value or the fragment's initial state counts as opted in; a
     * missing fragment means no opt-in.
     */
    public final boolean validateSmsOptIn() {
        final SmsToggleFragment smsFragment = (SmsToggleFragment) getSupportFragmentManager().findFragmentById(R.id.sms_settings);
        return smsFragment != null
                && ((smsFragment.getDelegatedSmsOptIn() != null && smsFragment.getDelegatedSmsOptIn())
                || (smsFragment.getInitialState() != null && smsFragment.getInitialState()));
    }

    /**
     * Unlike validateSmsOptIn, only the delegated value counts here.
     */
    public final boolean getSmsOptIn() {
        final SmsToggleFragment smsFragment = (SmsToggleFragment) getSupportFragmentManager().findFragmentById(R.id.sms_settings);
        return smsFragment != null && smsFragment.getDelegatedSmsOptIn() != null && smsFragment.getDelegatedSmsOptIn();
    }

    public final boolean validateReservation() {
        Date requestedDate = makeRequest.getDateTime();
        boolean allValid = false;
        // Reject bookings less than five minutes ahead
        if (requestedDate != null && System.currentTimeMillis() > makeRequest.getDateTime().getTime() - TimeUnit.MINUTES.toMillis(5)) {
            String errorMsg = ReservationStringResolver.INSTANCE.getMoreAdvanceNoticeMessage(restaurant);
            AlertHelper.INSTANCE.alertMsg(this, errorMsg);
            return false;
        }

        if (inGuestMode()) {
            // Each field is validated separately before combining so every field shows its own
            // error in one pass; Japanese locales also require both phonetic names.
            boolean firstNameValid = UserValidator.validateNameField(firstNameView);
            boolean lastNameValid = UserValidator.validateNameField(lastNameView);
            boolean sortableFirstNameValid = false;
            boolean sortableLastNameValid = false;
            boolean hasNamesValid = firstNameValid && lastNameValid;
            boolean hasSortableNamesValid = false;
            if (CountryHelper.getInstance().isJapanese()) {
                sortableFirstNameValid = UserValidator.validateNameField(sortableFirstNameView);
                hasSortableNamesValid = sortableFirstNameValid && hasNamesValid;
                sortableLastNameValid = UserValidator.validateNameField(sortableLastNameView);
                hasSortableNamesValid = sortableLastNameValid && hasSortableNamesValid;
            }
            // The email is validated first, then combined with the name result for the locale.
            boolean validRegFields = UserValidator.validateEmailField(emailView, MAX_EMAIL_LENGTH_JIT)
                    && (CountryHelper.getInstance().isJapanese() ? hasSortableNamesValid : hasNamesValid);
            allValid = UserValidator.validatePhoneNumberField(phoneBuddy) && validRegFields;
        } else {
            allValid = UserValidator.validatePhoneNumberField(phoneBuddy);
        }

        return allValid;
    }

    /**
     * Trims each field and sends the phone as a one-element list, with the restaurant's metro id;
     * phonetic fields are sent even when hidden.
     */
    public final void createRegistrationRequest() {
        registrationRequest =
                new RegistrationRequest.Builder()
                        .setFirstName(UserValidator.trim(firstNameView.getText().toString()))
                        .setLastName(UserValidator.trim(lastNameView.getText().toString()))
                        .setSortableFirstName(UserValidator.trim(sortableFirstNameView.getText().toString()))
                        .setSortableLastName(UserValidator.trim(sortableLastNameView.getText().toString()))
                        .setEmail(UserValidator.trim(emailView.getText().toString()))
                        .setPhoneNumbers(Collections.singletonList(phoneBuddy.getPhoneNumber()))
                        .setMetroId(String.valueOf(restaurant.getMetroId()))
                        .build();
    }

    /**
     * Tied to the guest fields' visibility, which showGuestUserView and hideLoginFields switch.
     */
    public final boolean inGuestMode() {
        return guestUserFields.getVisibility() == View.VISIBLE;
    }

    public final void showCreditCardForm(MakeRequest makeRequest) {
        showCreditCardForm(makeRequest, false);
    }

    /**
     * Opens the wallet only for a signed-in user or when bypassLogin is set, and only once per
     * instance. A non-empty third-party form URL on the slot lock selects request code 2022,
     * otherwise 2010; the currency comes from the request, falling back to the restaurant's.
     */
    public final void showCreditCardForm(MakeRequest makeRequest,
                                    boolean bypassLogin) {
        if (makeRequest != null) {
            if (UserDetailManager.get().getUser().isLoggedIn() || bypassLogin) {
                if (!walletLaunched) {
                    int requestCode =
                            (this.slotLock.getThirdPartyCreditCardFormUrl() != null &&
                                    !this.slotLock.getThirdPartyCreditCardFormUrl().isEmpty())
                    ? 2022
                    : 2010;

                    String currencyCode = makeRequest.getCurrencyCode() != null
                            ? makeRequest.getCurrencyCode() : restaurant.getCurrencyCode();

                    Intent intent = WalletActivity.create(this,
                            restaurant,
                            slotLock,
                            makeRequest.getReservationType(),
                            isPrepaidSpecialReso(),
                            currencyCode,
                            String.valueOf(makeRequest.getPriceAmount()),
                            makeRequest.getRequiresCreditCard(),
                            false,
                            WalletHoldPaymentViewControllerSource.CONFIRM);

                    startActivityForResult(intent, requestCode);
                    walletLaunched = true;
                }
            } else {
                startLoginForWallet();
            }
        }
    }

    /**
     * Opens the card-authorisation page with the reservation and finishes this screen.
     */
    public final void showSCAForm(String formUrl, Reservation reservation) {
        Intent intent =
                GenericWebViewActivity.startWithUrlAndReservation(
                    this,
                    formUrl,
                    true,
                    R.string.credit_card_authorization_title,
                        reservation);
        startActivity(intent);
        finish();
    }

    /**
     * Starts home and the details screen as one stack so back from details lands on home, then
     * sends confirmation analytics, clears the per-booking analytics data, publishes the new
     * booking and finishes.
     */
    public final void gotoReservationDetailActivity() {
        final Intent homeIntent = Home.getIntent(this);
        // Only an override booking passes the replaced restaurant's name and priority-seating flag
        // to the details screen.
        final ExistingReservationDetails details = shouldOverrideExistingReso ? makeRequest.getConflictingReservation() : null;
        final String oldResoName = details != null ? details.getRestaurantName() : null;
        final boolean prioritySeating = details != null && details.getPrioritySeating();
        final Intent detailsIntent = ReservationDetailsActivity.startFromConfirmReservation(
                this, reservationConfirmation, selectedOffer, oldResoName, prioritySeating);

        final Intent[] intents = new Intent[] {homeIntent, detailsIntent};
        startActivities(intents);
        final ConfirmationAnalyticsData data = buildConfirmData();
        analytics.confirmReservation(data);
        if (hasReviewViewed) {
            analytics.confirmReservationAfterViewReviews(reservationSummary.getId());
        }
        data.clearConfirmStats();
        data.clearWaitlistFlowData();

        postReservationCreatedEvent(reservationConfirmation);

        ProgressUtil.dismissProgressDialog(progressDialog);

        finish();
    }

    /**
     * Pushes a MAKE event to the interactor's subject so subscribers see the new booking; a null
     * reservation publishes nothing.
     */
    public final void postReservationCreatedEvent(final Reservation reservation) {
        // let interested other classes know the user has made a reservation
        if (reservation != null) {
            final ReservationInteractor.ReservationChangeEvent observable = new ReservationInteractor.ReservationChangeEvent(ReservationInteractor.ReservationChangeEventType.MAKE, reservation);
            reservationInteractor.getReservationBehaviorSubject().onNext(observable);
        }
    }

    /**
     * Collects analytics from restaurant, confirmation, origin flags, access rule, opt-in toggles
     * and payment kind. Email opt-ins count only when their rows are visible and ticked, and SMS
     * reflects the user's saved flag.
     */
    public final ConfirmationAnalyticsData buildConfirmData() {
        ConfirmationAnalyticsData data = new ConfirmationAnalyticsData();
        data.setRestaurant(restaurant);
        data.addReservation(reservationConfirmation);
        data.setSearchTime(searchTime);
        data.setMilesToRestaurant(getDistanceFromUser());
        data.setFromNextAvailable(isFromNextAvailable);
        data.setFromFavoritesSearch(isFromFavoritesSearch);
        data.setFromAvailabilityAlertNotification(isFromAvailabilityAlertNotification);
        data.setFavoriteRestaurant(isFavoriteRestaurant);
        data.setHasNotes(reservationConfirmation != null
                && reservationConfirmation.getNotes() != null
                && !reservationConfirmation.getNotes().isEmpty());
        // The waiting-list flow data comes from the session store, keyed by this restaurant's id.
        data.setWaitlistFlowData((WaitlistFlowAnalyticsData)
                AnalyticsSessionData.get(WaitlistFlowAnalyticsData.getSessionKeyFor(restaurant.getId())));
        if (accessRuleQuery != null) {
            data.setAccessRuleToken(accessRuleQuery.getToken());
            data.setAccessRuleId(accessRuleQuery.getId());
            data.setAccessRuleVersion(String.valueOf(accessRuleQuery.getVersion()));
        }

        final boolean smsOptInResult = user.getSmsOptIn() != null && user.getSmsOptIn();
        data.setSmsOptIn(smsOptInResult);

        final boolean restaurantEmailsOptedIn = restaurantEmailRow.getVisibility() == View.VISIBLE
                && restEmailToggle.isChecked();
        data.setRestaurantEmailsOptIn(restaurantEmailsOptedIn);

        final boolean openTableEmailsOptedIn = openTableEmailRow.getVisibility() == View.VISIBLE
                && openTableEmailToggle.isChecked();
        data.setOpenTableEmailsOptIn(openTableEmailsOptedIn);

        if (loyaltyOptInToggleView != null && loyaltyOptInToggleView.isChecked()) {
            data.setOptedIntoLoyalty(true);
        }

        data.setOverridingConflictingReso(shouldOverrideExistingReso);
        data.setUserBehaviorData(behaviorData);
        // Example: modifiedByIntent false records the intent as reverted.
        if (modifiedByIntent != null) {
            data.setModifiedByIntent(modifiedByIntent);
            data.setRevertedIntent(!modifiedByIntent);
        }
        if (offersList != null && !offersList.isEmpty()) {
            data.setHasOfferInSelectedTimeSlot(true);
            data.setHasMandatoryOfferInSelectedTimeSlot(offersList.get(0).isMandatory());
        }
        if (selectedOffer != null &&
                selectedOffer.getType() == OfferType.TAKEOUT) {
            data.setTakeoutSpecial(true);
        }
        // Prepaid specials exclude the card-hold and deposit flags.
        if (isPrepaidSpecialReso()) {
            data.setPrepaidSpecial(true);
        } else {
            if (makeRequest != null && makeRequest.getRequiresCreditCard()) {
                data.setCreditCardHold(true);
            }
            if (hasDeposits()) {
                data.setDepositHold(true);
            }
        }
        if (selectedOffer != null && selectedOffer.getExperienceVersionId() != null) {
            data.setExperience(true);
        }
        data.setExperiencePickerExperiment(true);

        data.setPromotedRestaurant(restaurant != null && Boolean.TRUE.equals(restaurant.isPromoted()));
        data.setPremium(restaurant != null && Boolean.TRUE.equals(restaurant.isPremiumRestaurant()));
        if (reservationConfirmation != null) {
            data.setVisaDining(reservationConfirmation.hasVisaPrivilegedAccess);
        }
        data.setVisaDiningUserVerified(visaDiningVerificationState.isUserVisaVerified());
        return data;
    }

    /**
     * Distance in miles from the cached current location to the restaurant; a missing or NaN
     * location, or any exception such as a null restaurant location, yields 0.
     */
    public final double getDistanceFromUser() {
        try {
            final ParcelableBaseLocation currentLocation = AppComponentHolder.INSTANCE.getAppComponent().globalState()
                    .getCachedCurrentLocation();
            final LatLng restaurantLatLng = restaurant.getLocation();
            if (currentLocation != null
                    && !Double.isNaN(currentLocation.getLatitude())
                    && !Double.isNaN(currentLocation.getLongitude())) {
                return GeoDistance.distanceInMiles(
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude(),
                        restaurantLatLng.latitude,
                        restaurantLatLng.longitude);
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return 0;
    }

    /**
     * A completed sign-in replays the submit action so the booking continues without another tap.
     */
    @Override
    public void onUserLogInSuccess(final String emailAddress) {
        submitAction.callOnClick();
    }

    @Override
    public void onUserLogInFailed(final VolleyError error) {
        AlertHelper.INSTANCE.alertMsg(this, getString(R.string.confirm_reservation_login_error_msg));
    }

    @Override
    public AppPage appPage() {
        return AppPage.CONFIRM_RESERVATION;
    }

    /**
     * A payment error reopens the wallet without the login check.
     */
    @Override
    public void onPaymentError() {
        showCreditCardForm(makeRequest, true);
    }

    /**
     * True only when the request's attribution carries a non-empty restaurant referral id; it
     * feeds the country opt-in rules and the SMS fragment.
     */
    public final boolean isRestRefReservation() {
        return this.makeRequest != null
                && this.makeRequest.getAttribution() != null
                && this.makeRequest.getAttribution().getRestRefId() != null
                && !this.makeRequest.getAttribution().getRestRefId().isEmpty();
    }

    /**
     * A non-empty gpid on the user changes which marketing opt-ins the country rules display.
     */
    public final boolean userHasGpid() {
        return user != null && user.getGpid() != null && !user.getGpid().isEmpty();
    }
}
