/*
 * Renders a diner's waitlist status from a layout inflated into this LinearLayout. setReservation
 * picks a rendering from the reservation status: a table-ready banner, or a pending view with the
 * diner's place and a short window of nearby waiting parties fed to a WaitingPartiesAdapter; other
 * statuses hide the view. The static helpers getWaitingParties and getCollapsedStartingPosition
 * choose that window and its first index, and the two must agree. The see-waitlist button opens
 * PlaceInLineActivity with the reservation and greeting name stored by the last setReservation
 * call.
 */
package com.opentable.views;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.activities.online_waitlist.PlaceInLineActivity;
import com.opentable.activities.online_waitlist.WaitingPartiesAdapter;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationStatus;
import com.opentable.dataservices.mobilerest.model.restaurant.WaitingParties;
import com.opentable.helpers.OrdinalHelper;
import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.models.Reservation;

import java.util.List;

/**
 * Common view displaying a diner's place in line or table-ready status.
 */
public class PlaceInLineView extends LinearLayout {

    /**
     * Window size of the collapsed list. The offsets 1 and 2 in getWaitingParties and
     * getCollapsedStartingPosition assume a window of three, so changing this value alone breaks
     * their agreement.
     */
    public static int COLLAPSED_LIST_SIZE = 3;

    public TextView placeInLine;
    public TextView placeInLineMessage;
    public TextView seeWaitlistButton;
    public LinearLayout tableStatusContainer;
    public RecyclerView collapsedPartiesList;
    public WaitingPartiesAdapter adapter;

    public OrdinalHelper ordinalHelper = new OrdinalHelper(new ResourceHelperWrapper());

    public String greetingsName;
    public Reservation reservation;


    public PlaceInLineView(Context context) {
        this(context, null);
    }

    public PlaceInLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceInLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.reservation_place_in_line, this, true);
        inflateViews(view);
    }

    public final void inflateViews(View view) {
        placeInLineMessage = view.findViewById(R.id.place_in_line_message);
        placeInLine = view.findViewById(R.id.place_in_line);
        seeWaitlistButton = view.findViewById(R.id.see_waitlist_button);
        tableStatusContainer = view.findViewById(R.id.table_status_container);
        collapsedPartiesList =  view.findViewById(R.id.collapsed_waiting_parties_list);

        collapsedPartiesList.setLayoutManager(new LinearLayoutManager(getContext()));
        collapsedPartiesList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The divider drawable is inset 60 pixels from the left, so separators do not span the
        // full row width.
        dividerItemDecoration.setDrawable(new InsetDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.light_blue_line_divider), 60, 0, 0, 0));
        collapsedPartiesList.addItemDecoration(dividerItemDecoration);
        adapter = new WaitingPartiesAdapter();
        collapsedPartiesList.setHasFixedSize(true);
        collapsedPartiesList.setAdapter(adapter);

        setClickListeners();
    }

    public final void setClickListeners() {
        seeWaitlistButton.setOnClickListener(view -> {
            expandPlaceInLine();
        });
    }

    /**
     * Reads the reservation field, so setReservation must have run before the button is clicked;
     * until then the field is null.
     */
    public final void expandPlaceInLine() {
        Context context = getContext();
        context.startActivity(PlaceInLineActivity.postBookingIntent(context,
                reservation.getWaitingParties(),
                greetingsName,
                reservation.getPartySize(),
                reservation.getRestaurant()));
    }

    public void setReservation(Reservation reservation, String greetingsName) {
        this.reservation = reservation;
        this.greetingsName = greetingsName;
        int placeInLineVal = reservation.getPlaceInLine();
        // TableReady and DinerConfirmed both render as table ready; Pending gets the waitlist
        // view, and every other status hides the whole view.
        boolean shouldShowTableStatus = (reservation.getReservationStatus() == ReservationStatus.TableReady ||
                reservation.getReservationStatus() == ReservationStatus.DinerConfirmed);

        if (shouldShowTableStatus) {
            setTableReadyDiningView(reservation);
        } else if (reservation.getReservationStatus() == ReservationStatus.Pending) {
                setPendingDiningView(reservation, placeInLineVal, greetingsName);
        } else {
            this.setVisibility(View.GONE);
        }


    }

    private void setTableReadyDiningView(Reservation reservation) {
        this.setVisibility(View.VISIBLE);
        placeInLine.setText(String.format(getContext().getString(R.string.place_in_line_table_ready),
                reservation.getPartySize()));
        placeInLineMessage.setText(R.string.place_in_line_go_now);
        tableStatusContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.table_ready_blue));
        collapsedPartiesList.setVisibility(View.GONE);
        seeWaitlistButton.setVisibility(View.GONE);
    }

    public final void setPendingDiningView(Reservation reservation, int placeInLineVal, String greetingsName) {
        // Both checks guard the slicing below. With a negative place or no list nothing is
        // changed, so the view keeps whatever it showed before.
        if(placeInLineVal > -1 && reservation.getWaitingParties() != null) {
            this.setVisibility(View.VISIBLE);
            tableStatusContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.teal));
            // Place in line is zero-based, so a value of 0 is passed to the ordinal helper as 1.
            String placeInLineText = ordinalHelper.getOrdinalString(placeInLineVal + 1);
            placeInLine.setText(getContext().getString(R.string.place_in_line_status, placeInLineText));
            seeWaitlistButton.setVisibility(View.VISIBLE);
            placeInLineMessage.setText(R.string.place_in_line_message);
            collapsedPartiesList.setVisibility(View.VISIBLE);
            List<WaitingParties> data = getWaitingParties(placeInLineVal, reservation.getWaitingParties());
            // The slice and its starting index are computed from the same place and list, which
            // keeps the two consistent.
            int startingPos = getCollapsedStartingPosition(placeInLineVal, reservation.getWaitingParties());
            adapter.setData(data, greetingsName, null);
            adapter.setStartingWaitingPosition(startingPos);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns at most COLLAPSED_LIST_SIZE parties around the diner. A list of three or fewer is
     * returned whole. For a longer list placeInLineVal must lie in 0..size-1, or subList throws.
     * The result is a view backed by the given list, not a copy.
     */
    public static List<WaitingParties> getWaitingParties(int placeInLineVal, List<WaitingParties> allWaitingParties) {
        if (allWaitingParties.size() <= COLLAPSED_LIST_SIZE) {
            return allWaitingParties;
        } else {
            // Worked example with five parties: place 0 gives indexes 0 to 2, place 4 (last) gives
            // 2 to 4, and place 2 gives 1 to 3. A middle place is at most size-2, so its end index
            // never passes the size.
            if (placeInLineVal == 0) {
                //user is first in line, show first 3
                return allWaitingParties.subList(0, COLLAPSED_LIST_SIZE);
            } else if (placeInLineVal == allWaitingParties.size() - 1) {
                //user is last in line, show the last 3
                return allWaitingParties.subList(placeInLineVal - 2, allWaitingParties.size());
            } else {
                //user is in the middle, so grab from the before after position, but don't exceed the list size
                return allWaitingParties.subList(placeInLineVal - 1,
                        Math.min(placeInLineVal + 2, allWaitingParties.size()));
            }

        }
    }

    /**
     * Mirrors the window chosen above: with five parties, places 0, 4 and 2 give starts 0, 2 and
     * 1. A short list is returned whole, so its start must be 0. Math.max keeps the start at 0
     * when the diner is last in a list of one or two, for example place 1 of 2 gives max(0, -1) =
     * 0.
     */
    public static int getCollapsedStartingPosition(int placeInLine, List<WaitingParties> allWaitingParties) {
        return placeInLine == 0 ? 0 :
                placeInLine == allWaitingParties.size() - 1 ?
                        // User is last in line
                        Math.max(0, placeInLine - 2)
                        : placeInLine - 1;
    }
}
