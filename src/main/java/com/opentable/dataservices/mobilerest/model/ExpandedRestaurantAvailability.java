/*
 * Describes one restaurant's availability: its id, time slots, a next-availability flag and
 * reasons for missing times. Besides Parcel support, hasCreditCardSlot scans the slots for one
 * needing a credit card and getUniqueOffers merges the offer ids of all slots into one list
 * without repeats.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ExpandedRestaurantAvailability implements Parcelable {

	private int id;
	
	private ArrayList<ExpandedTimeSlot> timeslots;
	
	private boolean allowsNextAvailability;
	
	private ArrayList<String> noTimesReasons;

	public ExpandedRestaurantAvailability(){
		
	}
	
	public ExpandedRestaurantAvailability(Parcel parcel){
		id = parcel.readInt();
		timeslots = new ArrayList<ExpandedTimeSlot>();
		parcel.readTypedList(timeslots, ExpandedTimeSlot.CREATOR);
		// Booleans travel as a byte, 1 for true and 0 for false, so only a byte of exactly 1 reads
		// back as true.
		allowsNextAvailability = (parcel.readByte() == 1);
		// The reasons list is Java-serialized, so it keeps null and is cast back to the list type
		// unchecked.
		noTimesReasons = (ArrayList<String>) parcel.readSerializable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeTypedList(timeslots);
		dest.writeByte((byte) (allowsNextAvailability?1:0));
		dest.writeSerializable(noTimesReasons);
	}

	public static final Parcelable.Creator<ExpandedRestaurantAvailability> CREATOR = new Parcelable.Creator<ExpandedRestaurantAvailability>() {
		public ExpandedRestaurantAvailability createFromParcel(Parcel parcel) {
			return new ExpandedRestaurantAvailability(parcel);
		}

		public ExpandedRestaurantAvailability[] newArray(int size) {
			return new ExpandedRestaurantAvailability[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<ExpandedTimeSlot> getTimeslots() {
		return timeslots;
	}

	public void setTimeslots(ArrayList<ExpandedTimeSlot> timeslots) {
		this.timeslots = timeslots;
	}

	public boolean isAllowsNextAvailability() {
		return allowsNextAvailability;
	}

	public void setAllowsNextAvailability(boolean allowsNextAvailability) {
		this.allowsNextAvailability = allowsNextAvailability;
	}

	/**
	 * Returns true if timecslots contains a reservation that requires a credit card
	 * @return true if the given reservation requires a CC
	 */
	public boolean hasCreditCardSlot(){
		// Stays false when there are no slots; hasValidTimeSlot guards against a null or empty
		// list.
		boolean ccSlotPresent = false;
		if(hasValidTimeSlot()){
			Iterator<ExpandedTimeSlot> it = this.getTimeslots().iterator();
			ExpandedTimeSlot timeSlot;
			// The loop stops at the first slot that needs a credit card, so later slots are not
			// examined.
			while(!ccSlotPresent && it.hasNext()){
				timeSlot = it.next();
				ccSlotPresent = timeSlot.isCreditCardRequired();
			}
		}
		
		return ccSlotPresent;
	}
	
	/**
	 * Returns a list of ids for offers available in the timeslots
	 * @return a list of unique offer ids
	 */
	public List<Integer> getUniqueOffers(){
		// A set drops repeats: slots with offers 3, 5 and 5, 7 give 3, 5 and 7, in the set's
		// iteration order rather than slot order.
		HashSet<Integer> offerIdList = new HashSet<Integer>();
		if(timeslots!=null){
			List<Integer> offerIds;
			for(ExpandedTimeSlot timeSlot: timeslots){
				// Null slots and slots with no offer list are skipped.
				offerIds = timeSlot!=null ? timeSlot.getOfferIds() : null;
				if(offerIds!=null && offerIds.size()>0){
					offerIdList.addAll(offerIds);
				}
			}
		}
		// Always returns a new list, empty when there are no slots or offers.
		return new ArrayList<Integer>(offerIdList);
	}
	
	/**
	 * True only for a non-null list with at least one slot.
	 */
	public boolean hasValidTimeSlot(){
		return this.getTimeslots()!=null
				&& this.getTimeslots().size()>0;
	}

	public ArrayList<String> getNoTimesReasons() {
		return noTimesReasons;
	}

	public void setNoTimesReasons(ArrayList<String> noTimesReasons) {
		this.noTimesReasons = noTimesReasons;
	}
}
