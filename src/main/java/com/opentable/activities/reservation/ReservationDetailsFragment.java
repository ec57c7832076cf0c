/*
 * Shows one reservation with its restaurant, map, offer, ticket, loyalty, waitlist and
 * invite-friends modules, and lets the diner cancel, modify, share, call, add notes or an
 * occasion, or answer a guest invitation. onCreateView passes a bundle to initData, which binds
 * views, picks the action buttons, starts the map, poller and restaurant modules, and may refetch
 * the reservation from the server. Server replies come back through DataSetObserver callbacks on
 * the fetch, patch, cancel, invite and reply adapters. Those callbacks post
 * ReservationChangeEvents to the app-wide ReservationInteractor subject, which onCreate subscribes
 * to, so every change re-renders through reservationUpdated. The reservation, currentRestaurant,
 * resOffer and invitation fields are shared by these paths, together with the
 * shouldLoadReservation, showInvitationEmptyState and shouldUpdateMap flags.
 */
package com.opentable.activities.reservation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.opentable.HandlerWrapper;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.activities.Home;
import com.opentable.activities.dining_mode.DiningModePoller;
import com.opentable.activities.loyalty.LoyaltyViewCardActivity;
import com.opentable.activities.profile.SmsToggleFragment;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.activities.restaurant.info.relatedrestaurants.RelatedRestaurantsFragment;
import com.opentable.activities.restaurant.info.relatedrestaurants.RelatedRestaurantsPresenter;
import com.opentable.activities.user.UserAccountFragment;
import com.opentable.analytics.adapters.ConfirmOpenTableAnalyticsAdapter;
import com.opentable.analytics.adapters.DiningModeTapLocation;
import com.opentable.analytics.adapters.InviteFriendsAnalyticsAdapter;
import com.opentable.analytics.adapters.LoyaltyAnalyticsAdapter;
import com.opentable.contactpicker.ContactPickerActivity;
import com.opentable.contactpicker.ContactPickerContract;
import com.opentable.contactpicker.data.DeviceContact;
import com.opentable.dataservices.mobilerest.adapter.CancelReservationAdapter;
import com.opentable.dataservices.mobilerest.adapter.ReservationAdapter;
import com.opentable.dataservices.mobilerest.adapter.ReservationPatchAdapter;
import com.opentable.dataservices.mobilerest.model.SearchResult;
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardInfo;
import com.opentable.dataservices.mobilerest.model.reservation.BookingOccasion;
import com.opentable.dataservices.mobilerest.model.reservation.CancelRequest;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationPatchRequestOld;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationRequest;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationStatus;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistory;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.models.User;
import com.opentable.di.AppComponentHolder;
import com.opentable.dialogs.RateAppDialog;
import com.opentable.dialogs.ReservationCompleteDialog;
import com.opentable.dialogs.SmsDialog;
import com.opentable.helpers.AddressFormatter;
import com.opentable.helpers.AlertHelper;
import com.opentable.helpers.CalendarEvent;
import com.opentable.helpers.IntentDefinitionHelper;
import com.opentable.helpers.InviteMessage;
import com.opentable.helpers.OffersCache;
import com.opentable.helpers.OtDateFormatter;
import com.opentable.helpers.ReservationHelper;
import com.opentable.helpers.ReservationStringResolver;
import com.opentable.helpers.ReservationStrings;
import com.opentable.helpers.ResourceHelper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.interactors.ReservationInteractor;
import com.opentable.invitefriends.CreateInviteRequest;
import com.opentable.invitefriends.Invite;
import com.opentable.invitefriends.InviteFriendsAdapter;
import com.opentable.invitefriends.InviteFriendsReplyAdapter;
import com.opentable.invitefriends.InviteView;
import com.opentable.invitefriends.ReplyToInviteRequest;
import com.opentable.models.CustomDayMessage;
import com.opentable.models.CustomMessage;
import com.opentable.models.OfferType;
import com.opentable.models.ParcelableBaseLocation;
import com.opentable.models.Reservation;
import com.opentable.models.Restaurant;
import com.opentable.models.RestaurantOffer;
import com.opentable.models.RestaurantType;
import com.opentable.models.TicketTransaction;
import com.opentable.models.optins.ThirdPartyProvider;
import com.opentable.permissions.RuntimePermissionsManager;
import com.opentable.photos.GlideApp;
import com.opentable.recommendations.RecommendationsPresenter;
import com.opentable.ui.view.BookingOccasionView;
import com.opentable.ui.view.ClickableSupportMapFragment;
import com.opentable.ui.view.NoteFromRestaurant;
import com.opentable.ui.view.PremiumTableNote;
import com.opentable.ui.view.SpecialRequestDialogFragment;
import com.opentable.ui.view.TicketPaymentView;
import com.opentable.utils.ABTests;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.IntentUtils;
import com.opentable.utils.OnMapAndViewReadyListener;
import com.opentable.utils.OtDateUtils;
import com.opentable.utils.ProgressUtil;
import com.opentable.utils.SchedulerProvider;
import com.opentable.utils.Strings;
import com.opentable.utils.TintUtils;
import com.opentable.utils.Utils;
import com.opentable.utils.image.BlurredRestaurantImage;
import com.opentable.views.BlurredOverlappingContentLayout;
import com.opentable.views.ExpandableTextView;
import com.opentable.views.LoyaltyRewardCancellationView;
import com.opentable.views.LoyaltyRewardView;
import com.opentable.views.OpenTableProgressDialog;
import com.opentable.views.PlaceInLineView;
import com.opentable.views.ReservationSummary;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Implements the listener-holder interfaces so its child dialogs can fetch their callbacks from
 * it, DiningModePoller's update listener so polled changes enter the same event path, and the
 * map-ready listener used by initMap.
 */
public class ReservationDetailsFragment extends Fragment
        implements View.OnClickListener,
        ReservationCompleteDialog.ListenerHolder, UserAccountFragment.ListenerHolder, SmsDialog.ListenerHolder,
        DiningModePoller.ReservationsUpdateListener, OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener {

    /**
     * Request code checked in onActivityResult; a RESULT_OK reply re-checks the SMS toggle child
     * fragment without updating the user.
     */
    public static final int RC_SMS_DIALOG = 1;
    /**
     * Request code whose RESULT_OK reply carries the edited notes under
     * "RESULT_SPECIAL_REQUEST_NOTES"; the notes are then sent in a patch request.
     */
    public static final int SPECIAL_REQUEST_DIALOG_FRAGMENT = 2;
    /**
     * Request code for the contacts permission; onRequestPermissionsResult calls sendInvite again
     * when an invitation link exists, and sendInvite checks the permission itself.
     */
    public static final int REQUEST_CODE_READ_CONTACTS_PERMISSION = 101;
    /**
     * Request code for the contact picker; its reply lists the chosen contacts, who are then sent
     * the invitation link by SMS intent.
     */
    public static final int REQUEST_CODE_CONTACT_PICKER = 102;

    /**
     * Seconds the invite view keeps its loading indicator before startInviteFriendsErrorTimer
     * switches it to the empty state.
     */
    public static final long FETCH_INVITE_FRIENDS_TIMEOUT = 60;

    /**
     * Line-count threshold for ticket details; text with fewer lines hides the read-more link and
     * gets extra bottom padding.
     */
    public static final int RESERVATION_DETAILS_MAX_LINES = 5;
    // minutes to reservation time being passed the editing special requests notes is disallowed
    public static final int MINUTES_TO_RESERVATION_TIME = 5;
    /**
     * Tag used to find and remove any earlier special-request dialog before a new one is shown.
     */
    public static final String SPECIAL_REQUEST_DIALOG_TAG = "dialog";

    /**
     * Zoom level passed with the restaurant's position when the map camera is moved.
     */
    public static final float MAP_CAMERA_ZOOM = 15;

    /**
     * Preference key set to true before the SMS opt-in dialog is shown, so
     * displayPostReservationPopups offers that dialog only while the key is unset.
     */
    public static final String PREF_SAW_SMS_DIALOG = "SAW_SMS_DIALOG";
    /**
     * Bundle key for shouldLoadReservation; onSaveInstanceState writes the same literal value, so
     * a recreated fragment reads back what it saved.
     */
    public static final String STATE_SHOULD_LOAD_RESO = "should_load_reso";

    /**
     * Tag for the related-restaurants fragment in the activity's fragment manager; looking it up
     * first stops a second copy from being added.
     */
    public static final String TAG_SIMILAR_RESTAURANTS = ReservationDetailsFragment.class.getSimpleName() + "SimilarRestaurants";
    public static final String EXTRA_INVITATION_EMPTY_STATE = "EXTRA_INVITATION_EMPTY_STATE";
    public static final String EXTRA_INVITATION = "INVITATION";
    /**
     * Its value matches the literal key written in onSaveInstanceState, so the flag survives
     * recreation.
     */
    public static final String EXTRA_OVERRODE_EXISTING_RESO = "existingReservationWasPrioritySeating";

    /**
     * The reservation on screen; reservationUpdated replaces it with each event's reservation.
     * initData and initRestaurant call methods on it without a null check, so they expect it to be
     * set.
     */
    public Reservation reservation;
    /**
     * Taken from the reservation's restaurant in initData or initializeReservationDetails; the
     * map, call, directions, invite, RSVP and cancel requests read its id or details.
     */
    public Restaurant currentRestaurant;
    /**
     * Null until onMapReady; until then setRestaurantOnMap draws nothing, and onMapReady draws the
     * marker itself once the map arrives.
     */
    public GoogleMap map;

    public TextView addressView;
    public TextView acceptInviteButton;
    public TextView declineInviteButton;
    public TextView invitationHostName;
    public TextView invitationGuestHeaderBody;
    public TextView callButton;
    public TextView directionsButton;
    public View rootView;
    public View reservationDetailsContainer;
    public View progress;
    /**
     * Looked up again on every onResume, so it may still be null during initData; every use of it
     * outside the cancel callbacks checks for null first.
     */
    public ReservationSummary reservationSummaryFragment;
    public ClickableSupportMapFragment mapImage;

    public ReservationAdapter reservationAdapter;
    public CancelReservationAdapter cancelReservationAdapter;
    public ConfirmOpenTableAnalyticsAdapter analytics;

    /**
     * Decides whether the reservation can be cancelled or modified and whether the invite module
     * is shown; several methods repeat these checks when a button is tapped.
     */
    public ReservationHelper reservationHelper = new ReservationHelper();

    /**
     * Shown by postSpecialRequestNotes and hidden by requestPatchObserver as soon as the patch
     * reply arrives.
     */
    public ProgressBar reservationPatchProgress;

    /**
     * Created anew for each cancellation; both hideProgress and onStop dismiss it.
     */
    public OpenTableProgressDialog openTableProgressDialog;

    public View offerWrapper;
    public TextView offerName;
    public TextView offerDescription;
    public NestedScrollView reservationDetailScrollView;
    /**
     * Comes from the arguments, the offers cache or the updated reservation's restaurant; it
     * affects the share menu and the cancel and invite checks.
     */
    public RestaurantOffer resOffer;
    /**
     * Created in onCreate, before onCreateView, so initRestaurant and initOffer can query it
     * during initData.
     */
    public OffersCache offersCache;
    public TextView neighborhood;
    public View modifyAction;
    public LoyaltyRewardView loyaltyRewardView;
    public LoyaltyRewardCancellationView loyaltyRewardCancellationView;
    public RelativeLayout specialInstructionsView;
    public TextView specialRequestEdit;
    public NoteFromRestaurant note;
    public RelativeLayout addressAttributesWrapper;
    public User user;
    public RateAppDialog rateAppDialog;
    /**
     * Holds the reservation-event subscription and the invite timeout timer; onDestroy disposes
     * it, and RxJava disposes anything added to a disposed composite straight away.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    // InviteFriends Members
    public ReservationPatchAdapter reservationPatchAdapter;
    /**
     * When true, setInviteFriendsViewState shows the empty state at once instead of a loading
     * indicator with a timeout.
     */
    public boolean showInvitationEmptyState = false;
    public View invitationGuestHeaderView;
    public View actionButtonsContainer;
    public InviteView inviteFriendsView;
    /**
     * Kept apart from the reservation so it can be put back on reservations built from patch
     * replies and from the modify screen's result.
     */
    public Invite invitation;
    public InviteFriendsAdapter inviteFriendsAdapter;
    public InviteFriendsAnalyticsAdapter inviteFriendsAnalytics;
    public InviteFriendsReplyAdapter inviteFriendsReplyAdapter;
    public BlurredOverlappingContentLayout blurredHeader;
    public TextView thirdPartyAttributionView;

    /**
     * Runs when the fetch adapter reports; the spinner is hidden first, then
     * handleReservationAdapter reads the adapter's error and result.
     */
    public DataSetObserver requestObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            hideProgress();
            super.onChanged();
            if (reservationAdapter != null) {
                handleReservationAdapter();
            }
        }
    };

    /**
     * Runs when a patch reply arrives; it hides the patch spinner whether the patch succeeded or
     * failed.
     */
    public DataSetObserver requestPatchObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showReservationPatchProgress(false);
            if (reservationPatchAdapter != null) {
                handleReservationPatchAdapter();
            }
        }
    };

    /**
     * Supplies message text that varies with the reservation or restaurant type, for example
     * cancel and share errors.
     */
    public final ReservationStrings stringResolver = ReservationStringResolver.INSTANCE;

    /**
     * Handles the cancel reply. On success a remote-waitlist reservation stays on screen, marked
     * Cancelled, while any other reservation gets the cancelled dialog. Either way a CANCEL event
     * is posted. On failure only an alert is shown.
     */
    public DataSetObserver cancelReservationObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            hideProgress();
            if (cancelReservationAdapter == null) {
                return;
            }
            if (cancelReservationAdapter.getError() == null) {
                // The status is set on the local model so later checks, such as place-in-line
                // visibility, see the reservation as cancelled; cancel and modify are hidden.
                if (reservation.getReservationType() == ReservationType.RemoteWaitlist) {
                    reservationSummaryFragment.setWaitlistReservationCanceledView();
                    placeInLineView.setVisibility(View.GONE);
                    reservation.setReservationStatus(ReservationStatus.Cancelled);
                    setCancelModifyButtonsVisibility(View.GONE, View.GONE);
                } else {
                    displayCancelledDialog();
                }
                if (analytics != null) {
                    analytics.reservationCanceled(reservation, currentRestaurant);
                }
                // This fragment also receives the event through its own subscription, and
                // reservationCanceled then removes the reservation from the user's stored list.
                postReservationEvent(reservation, ReservationInteractor.ReservationChangeEventType.CANCEL);
            } else {
                String msg = stringResolver.getCancelProblemMessage(reservation);
                AlertHelper.INSTANCE.alertMsg(getContext(), msg);
            }
        }
    };
    public BookingOccasionView occasionButtonView;

    /**
     * Created by initDiningModePoller only for reservations it can poll; started in onResume and
     * shut down in onStop.
     */
    public DiningModePoller diningModePoller;
    public PlaceInLineView placeInLineView;
    public ReservationInteractor reservationInteractor = AppComponentHolder.INSTANCE.getAppComponent().reservationInteractor();
    /**
     * Starts true so the first setRestaurant draws the marker; reservationUpdated then sets it to
     * true only when the position changed or a reservation or restaurant is missing.
     */
    public boolean shouldUpdateMap = true;


    /**
     * Tells initData whether to refetch. It starts from the bundle (default true), is recomputed
     * by initRestaurant before initData reads it, and after each fetch or patch it becomes true
     * only for waitlist reservations.
     */
    public boolean shouldLoadReservation = true;
    public PremiumTableNote premiumTableNote;
    /**
     * Read from "reservationCompleted"; with no saved state it makes onActivityCreated show the
     * post-booking popups.
     */
    public boolean openedFromConfirmReservation;

    public TicketPaymentView ticketPaymentWrapper;
    public View ticketExperienceWrapper;
    public TextView ticketExperienceTopHeader;
    public View ticketDetailsWrapper;
    public ExpandableTextView ticketDetailsText;
    public TextView ticketDetailsReadMore;

    /**
     * Cleared by initRestaurant, so fetchReservation shows the full-screen spinner only when no
     * restaurant data was on screen yet.
     */
    public boolean showProgressOnFetch = true;
    /**
     * The entry point, compared with "Profile", "Dining Mode Banner" and "Notifications" for back
     * navigation and for refetch decisions, and passed to analytics.
     */
    public String source;
    public View cancelAction;
    public View smsPlaceholder;
    /**
     * Passed to analytics.viewReservation; it is saved and restored under
     * EXTRA_OVERRODE_EXISTING_RESO.
     */
    public boolean overrodeExistingReservation;

    /**
     * Factory used to create an instance of this fragment for displaying a reservation.
     *
     * @param bundle The information to show on this page.
     * @return An instance of this fragment, ready to use.
     */
    public static ReservationDetailsFragment newInstance(Bundle bundle) {
        // The bundle keys are those read by initializeExtras; if no arguments are set, initData
        // logs an error and binds no views.
        ReservationDetailsFragment fragment = new ReservationDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Makes call, modify and cancel visible first, then overrides modify and cancel with the given
     * values, so the call button stays visible; for example (VISIBLE, GONE) shows call and cancel
     * only. Guest-invitation controls are hidden.
     */
    public void setCancelModifyButtonsVisibility(int cancelModifyButtonVisibility, int modifyButtonVisibility) {
        showReservationActionButtons(true);
        acceptInviteButton.setVisibility(View.GONE);
        declineInviteButton.setVisibility(View.GONE);
        invitationHostName.setVisibility(View.GONE);
        invitationGuestHeaderView.setVisibility(View.GONE);
        modifyAction.setVisibility(modifyButtonVisibility);
        cancelAction.setVisibility(cancelModifyButtonVisibility);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Re-read on each creation; the view setup in initData calls methods on it, so it must be
        // set before initData runs.
        user = UserDetailManager.get().getUser();
        rootView = inflater.inflate(R.layout.reservation_details_fragment, container, false);
        // A new fragment reads its arguments; a recreated one reads the state written by
        // onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            initData(getArguments());
        } else {
            initData(savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation savedInstanceState is non-null, so the popups are not shown a second
        // time.
        if (openedFromConfirmReservation && savedInstanceState == null) {
            displayPostReservationPopups();
        }
        // Runs after initData because the menu visibility depends on reservation and resOffer.
        setupToolbar();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // These keys mirror initializeExtras; reservationOffer is not among them, so after
        // recreation initOffer falls back to the offers cache.
        outstate.putParcelable("reservation", reservation);
        outstate.putString("reservationDetailsSource", source);
        outstate.putBoolean("reservationCompleted", openedFromConfirmReservation);
        outstate.putBoolean("should_load_reso", shouldLoadReservation);
        outstate.putBoolean("existingReservationWasPrioritySeating", overrodeExistingReservation);
        outstate.putParcelable(EXTRA_INVITATION, invitation);
        outstate.putBoolean(EXTRA_INVITATION_EMPTY_STATE, showInvitationEmptyState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The summary child fragment is looked up on each resume and given the current
        // reservation, which may have changed while the fragment was paused.
        setReservationSummaryFragment();

        // onStop shuts the poller down, so it is restarted here with the current reservation.
        if (diningModePoller != null) {
            startPolling();
        }
    }

    private void setReservationSummaryFragment() {
        // findFragmentById returns null when the layout has no summary fragment, and the setup
        // below is then skipped.
        reservationSummaryFragment = (ReservationSummary) getChildFragmentManager().findFragmentById(R.id.reservationsummary_fragment);
        if (reservationSummaryFragment != null) {
            reservationSummaryFragment.setOpenRestaurantProfileOnNameClick(true);
            reservationSummaryFragment.setReservation(reservation);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SMS_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {
                checkSmsToggle();
            }
        } else if (requestCode == 1010) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Reservation resGuess = data.getParcelableExtra("reso");
                if (resGuess != null) {
                    // The modify result may not carry the invitation held here, so it is put back
                    // before the event re-renders the screen.
                    if (invitation != null) {
                        resGuess.setInvitation(invitation);
                    }
                    // The CHANGE event reaches updateReservation through the subscription, which
                    // redraws every module with the modified reservation.
                    postReservationEvent(resGuess, ReservationInteractor.ReservationChangeEventType.CHANGE);
                    int msgResId = stringResolver.getReservationChangedMessage(resGuess.getRestaurant());
                    Snackbar bar = Snackbar.make(rootView,  msgResId, Snackbar.LENGTH_LONG);
                    bar.getView().setBackgroundResource(R.color.otred_success);
                    bar.show();

                    if (getActivity() != null) {
                        getActivity().setResult(768);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CONTACT_PICKER && resultCode == Activity.RESULT_OK && data != null && invitation != null) {
            // The contacts picked are texted the invitation's link.
            ArrayList<DeviceContact> contacts = data.getParcelableArrayListExtra(ContactPickerActivity.EXTRA_CONTACTS);
            sendInviteFriendsIntent(invitation.getLink(), contacts);
        } else if (requestCode == SPECIAL_REQUEST_DIALOG_FRAGMENT && resultCode == Activity.RESULT_OK && data != null) {
            // The dialog's notes go into a patch request that changes only the notes, because the
            // occasion is passed as null.
            postSpecialRequestNotes(data.getStringExtra("RESULT_SPECIAL_REQUEST_NOTES"));
        }
    }

    private void setupToolbar() {
        // The toolbar belongs to the blurred header, so inflateViews must already have bound
        // blurredHeader.
        Toolbar toolbar = blurredHeader.getToolbar();
        toolbar.inflateMenu(R.menu.menu_reservation_details);
        TintUtils.tintToolbarIcons(toolbar);

        MenuItem calendarAction = toolbar.getMenu().findItem(R.id.action_add_to_calendar);
        MenuItem shareAction = toolbar.getMenu().findItem(R.id.action_share);

        if (new CalendarEvent().calendarIsSupported()) {
            if (reservation != null &&
                    reservation.isTicketedOrWaitlist()) {
                // no calendar action for ticketed and waitlist reservations
                calendarAction.setVisible(false);
            }
        } else {
            calendarAction.setVisible(false);
        }

        if (reservation != null) {
            if (reservation.isTicketedReservation() || reservation.isGroceryReservation()) {
                // sharing is not enabled for ticketed and grocery reservations
                shareAction.setVisible(false);
            } else if (resOffer != null && resOffer.getType() == OfferType.TAKEOUT) {
                // sharing is not enabled for to-go reservations
                shareAction.setVisible(false);
            }
        }

        // Menu taps go to onToolbarMenuItemClicked; the back arrow's behaviour depends on source.
        toolbar.setOnMenuItemClickListener(this::onToolbarMenuItemClicked);
        toolbar.setNavigationOnClickListener(v -> onToolbarBackArrowClick());
    }

    /**
     * Returns true for the two handled items; false lets the toolbar pass any other item on.
     */
    private boolean onToolbarMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.action_add_to_calendar) {
            onAddToCalendarClick();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            shareReservation();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // analytics is created in initData, so this call expects initData to have bound the views.
        analytics.flushAdapter();

        if (rateAppDialog != null) {
            rateAppDialog.dismiss();
        }

        // Polling stops while the fragment is not visible; onResume starts it again.
        if (diningModePoller != null) {
            diningModePoller.shutDown();
        }

        // Dismisses a cancel progress dialog so it is not left on screen after the fragment stops.
        ProgressUtil.dismissProgressDialog(openTableProgressDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView, so the cache exists and the event subscription is
        // live before initData posts or reads anything.
        super.onCreate(savedInstanceState);
        offersCache = new OffersCache();
        subscribeToReservationEvents();
    }

    @Override
    public void onDestroy() {
        // Each adapter's in-flight requests are cancelled and its observers removed, so no reply
        // reaches this fragment after it is destroyed.
        if (reservationAdapter != null) {
            reservationAdapter.cancelAllRequests();
            reservationAdapter.unregisterAll();
        }
        if (cancelReservationAdapter != null) {
            cancelReservationAdapter.cancelAllRequests();
            cancelReservationAdapter.unregisterAll();
        }
        if (reservationPatchAdapter != null) {
            reservationPatchAdapter.cancelAllRequests();
            reservationPatchAdapter.unregisterAll();
        }

        if (inviteFriendsAdapter != null) {
            inviteFriendsAdapter.unregisterAll();
            inviteFriendsAdapter.cancelAllRequests();
        }

        if (inviteFriendsReplyAdapter != null) {
            inviteFriendsReplyAdapter.unregisterAll();
            inviteFriendsReplyAdapter.cancelAllRequests();
        }

        // Ends the reservation-event subscription and any pending invite timeout before the
        // superclass teardown.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Whether or not the permission was granted, sendInvite runs again and chooses between the
        // picker, another permission request and a plain SMS intent.
        if (requestCode == REQUEST_CODE_READ_CONTACTS_PERMISSION) {
            if (invitation != null &&
                    invitation.getLink() != null) {
                sendInvite(invitation.getLink());
            }
        }
    }

    /**
     * Subscribe to changes from other areas of the
     * app that impact the reservation model.
     */
    private void subscribeToReservationEvents() {
        // Both observeOn and subscribeOn use the main-thread scheduler, so updateReservation
        // touches views on the UI thread; stream errors are only logged.
        SchedulerProvider schedulerProvider = new SchedulerProvider();
        Disposable postReservationEventDisposable = reservationInteractor
                .getReservationBehaviorSubject()
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeOn(schedulerProvider.getMainThreadScheduler())
                .subscribe(this::updateReservation, Timber::e);
        compositeDisposable.add(postReservationEventDisposable);
    }

    /**
     * Initialize the data with the bundle passed in. May be a savedInstanceState
     * that was saved out on
     * onSaveInstanceState, or the arguments passed in when the fragment was created.
     *
     * @param bundle The bundle that holds the data to use, or null.
     */
    private void initData(Bundle bundle) {
        // With a null bundle nothing is bound, so the view-based methods called later assume this
        // path was not taken.
        if (bundle == null) {
            Timber.e("Error when trying to init data. ReservationDetailsFragment has a null bundle");
            return;
        }
        // Extras come first because inflateViews needs the reservation for the header blur and the
        // occasion, SMS and place-in-line modules.
        initializeExtras(bundle);
        inflateViews();
        // Upcoming guest reservations hide their action buttons here; reservationUpdated reveals
        // them with showGuestResoDetails once an updated reservation arrives.
        if (reservation != null && reservation.isUpcomingGuestReservation()) {
            currentRestaurant = reservation.getRestaurant();
            hideGuestResoDetails();
        } else {
            initializeReservationDetails();
        }
        // Analytics must exist before initRestaurant and before any click listener can fire.
        createAnalytics();
        initMap();
        initializeButtonListeners();
        initDiningModePoller();
        // If the reservation has no restaurant, the restaurant modules are skipped and
        // shouldLoadReservation keeps its bundle value.
        if (currentRestaurant != null) {
            initRestaurant();
        }
        // Cancelled reservations swap their modules for related restaurants; past invite-friends
        // reservations just have their modules hidden.
        if (reservation.isCanceledReservation()) {
            setRelatedRestaurants();
        } else if (reservation.isInviteFriendsPastReservation()) {
            hideResoModules();
        }

        initInviteFriends();

        // At this point the flag is the value initRestaurant computed when a restaurant exists, so
        // for example a logged-out user never triggers a fetch here.
        if (shouldLoadReservation) {
            fetchReservation();
        }
        // Runs last so its alert appears above the rest of the set-up screen.
        showDiningRewardErrorMessaging();
    }

    private void startPolling() {
        // The poller gets the latest reservation each time, since it may have been replaced after
        // the poller was built.
        if (reservation != null && diningModePoller != null) {
            diningModePoller.setReservation(reservation);
            diningModePoller.start();
        }
    }

    private void showDiningRewardErrorMessaging() {
        if (reservation != null && reservation.isFailedToAttachPointRedemptionCard()) {
            final String message = stringResolver.getFailedToAssociateDiningRewardError(reservation);
            AlertHelper.INSTANCE.alertMsg(getActivity(), getString(R.string.otr_something_went_wrong), message, null);
            // The flag is cleared once the alert is shown, so later calls on the same reservation
            // object do not show it again.
            reservation.setFailedToAttachPointRedemptionCard(false);
        }
    }

    private void initializeExtras(Bundle extras) {
        reservation = extras.getParcelable("reservation");
        source = extras.getString("reservationDetailsSource");
        resOffer = extras.getParcelable("reservationOffer");
        openedFromConfirmReservation = extras.getBoolean("reservationCompleted", false);
        // Defaults to true, so a bundle without the key asks initData to refetch.
        shouldLoadReservation = extras.getBoolean(STATE_SHOULD_LOAD_RESO, true);

        invitation = extras.getParcelable(EXTRA_INVITATION);
        showInvitationEmptyState = extras.getBoolean(EXTRA_INVITATION_EMPTY_STATE);
        overrodeExistingReservation = extras.getBoolean(EXTRA_OVERRODE_EXISTING_RESO, false);
    }

    /**
     * Called from initData and again from the login listener; it binds every view field and builds
     * the modules that depend only on the reservation and the user.
     */
    private void inflateViews() {
        addressView = rootView.findViewById(R.id.reservation_details_address);
        note = rootView.findViewById(R.id.reservation_details_note);
        addressAttributesWrapper = rootView.findViewById(R.id.address_attributes_wrapper);

        actionButtonsContainer = rootView.findViewById(R.id.action_buttons_container);
        modifyAction = rootView.findViewById(R.id.reservation_modify_action);
        cancelAction = rootView.findViewById(R.id.reservation_cancel_action);
        acceptInviteButton = rootView.findViewById(R.id.accept_invite);
        declineInviteButton = rootView.findViewById(R.id.decline_invite);

        invitationGuestHeaderView = rootView.findViewById(R.id.reservation_details_invitation_guest_header);
        invitationHostName = rootView.findViewById(R.id.invitation_name);
        invitationGuestHeaderBody = rootView.findViewById(R.id.invitation_body);

        directionsButton = rootView.findViewById(R.id.reservation_directions_action);
        // Taps on directions and call go through onClick, which also handles the address.
        directionsButton.setOnClickListener(this);

        callButton = rootView.findViewById(R.id.reservation_call_button);
        callButton.setOnClickListener(this);

        reservationDetailsContainer = rootView.findViewById(R.id.reservation_details_container);
        progress = rootView.findViewById(R.id.progress);
        mapImage = (ClickableSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.reservation_details_map_clickable_image);
        offerWrapper = rootView.findViewById(R.id.offer_wrapper_view);
        offerName = rootView.findViewById(R.id.offer_name);
        offerDescription = rootView.findViewById(R.id.offer_description);

        reservationDetailScrollView = rootView.findViewById(R.id.reservation_details_scrollview);
        neighborhood = rootView.findViewById(R.id.reservation_details_neighborhood);
        occasionButtonView = rootView.findViewById(R.id.reservation_details_occasion_view);
        blurredHeader = rootView.findViewById(R.id.blurred_header);

        if (reservation != null) {
            // The header blur is keyed by the restaurant id as a string.
            blurredHeader.setBlur(new BlurredRestaurantImage(String.valueOf(reservation.getRestaurantId())));
        }

        loyaltyRewardView = rootView.findViewById(R.id.loyalty_reward_view);
        loyaltyRewardCancellationView = rootView.findViewById(R.id.loyalty_reward_cancellation_view);

        initBookingOccasionView();
        initSmsToggleFragment();
        initPlaceInLineFragment();

        initSpecialInstructionsView();
        initTicketingViews();
    }

    private void initTicketingViews() {
        // With ticketing off these fields stay null; isTicketedReservation also checks the flag,
        // so initTicket never runs with them unbound.
        if (FeatureConfigManager.get().isTicketingEnabled()) {
            ticketPaymentWrapper = rootView.findViewById(R.id.ticketing_payment_view);
            ticketExperienceWrapper = rootView.findViewById(R.id.ticket_experience_wrapper);
            ticketExperienceTopHeader = ticketExperienceWrapper.findViewById(R.id.ticket_experience_header);
            ticketDetailsWrapper = rootView.findViewById(R.id.reservation_ticket_details_wrapper);
            ticketDetailsText = rootView.findViewById(R.id.reservation_details_expandable_text);
            ticketDetailsReadMore = rootView.findViewById(R.id.reservation_details_note_read_more);
            ticketDetailsReadMore.setOnClickListener(v -> {
                // The label is chosen for the state after the toggle; for example, expanded text
                // collapses and the link reads "read more" again.
                int expandableLabel = ticketDetailsText.isExpanded() ? R.string.reservation_ticket_details_read_more : R.string.reservation_ticket_details_read_less;
                ticketDetailsReadMore.setText(expandableLabel);
                ticketDetailsText.toggle();
            });
        }
    }

    private void initSpecialInstructionsView() {
        specialInstructionsView = rootView.findViewById(R.id.reservation_details_special_instructions_view);
        reservationPatchProgress = rootView.findViewById(R.id.reservation_patch_progress);

        // specialRequestEdit stays null for logged-out users, and setSpecialRequest checks for
        // that before writing notes.
        if (user.isLoggedIn()) {
            specialRequestEdit = rootView.findViewById(R.id.reservation_detail_special_instructions_edit);
            setSpecialRequest();
            specialInstructionsView.setOnClickListener(v -> {
                // Editing is allowed while the reservation time is at least 5 minutes away.
                // getMinutesBetween is negative for a future reservation time, so its negation
                // gives the minutes left. For example, until 9:55 for a 10:00 booking.
                if (reservation != null && -getMinutesBetween(reservation.getTime()) >= MINUTES_TO_RESERVATION_TIME) {
                    showSpecialRequestDialog();
                }
                // The tap is recorded even when editing is refused because the reservation is less
                // than five minutes away.
                analytics.trackDiningModeItem(DiningModeTapLocation.ADDSPECIALREQUEST, reservation, source);
            });

            specialInstructionsView.setVisibility(View.VISIBLE);
        } else {
            specialInstructionsView.setVisibility(View.GONE);
        }
    }

    private void initInviteFriends() {
        // When the module is shown, the invitation field is replaced by the one on the
        // reservation, even if that is null.
        if (reservation != null &&
                reservationHelper.shouldShowInvite(reservation, resOffer)) {
            invitation = reservation.getInvitation();
            inviteFriendsView = rootView.findViewById(R.id.reservation_details_invite_friends_view);
            inviteFriendsView.setRestaurant(reservation.getRestaurant());
            inviteFriendsView.setVisibility(View.VISIBLE);
            setInviteFriendsViewState();

            setupInviteFriendsAdapter();

            // Past invite-friends reservations and guest invitations see the module without the
            // invite button.
            if (reservation.isInviteFriendsPastReservation() ||
                    reservation.isGuestInvitation()) {
                inviteFriendsView.showInviteFriendsButton(false);
            } else {
                inviteFriendsView.showInviteFriendsButton(true);
                inviteFriendsView.setOnInviteClickListener(v -> onInviteFriendsClicked());
            }

        } else {
            // The view is looked up only in the branch above, so it can be hidden here only if
            // that branch ran earlier.
            if (inviteFriendsView != null) {
                inviteFriendsView.setVisibility(View.GONE);
            }
        }
    }

    private void initThirdPartyAttribution() {
        // The view is looked up once and reused by later calls.
        if (this.thirdPartyAttributionView == null) {
            this.thirdPartyAttributionView = rootView.findViewById(R.id.reservation_details_third_party_attribution_view);
        }
        // Attribution is shown only for THIRD_PARTY restaurants that name a provider.
        boolean showThirdPartyAttributionView = reservation != null
                && reservation.getRestaurant() != null
                && reservation.getRestaurant().getType() == RestaurantType.THIRD_PARTY
                && reservation.getRestaurant().getThirdPartyProvider() != null;
        if (showThirdPartyAttributionView) {
            setAttributionContent(reservation.getRestaurant().getThirdPartyProvider());
        } else {
            this.thirdPartyAttributionView.setVisibility(View.GONE);
        }
    }

    private void setAttributionContent(final ThirdPartyProvider provider) {
        // The attribution is either a drawable resource id or text; any other value leaves the
        // view's visibility unchanged.
        final Object thirdPartyProviderAttribution = provider.getThirdPartyProviderAttribution();
        if (thirdPartyProviderAttribution instanceof Integer) {
            final int drawableId = (Integer) thirdPartyProviderAttribution;
            final int height = getResources().getDimensionPixelSize(R.dimen.th_full_margin_16dp);
            // Glide loads the drawable as a bitmap with a requested size of width 1 and height
            // equal to the 16dp margin dimension, then passes it to setAttributionImage.
            GlideApp
                    .with(this)
                    .asBitmap()
                    .load(drawableId)
                    .override(1, height)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            setAttributionImage(resource, provider.getId());
                        }
                    });
        } else if (thirdPartyProviderAttribution instanceof String) {
            final String thirdPartyProviderAttributionText = thirdPartyProviderAttribution.toString();
            setAttributionText(thirdPartyProviderAttributionText);
        }
    }

    public void setAttributionImage(final Bitmap imageIcon, final String providerId) {
        // The Glide callback can arrive after detaching, when getString and the ImageSpan's
        // activity are not available.
        if (getActivity() == null) {
            return;
        }

        // The formatted string holds the literal placeholder "[image]"; for example "by [image]"
        // gives index 3, and the span covers characters 3 to 10, the seven characters of the
        // token.
        final String attributionRaw = getString(R.string.reservation_list_restaurant_attribution, " [image] ");
        final String attribution = attributionRaw.trim();

        final int imageIndex = attribution.indexOf("[image]");
        // If a translation drops the placeholder, the view is hidden instead of showing the raw
        // token.
        if (imageIndex >= 0) {
            ImageSpan imageSpan = new ImageSpan(getActivity(), imageIcon);
            SpannableStringBuilder spannable = new SpannableStringBuilder(attribution);
            spannable.setSpan(imageSpan, imageIndex, imageIndex + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            thirdPartyAttributionView.setText(spannable);
            // The content description puts the provider id where the image is, so screen readers
            // announce text.
            thirdPartyAttributionView.setContentDescription(getString(R.string.reservation_list_restaurant_attribution, providerId).trim());
            thirdPartyAttributionView.setVisibility(View.VISIBLE);
        } else {
            thirdPartyAttributionView.setVisibility(View.GONE);
        }
    }

    private void setAttributionText(final String thirdPartyProviderAttributionText) {
        // An empty attribution hides the view instead of showing the bare format text.
        if (!thirdPartyProviderAttributionText.isEmpty()) {
            final String attribution = getString(R.string.reservation_list_restaurant_attribution, thirdPartyProviderAttributionText).trim();
            thirdPartyAttributionView.setText(attribution);
            thirdPartyAttributionView.setVisibility(View.VISIBLE);
        } else {
            thirdPartyAttributionView.setVisibility(View.GONE);
        }
    }

    private void setInviteFriendsViewState() {
        // With both an invitation and a reservation, the guest state is shown; a past reservation
        // without an invitation hides the module.
        if (invitation != null && reservation != null) {
            inviteFriendsView.setInvite(reservation);
        } else if (invitation == null && reservation != null && reservation.isPast()) {
            inviteFriendsView.hide();
        } else {
            // The first time, this shows a spinner, sets the flag and starts the timeout; any
            // later call with the flag set shows the empty state at once.
            if (showInvitationEmptyState) {
                inviteFriendsView.showEmptyState();
            } else {
                inviteFriendsView.showLoadingIndicator();
                showInvitationEmptyState = true;
                startInviteFriendsErrorTimer();
            }
        }
    }

    private void setupInviteFriendsAdapter() {
        // The observer fires when the create-invite request finishes.
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                onInviteFriendsRequestCompleted();
            }
        };

        // A new adapter is created on each call, so replies are read from the newest adapter only.
        inviteFriendsAdapter = new InviteFriendsAdapter();
        inviteFriendsAdapter.registerObserver(observer);
    }

    private void startInviteFriendsErrorTimer() {
        // The timer fires on the main thread after FETCH_INVITE_FRIENDS_TIMEOUT seconds. The error
        // path also shows the empty state and disposes compositeDisposable, ending every
        // subscription it holds.
        Disposable timerDisposable = Completable.timer(FETCH_INVITE_FRIENDS_TIMEOUT, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::showInviteFriendsEmptyState, throwable -> {
                    showInviteFriendsEmptyState();
                    compositeDisposable.dispose();
                });

        compositeDisposable.add(timerDisposable);
    }

    private void showInviteFriendsEmptyState() {
        // Checked again because the reservation or offer may have changed while the timer ran.
        if (reservationHelper.shouldShowInvite(reservation, resOffer)) {
            inviteFriendsView.showEmptyState();
        }
    }

    public void onInviteFriendsRequestCompleted() {
        // The spinner started by createInvitationData is hidden before either result is handled.
        inviteFriendsView.hideLoadingIndicator();

        if (inviteFriendsAdapter.getError() != null) {
            AlertHelper.INSTANCE.alertMsg(getContext(), getString(R.string.otr_error_message_invite_guests));
            Timber.e(new VolleyError(inviteFriendsAdapter.getError()));
            return;
        }

        // A successful reply becomes the current invitation and is copied onto the reservation, so
        // re-renders keep it.
        invitation = inviteFriendsAdapter.getResult();
        if (reservation != null) {
            reservation.setInvitation(invitation);
        }

        // The invite is sent only when the reply contains a link.
        if (invitation != null && invitation.getLink() != null) {
            sendInvite(invitation.getLink());
        }
    }

    private void onInviteFriendsClicked() {
        if(reservation != null) {
            inviteFriendsAnalytics.trackInviteGuestsTapped(reservation);
            inviteFriendsAnalytics.trackInviteTappedGoal();
            analytics.trackDiningModeItem(DiningModeTapLocation.INVITE_GUESTS, reservation, source);
        }

        // An invitation that already has a link is reused; otherwise one is created first, and
        // sendInvite runs from onInviteFriendsRequestCompleted.
        if (invitation != null && invitation.getLink() != null) {
            sendInvite(invitation.getLink());
        } else {
            createInvitationData();
        }
    }

    private void sendInvite(final String inviteLink) {
        ABTests.recordTest(ABTests.Test.INVITE_GUESTS_CONTACT_PICKER);
        final boolean inviteGuestsContactPickerEnabled = FeatureConfigManager.get().showContactPicker();
        // shouldShowRequestPermissionRationale is true after the user has once denied the
        // permission; in that case the code skips the picker and sends the SMS intent with no
        // contacts.
        final boolean canShowRequestPermissionRationale = !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
        if (inviteGuestsContactPickerEnabled && canShowRequestPermissionRationale) {
            FragmentActivity activity = getActivity();
            // With permission the picker opens; without it a permission request is made, and its
            // result comes back through sendInvite.
            if (activity != null && RuntimePermissionsManager.canReadContacts()) {
                startActivityForResult(ContactPickerActivity.start(activity, ContactPickerContract.Mode.INVITE_GUESTS), REQUEST_CODE_CONTACT_PICKER);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_READ_CONTACTS_PERMISSION);
            }
        } else {
            sendInviteFriendsIntent(inviteLink, new ArrayList<>());
        }
    }

    private void createInvitationData() {
        inviteFriendsView.showLoadingIndicator();
        // Without a reservation the request uses confirmation number 0; currentRestaurant must be
        // set because its id is read.
        final long confirmationNumber = reservation != null
                ? reservation.getConfirmationNumber()
                : 0L;
        final CreateInviteRequest request = new CreateInviteRequest(String.valueOf(currentRestaurant.getId()),
                String.valueOf(confirmationNumber));
        inviteFriendsAdapter.setRequest(request);
        inviteFriendsAdapter.fetchResponse();
    }

    /**
     * The share intent needs an attached fragment and a reservation. The invite view is refreshed
     * either way. The text goes to the contacts picked (none: the diner picks in the SMS app).
     */
    private void sendInviteFriendsIntent(String inviteLink, List<DeviceContact> contacts) {
        // The SMS intent is started only if some activity can handle it; otherwise an alert is
        // shown and the message is logged as an error.
        Context context = getActivity();
        if (isAdded() && context != null && reservation != null) {
            Intent shareIntent = IntentDefinitionHelper.getInviteFriendsSmsIntent(context,
                    reservation.getPartySize(), currentRestaurant, inviteLink, contacts);
            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                startActivity(shareIntent);
            } else {
                String msg = getString(R.string.invite_guests_sms_not_available);
                AlertHelper.INSTANCE.alertMsg(getContext(), msg);
                Timber.e(new Exception(msg));
            }
        }
        // The invite view is refreshed with the reservation even when no intent was started.
        if (reservation != null) {
            inviteFriendsView.setInvite(reservation);
        }
    }

    /**
     * Return minutes between a date in the past and now, but don't expect
     * is to guarantee the date is before now. Calling this method with a date in
     * the future will result in
     * a negative answer.
     */
    private int getMinutesBetween(Date dateInPast) {
        // For example, a date 60 minutes ago gives 60, and a time 20 minutes ahead gives -20.
        return OtDateUtils.getMinutesBetweenAndAllowNegative(dateInPast, Calendar.getInstance().getTime());
    }

    private void showSpecialRequestDialog() {
        if (reservation != null) {

            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // The old dialog is removed in the same transaction that shows the new one, so at most
            // one dialog uses this tag.
            final Fragment prev = getChildFragmentManager().findFragmentByTag(SPECIAL_REQUEST_DIALOG_TAG);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // A missing restaurant passes a null type to the dialog.
            final RestaurantType restaurantType = currentRestaurant != null ? currentRestaurant.getType() : null;
            final DialogFragment dialog = SpecialRequestDialogFragment.newInstance(reservation.getNotes(), restaurantType);
            dialog.show(ft, SPECIAL_REQUEST_DIALOG_TAG);
        }
    }

    private void postSpecialRequestNotes(String notes) {
        // The analytics event fires before the request, so it is recorded even if the patch fails.
        analytics.reservationNotesAdded();
        showReservationPatchProgress(true);
        patchReservation(notes, null);
    }

    public void showReservationPatchProgress(boolean show) {
        reservationPatchProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void initDiningModePoller() {
        // The poller is built only once; later updates do not rebuild it, and startPolling gives
        // it the newest reservation on resume.
        if (DiningModePoller.reservationCanBePolled(reservation) && diningModePoller == null) {
            diningModePoller = new DiningModePoller(UserDetailManager.get(), FeatureConfigManager.get(), reservation, new HandlerWrapper());
            diningModePoller.setListener(this);
        }
    }

    private void initPlaceInLineFragment() {
        placeInLineView = rootView.findViewById(R.id.place_in_line_scrollview);
        // With a reservation present, the view is shown only for a remote-waitlist reservation
        // that has waiting parties and is not cancelled.
        boolean shouldHidePlaceInLine = reservation != null
                && (reservation.getReservationType() != ReservationType.RemoteWaitlist
                || reservation.getWaitingParties() == null
                || reservation.getWaitingParties().isEmpty()
                || reservation.getReservationStatus() == ReservationStatus.Cancelled);

        if (shouldHidePlaceInLine) {
            placeInLineView.setVisibility(View.GONE);
        } else {
            placeInLineView.setVisibility(View.VISIBLE);
            placeInLineView.setReservation(reservation, user.getGreetingsName());
        }
    }

    private void initBookingOccasionView() {
        // The occasion picker is hidden for missing, ticketed, guest-invitation and grocery
        // reservations.
        boolean shouldHideBookedOccasionView = reservation == null ||
                isTicketedReservation() ||
                reservation.isGuestInvitation() ||
                reservation.isGroceryReservation();

        if (!shouldHideBookedOccasionView) {
            // The handler is posted to the view's queue, so it runs after the picker finishes
            // handling the tap; NONE and cancelled reservations send no patch.
            final BookingOccasionView.BookingOccasionCallback callback = bookingOccasion -> occasionButtonView.post(() -> {
                if (bookingOccasion != BookingOccasion.NONE && !reservation.isCanceledReservation()) {
                    analytics.reservationOccasionAdded(bookingOccasion);
                    analytics.trackDiningModeItem(DiningModeTapLocation.OCCASION, reservation, source);
                    patchReservation(null, bookingOccasion);
                }
            });

            occasionButtonView.toggleOccasionSilently(reservation.getSelectedOccasion(), callback);
            occasionButtonView.setVisibility(View.VISIBLE);
        } else {
            occasionButtonView.setVisibility(View.GONE);
        }
    }

    private void patchReservation(String notes, BookingOccasion bookingOccasion) {
        // Without a reservation nothing is sent and the patch spinner stays as it was.
        if (reservation != null) {
            ReservationPatchRequestOld patchRequestOld = new ReservationPatchRequestOld();
            // A missing or logged-out user marks the patch as anonymous; the token and type
            // identify the reservation in that case.
            patchRequestOld.setAnonymous(user == null || !user.isLoggedIn());
            patchRequestOld.setRid(reservation.getRestaurant().getId());
            patchRequestOld.setConfirmationNumber(reservation.getConfirmationNumber());
            patchRequestOld.setSuppressEmail(true);
            // Only fields passed as non-null are set, so a notes patch leaves the occasion alone
            // and the other way round.
            if (bookingOccasion != null) {
                patchRequestOld.setOccasion(bookingOccasion);
            }
            if (notes != null) {
                patchRequestOld.setNotes(notes);
            }
            patchRequestOld.setToken(reservation.getToken());
            patchRequestOld.setType(reservation.getReservationType());

            // Each patch gets its own adapter, and handleReservationPatchAdapter reads the latest
            // one when the observer fires.
            reservationPatchAdapter = new ReservationPatchAdapter(patchRequestOld);
            reservationPatchAdapter.registerObserver(requestPatchObserver);
            reservationPatchAdapter.fetchResponse();
        }
    }

    private void initSmsToggleFragment() {
        smsPlaceholder = rootView.findViewById(R.id.sms_optup);
        // && binds tighter than ||, so an opted-in user hides the toggle whatever the reservation,
        // and a waitlist reservation hides it for anyone.
        boolean shouldHideSmsToggle = user.getSmsOptIn() != null && user.getSmsOptIn()
                || (reservation != null && reservation.isWaitlistReservation());
        if (smsPlaceholder == null) {
            return;
        }
        if (shouldHideSmsToggle) {
            smsPlaceholder.setVisibility(View.GONE);
        } else {
            if (getActivity() != null) {
                smsPlaceholder.setVisibility(View.VISIBLE);

                FragmentManager fm = getChildFragmentManager();
                SmsToggleFragment fragment = (SmsToggleFragment) fm.findFragmentById(R.id.sms_optup);
                // The toggle fragment is added only if absent, so a recreated fragment keeps the
                // child that the fragment manager restored.
                if (fragment == null) {
                    fragment = SmsToggleFragment.newInstance("extended", "immediate", false, !user.isLoggedIn(), false, false, false);
                    final FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.sms_optup, fragment);
                    ft.commit();
                }
            }
        }
    }

    private void checkSmsToggle() {
        // The toggle is updated only when an activity is attached and the child exists.
        if (getActivity() != null) {
            FragmentManager fm = getChildFragmentManager();
            SmsToggleFragment fragment = (SmsToggleFragment) fm.findFragmentById(R.id.sms_optup);
            if (fragment != null) {
                fragment.checkToggleWithoutUpdatingUser();
            }
        }
    }

    private void initMap() {
        // the listener reports back through onMapReady
        new OnMapAndViewReadyListener(mapImage, this);
    }

    private void initializeButtonListeners() {
        // A long press copies the envelope-format address and is consumed only when a restaurant
        // and context exist.
        addressView.setOnClickListener(this);
        addressView.setOnLongClickListener(v -> {
            if (currentRestaurant != null && getContext() != null) {
                String envelopeAddress = AddressFormatter.getEnvelopeAddress(currentRestaurant);
                Utils.copyTextToClipboard(getContext(), envelopeAddress);
                return true;
            }
            return false;
        });
        callButton.setOnClickListener(this);
    }

    /**
     * Chooses the action row: cancellable shows cancel, plus modify when allowed. Other
     * reservations get the guest invitation header, call only, or no row at all for past
     * invite-friends and cancelled guest invitations. The else branches call methods on the
     * reservation, so they expect it to be non-null.
     */
    private void initializeReservationDetails() {
        currentRestaurant = (reservation != null) ? reservation.getRestaurant() : null;
        boolean shouldShowCancelAction = reservationHelper.isCancellable(reservation, resOffer);
        if (shouldShowCancelAction) {
            boolean shouldShowModifyAction = reservationHelper.isModifiable(reservation);
            setCancelModifyButtonsVisibility(View.VISIBLE, shouldShowModifyAction ? View.VISIBLE : View.GONE);
        } else if (!reservation.isInviteFriendsPastReservation() &&
                !reservation.isGuestInvitationCancelledReso()) {
            if (reservation.isGuestInvitation()) {
                setGuestInvitationHeader();
            } else {
                setCancelModifyButtonsVisibility(View.GONE, View.GONE);
            }
        } else {
            actionButtonsContainer.setVisibility(View.GONE);
        }
    }

    private void hideGuestResoDetails() {
        // Posted so it runs after the current layout pass; INVISIBLE keeps the space, so the later
        // reveal does not shift the layout.
        actionButtonsContainer.post(() -> {
            actionButtonsContainer.setVisibility(View.INVISIBLE);
            invitationHostName.setVisibility(View.INVISIBLE);
        });

    }

    private void showGuestResoDetails() {
        // Alpha is zeroed before the posted block makes the views visible, so they fade in over
        // 150 ms instead of popping in.
        actionButtonsContainer.setAlpha(0.0f);
        invitationHostName.setAlpha(0.0f);
        actionButtonsContainer.post(() -> {
            actionButtonsContainer.setVisibility(View.VISIBLE);
            actionButtonsContainer.animate().alpha(1.0f).setDuration(150);
            invitationHostName.setVisibility(View.VISIBLE);
            invitationHostName.animate().alpha(1.0f).setDuration(150);
        });
    }

    private void setGuestInvitationHeader() {
        // Hides call, modify and cancel before setGuestInvitationState shows accept and decline as
        // needed.
        showReservationActionButtons(false);
        setGuestInvitationState();

        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                onInviteFriendsReplyRequestCompleted();
            }
        };

        // The reply adapter exists only for guest invitations; the accept and decline handlers
        // below use it.
        inviteFriendsReplyAdapter = new InviteFriendsReplyAdapter();
        inviteFriendsReplyAdapter.registerObserver(observer);

        acceptInviteButton.setOnClickListener(v -> sendInvitationRsvp(true));
        declineInviteButton.setOnClickListener(v -> sendInvitationRsvp(false));

    }

    private void setGuestInvitationState() {
        if (reservation != null) {
            // Accepted shows only decline, relabelled as cancel reservation; declined shows only
            // accept; a pending invitation shows the header body and both buttons.
            String hostName = reservationHelper.getHostName(reservation.getInvitation());

            if (reservation.guestHasAccepted()) {
                invitationHostName.setText(getString(R.string.reservation_guest_invite_modal_guest_has_accepted_header, hostName));
                invitationHostName.setVisibility(View.VISIBLE);
                invitationGuestHeaderView.setVisibility(View.GONE);
                acceptInviteButton.setVisibility(View.GONE);
                declineInviteButton.setText(R.string.title_cancel_reservation);
                declineInviteButton.setVisibility(View.VISIBLE);
            } else if (reservation.guestHasDeclined()) {
                invitationHostName.setText(getString(R.string.reservation_guest_invite_modal_guest_has_declined_header, hostName));
                invitationHostName.setVisibility(View.VISIBLE);
                invitationGuestHeaderView.setVisibility(View.GONE);
                acceptInviteButton.setText(R.string.accept);
                acceptInviteButton.setVisibility(View.VISIBLE);
                declineInviteButton.setVisibility(View.GONE);
            } else {
                invitationHostName.setText(getString(R.string.reservation_guest_invite_modal_header, hostName));
                invitationHostName.setVisibility(View.VISIBLE);
                invitationGuestHeaderBody.setText(getString(R.string.reservation_guest_invite_modal_body, hostName));
                invitationGuestHeaderView.setVisibility(View.VISIBLE);
                acceptInviteButton.setVisibility(View.VISIBLE);
                declineInviteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showReservationActionButtons(boolean display) {
        // One flag sets call, modify and cancel together; callers override modify and cancel
        // afterwards when needed.
        callButton.setVisibility(display ? View.VISIBLE : View.GONE);
        modifyAction.setVisibility(display ? View.VISIBLE : View.GONE);
        cancelAction.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void onInviteFriendsReplyRequestCompleted() {
        // On error only an alert and a log entry follow; on success the reply replaces the
        // invitation and refreshes the guest list.
        if (inviteFriendsReplyAdapter.getError() != null) {
            AlertHelper.INSTANCE.alertMsg(getContext(), getString(R.string.otr_error_message_send_reply_guests));
            Timber.e(new VolleyError(inviteFriendsReplyAdapter.getError()));
        } else if (reservation != null) {
            invitation = inviteFriendsReplyAdapter.getResult();
            reservation.setInvitation(invitation);
            inviteFriendsView.updateGuestList(reservation);

            // Only guest invitations redraw the accept and decline header with the new answer.
            if (reservation.isGuestInvitation()) {
                setGuestInvitationState();
            }
        }
    }

    private void sendInvitationRsvp(boolean accepted) {

        // Without an invitation there is nothing to answer; currentRestaurant must be set because
        // its id is read.
        if (reservation == null || reservation.getInvitation() == null) {
            return;
        }
        String ridString = String.valueOf(currentRestaurant.getId());
        String confirmationNumber = String.valueOf(reservation.getConfirmationNumber());
        String invitationId = reservation.getInvitation().getId();
        String gpid = user.getGpid();
        // A user without a gpid sends nothing and sees no message; analytics are recorded only
        // when a request starts.
        if (gpid != null) {
            ReplyToInviteRequest request = new ReplyToInviteRequest(ridString,
                    confirmationNumber, invitationId, accepted, gpid);
            inviteFriendsReplyAdapter.setRequest(request);
            inviteFriendsReplyAdapter.fetchResponse();

            inviteFriendsAnalytics.trackInvitationRsvp(reservation, accepted);
        }
    }


    private void initRestaurant() {

        // A cancelled reservation gets only its title; any other gets the address, neighbourhood,
        // note and map.
        if (reservation != null && reservation.isCanceledReservation()) {
            blurredHeader.setTitle(currentRestaurant.getName());
        } else {
            setRestaurant(currentRestaurant);
        }

        if (reservation.isCanceledReservation()) {
            setLoyaltyCancelledView();
        }

        if (isTicketedReservation()) {
            initTicket();
        }

        if(reservationDetailScrollView != null) {
            reservationDetailScrollView.setVisibility(View.VISIBLE);
        }

        // These source strings are the same ones onToolbarBackArrowClick checks.
        boolean isFromProfileOrBanner = "Profile".equals(source) || "Dining Mode Banner".equals(source);
        // Any one condition triggers a refetch; for example a Premium reservation returns true
        // here, but a logged-out user's result becomes false below.
        shouldLoadReservation = (FeatureConfigManager.get().isTableCategoriesEnabled() && reservation.getTableAttribute() == null) ||
                reservation.getReservationType() == ReservationType.Premium ||
                reservation.getReservationType() == ReservationType.RemoteWaitlist ||
                reservation.getDiningRewardData() != null ||
                isFromProfileOrBanner ||
                reservation.isUpcomingGuestReservation() ||
                (FeatureConfigManager.get().showOfferOnDiningMode() && !offersCache.hasOfferFor(reservation));

        shouldLoadReservation = shouldLoadReservation && user.isLoggedIn();
        // Once restaurant data is on screen, a fetch no longer shows the full-screen spinner.
        showProgressOnFetch = false;
        // When no refetch is coming, the invite module goes straight to its empty state instead of
        // waiting for the timeout.
        showInvitationEmptyState = showInvitationEmptyState || !shouldLoadReservation;

        // doAnalytics creates new adapters and logs a view event each time this runs, including
        // after each reservation update.
        doAnalytics();
        initOffer();

        initPremiumTable();
        initLoyaltyRewardView();

        initThirdPartyAttribution();

        // Listeners are set again on every run, which replaces the earlier ones.
        modifyAction.setOnClickListener((v) -> onModifyClick());

        cancelAction.setOnClickListener((v) -> onCancelReservationClick());
    }

    private void initLoyaltyRewardView() {
        if (reservation != null) {
            // The reward card shows only with the feature on, a reservation that is not cancelled,
            // reward data with an amount above zero, and a card that attached; an amount of 0
            // hides it.
            final boolean shouldHideLoyaltyRewardView = !FeatureConfigManager.get().isLoyaltyRedemptionEnabled() ||
                    reservation.isCanceledReservation() ||
                    reservation.getDiningRewardData() == null ||
                    reservation.getDiningRewardData().getData() == null ||
                    reservation.getDiningRewardData().getData().getAmount() <= 0 ||
                    reservation.isFailedToAttachPointRedemptionCard();
            if (!shouldHideLoyaltyRewardView) {
                DiningRewardInfo diningRewardInfo = reservation.getDiningRewardData().getData();
                loyaltyRewardView.setDiningReward(diningRewardInfo, reservation);
                // The tap opens the card viewer with its PDF URL, card type and token, then logs
                // that the card was viewed.
                loyaltyRewardView.setViewRewardClickListener(v -> {
                    String pdfUrl = diningRewardInfo.getPdfUrl();
                    String merchantName = reservation.getRestaurantName();
                    startActivity(LoyaltyViewCardActivity.start(v.getContext(), pdfUrl, merchantName, diningRewardInfo.getCardType(), diningRewardInfo.getToken()));
                    new LoyaltyAnalyticsAdapter().viewedRewardCard(diningRewardInfo);
                });
                loyaltyRewardView.setVisibility(View.VISIBLE);
            } else {
                loyaltyRewardView.setVisibility(View.GONE);
            }
        } else {
            loyaltyRewardView.setVisibility(View.GONE);
        }
    }

    private void initTicket() {
        if (reservation != null) {
            TicketTransaction ticketTransaction = reservation.getTransaction();
            if (ticketTransaction != null) {
                // The title is the experience title, or the restaurant name when there is no
                // experience; a missing experience gives an empty description.
                final String title = ticketTransaction.getExperience() != null
                        ? ticketTransaction.getExperience().getTitle()
                        : reservation.getRestaurantName();
                blurredHeader.setTitle(title);
                ticketPaymentWrapper.setPaymentReceipt(ticketTransaction, reservation.getPartySize());
                final String ticketDescription = ticketTransaction.getExperience() != null
                        ? ticketTransaction.getExperience().getDescription()
                        : "";
                ticketDetailsText.setText(ticketDescription);
                // Posted because getLineCount needs the text to be laid out first.
                ticketDetailsText.post(this::handleReadMoreButtonVisibility);
                ticketPaymentWrapper.setVisibility(View.VISIBLE);
            }
            ticketExperienceTopHeader.setText(ResourceHelper.getString(R.string.ticket_experience_header,
                    OtDateFormatter.getTimeFormat(reservation.getTime())));
            setTicketingSpecialRequestViews();
            ticketExperienceWrapper.setVisibility(View.VISIBLE);
            ticketDetailsWrapper.setVisibility(View.VISIBLE);
            // Ticketed reservations use the ticket modules instead of the restaurant note.
            note.setVisibility(View.GONE);
        }
    }

    private void setTicketingSpecialRequestViews() {
        TextView loggedInSpecialRequest = rootView.findViewById(R.id.ticketing_special_request);
        TextView loggedOutSpecialRequest = rootView.findViewById(R.id.ticketing_special_request_logged_out);

        // Reads the user from UserDetailManager instead of the user field.
        boolean isLoggedIn = UserDetailManager.get().getUser().isLoggedIn();
        loggedInSpecialRequest.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        loggedOutSpecialRequest.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
    }

    private void handleReadMoreButtonVisibility() {
        // For example, 3 lines hides the link and adds 32dp of bottom padding; 5 or more shows the
        // link with no padding.
        if (ticketDetailsText.getLineCount() < RESERVATION_DETAILS_MAX_LINES) {
            ticketDetailsReadMore.setVisibility(View.GONE);
            int dimension = getResources().getDimensionPixelSize(R.dimen.th_full_margin_32dp);
            ticketDetailsText.setPadding(0, 0, 0, dimension);
        } else {
            ticketDetailsReadMore.setVisibility(View.VISIBLE);
            ticketDetailsText.setPadding(0, 0, 0, 0);
        }
    }

    private void initPremiumTable() {
        // Cancelled and ticketed reservations skip the premium note; otherwise a premium partner
        // takes priority over points mode.
        if (reservation != null && !reservation.isCanceledReservation() && !isTicketedReservation()) {
            premiumTableNote = rootView.findViewById(R.id.premium_table_panel);
            if (reservation.getPremiumAccessPartner()!= null){
                premiumTableNote.setupForPremiumAccessPartner(reservation, user);
            } else {
                premiumTableNote.setupForPoints(reservation, user, PremiumTableNote.Mode.PostBooking);
            }
        }
    }

    private void initOffer() {
        if (reservation != null && !reservation.isCanceledReservation() && !isTicketedReservation()) {
            // An offer passed in wins; otherwise the cache is asked for a valid offer with the
            // reservation's id.
            if (resOffer != null) {
                setReservationOffer();
            } else if (reservation != null && offersCache.hasOfferFor(reservation)) {
                resOffer = offersCache.getValidOffer(reservation.getId());
                setReservationOffer();
            }
        }
    }

    private void setRestaurant(Restaurant restaurant) {
        blurredHeader.setTitle(restaurant.getName());
        setAddress(restaurant);
        setNeighborhood(restaurant);
        setConfirmationMessage(restaurant);
        // The marker and camera are updated only when reservationUpdated found a position change,
        // or on the first draw.
        if (shouldUpdateMap) {
            setRestaurantOnMap(restaurant);
        }
    }

    private void setConfirmationMessage(Restaurant restaurant) {
        // With restaurant messages on, the per-day messages come from the reservation and nothing
        // is set when they are null; otherwise the restaurant's confirmation message is used.
        if (FeatureConfigManager.get().supportRestaurantMessages()) {
            java.util.List<CustomDayMessage> customDayMessages = reservation != null ? reservation.getRestaurantCustomDayMessages() : null;
            if (customDayMessages != null) {
                note.setMessages(customDayMessages, restaurant.isGroceryStore());
            }
        } else {
            note.setMessage(restaurant, Restaurant.CustomMessageType.Confirmation);
        }
    }

    private void setNeighborhood(Restaurant restaurant) {
        // An empty neighbourhood hides the view; a non-empty one sets the text only.
        if (TextUtils.isEmpty(restaurant.getNeighborhoodName())) {
            neighborhood.setVisibility(View.GONE);
        } else {
            neighborhood.setText(restaurant.getNeighborhoodName());
        }
    }

    private void setReservationOffer() {
        // Offers with id 0 or less hide the wrapper; the format fills in description and fine
        // print, with fine print empty when null.
        if (resOffer != null && resOffer.getId() > 0) {
            offerName.setText(resOffer.getName());
            offerDescription.setText(String.format(ResourceHelper.getString(R.string.offer_dialog_description), resOffer.getDescription(), Strings.stringOrEmpty(resOffer.getFinePrint())));
            ((ViewGroup) offerDescription.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) offerDescription.getParent()).setVisibility(View.GONE);
        }
    }

    private void setRestaurantOnMap(Restaurant restaurant) {
        double lat = restaurant.getLatitude();
        double lng = restaurant.getLongitude();

        // Nothing is drawn until onMapReady sets map; touches on the map image are then recorded
        // as map taps.
        if (map != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(lat, lng));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker));

            map.addMarker(markerOptions);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), MAP_CAMERA_ZOOM));
            mapImage.setOnTouchListener(() -> analytics.trackDiningModeItem(DiningModeTapLocation.MAP, reservation, source));
        }
    }

    private void setAddress(Restaurant restaurant) {
        String address = AddressFormatter.getSingleLineAddress(restaurant);
        // A blank single-line address hides the view instead of showing empty text.
        if (Strings.notEmpty(address)) {
            addressView.setText(address);
            addressView.setVisibility(View.VISIBLE);
        } else {
            addressView.setVisibility(View.GONE);
        }
    }

    private boolean isTicketedReservation() {
        // With ticketing off, a Ticketed reservation is treated as a regular one throughout.
        return FeatureConfigManager.get().isTicketingEnabled()
                && reservation != null
                && reservation.getReservationType() == ReservationType.Ticketed;
    }

    private void createAnalytics() {
        analytics = new ConfirmOpenTableAnalyticsAdapter();
        inviteFriendsAnalytics = new InviteFriendsAnalyticsAdapter();
    }

    private void doAnalytics() {
        // Recreates both analytics adapters before logging the view.
        createAnalytics();
        analytics.viewReservation(overrodeExistingReservation, reservation);
    }

    @Override
    public void onReservationsUpdated(Reservation reservation) {
        // The poller's update is turned into a CANCEL or CHANGE event depending on the status, so
        // it follows the same path as server replies.
        ReservationInteractor.ReservationChangeEventType eventType = reservation.getReservationStatus() == ReservationStatus.Cancelled
                ? ReservationInteractor.ReservationChangeEventType.CANCEL
                : ReservationInteractor.ReservationChangeEventType.CHANGE;
        postReservationEvent(reservation, eventType);
    }

    public void postReservationEvent(Reservation reservation, ReservationInteractor.ReservationChangeEventType type) {
        // Null reservations are dropped; every subscriber to the shared subject, this fragment
        // included, receives the event.
        if (reservation != null) {
            ReservationInteractor.ReservationChangeEvent event = new ReservationInteractor.ReservationChangeEvent(type, reservation);
            reservationInteractor.getReservationBehaviorSubject().onNext(event);
        }
    }

    private void fetchReservation() {
        if (showProgressOnFetch) {
            showProgress(false, null);
        }
        // With no known location, latitude and longitude are null; the invite-friends flag tells
        // the request whether to include invitation data.
        ParcelableBaseLocation currentLocation = AppComponentHolder.INSTANCE.getAppComponent().globalState().getCurrentStateValue().getLocation();
        Double latitude = currentLocation != null ? currentLocation.getLatitude() : null;
        Double longitude = currentLocation != null ? currentLocation.getLongitude() : null;
        ReservationRequest request = new ReservationRequest(reservation, latitude, longitude, FeatureConfigManager.get().isInviteFriendsEnabled());

        // A new adapter per fetch; requestObserver hides the progress and handles the reply.
        reservationAdapter = new ReservationAdapter(request);
        reservationAdapter.registerObserver(requestObserver);
        reservationAdapter.fetchResponse();
    }

    private void onCancelReservationClick() {
        // A reservation that cannot be cancelled gets the credit-card message explaining why,
        // instead of a confirmation dialog.
        final boolean shouldShowCancelButton = reservationHelper.isCancellable(reservation, resOffer);
        if (shouldShowCancelButton) {
            // Reservations with reward data get a dialog with the dining-reward cancellation text
            // when loyalty redemption is on.
            final boolean shouldShowDiningRewardsDisclaimer = FeatureConfigManager.get().isLoyaltyRedemptionEnabled()
                    && reservation != null
                    && reservation.getDiningRewardData() != null;
            if (shouldShowDiningRewardsDisclaimer) {
                showDiningRewardCancellationConfirmationDialog();
            } else {
                showCancellationConfirmationDialog();
            }
        } else {
            AlertHelper.INSTANCE.alertMsg(getContext(), getCreditCardSuffixMessage());
        }
        analytics.trackDiningModeItem(DiningModeTapLocation.CANCEL, reservation, source);
    }

    private void showDiningRewardCancellationConfirmationDialog() {
        if (getActivity() != null) {
            final String message = stringResolver.getCancelDiningRewardReservationMessage(reservation);
            final String title = Strings.titleCase(getString(stringResolver.getCancelReservationTitle(reservation)));
            // Only the positive button cancels; any button dismisses the dialog.
            AlertHelper.INSTANCE.yesNoDialog(getActivity(), message, 0, (dialog, which) -> {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    cancelReservation();
                }
                dialog.dismiss();
            }, title);

        }
    }

    private void showCancellationConfirmationDialog() {
        final Restaurant restaurant = reservation != null ? reservation.getRestaurant() : null;
        final int textResource = stringResolver.getCancellationConfirmationText(restaurant);
        if (getContext() != null) {
            // Only the positive button cancels; the text depends on the restaurant type.
            AlertHelper.INSTANCE.yesNoDialog(getContext(), getString(textResource), 0, (dialog, which) -> {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    cancelReservation();
                }
                dialog.dismiss();
            });
        }
    }

    private void cancelReservation() {
        if (reservation != null) {
            final String progressMessage = stringResolver.getCancellingReservationMessage(reservation);
            // A modal dialog that cannot be dismissed stays up until cancelReservationObserver
            // calls hideProgress.
            showProgress(true, progressMessage);
            final CancelRequest request = new CancelRequest();
            request.setConfirmationNumber(String.valueOf(reservation.getConfirmationNumber()));
            request.setRid(String.valueOf(currentRestaurant.getId()));
            request.setToken(reservation.getToken());
            cancelReservationAdapter = new CancelReservationAdapter(request);
            cancelReservationAdapter.registerObserver(cancelReservationObserver);
            cancelReservationAdapter.fetchResponse();
            // Flags the recommendations to refresh upcoming reservations after the request has
            // started.
            RecommendationsPresenter.setUpdateUpcomingReso(true);
        }
    }

    private CharSequence getCreditCardSuffixMessage() {
        // With the new policy on, a missing custom message gives the generic cancel problem text;
        // with one, a cancellable policy fills "[resodate]" with the cutoff date, e.g. "Cancel by
        // [resodate]" becomes the formatted date.
        if (FeatureConfigManager.get().isNewCreditCardCancellationEnabled() && reservation != null) {
            Map<String, CustomMessage> customMessages =  reservation.getRestaurant().getCustomMessagesRefresh();
            CustomMessage warningCustomMessage = customMessages != null
                    ? customMessages.get(Restaurant.CustomMessageType.CreditCardSuffixMessage.toString())
                    : null;
            if (warningCustomMessage == null || warningCustomMessage.getMessage() == null) {
                return stringResolver.getCancelProblemMessage(reservation);
            }

            String messagePrefix = warningCustomMessage.getMessage();
            if (reservation.getCreditCardCancellationPolicy() != null) {
                Date cancellationCutOff = reservation.getCreditCardCancellationPolicy().getCancellationCutoffDate();
                return reservation.getCreditCardCancellationPolicy().isCancellable()
                        ? messagePrefix.replace("[resodate]", OtDateFormatter.getDateFormat(cancellationCutOff))
                        : messagePrefix;
            }
            // Without a cancellation policy, or with the feature off, the default warning for the
            // restaurant type is used.
            return getString(getDefaultCreditCardSuffixMessage());
        }

        return getString(getDefaultCreditCardSuffixMessage());
    }

    private int getDefaultCreditCardSuffixMessage() {
        return stringResolver.getCreditCardConfirmationWarning(currentRestaurant);
    }

    public void handleReservationAdapter() {
        // The reply is parsed with the user's email; after it, a refetch is flagged only for
        // waitlist reservations.
        if (reservationAdapter.getError() == null && reservationAdapter.getResult() != null) {

            Reservation temp = Reservation.createFromJsonResponseObject(reservationAdapter.getResult(), user.getEmail());
            shouldLoadReservation = temp.isWaitlistReservation();
            showInvitationEmptyState = true;
            if (reservation != null && !reservation.isCanceledReservation()) { // Don't reapply GET results to canceled reso
                // Applied both through the event and directly, so the screen updates at once while
                // other subscribers also hear of the change.
                postReservationEvent(temp, ReservationInteractor.ReservationChangeEventType.CHANGE);
                reservationChanged(temp);
            }
        } else {
            // A failed fetch shows an alert whose button closes the host activity.
            AlertHelper.INSTANCE.alertMsg(getContext(), getString(R.string.reservation_failure_fetch_message), (dialog, which) -> {
                dialog.dismiss();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            });

            Timber.e(new VolleyError(reservationAdapter.getError()));

        }
    }

    public void handleReservationPatchAdapter() {
        if (reservationPatchAdapter.getError() == null) {
            ReservationHistoryItem result = reservationPatchAdapter.getResult();
            if (result != null) {
                Reservation temp = Reservation.createFromJsonResponseObject(result, user.getEmail());
                // The invitation held here is put back on the parsed reservation before the update
                // is applied.
                reapplyLocalPropertiesToReservation(temp);
                shouldLoadReservation = temp.isWaitlistReservation();
                postReservationEvent(temp, ReservationInteractor.ReservationChangeEventType.CHANGE);
                reservationChanged(temp);
            }
        } else {
            // A failed patch is only logged; the spinner was already hidden by the observer.
            Timber.e(new VolleyError(reservationPatchAdapter.getError()));
        }
    }

    private void reapplyLocalPropertiesToReservation(Reservation res) {
        if (invitation != null) {
            res.setInvitation(invitation);
        }
    }

    private void updateReservation(@NonNull ReservationInteractor.ReservationChangeEvent event) {
        // Events that arrive while detached are ignored, because re-rendering needs views and a
        // context.
        if (isAdded()) {

            Reservation eventReservation = event.getReservation();
            switch (event.getType()) {
                case CHANGE:
                    reservationChanged(eventReservation);
                    break;
                case CANCEL:
                    reservationCanceled(eventReservation);
                    break;
                default:
                    break;
            }
        }
    }

    private void reservationCanceled(Reservation res) {
        // The status is stored as the Cancelled ordinal before the update; the reservation is then
        // removed from the user's stored list by id.
        res.setStatus(ReservationStatus.Cancelled.ordinal());
        reservationUpdated(res);
        UserDetailManager.get().removeReservation(res.getId());
    }

    private void reservationChanged(Reservation res) {
        // After the update the occasion is synced to the stored history item, and reservations
        // with an invitation are upserted so the list keeps it.
        reservationUpdated(res);
        setSelectedOccasion();

        if (reservation != null && reservation.getInvitation() != null) {
            UserDetailManager.get().upsertReservation(reservation.asReservationHistoryItem());
        }
        if (reservationSummaryFragment != null) {
            reservationSummaryFragment.setReservation(reservation);
        }
    }

    private void reservationUpdated(Reservation res) {
        // The map is redrawn when there is no old or no new reservation, or when the latitude
        // or the longitude differs.
        shouldUpdateMap = res == null
                || reservation == null
                || (res.getRestaurant() != null
                && reservation.getRestaurant() != null
                && (res.getRestaurant().getLatitude() != reservation.getRestaurant().getLatitude()
                || res.getRestaurant().getLongitude() != reservation.getRestaurant().getLongitude()));
        // The comparison above needs the old reservation, so the field is replaced only after it;
        // for example, same coordinates leave shouldUpdateMap false.
        reservation = res;

        // extractOffer runs first because initializeReservationDetails checks cancellability with
        // resOffer.
        extractOffer(reservation);
        initializeReservationDetails();
        if (reservation != null && reservation.isUpcomingGuestReservation()) {
            showGuestResoDetails();
        }
        initRestaurant();
        initPlaceInLineFragment();
        initInviteFriends();
        initDiningModePoller();
        // Only logged-in users have a special-request edit view to update.
        if (user.isLoggedIn()) {
            setSpecialRequest();
        }
        initBookingOccasionView();
    }

    private void setSelectedOccasion() {
        UserDetailManager userDetailManager = UserDetailManager.get();
        ReservationHistory reservations = userDetailManager.getUser().getReservations();
        // Copies the selected occasion onto the matching item in the user's history, found by
        // restaurant id and confirmation number.
        if (reservation != null && reservations != null) {
            ReservationHistoryItem item = reservations.getHistoryItem(reservation.getRestaurantId(),
                    reservation.getConfirmationNumber());
            if (item != null) {
                item.setSelectedOccasion(reservation.getSelectedOccasion());
            }
        }
    }

    private void setSpecialRequest() {
        // Grocery reservations hide special instructions; otherwise the notes are copied only when
        // present and the edit view is bound.
        if (specialInstructionsView != null && reservation != null && reservation.isGroceryReservation()) {
            specialInstructionsView.setVisibility(View.GONE);
            return;
        }

        if (reservation != null && reservation.getNotes() != null && specialRequestEdit != null) {
            specialRequestEdit.setText(reservation.getNotes());
        }
    }

    private void extractOffer(Reservation res) {
        RestaurantOffer offer = null;
        // Looks the offer up on the updated reservation's restaurant. Reservations without an
        // offer are cached as NO_OFFER, so hasOfferFor no longer triggers a reload for them.
        if (res != null && res.getRestaurant() != null) {
            offer = res.getRestaurant().getOffer(res.getOfferId());
        }

        // A found offer becomes resOffer, is cached by reservation id, and switches the summary to
        // prepaid mode.
        if (offer != null) {
            resOffer = offer;
            offersCache.setOffer(res.getId(), offer);
            if (reservationSummaryFragment != null) {
                reservationSummaryFragment.setPrepaidMode(offer);
            }
        } else if (res != null) {
            offersCache.setOffer(res.getId(), OffersCache.NO_OFFER);
        }
    }

    private void showProgress(boolean isCancelReservationProgress, String message) {
        // true builds a modal dialog with an optional message; false shows the inline spinner.
        if (isCancelReservationProgress) {
            openTableProgressDialog = new OpenTableProgressDialog(getContext());
            openTableProgressDialog.setCancelable(false);
            if (message != null) {
                openTableProgressDialog.setMessage(message);
            }
            ProgressUtil.ensureProgressDialog(openTableProgressDialog);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        // Hides both kinds of progress, so callers need not know which one was shown.
        ProgressUtil.dismissProgressDialog(openTableProgressDialog);
        progress.setVisibility(View.GONE);
    }

    private void shareReservation() {
        if (reservation != null) {
            Activity context = getActivity();
            if (context != null) {
                InviteMessage message = new InviteMessage(context, reservation);
                Intent intent = message.getIntent();
                // The share intent starts only if some activity can handle it, else a snackbar
                // shows; the tap is recorded either way.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    startActivity(intent);

                    analytics.sendEmail();
                } else {
                    int errorMessage = stringResolver.getFailedToShareError(reservation);
                    Snackbar.make(reservationDetailsContainer, errorMessage, Snackbar.LENGTH_LONG).show();
                }
            }
            analytics.trackDiningModeItem(DiningModeTapLocation.SHARE, reservation, source);
        }
    }

    private void onModifyClick() {
        if (reservation != null) {
            if (getContext() != null) {
                // Modifiable reservations open the modify screen under request code 1010; others
                // get the credit-card explanation.
                boolean shouldShowModifyButton = reservationHelper.isModifiable(reservation);
                if (shouldShowModifyButton) {
                    startActivityForResult(com.opentable.activities.reservation.modify.ModifyReservationActivity.Companion.start(getContext(), reservation), 1010);
                } else {
                    AlertHelper.INSTANCE.alertMsg(getContext(),getCreditCardSuffixMessage());
                }
            }
            analytics.trackDiningModeItem(DiningModeTapLocation.MODIFY, reservation, source);
        }
    }

    private void onToolbarBackArrowClick() {
        final FragmentActivity activity = getActivity();
        if(activity != null) {
            // Notifications go back, Profile and the dining mode banner finish the activity, and
            // any other source starts Home.
            if ("Notifications".equals(source)) {
                activity.onBackPressed();
            } else if ("Profile".equals(source) || "Dining Mode Banner".equals(source)) {
                activity.finish();
            } else {
                Home.start(activity);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a restaurant is known; the address and the map image both open
        // the map intent.
        if (currentRestaurant != null && v != null) {
            int id = v.getId();
            if (id == R.id.reservation_details_address || id == R.id.reservation_details_map_clickable_image) {
                if (getContext() != null) {
                    analytics.trackDiningModeItem(DiningModeTapLocation.MAP, reservation, source);
                    startActivity(currentRestaurant.getMapIntent());
                }
            } else if (id == directionsButton.getId()) {
                analytics.trackDiningModeItem(DiningModeTapLocation.MAP, reservation, source);
                startActivity(currentRestaurant.getDirectionsIntent());
            } else if (id == callButton.getId()) {
                onCallClick();
            }
        }
    }

    private void onCallClick() {
        analytics
                .callClicked("reservation details", currentRestaurant);
        analytics.trackDiningModeItem(DiningModeTapLocation.CALL, reservation, source);
        // Without an app to dial, an alert shows the formatted phone number parsed as HTML.
        Intent dialerIntent = getDialerIntent();
        Context context = getContext();
        if (context != null && IntentUtils.isIntentAvailable(context, dialerIntent)) {
            startActivity(dialerIntent);
        } else {
            Spanned phoneNumber = Html.fromHtml(getString(R.string.can_not_make_calls, currentRestaurant.getPhoneFormatted()));
            AlertHelper.INSTANCE.alertMsg(getContext(), phoneNumber);
        }
    }

    private void onAddToCalendarClick() {
        if (getContext() != null) {
            CalendarEvent event = new CalendarEvent();
            // The calendar event is built from the restaurant and reservation and sent only when a
            // context exists.
            event.setCalendarData(currentRestaurant, reservation);
            event.send();

            analytics.sharedCalendar();
            analytics.trackDiningModeItem(DiningModeTapLocation.ADDCALENDAR, reservation, source);
        }
    }

    private void displayPostReservationPopups() {
        // Popups are tried in priority order: account sign-up when logged out, then SMS opt-in,
        // then the ticket snackbar or the completion dialog.
        if (!user.isLoggedIn()) {
            showUserAccountDialog();
        } else if ((user.getSmsOptIn() == null || !user.getSmsOptIn())
                && (reservation != null && reservation.getReservationType() != ReservationType.RemoteWaitlist)
                && !OpenTableApplication.getSharedPreferences().getBoolean(PREF_SAW_SMS_DIALOG, false)) {
            displaySmsOptInDialog();
        } else {

            if (isTicketedReservation()) {
                Snackbar bar = Snackbar.make(rootView, R.string.ticketed_reso_added_snackbar_message, Snackbar.LENGTH_LONG);
                bar.getView().setBackgroundResource(R.color.otred_success);
                bar.show();
            } else {
                if (inviteFriendsView != null) {
                    inviteFriendsView.showEmptyState();
                }

                displayReservationComplete();
            }
        }
    }

    private void displaySmsOptInDialog() {
        if (reservation != null) {
            // Priority seating depends on the restaurant and changes the dialog's content.
            final boolean prioritySeating = reservation.getRestaurant() != null && reservation.getRestaurant().usesPrioritySeating();
            FragmentManager fm = getChildFragmentManager();
            // ensure only display sms dialog once
            OpenTableApplication.getSharedPreferences().edit().putBoolean(PREF_SAW_SMS_DIALOG, true).apply();
            SmsDialog optInDialog = SmsDialog.newInstance("optin_dialog", !user.isLoggedIn(), prioritySeating);
            optInDialog.show(fm, "sms_optin_frag");
            optInDialog.setLinksClickable();
        }
    }

    private void showUserAccountDialog() {
        // The just-in-time sign-up dialog's listener, from getUserAccountDialogListener, rebuilds
        // the screen after login.
        UserAccountFragment dialog = UserAccountFragment.newJITRegisterInstance(reservation);
        FragmentManager fm = getChildFragmentManager();
        dialog.show(fm, "userAccountFragment");
    }

    private void displayReservationComplete() {
        final FragmentManager fm = getChildFragmentManager();
        // Dismissing the dialog calls reservationCompleteDialogListener, which may show the
        // app-rating dialog.
        ReservationCompleteDialog dialog = ReservationCompleteDialog.getInstance(reservation, currentRestaurant.isPaymentsEnabled(), currentRestaurant.getName());
        dialog.show(fm, "reso_complete_frag");

    }

    private void displayAppRatingDialog() {
        // RateAppDialog decides whether the rating prompt is due; onStop dismisses it if shown.
        if (RateAppDialog.shouldShowAppRatingDialog()) {
            rateAppDialog = new RateAppDialog(getActivity());
            rateAppDialog.show();
        }
    }

    public void displayCancelledDialog() {
        final Restaurant restaurant = reservation != null ? reservation.getRestaurant() : null;
        final int title = stringResolver.getCancelledReservationText(restaurant);
        // When the alert is dismissed, the summary, loyalty and related-restaurants views switch
        // to their cancelled form.
        AlertHelper.INSTANCE.alertMsg(getContext(), null, getString(title), (dialog, which) -> {
            dialog.dismiss();
        }, (dialog) -> {
            reservationSummaryFragment.setReservationCanceledView();
            setLoyaltyCancelledView();
            setRelatedRestaurants();
        });
    }

    private void setLoyaltyCancelledView() {
        loyaltyRewardView.setVisibility(View.GONE);
        // The disclaimer shows only with loyalty on and a cancelled reservation that has reward
        // data; "book again" opens the restaurant profile with the same time and party size.
        final boolean shouldShowDiningRewardDisclaimerLabel = FeatureConfigManager.get().isLoyaltyRedemptionEnabled()
                && reservation != null
                && reservation.isCanceledReservation()
                && reservation.getDiningRewardData() != null;
        if (shouldShowDiningRewardDisclaimerLabel) {
            loyaltyRewardCancellationView.setData(reservation);
            loyaltyRewardCancellationView.setBookAgainClickListener(v -> {
                int restaurantId = currentRestaurant.getId();
                int partySize = reservation.getPartySize();
                Date time = reservation.getTime();
                startActivity(RestaurantProfileActivity.startFromRid(v.getContext(), restaurantId, time, partySize, null, null, -1));
            });

            loyaltyRewardCancellationView.setVisibility(View.VISIBLE);
        } else {
            loyaltyRewardCancellationView.setVisibility(View.GONE);
        }
    }

    private void setRelatedRestaurants() {
        // Cancelled reservations lose their action buttons and modules; grocery reservations get
        // no suggestions.
        setCancelModifyButtonsVisibility(View.GONE, View.GONE);
        hideResoModules();
        if (reservation != null && !reservation.isGroceryReservation()) {
            initRelatedRestaurantsFragment();
        }
    }

    private void hideResoModules() {
        // specialInstructionsView, note and mapImage are used without null checks, so inflateViews
        // must have run.
        note.setVisibility(View.GONE);
        specialInstructionsView.setVisibility(View.GONE);
        addressAttributesWrapper.setVisibility(View.GONE);
        if (offerWrapper != null) {
            offerWrapper.setVisibility(View.GONE);
        }
        if (premiumTableNote != null) {
            premiumTableNote.setVisibility(View.GONE);
        }
        if (occasionButtonView != null) {
            occasionButtonView.setVisibility(View.GONE);
        }
        if (smsPlaceholder != null) {
            smsPlaceholder.setVisibility(View.GONE);
        }

        View view = mapImage.getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void initRelatedRestaurantsFragment() {
        if (getActivity() == null) {
            return;
        }

        // Uses the activity's fragment manager, and the tag lookup keeps the fragment from being
        // added twice.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        RelatedRestaurantsFragment relatedRestaurantsFragment = (RelatedRestaurantsFragment) fragmentManager.findFragmentByTag(TAG_SIMILAR_RESTAURANTS);
        if (relatedRestaurantsFragment == null) {
            // Suggestions come from this fragment's cancel reply, so nothing is added when the
            // cancellation came from elsewhere.
            if (cancelReservationAdapter != null && reservation != null) {
                AvailabilityResult availability = cancelReservationAdapter.getResult();
                SearchResult result = RelatedRestaurantsPresenter.convertFromAvailabilityResult(availability);

                relatedRestaurantsFragment = RelatedRestaurantsFragment.create(
                        currentRestaurant,
                        result,
                        reservation.getTime().getTime(),
                        reservation.getPartySize(),
                        0,
                        R.string.reservation_details_cancellation_message);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.related_restaurants_fragment_container, relatedRestaurantsFragment, TAG_SIMILAR_RESTAURANTS);
                transaction.commit();
            }
        }
    }

    @Override
    public ReservationCompleteDialog.ReservationCompleteDialogListener getReservationCompleteDialogListener() {
        return reservationCompleteDialogListener;
    }

    /**
     * Completing the reservation dialog leads to the app-rating prompt.
     */
    public ReservationCompleteDialog.ReservationCompleteDialogListener reservationCompleteDialogListener = () -> displayAppRatingDialog();

    @Override
    public UserAccountFragment.UserAccountDialogListener getUserAccountDialogListener() {
        // After login the user is re-read, views are rebound, restaurant and invite modules rerun,
        // and cancel or modify are shown again when allowed.
        return () -> {
            showInvitationEmptyState = true;
            user = UserDetailManager.get().getUser();
            inflateViews();
            if (currentRestaurant != null) {
                initRestaurant();
            }
            if (reservation != null) {
                initInviteFriends();
                final boolean shouldShowCancelButton = reservationHelper.isCancellable(reservation, resOffer);
                if (shouldShowCancelButton) {
                    final boolean shouldShowModifyButton = reservationHelper.isModifiable(reservation);
                    setCancelModifyButtonsVisibility(View.VISIBLE, shouldShowModifyButton ? View.VISIBLE : View.GONE);
                }
            }
        };
    }

    @Override
    public SmsDialog.OnDismissListener getDismissListener() {
        return smsDialogDismissListener;
    }

    /**
     * Dismissing the SMS dialog leads to the app-rating prompt.
     */
    public SmsDialog.OnDismissListener smsDialogDismissListener = dialog -> displayAppRatingDialog();

    private Intent getDialerIntent() {
        return new Intent(Intent.ACTION_DIAL).setData(getPhoneNumberUri());
    }

    private Uri getPhoneNumberUri() {
        // Builds a tel: URI from the dialable number, used by the ACTION_DIAL intent.
        return Uri.parse(String.format(Locale.US, "tel:%1$s", currentRestaurant.getDialablePhoneNumber()));
    }

    public Reservation getReservation() {
        return reservation;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Indoor maps and the map toolbar are turned off, and the marker is drawn now because
        // setRestaurant may have run before the map was ready.
        map = googleMap;

        map.setIndoorEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        if (currentRestaurant != null) {
            setRestaurantOnMap(currentRestaurant);
        }
    }
}
