/*
 * Models one reservation time slot: its offset in minutes, points type and value, whether a credit
 * card is required, and the offer ids attached to it. It writes these to a Parcel and rebuilds
 * them in the same order, and hasOffers tells whether any offer ids are present.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExpandedTimeSlot implements Parcelable{

	private int minutesOffset;
	
	private String pointsType;
	
	private int pointsValue;
	
	private boolean creditCardRequired;
	
	/**
	 * May be null; hasOffers and getUniqueOffers in ExpandedRestaurantAvailability both treat null
	 * like an empty list.
	 */
	private ArrayList<Integer> offerIds;
	
	public ExpandedTimeSlot(){
		
	}
	
	public ExpandedTimeSlot(Parcel parcel){
		minutesOffset = parcel.readInt();
		pointsType = parcel.readString();
		pointsValue = parcel.readInt();
		// The flag is stored as a byte, 1 for true and 0 for false, and only 1 reads back as true.
		creditCardRequired = (parcel.readByte()==1);
		// The offer ids are Java-serialized, so a null list survives the round trip and the cast
		// back is unchecked.
		offerIds = (ArrayList<Integer>)parcel.readSerializable();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor exactly: offset, points type, points value,
		// credit-card flag, then offer ids.
		dest.writeInt(minutesOffset);
		dest.writeString(pointsType);
		dest.writeInt(pointsValue);
		dest.writeByte((byte) (creditCardRequired?1:0));
		dest.writeSerializable(offerIds);
	}

	public static final Parcelable.Creator<ExpandedTimeSlot> CREATOR = new Parcelable.Creator<ExpandedTimeSlot>() {
		public ExpandedTimeSlot createFromParcel(Parcel parcel) {
			return new ExpandedTimeSlot(parcel);
		}

		public ExpandedTimeSlot[] newArray(int size) {
			return new ExpandedTimeSlot[size];
		}
	};

	public int getMinutesOffset() {
		return minutesOffset;
	}

	public void setMinutesOffset(int minutesOffset) {
		this.minutesOffset = minutesOffset;
	}

	public String getPointsType() {
		return pointsType;
	}

	public void setPointsType(String pointsType) {
		this.pointsType = pointsType;
	}

	public int getPointsValue() {
		return pointsValue;
	}

	public void setPointsValue(int pointsValue) {
		this.pointsValue = pointsValue;
	}

	public boolean isCreditCardRequired() {
		return creditCardRequired;
	}

	public void setCreditCardRequired(boolean creditCardRequired) {
		this.creditCardRequired = creditCardRequired;
	}

	public ArrayList<Integer> getOfferIds() {
		return offerIds;
	}

	public void setOfferIds(ArrayList<Integer> offerIds) {
		this.offerIds = offerIds;
	}
	
	/**
	 * returns true if this timeslot has any offer ids with it
	 * @return true if this timeslot has any offer ids with it
	 */
	public boolean hasOffers(){
		// False both for a null list and for an empty one.
		return offerIds!=null && offerIds.size()>0;
	}
}
