/*
 * Filters an availability result down to the slots that can be booked, keeps them in a list, and
 * binds each one to a TimeSlotView that shows its formatted time. setData rebuilds the list and
 * drops a selection that is no longer shown. setSelectedTimeSlot redraws every row and then tells
 * the selection listener. A tap reads the selectable flag and the click listener when it happens,
 * so changing either needs no rebind. The two alert listeners are called only from
 * onAvailabilityAlertClicked, which TimeSlotPanel's alert button calls.
 */
package com.opentable.activities.restaurant.info;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.PointRewardPolicy;
import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilitySlots;
import com.opentable.helpers.OtDateFormatter;
import com.opentable.views.TimeSlotView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookable time slots of an availability result, one button each. A tap is handed to the
 * slot click listener; in selectable mode the tapped slot also becomes the selected one.
 */
public class TimeSlotViewAdapter extends RecyclerView.Adapter<TimeSlotViewAdapter.SlotHolder> {

    /**
     * onBindViewHolder sends slot taps to onSlotClick after any selection change.
     */
    public interface SlotClickListener {
        void onSlotClick(@NonNull TimeSlot slot);

        void onSlotGroupClick(@NonNull List<TimeSlot> slots);
    }

    public interface AvailabilityAlertItemClickListener {
        void onAvailabilityAlertItemClick();
    }

    /**
     * Called after each real change of the selected slot, including when setData clears a
     * selection that fell out of the list.
     */
    public interface SlotSelectionChangeListener {
        void onSlotSelectionChange();
    }

    /**
     * Holds only the slots now shown, in the result's order; each setData rebuilds it from
     * scratch.
     */
    private final List<TimeSlot> slots = new ArrayList<>();
    private SlotClickListener slotClickListener;
    private AvailabilityAlertItemClickListener availabilityAlertItemClickListener;
    private com.opentable.activities.restaurant.info.AvailabilityAlertItemClickListener availabilityAlertClickListener;
    private SlotSelectionChangeListener slotSelectionChangeListener;
    /**
     * Read when a slot is tapped; when false, a tap reaches only the click listener and the
     * selection stays as it was.
     */
    private boolean selectable;
    /**
     * onBindViewHolder compares this by identity, so it shows as selected only if it is one of the
     * objects held in slots.
     */
    private TimeSlot selectedSlot;
    private PointRewardPolicy pointRewardPolicy;
    private DiningRewardData diningRewardData;

    /**
     * Shows the available slots of the result; with onlyOffers, only those that carry an offer.
     */
    public void setData(@Nullable AvailabilityResult data, boolean onlyOffers) {
        // A null result is passed on as a null day, which empties the list.
        setData(data != null ? data.getAvailability() : null, onlyOffers);
    }

    /** Shows the available slots of one day; with onlyOffers, only those that carry an offer. */
    public void setData(@Nullable AvailabilitySlots day, boolean onlyOffers) {
        slots.clear();
        // A missing day or slot list leaves the list empty, and getItemCount is then 0. Example:
        // 18:00 is available with an offer, 18:30 is available without one, and 19:00 is
        // unavailable; with onlyOffers true only 18:00 is kept, and with false 18:00 and 18:30 are
        // kept.
        if (day != null && day.getTimeSlots() != null) {
            for (TimeSlot slot : day.getTimeSlots()) {
                if (slot.isAvailable() && (!onlyOffers || slot.hasOffers())) {
                    slots.add(slot);
                }
            }
        }
        // A selection that is no longer shown is cleared through setSelectedTimeSlot so the
        // selection listener hears of it; contains matches with equals.
        if (selectedSlot != null && !slots.contains(selectedSlot)) {
            setSelectedTimeSlot(null);
        }
        // The whole list is redrawn, since rows may have been added or removed.
        notifyDataSetChanged();
    }

    /** Whether a shown slot carries a points promotion (POP). */
    public boolean hasPop() {
        // Looks only at the filtered slots, so it returns false for an empty list.
        for (TimeSlot slot : slots) {
            if (slot.getPop()) {
                return true;
            }
        }
        return false;
    }

    /** Whether a shown slot carries an offer. */
    public boolean hasOffer() {
        for (TimeSlot slot : slots) {
            if (slot.hasOffers()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both values are stored and followed by a full redraw.
     */
    public void setDiningRewardParams(@Nullable PointRewardPolicy policy, @Nullable DiningRewardData data) {
        pointRewardPolicy = policy;
        diningRewardData = data;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        // No redraw happens here: the flag matters only when a slot is tapped.
        this.selectable = selectable;
    }

    @Nullable
    public TimeSlot getSelectedTimeSlot() {
        return selectedSlot;
    }

    public void setSelectedTimeSlot(@Nullable TimeSlot slot) {
        // Identity check: setting the same object again neither redraws nor calls the listener.
        if (selectedSlot == slot) {
            return;
        }
        selectedSlot = slot;
        // Redraws every row so that both the old and the new slot update their selected state
        // before the listener runs.
        notifyDataSetChanged();
        if (slotSelectionChangeListener != null) {
            slotSelectionChangeListener.onSlotSelectionChange();
        }
    }

    public SlotClickListener getSlotClickListener() {
        return slotClickListener;
    }

    public void setSlotClickListener(SlotClickListener listener) {
        slotClickListener = listener;
    }

    public AvailabilityAlertItemClickListener getAvailabilityAlertItemClickListener() {
        return availabilityAlertItemClickListener;
    }

    public void setAvailabilityAlertItemClickListener(AvailabilityAlertItemClickListener listener) {
        availabilityAlertItemClickListener = listener;
    }

    public void setAvailabilityAlertClickListener(com.opentable.activities.restaurant.info.AvailabilityAlertItemClickListener listener) {
        availabilityAlertClickListener = listener;
    }

    public SlotSelectionChangeListener getSlotSelectionChangeListener() {
        return slotSelectionChangeListener;
    }

    public void setSlotSelectionChangeListener(SlotSelectionChangeListener listener) {
        slotSelectionChangeListener = listener;
    }

    /** Tells whichever alert listener is set that the diner asked to be notified. */
    void onAvailabilityAlertClicked() {
        // When both listeners are set, both are called, the nested-interface one first.
        if (availabilityAlertItemClickListener != null) {
            availabilityAlertItemClickListener.onAvailabilityAlertItemClick();
        }
        if (availabilityAlertClickListener != null) {
            availabilityAlertClickListener.onAvailabilityAlertClicked();
        }
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    @NonNull
    @Override
    public SlotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_slot_item, parent, false);
        // The time_slot_item layout's root must be a TimeSlotView, or this cast throws.
        return new SlotHolder((TimeSlotView) view);
    }

    @Override
    public void onBindViewHolder(@NonNull SlotHolder holder, int position) {
        TimeSlot slot = slots.get(position);
        holder.slotView.setText(OtDateFormatter.getTimeFormat(slot.getDateTime()));
        holder.slotView.setSelected(slot == selectedSlot);
        // The listener is set again on every bind so that a recycled view acts on the slot it now
        // shows.
        holder.slotView.setOnClickListener(v -> {
            // Selection changes before the click listener runs, so the listener sees the new slot
            // through getSelectedTimeSlot.
            if (selectable) {
                setSelectedTimeSlot(slot);
            }
            if (slotClickListener != null) {
                slotClickListener.onSlotClick(slot);
            }
        });
    }

    static class SlotHolder extends RecyclerView.ViewHolder {
        final TimeSlotView slotView;

        SlotHolder(TimeSlotView view) {
            super(view);
            slotView = view;
        }
    }
}
