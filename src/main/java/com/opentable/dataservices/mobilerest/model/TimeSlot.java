package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One bookable (or not) time of a restaurant's availability, with the offers and ticketed
 * experience that can be booked at it.
 */
public class TimeSlot implements Parcelable {

	private Date dateTime;
	private boolean available;
	private boolean pop;
	private boolean isTicket;
	private int ticketExperienceId;
	private int priceAmount;
	private ArrayList<String> offerIds;
	private String isoCountryCode;
	private String redemptionTier;

	public TimeSlot() {
	}

	/** A slot at the given time, to compare others with. */
	public TimeSlot(Date dateTime) {
		this.dateTime = dateTime;
	}

	protected TimeSlot(Parcel in) {
		dateTime = (Date) in.readSerializable();
		available = in.readByte() == 1;
		pop = in.readByte() == 1;
		isTicket = in.readByte() == 1;
		ticketExperienceId = in.readInt();
		priceAmount = in.readInt();
		offerIds = in.createStringArrayList();
		isoCountryCode = in.readString();
		redemptionTier = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(dateTime);
		dest.writeByte((byte) (available ? 1 : 0));
		dest.writeByte((byte) (pop ? 1 : 0));
		dest.writeByte((byte) (isTicket ? 1 : 0));
		dest.writeInt(ticketExperienceId);
		dest.writeInt(priceAmount);
		dest.writeStringList(offerIds);
		dest.writeString(isoCountryCode);
		dest.writeString(redemptionTier);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<TimeSlot> CREATOR = new Parcelable.Creator<TimeSlot>() {
		public TimeSlot createFromParcel(Parcel in) {
			return new TimeSlot(in);
		}

		public TimeSlot[] newArray(int size) {
			return new TimeSlot[size];
		}
	};

	/** The restaurant's country, set on the device so the slot's price shows in its currency. */
	public String getIsoCountryCode() {
		return isoCountryCode;
	}

	public void setIsoCountryCode(String isoCountryCode) {
		this.isoCountryCode = isoCountryCode;
	}

	/** The points tier a diner redeems for this slot, or null when it can't be booked with points. */
	public String getRedemptionTier() {
		return redemptionTier;
	}

	/** True when both slots stand at the same minute. */
	public boolean isAtSameTime(TimeSlot other) {
		return other != null && dateTime != null && other.dateTime != null
				&& dateTime.getTime() / 60000L == other.dateTime.getTime() / 60000L;
	}

	public boolean getAvailable() {
		return available;
	}

	public void setPop(boolean pop) {
		this.pop = pop;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean getPop() {
		return pop;
	}

	public boolean isTicket() {
		return isTicket;
	}

	public int getTicketExperienceId() {
		return ticketExperienceId;
	}

	public int getPriceAmount() {
		return priceAmount;
	}

	public List<String> getOfferIds() {
		return offerIds;
	}

	public void setOfferIds(List<String> offerIds) {
		this.offerIds = offerIds == null ? null : new ArrayList<>(offerIds);
	}

	public boolean hasOffers() {
		return offerIds != null && !offerIds.isEmpty();
	}
}
