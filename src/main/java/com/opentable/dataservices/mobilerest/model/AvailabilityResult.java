/*
 * Carries an availability response: the date-time and party size, the day and minute windows, and
 * a list of AvailabilityDay entries. The fields are written to a Parcel in a fixed order and read
 * back in that same order by the Parcel constructor.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class AvailabilityResult implements Parcelable{

	/**
	 * Fields have package access, so other classes in this package can read and set them without
	 * the accessors.
	 */
	Date dateTime;
	
	int partySize;
	
	int forwardDays;
	
	int forwardMinutes;
	
	int backwardMinutes;
	
	ArrayList<AvailabilityDay> availability;
	
	public AvailabilityResult(){
		
	}
	
	public AvailabilityResult(Parcel parcel){
		// The Date goes through Java serialization and is cast back; a null date written by
		// writeToParcel is read back as null.
		this.dateTime = (Date)parcel.readSerializable();
		partySize = parcel.readInt();
		forwardDays = parcel.readInt();
		forwardMinutes = parcel.readInt();
		backwardMinutes = parcel.readInt();
		// Reading into a fresh list means a null availability list is restored as an empty one.
		availability = new ArrayList<AvailabilityDay>();
		parcel.readTypedList(availability, AvailabilityDay.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor exactly: date, party size, forward days,
		// forward minutes, backward minutes, then the days.
		dest.writeSerializable(dateTime);
		dest.writeInt(partySize);
		dest.writeInt(forwardDays);
		dest.writeInt(forwardMinutes);
		dest.writeInt(backwardMinutes);
		dest.writeTypedList(availability);
	}

	public static final Parcelable.Creator<AvailabilityResult> CREATOR = new Parcelable.Creator<AvailabilityResult>() {
		public AvailabilityResult createFromParcel(Parcel parcel) {
			return new AvailabilityResult(parcel);
		}

		public AvailabilityResult[] newArray(int size) {
			return new AvailabilityResult[size];
		}
	};

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public int getPartySize() {
		return partySize;
	}

	public void setPartySize(int partySize) {
		this.partySize = partySize;
	}

	public int getForwardDays() {
		return forwardDays;
	}

	public void setForwardDays(int forwardDays) {
		this.forwardDays = forwardDays;
	}

	public int getForwardMinutes() {
		return forwardMinutes;
	}

	public void setForwardMinutes(int forwardMinutes) {
		this.forwardMinutes = forwardMinutes;
	}

	public int getBackwardMinutes() {
		return backwardMinutes;
	}

	public void setBackwardMinutes(int backwardMinutes) {
		this.backwardMinutes = backwardMinutes;
	}

	public ArrayList<AvailabilityDay> getAvailability() {
		return availability;
	}

	public void setAvailability(ArrayList<AvailabilityDay> availability) {
		this.availability = availability;
	}
}
