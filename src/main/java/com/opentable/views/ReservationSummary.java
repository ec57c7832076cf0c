/*
 * Fragment that shows one reservation in a ReservationView and adds optional extras: an info line
 * for warnings and invite messages, a points figure gated by allowPoints, and click handling on
 * the card and restaurant name. Setters that touch the view use the view field directly, so
 * onCreateView must have run first. State comes from the arguments or, after recreation, the saved
 * bundle.
 */
package com.opentable.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.opentable.R;
import com.opentable.activities.reservation.ReservationDetailsActivity;
import com.opentable.data.adapter.mapper.RestaurantMapper;
import com.opentable.helpers.CountryHelper;
import com.opentable.helpers.ReservationStringResolver;
import com.opentable.models.OfferType;
import com.opentable.models.Reservation;
import com.opentable.models.RestaurantOffer;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.ui.view.TextViewWithIcon;

public class ReservationSummary extends Fragment {
    private static final String ARG_RESERVATION = "RESERVATION";
    private static final String ARG_RESTAURANT_NAME_CLICK = "ARG_RESTAURANT_NAME_CLICK";
    private final RestaurantMapper restaurantMapper = RestaurantMapper.getInstance();
    /**
     * Points gate; it starts false, so setPoints shows zero until allowPointsToBeShown(true) is
     * called.
     */
    private boolean allowPoints;
    private View.OnClickListener onClickListener;
    private boolean openRestaurantProfileOnNameClick;
    private Reservation reservation;
    private ReservationView view;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A saved bundle takes priority over the original arguments, so a recreated fragment
        // restores what onSaveInstanceState stored.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        this.view = new ReservationView(inflater.getContext());
        initExtras(args);
        if (this.onClickListener != null) {
            this.view.setBackgroundResource(2131231056);
            // A tap first runs the extra listener, then opens reservation details for a result
            // with request code 1008.
            this.view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ReservationSummary.this.onClickListener != null) {
                        ReservationSummary.this.onClickListener.onClick(v);
                    }
                    ReservationSummary.this.getActivity().startActivityForResult(ReservationDetailsActivity.startFromProfile(ReservationSummary.this.getActivity(), ReservationSummary.this.reservation), 1008);
                }
            });
        }
        setupRestaurantNameClickListener();
        return this.view;
    }

    public final void initExtras(Bundle args) {
        if (args != null) {
            // A missing reservation leaves the view untouched; the name-click flag is still read
            // and defaults to false.
            this.reservation = (Reservation) args.getParcelable("RESERVATION");
            if (this.reservation != null) {
                this.view.setReservation(this.reservation);
            }
            this.openRestaurantProfileOnNameClick = args.getBoolean("ARG_RESTAURANT_NAME_CLICK");
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the reservation and name-click flag survive recreation; allowPoints and the info
        // text are not stored.
        savedInstanceState.putParcelable("RESERVATION", this.reservation);
        savedInstanceState.putBoolean("ARG_RESTAURANT_NAME_CLICK", this.openRestaurantProfileOnNameClick);
    }

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
        this.view.setReservation(reservation);
        // Re-applies points and invite info for the new reservation; points still pass through the
        // allowPoints gate.
        setPoints(reservation.getPoints());
        setReservationSummaryInviteFriendsInfo();
        this.view.requestFocus();
    }

    public final void setReservationSummaryInviteFriendsInfo() {
        // A cancelled guest invitation takes precedence; the past-reservation message applies only
        // to a reservation that is not cancelled, and otherwise the info line is left as it was.
        if (this.reservation.isGuestInvitationCancelledReso()) {
            setInfo(getString(ReservationStringResolver.INSTANCE.getInviteFriendsCanceledMessage(this.reservation)));
        } else if (this.reservation.isInviteFriendsPastReservation() && !this.reservation.isCanceledReservation()) {
            setInfo(getString(ReservationStringResolver.INSTANCE.getReservationPastMessage(this.reservation)));
        }
    }

    public void showPointsWithWarnings(int points) {
        boolean pointsEligibleReservation = false;
        // Points count as unavailable when zero or when the current country has no points; the
        // warning shows only for a reservation that is neither ticketed nor waitlist. Example:
        // points 0 on such a reservation sets the warning, then setPoints(0) runs.
        boolean restaurantPointsUnAvailable = points == 0 || !CountryHelper.getInstance().hasPoints();
        if (this.reservation != null && !this.reservation.isTicketedOrWaitlist()) {
            pointsEligibleReservation = true;
        }
        if (restaurantPointsUnAvailable && pointsEligibleReservation) {
            setInfo(getString(ReservationStringResolver.INSTANCE.getPointsCannotBeCollectedMessage(this.reservation.getRestaurant())));
        }
        setPoints(points);
    }

    public void showPointsWithoutWarnings(int points) {
        // Clears any earlier warning before showing the points.
        hideInfoText();
        setPoints(points);
    }

    public void showPrioritySeatingDisclaimer() {
        setInfo(getString(2131887572));
    }

    public final void setInfo(String message) {
        View infoView = this.view.findViewById(R.id.reservation_summary_info);
        if (infoView instanceof TextViewWithIcon) {
            TextViewWithIcon info = (TextViewWithIcon) infoView;
            // A null message hides the info line; a non-null one sets the text and shows it.
            // Nothing happens if the view has no TextViewWithIcon under that id.
            if (message != null) {
                info.setText(message);
                info.setVisibility(0);
                return;
            }
            info.setVisibility(8);
        }
    }

    public void hideInfoText() {
        setInfo(null);
    }

    public void setPrepaidMode(RestaurantOffer offer) {
        // Only a takeout offer with a per-cover price switches the view to takeout; other offers
        // leave the flag as it was.
        if (offer != null && offer.getPricePerCover() != null && offer.getType() == OfferType.TAKEOUT) {
            this.view.isTakeout = true;
        }
    }

    public void allowPointsToBeShown(boolean show) {
        if (show) {
            this.allowPoints = true;
            // With no reservation yet, 100 points are shown.
            setPoints(this.reservation != null ? this.reservation.getPoints() : 100);
            return;
        }
        // Zero is pushed while allowPoints is still true, then the gate is closed; later setPoints
        // calls keep showing zero.
        setPoints(0);
        this.allowPoints = false;
    }

    public final void setPoints(int points) {
        if (this.allowPoints) {
            this.view.setPoints(points);
        } else {
            this.view.setPoints(0);
        }
    }

    public void hideStatus() {
        this.view.hideStatus();
    }

    /** Whether a tap on the restaurant's name opens its profile. */
    public void setOpenRestaurantProfileOnNameClick(boolean open) {
        this.openRestaurantProfileOnNameClick = open;
        setupRestaurantNameClickListener();
    }

    public void setReservationCanceledView() {
        this.view.setReservationCanceledView();
    }

    public void setWaitlistReservationCanceledView() {
        this.view.setWaitlistCanceledView();
    }

    public Reservation getReservation() {
        return this.reservation;
    }

    public final void setupRestaurantNameClickListener() {
        // Turning the flag off removes any earlier name listener; the null check covers the setter
        // running before onCreateView.
        if (this.openRestaurantProfileOnNameClick) {
            this.view.setRestaurantNameClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Context context = ReservationSummary.this.getContext();
                    // Skips the launch when the fragment has no context, such as after it is
                    // detached.
                    if (context != null) {
                        context.startActivity(RestaurantProfileActivity.startWithInitialAvailability(context, ReservationSummary.this.restaurantMapper.availabilityFrom(ReservationSummary.this.reservation.getRestaurant())));
                    }
                }
            });
        } else if (this.view != null) {
            this.view.setRestaurantNameClickListener(null);
        }
    }
}
