package com.opentable.activities.restaurant.info;

import com.opentable.dataservices.mobilerest.model.reservation.ChangeRequest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opentable.R;
import com.opentable.activities.ConfirmReservation;
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnsAvailabilityType;
import com.opentable.experience.transaction.ExperienceTransactionActivity;
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnItem;
import com.opentable.dataservices.mobilerest.model.PhoneNumber;
import com.opentable.dataservices.mobilerest.model.TableAttribute;
import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery;
import com.opentable.dataservices.mobilerest.model.reservation.Attribution;
import com.opentable.dataservices.mobilerest.model.reservation.BookingOccasion;
import com.opentable.dataservices.mobilerest.model.reservation.MakeRequest;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType;
import com.opentable.dataservices.mobilerest.model.reservation.SlotLock;
import com.opentable.dataservices.mobilerest.model.reservation.SlotLockRequest;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilitySlots;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.di.AppComponentHolder;
import com.opentable.dialogs.reservations.DoubleTroubleDialog;
import com.opentable.dialogs.reservations.ReservationOverrideDialog;
import com.opentable.helpers.AlertHelper;
import com.opentable.helpers.BookingArguments;
import com.opentable.helpers.ResourceHelper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Restaurant;
import com.opentable.models.RestaurantOffer;
import com.opentable.models.User;
import com.opentable.timeslot.SlotLockRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;
import timber.log.Timber;

/**
 * The way from a picked slot to the confirmation screen, shared by the restaurant profile, the
 * next-available calendar, experiences and the change of a reservation: it checks the diner's
 * reservations for one that the new booking conflicts with (offering to replace it, or to look at
 * it), holds the slot with a lock, and opens the confirmation with the request built from the slot.
 * It also keeps what the profile knows about the booking (restaurant, referral, reward, offers).
 */
public class BookingHelper implements Parcelable {

    private transient SlotLockRepository slotLockRepository;
    private Restaurant restaurant;
    private Attribution attribution;
    private boolean preferPop;
    private Date searchTime;
    private PersonalizerQuery personalizerQuery;
    private DiningRewardData diningRewardData;
    private boolean allowOverrides;

    private transient WeakReference<FragmentActivity> activityRef = new WeakReference<>(null);
    private transient Disposable pendingLock;
    /** True from a slot tap until the confirmation opens or the lock fails, so one tap books once. */
    private transient boolean launching;
    /** A priced experience's booking waiting for its checkout's answer. */
    private transient BookingArguments pendingExperience;

    /** Request code of the experience checkout that a priced experience goes through first. */
    public static final int REQUEST_EXPERIENCE_CHECKOUT = 4010;

    public BookingHelper(SlotLockRepository slotLockRepository) {
        this.slotLockRepository = slotLockRepository;
    }

    protected BookingHelper(Parcel in) {
        this(AppComponentHolder.INSTANCE.getAppComponent().slotLockRepository());
        ClassLoader loader = getClass().getClassLoader();
        restaurant = in.readParcelable(loader);
        attribution = in.readParcelable(loader);
        preferPop = in.readByte() != 0;
        long time = in.readLong();
        searchTime = time == -1 ? null : new Date(time);
        personalizerQuery = in.readParcelable(loader);
        diningRewardData = in.readParcelable(loader);
        allowOverrides = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(restaurant, flags);
        dest.writeParcelable(attribution, flags);
        dest.writeByte((byte) (preferPop ? 1 : 0));
        dest.writeLong(searchTime != null ? searchTime.getTime() : -1);
        dest.writeParcelable(personalizerQuery, flags);
        dest.writeParcelable(diningRewardData, flags);
        dest.writeByte((byte) (allowOverrides ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookingHelper> CREATOR = new Creator<BookingHelper>() {
        @Override
        public BookingHelper createFromParcel(Parcel in) {
            return new BookingHelper(in);
        }

        @Override
        public BookingHelper[] newArray(int size) {
            return new BookingHelper[size];
        }
    };

    public SlotLockRepository getSlotLockRepository() {
        return slotLockRepository;
    }

    public void setSlotLockRepository(SlotLockRepository slotLockRepository) {
        this.slotLockRepository = slotLockRepository;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public BookingHelper setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
        return this;
    }

    public Attribution getAttribution() {
        return attribution;
    }

    public BookingHelper setRefId(String refId, String restRefId, String restRefUrl) {
        this.attribution = new Attribution(refId, restRefId, restRefUrl);
        return this;
    }

    /** Whether the restaurant's promoted (POP) slots are preferred over its offers. */
    public BookingHelper setPreferPop(boolean preferPop) {
        this.preferPop = preferPop;
        return this;
    }

    /** Offers are listed beside the slots unless POP slots are preferred. */
    public boolean shouldShowOffers() {
        return !preferPop;
    }

    /** With POP preferred, only the slots and days that carry an offer are shown. */
    public boolean showOnlyOffers() {
        return preferPop;
    }

    public Date getSearchTime() {
        return searchTime;
    }

    public BookingHelper setSearchTime(Date searchTime) {
        this.searchTime = searchTime;
        return this;
    }

    public PersonalizerQuery getPersonalizerQuery() {
        return personalizerQuery;
    }

    public BookingHelper setPersonalizerQuery(PersonalizerQuery personalizerQuery) {
        this.personalizerQuery = personalizerQuery;
        return this;
    }

    public DiningRewardData getDiningRewardData() {
        return diningRewardData;
    }

    public BookingHelper setDiningRewardData(DiningRewardData diningRewardData) {
        this.diningRewardData = diningRewardData;
        return this;
    }

    public boolean getAllowOverrides() {
        return allowOverrides;
    }

    public void setAllowOverrides(boolean allowOverrides) {
        this.allowOverrides = allowOverrides;
    }

    /** The restaurant's offers that some of these slots can be booked with. */
    public List<RestaurantOffer> getOffers(@Nullable AvailabilitySlots availability) {
        return offers(availability, true);
    }

    /** The restaurant's offers that none of these slots can be booked with. */
    public List<RestaurantOffer> getNonBookableOffers(@Nullable AvailabilitySlots availability) {
        return offers(availability, false);
    }

    private List<RestaurantOffer> offers(@Nullable AvailabilitySlots availability, boolean bookable) {
        List<RestaurantOffer> found = new ArrayList<>();
        if (restaurant == null || restaurant.getOffers() == null) {
            return found;
        }
        Set<String> offerIds = new HashSet<>();
        if (availability != null && availability.getTimeSlots() != null) {
            for (TimeSlot slot : availability.getTimeSlots()) {
                if (slot.isAvailable() && slot.getOfferIds() != null) {
                    offerIds.addAll(slot.getOfferIds());
                }
            }
        }
        for (RestaurantOffer offer : restaurant.getOffers()) {
            if (offer != null && offerIds.contains(String.valueOf(offer.getId())) == bookable) {
                found.add(offer);
            }
        }
        return found;
    }

    public void onActivityCreated(@Nullable AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** A new tap may book again once the screen is back. */
    public void onResume() {
        launching = false;
    }

    /** A lock still on its way is dropped with the screen that asked for it. */
    public void onActivityStop(@Nullable FragmentActivity activity) {
        if (pendingLock != null) {
            pendingLock.dispose();
            pendingLock = null;
        }
        launching = false;
    }

    /** Releases the slots held for this restaurant's earlier taps, all but leaveLockId. */
    public void clearSlotLocks(@Nullable String leaveLockId) {
        if (slotLockRepository != null) {
            slotLockRepository.clearAllLocks(leaveLockId);
        }
    }

    public void launchConfirmationWithDoubleTrouble(Context context, BookingArguments arguments) {
        launchConfirmationWithDoubleTrouble(context, arguments, false);
    }

    /**
     * Books the slot of the arguments. A reservation of the diner's that conflicts with it (the
     * same day) is offered to be replaced when overrides are allowed, else to be changed instead
     * (DoubleTroubleDialog); a change of a reservation replaces its own, so it is not checked.
     */
    public void launchConfirmationWithDoubleTrouble(Context context, final BookingArguments arguments,
                                                    final boolean isChangeRequest) {
        final FragmentActivity activity = activityOf(context);
        if (activity == null || restaurant == null || launching) {
            return;
        }
        final TimeSlot slot = arguments.getTimeSlot();
        final Date time = slot != null ? slot.getDateTime() : null;
        if (needsExperienceCheckout(arguments)) {
            pendingExperience = arguments;
            ExperienceAddOnsAvailabilityType type = arguments.getExperienceAddOnType() != null
                    ? arguments.getExperienceAddOnType() : ExperienceAddOnsAvailabilityType.NONE;
            activity.startActivityForResult(ExperienceTransactionActivity.start(activity, arguments.getSelectedOffer(),
                    arguments.getPartySize(), time, type, restaurant.getName(), String.valueOf(restaurant.getId()), false,
                    type == ExperienceAddOnsAvailabilityType.NONE ? ExperienceTransactionActivity.ENTRY_POINT_SUMMARY
                            : ExperienceTransactionActivity.ENTRY_POINT_ADDONS), REQUEST_EXPERIENCE_CHECKOUT);
            return;
        }
        final ReservationHistoryItem conflict = isChangeRequest
                ? null : UserDetailManager.get().getConflictingReservation(time);
        if (conflict != null && allowOverrides) {
            ReservationOverrideDialog dialog = ReservationOverrideDialog.create(conflict, restaurant,
                    arguments.isTicket() ? ReservationType.Ticketed : ReservationType.Standard,
                    conflict.getDateTime(), time, conflict.getPartySize());
            dialog.setActionListener(new ReservationOverrideDialog.ActionListener() {
                @Override
                public void onConfirmOverride() {
                    requestSlotLock(activity, restaurant.getId(), arguments, true, false);
                }

                @Override
                public void onCancelOverride() {
                }
            });
            dialog.show(activity.getFragmentManager(), ReservationOverrideDialog.TAG);
            return;
        }
        if (conflict != null) {
            DoubleTroubleDialog.create(conflict).show(activity.getSupportFragmentManager(), DoubleTroubleDialog.TAG);
            return;
        }
        requestSlotLock(activity, restaurant.getId(), arguments, false, isChangeRequest);
    }

    /** An experience with a price per guest is checked out (totals, tip, points) before it is booked. */
    private static boolean needsExperienceCheckout(BookingArguments arguments) {
        return arguments.getExperience() && arguments.getExperienceSummary() == null
                && arguments.getSelectedOffer() != null && arguments.getSelectedOffer().getPricePerCover() != null
                && arguments.getTimeSlot() != null;
    }

    /**
     * The experience checkout's answer: its totals, add-ons and special request go on to the
     * confirmation; a checkout left without them books nothing.
     */
    public void onExperienceCheckoutResult(Context context, int resultCode, @Nullable Intent data) {
        BookingArguments arguments = pendingExperience;
        pendingExperience = null;
        if (arguments == null || resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("totalsSummary")) {
            return;
        }
        arguments.setExperienceSummary(data.getParcelableExtra("totalsSummary"));
        arguments.setExperienceAddOns(data.getParcelableArrayListExtra("expAddOns"));
        arguments.setSpecialRequest(data.getStringExtra("specialRequest"));
        launchConfirmationWithDoubleTrouble(context, arguments);
    }

    /**
     * Holds the slot; once held, the confirmation opens with it (for a change, the caller's screen
     * is told through its result). A slot that can't be held shows the server's reason.
     */
    public void requestSlotLock(final Activity activity, final int rid, final BookingArguments arguments,
                                final boolean overrideExistingReso, final boolean isChangeRequest) {
        final TimeSlot slot = arguments.getTimeSlot();
        if (slot == null || slotLockRepository == null) {
            return;
        }
        launching = true;
        TableAttribute seating = arguments.getTableAttributes() != null && arguments.getTableAttributes().size() == 1
                ? arguments.getTableAttributes().get(0) : null;
        SlotLockRequest request = new SlotLockRequest(slot.getDateTime(), arguments.getPartySize(),
                arguments.getDefaultAreaId(), seating,
                arguments.isTicket() ? ReservationType.Ticketed : ReservationType.Standard);
        pendingLock = slotLockRepository.lockSlot(rid, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lock -> {
                    pendingLock = null;
                    activity.startActivity(confirmationIntent(activity, buildMakeRequest(rid, arguments, lock),
                            lock, arguments, overrideExistingReso));
                }, error -> {
                    pendingLock = null;
                    launching = false;
                    handleSlotLockError(activity, error);
                });
    }

    /** The request that the confirmation completes, made from the held slot. */
    MakeRequest buildMakeRequest(int rid, BookingArguments arguments, SlotLock lock) {
        TimeSlot slot = arguments.getTimeSlot();
        MakeRequest makeRequest = new MakeRequest();
        makeRequest.setRid(rid);
        makeRequest.setDateTime(slot != null ? slot.getDateTime() : lock.getDate());
        makeRequest.setPartySize(arguments.getPartySize());
        makeRequest.setSlotLockId(lock.getId());
        makeRequest.setReservationType(arguments.isTicket() ? ReservationType.Ticketed : ReservationType.Standard);
        makeRequest.setAttribution(attribution);
        makeRequest.setDiningAreaId(arguments.getDefaultAreaId());
        makeRequest.setRequiresCreditCard(lock.getRequiresCreditCard());
        makeRequest.setPriceAmount(slot != null ? slot.getPriceAmount() : 0);
        makeRequest.setCurrencyCode(restaurant != null ? restaurant.getCurrencyCode() : null);
        makeRequest.setOrigin(arguments.getOrigin());
        if (arguments.getSelectedOffer() != null) {
            makeRequest.setOfferId(arguments.getSelectedOffer().getId());
            makeRequest.setOfferVersionId(arguments.getSelectedOffer().getExperienceVersionId());
        }
        return makeRequest;
    }

    /**
     * The confirmation screen's intent, with the extras its start(...) puts for the standard flow.
     */
    private Intent confirmationIntent(Context context, MakeRequest makeRequest, SlotLock lock,
                                      BookingArguments arguments, boolean overrideExistingReso) {
        List<RestaurantOffer> offers = restaurant != null ? restaurant.getOffers() : null;
        Intent intent = new Intent(context, ConfirmReservation.class)
                .putExtra("makeRequest", makeRequest)
                .putParcelableArrayListExtra("baseOffers", offers != null ? new ArrayList<>(offers) : null)
                .putExtra("slotLock", lock)
                .putExtra("restaurant", restaurant)
                .putExtra("searchTime", searchTime)
                .putExtra("fromNextAvailable", arguments.isFromDeeplink())
                .putExtra("isFavoriteRestaurant", arguments.isFavoriteRestaurant())
                .putExtra("selected-offer", arguments.getSelectedOffer())
                .putExtra("override-existing-resos", overrideExistingReso)
                .putExtra("ticket-details", arguments.getTicketDetails())
                .putExtra("behaviorData", arguments.getBehaviorData())
                .putExtra("origin", arguments.getOrigin())
                .putExtra("totalsSummary", arguments.getExperienceSummary())
                .putExtra("specialRequest", arguments.getSpecialRequest());
        if (arguments.getExperienceAddOns() != null && !arguments.getExperienceAddOns().isEmpty()) {
            intent.putParcelableArrayListExtra("expAddOns", arguments.getExperienceAddOns());
        }
        if (arguments.getModifiedByIntent() != null) {
            intent.putExtra("modifiedByIntent", arguments.getModifiedByIntent());
        }
        return intent;
    }

    /**
     * The change of a reservation as the modify screen leaves it: the new slot's time, the party,
     * the diner's phone, requests and offer. The reservation it replaces and the held slot are
     * filled in by the caller.
     */
    public ChangeRequest buildFinalChangeRequest(@Nullable RestaurantOffer offer, @Nullable PhoneNumber phone,
                                                 @Nullable String specialRequests, @Nullable TimeSlot slot, int partySize,
                                                 @Nullable String diningAreaId, @Nullable TableAttribute tableAttribute) {
        ChangeRequest request = new ChangeRequest();
        request.setRid(restaurant != null ? restaurant.getId() : 0);
        request.setDateTime(slot != null ? slot.getDateTime() : null);
        request.setPartySize(partySize);
        request.setSpecialRequests(specialRequests);
        request.setDiningAreaId(diningAreaId);
        request.setTableAttribute(tableAttribute);
        request.setAttribution(attribution);
        if (phone != null) {
            request.setPhoneNumber(phone.getNumber());
            request.setPhoneCountryId(phone.getCountryId());
        }
        if (offer != null) {
            request.setOfferId(offer.getId());
            request.setOfferVersionId(offer.getExperienceVersionId());
        }
        return request;
    }

    /** Tells the diner why the slot could not be held: the server's reason, else a general one. */
    public void handleSlotLockError(Activity activity, @Nullable Throwable error) {
        Timber.w(error, "Slot lock failed");
        String message = serverMessage(error);
        AlertHelper.INSTANCE.alertMsg(activity, message != null ? message : ResourceHelper.getString(R.string.booking_slot_lock_failed));
    }

    @Nullable
    private static String serverMessage(@Nullable Throwable error) {
        if (error instanceof HttpException && ((HttpException) error).response() != null
                && ((HttpException) error).response().errorBody() != null) {
            try {
                JsonObject body = JsonParser.parseString(((HttpException) error).response().errorBody().string()).getAsJsonObject();
                return body.has("message") ? body.get("message").getAsString() : null;
            } catch (Exception e) {
                Timber.w(e);
            }
        }
        return null;
    }

    /**
     * Why a search shows no slot to book: the availability could not be had, the restaurant has
     * tables on other days only, or none around this time.
     */
    public static String resolveErrorMessage(@Nullable AvailabilityResult availabilityResult, @Nullable Restaurant restaurant) {
        if (availabilityResult == null) {
            return ResourceHelper.getString(R.string.booking_availability_unavailable);
        }
        if (availabilityResult.getSuggestedAvailability() != null && !availabilityResult.getSuggestedAvailability().isEmpty()) {
            return ResourceHelper.getString(R.string.booking_no_tables_try_other_days);
        }
        String name = restaurant != null && !TextUtils.isEmpty(restaurant.getName())
                ? restaurant.getName() : ResourceHelper.getString(R.string.booking_this_restaurant);
        return ResourceHelper.getString(R.string.booking_no_tables_around_time, name);
    }

    /**
     * Puts the diner's details and choices from the confirmation screen on the request: who books
     * (a signed-in diner's ids), phone, special request, occasion, offer, add-ons and the
     * restaurant's e-mail opt-in, and the lock the booking takes.
     */
    public static void setReservationParamsOnMakeRequest(MakeRequest makeRequest, User user,
                                                         @Nullable RestaurantOffer selectedOffer,
                                                         @Nullable PhoneNumber phoneNumber, String specialRequests,
                                                         @Nullable SlotLock slotLock,
                                                         boolean restaurantEmailOptIn,
                                                         @Nullable BookingOccasion occasion,
                                                         @Nullable List<ExperienceAddOnItem> addOns,
                                                         @Nullable String diningAreaId) {
        if (user != null) {
            makeRequest.setGpid(user.getGpid());
            makeRequest.setFirstName(user.getFirstName());
            makeRequest.setLastName(user.getLastName());
            makeRequest.setEmail(user.getEmail());
        }
        makeRequest.setPhoneNumber(phoneNumber != null ? phoneNumber.getNumber() : null);
        makeRequest.setPhoneCountryId(phoneNumber != null ? phoneNumber.getCountryId() : null);
        makeRequest.setSpecialRequests(TextUtils.isEmpty(specialRequests) ? null : specialRequests);
        makeRequest.setOccasion(occasion == BookingOccasion.NONE ? null : occasion);
        if (selectedOffer != null && selectedOffer.getId() != RestaurantOffer.POP_OFFER_ID) {
            makeRequest.setOfferId(selectedOffer.getId());
            makeRequest.setOfferVersionId(selectedOffer.getExperienceVersionId());
        } else {
            makeRequest.setOfferId(null);
            makeRequest.setOfferVersionId(null);
        }
        makeRequest.setAddOns(addOns);
        makeRequest.setRestaurantEmailOptIn(restaurantEmailOptIn);
        if (slotLock != null) {
            makeRequest.setSlotLockId(slotLock.getId());
        }
        if (diningAreaId != null) {
            makeRequest.setDiningAreaId(diningAreaId);
        }
    }

    @Nullable
    private FragmentActivity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return activityRef.get();
    }
}
