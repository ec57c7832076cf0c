/*
 * Shows one reservation as a list row: the layout is inflated into this LinearLayout, its child
 * views are cached in fields, and setReservation fills them from a Reservation. Ticketed
 * reservations take their own path: experience title, a "by restaurant" line, party size, date and
 * time. Other reservations get the offer and table category first. Then, when the online waitlist
 * feature is on, waitlist entries show their place in line or a table-ready image instead of the
 * date; otherwise the canceled block is swapped against the date block. setCanceledView,
 * setReservationView and setTableStatusImage each set a fixed group of visibilities, so for views
 * they share, the last call wins.
 */
package com.opentable.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.PluralsRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.opentable.dataservices.mobilerest.model.TableAttribute;
import com.opentable.dataservices.mobilerest.model.TicketDetails;
import com.opentable.helpers.CountryHelper;
import com.opentable.helpers.OrdinalHelper;
import com.opentable.helpers.OtDateFormatter;
import com.opentable.helpers.ReservationHelper;
import com.opentable.helpers.ReservationStringResolver;
import com.opentable.helpers.ResourceHelper;
import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.models.OfferType;
import com.opentable.models.Reservation;
import com.opentable.models.Restaurant;
import com.opentable.models.RestaurantOffer;
import com.opentable.models.TicketTransaction;
import com.opentable.ui.view.TextViewWithIcon;
import com.opentable.utils.FeatureConfigManager;
import com.stripe.android.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReservationView extends LinearLayout {
    public TextView month;
    public TextView day;
    public TextView dayOfWeek;
    public TextViewWithIcon time;
    public TextView restaurantName;
    public TextViewWithIcon partySize;
    public TextViewWithIcon placeInLine;
    public TextViewWithIcon offer;
    public TextViewWithIcon points;
    public TextViewWithIcon status;
    /**
     * Container of the month, day and day-of-week labels; hidden for waitlist rows and whenever
     * the table status image is shown.
     */
    public LinearLayout dateLayout;

    private LinearLayout reservationCanceledContainer;
    private TextView reservationCanceledHeader;
    private TextViewWithIcon tableCategory;
    private LinearLayout tableStatusImageContainer;
    private AppCompatImageView tableStatusImage;
    private TextView ticketRestaurantName;

    /**
     * Turns a place in line into ordinal text for the waitlist "place in line" label.
     */
    private OrdinalHelper ordinalHelper;
    private final ReservationHelper reservationHelper = new ReservationHelper();

    /**
     * Public flag that forces the takeout label in setPartySize, whatever the reservation's offer
     * is.
     */
    public boolean isTakeout = false;

    /**
     * Set at the start of each setReservation call and read later by setReservationCanceledView to
     * pick the canceled header text.
     */
    private boolean isPrioritySeating;

    public ReservationView(Context context) {
        this(context, R.layout.reservation_view);
    }

    /**
     * A caller-supplied layout must contain every id looked up in inflateViews: a missing id
     * leaves its field null, and the setters use these fields without null checks.
     */
    public ReservationView(Context context, @LayoutRes int layoutResId) {
        super(context);
        ordinalHelper = new OrdinalHelper(new ResourceHelperWrapper());
        inflateViews(LayoutInflater.from(getContext()), layoutResId, this);
    }

    public final void inflateViews(LayoutInflater inflater, @LayoutRes int layoutResId, ViewGroup viewGroup) {
        // With attachToRoot set to true, inflate returns the parent group (this view), so the
        // lookups below search the newly added children.
        View view = inflater.inflate(layoutResId, viewGroup, true);
        dateLayout = view.findViewById(R.id.dateLayout);
        month = view.findViewById(R.id.month);
        day = view.findViewById(R.id.day);
        dayOfWeek = view.findViewById(R.id.dayOfWeek);
        restaurantName = view.findViewById(R.id.restaurantName);
        reservationCanceledContainer = view.findViewById(R.id.reservationCanceledContainer);
        reservationCanceledHeader = view.findViewById(R.id.reservationCanceledHeader);
        partySize = view.findViewById(R.id.partySize);
        placeInLine = view.findViewById(R.id.placeInLine);
        time = view.findViewById(R.id.time);
        offer = view.findViewById(R.id.offer);
        tableCategory = view.findViewById(R.id.tableCategory);
        points = view.findViewById(R.id.points);
        status = view.findViewById(R.id.status);
        tableStatusImageContainer = view.findViewById(R.id.tableStatusImageContainer);
        tableStatusImage = view.findViewById(R.id.tableStatusImage);
        ticketRestaurantName = view.findViewById(R.id.ticket_restaurant_name);
    }

    public void setReservation(final Reservation reso) {
        // Computed before branching because the canceled-view path reads this field rather than
        // the reservation.
        isPrioritySeating =
                reso.getRestaurant() != null && reso.getRestaurant().usesPrioritySeating();
        if (reso.isTicketedReservation()) {
            setTicketReservationView(reso);
        } else {
            // setOffer only ever makes the offer label visible, so a reused row keeps whatever
            // offer visibility it already had when the new name is null or empty.
            setOffer(reso);
            setTableCategory(reso);
            setReservationDetailsBasedOnStatus(reso);
            restaurantName.setText(reso.getRestaurantName());
        }
    }

    private void setReservationDetailsBasedOnStatus(final Reservation reso) {
        // The feature flag is read on each call, so waitlist rows fall back to the regular
        // reservation layout while the flag is off.
        boolean isOnlineWaitListEnabled = FeatureConfigManager.get().isOnlineWaitListEnabled();
        Restaurant restaurant = reso.getRestaurant();
        // The waitlist branch never calls setDateTime; setWaitlistReservationView hides the date
        // block and puts its own text in the time label.
        if (isOnlineWaitListEnabled && reso.isWaitlistReservation()) {
            setPartySize(ReservationStringResolver.INSTANCE.getWaitlistPartyDescription(restaurant),
                    reso);
            setWaitlistReservationView(reso);
        } else {
            setPartySize(ReservationStringResolver.INSTANCE.getReservationPartyDescription(restaurant),
                    reso);
            // A canceled guest invitation still gets the normal date and time layout; only other
            // canceled reservations switch to the canceled container.
            if (reso.isCanceledReservation() && !reso.isGuestInvitation()) {
                setReservationCanceledView();
            } else {
                setReservationView();
            }
            setDateTime(reso);
        }
    }

    /**
     * The plural resource is resolved with the party size both as quantity and as format argument,
     * so a party of 4 picks the "other" form filled with 4. The icon and tint are set only for the
     * generic party_size plural; takeout reservations show a fixed string instead.
     */
    public final void setPartySize(@PluralsRes final int id, Reservation reso) {
        partySize.setVisibility(VISIBLE);
        if (!isTakeoutReservation(reso)) {
            partySize.setText(ResourceHelper.getQuantityString(id, reso.getPartySize(),
                    new Object[]{reso.getPartySize()}));
            if (id == R.plurals.party_size) {
                partySize.setIconResource(R.drawable.ot_ic_party_size);
                partySize.setIconTint(R.color.ot_text_light);
            }
        } else {
            partySize.setText(R.string.takeout);
        }
    }

    public final boolean isTakeoutReservation(Reservation reso) {
        RestaurantOffer restaurantOffer = reservationHelper.getRestaurantOffer(reso);
        // && binds tighter than ||, so the result is true when the isTakeout flag is set, or when
        // the reservation's offer exists and has type TAKEOUT.
        return isTakeout || restaurantOffer != null && restaurantOffer.getType() == OfferType.TAKEOUT;
    }

    public void setOffer(Reservation reso) {
        String offerName = reso.getOfferName();
        if (offerName != null && !offerName.isEmpty()) {
            offer.setText(offerName);
            offer.setVisibility(VISIBLE);
        }
    }

    /**
     * Points are shown only when the current country supports points and the count is nonzero;
     * otherwise the label is hidden, including for a count of 0.
     */
    public void setPoints(int displayedPoints) {
        if (CountryHelper.getInstance().hasPoints() && displayedPoints != 0) {
            points.setText(getResources().getString(R.string.points_earned, displayedPoints));
            points.setVisibility(VISIBLE);
        } else {
            points.setVisibility(GONE);
        }
    }

    public void hideStatus() {
        status.setVisibility(GONE);
    }

    /**
     * Branches in priority order: a custom dining area with an id, then an alternate table for a
     * dining area, then a plain alternate table type. A value of -1 from
     * getDiningEnvironmentDisplayResource means there is no environment label. For example, with
     * environments enabled the text reads "environment • area • table text"; with them disabled it
     * reads "area • table text".
     */
    private void setTableCategory(Reservation reso) {
        if (reso.hasAlternateTableType() || reso.hasCustomDiningArea() ||
                reso.hasAlternateTableForDiningArea()) {
            tableCategory.setVisibility(VISIBLE);

            if (reso.hasCustomDiningArea() && reso.getDiningArea().getDiningAreaId() != null) {
                String diningAreaName = reso.getDiningAreaDisplayName();

                int diningEnvironmentText = reso.getDiningEnvironmentDisplayResource();
                boolean enableDiningEnvironments =
                        FeatureConfigManager.get().isDiningEnvironmentsEnabled();
                String tableInDiningAreaText =
                        getResources().getString(R.string.table_in_dining_area,
                                reso.getDiningAreaTableDisplayName());

                if (enableDiningEnvironments && diningEnvironmentText != -1) {
                    String diningEnvironmentName =
                            getResources().getString(diningEnvironmentText);
                    tableCategory.setText(String.format("%s \u2022 %s \u2022 %s", diningEnvironmentName,
                            diningAreaName, tableInDiningAreaText));
                } else {
                    tableCategory.setText(String.format("%s \u2022 %s", diningAreaName,
                            tableInDiningAreaText));
                }
            } else if (reso.hasAlternateTableForDiningArea()) {
                // Here the table text comes from the dining area's table attribute, not from a
                // dining-area table name.
                TableAttribute tableAttribute = reso.getDiningArea().getTableAttribute();

                int diningEnvironmentText = reso.getDiningEnvironmentDisplayResource();
                boolean enableDiningEnvironments =
                        FeatureConfigManager.get().isDiningEnvironmentsEnabled();
                String tableInDiningAreaText =
                        getResources().getString(R.string.table_in_dining_area,
                                reso.getTableAttributeDescription(tableAttribute));

                if (enableDiningEnvironments && diningEnvironmentText != -1) {
                    String diningEnvironmentName =
                            getResources().getString(diningEnvironmentText);
                    tableCategory.setText(String.format("%s \u2022 %s", diningEnvironmentName,
                            tableInDiningAreaText));
                } else {
                    tableCategory.setText(tableInDiningAreaText);
                }
            } else {
                tableCategory.setText(getResources().getString(R.string.table_in_dining_area,
                        reso.getTableAttributeDescription()));
            }
        } else {
            // No alternate table or dining area applies, so the category label is hidden.
            tableCategory.setVisibility(GONE);
        }
    }

    private void setWaitlistReservationView(Reservation reso) {
        // A null reservation or status returns before any view changes, so the time and date views
        // keep their previous state.
        if (reso == null || reso.getReservationStatus() == null) {
            return;
        }
        switch (reso.getReservationStatus()) {
            case Pending:
                int place = getPlaceInLine(reso);
                // A place of zero or less hides the line; for example, a confirmed entry reporting
                // place 2 becomes 3 and shows as the ordinal for 3.
                if (place > 0) {
                    String ordinal = ordinalHelper.getOrdinalString(place);
                    String format = getContext().getString(R.string.place_in_line_format, ordinal);
                    placeInLine.setText(format);
                    placeInLine.setVisibility(VISIBLE);
                } else {
                    placeInLine.setVisibility(GONE);
                }
                tableStatusImageContainer.setVisibility(GONE);
                break;
            // Both ready states show the bell image in the slot the date block uses, and hide the
            // place in line.
            case TableReady:
            case DinerConfirmed:
                placeInLine.setVisibility(GONE);
                tableStatusImage.setContentDescription(getContext().getString(R.string.table_status_image_content_description));
                setTableStatusImage();
                break;
            default:
                placeInLine.setVisibility(GONE);
                tableStatusImageContainer.setVisibility(GONE);
                break;
        }
        // Runs for every status handled above: the date block is hidden and the time label is
        // reused to say the wait time is unavailable.
        dateLayout.setVisibility(GONE);
        time.setVisibility(VISIBLE);
        time.setText(R.string.wait_time_not_available);
    }

    // Confirmed entries report a zero-based place; otherwise the pre-booking place is used as is.
    public final int getPlaceInLine(Reservation reso) {
        // With a nonzero confirmation number and a reported place of 2, the result is 3; with a
        // confirmation number of 0, the pre-booking place is returned unchanged.
        return (reso.getConfirmationNumber() != 0) ? (reso.getPlaceInLine() + 1) : reso.getPreBookingPlaceInLine();
    }

    @SuppressLint("SetTextI18n")
    public void setDateTime(Reservation reso, @ColorRes final int timeTextColor) {
        Date resoDate = reso.getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(resoDate.getTime());
        String monthStr = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        int dayInt = calendar.get(Calendar.DAY_OF_MONTH);
        String dayOfWeekStr = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

        month.setText(monthStr.toUpperCase());
        day.setText(Integer.toString(dayInt));
        dayOfWeek.setText(dayOfWeekStr);

        String timeStr = OtDateFormatter.getTimeFormat(resoDate);
        time.setText(String.format("%s", timeStr));

        // A value of 0 means no tint change; the one-argument overload passes 0, and ticket rows
        // pass a real color resource.
        if (timeTextColor > 0) {
            time.setIconTint(timeTextColor);
        }
    }

    public void setDateTime(Reservation reso) {
        setDateTime(reso, 0);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // Children added without explicit params get the list item height instead of the
        // LinearLayout default.
        LayoutParams params = super.generateDefaultLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.list_item_height);
        return params;
    }

    public void setRestaurantNameClickListener(final OnClickListener clickListener) {
        // The wrapper is installed even for a null listener, which makes the name view clickable
        // but has it do nothing on click.
        restaurantName.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    public void setWaitlistCanceledView() {
        setCanceledView();
        // Called after setCanceledView so the status image container it hides is shown again with
        // the bell image.
        setTableStatusImage();
    }

    public void setReservationCanceledView() {
        setCanceledView();
        int cancelledReservationTextRes =
                ReservationStringResolver.INSTANCE.getCancelledReservationText(isPrioritySeating);
        reservationCanceledHeader.setText(cancelledReservationTextRes);
        reservationCanceledHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        offer.setVisibility(GONE);
        tableCategory.setVisibility(GONE);
        points.setVisibility(GONE);
        status.setVisibility(GONE);
    }

    /**
     * Shared by both canceled views: hides the waitlist and reservation details and shows the
     * canceled container; it leaves the date block as it is.
     */
    public final void setCanceledView() {
        placeInLine.setVisibility(GONE);
        tableStatusImageContainer.setVisibility(GONE);
        time.setVisibility(GONE);
        partySize.setVisibility(GONE);
        reservationCanceledContainer.setVisibility(VISIBLE);
    }

    /**
     * Undoes the canceled and waitlist states: date block and time are shown, and the place line,
     * status image and canceled container are hidden.
     */
    public final void setReservationView() {
        placeInLine.setVisibility(GONE);
        dateLayout.setVisibility(VISIBLE);
        tableStatusImageContainer.setVisibility(GONE);
        reservationCanceledContainer.setVisibility(GONE);
        time.setVisibility(VISIBLE);
    }

    private void setTicketReservationView(Reservation reso) {
        ticketRestaurantName.setText(ResourceHelper.getString(R.string.by_restaurant_name,
                new Object[]{reso.getRestaurantName()}));
        // Made visible before the title is resolved because setTicketExperienceTitle hides it
        // again when it falls back to the restaurant name.
        ticketRestaurantName.setVisibility(VISIBLE);
        setTicketExperienceTitle(reso);
        setPartySize(R.plurals.party_size, reso);
        setReservationView();
        // Ticket rows tint the time icon with the light text color, unlike regular reservations,
        // which keep the existing tint.
        setDateTime(reso, R.color.ot_text_light);
    }

    private void setTicketExperienceTitle(Reservation reservation) {
        TicketTransaction transaction = reservation.getTransaction();
        TicketDetails ticketDetails = reservation.getTicketDetails();

        String title;

        // Title precedence: the transaction's experience title, then the ticket details title,
        // then the restaurant name, where the separate "by restaurant" line is hidden to avoid
        // showing the name twice.
        if (transaction != null && transaction.getExperience() != null) {
            title = transaction.getExperience().getTitle();
        } else if (ticketDetails != null && ticketDetails.getTitle() != null) {
            title = ticketDetails.getTitle();
        } else {
            title = reservation.getRestaurantName();
            ticketRestaurantName.setVisibility(GONE);
        }

        restaurantName.setText(title);
    }

    public final void setTableStatusImage() {
        // Hides the date block and shows the container tinted with the success background color
        // and holding the bell drawable; used for ready waitlist entries and canceled waitlist
        // rows.
        dateLayout.setVisibility(GONE);
        tableStatusImageContainer.setVisibility(VISIBLE);
        tableStatusImageContainer.setBackgroundTintList(
                ContextCompat.getColorStateList(getContext(), R.color.ot_bg_success));
        tableStatusImage.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_ot_bounce_bell));
    }
}
