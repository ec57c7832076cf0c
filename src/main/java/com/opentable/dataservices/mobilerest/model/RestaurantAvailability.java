/*
 * Models one restaurant's search result: address, cuisines, diner's choice tags, metro, region and
 * neighborhood, coordinates, price band, reviews and a list of time slots, with flags for
 * availability, pop and photo display. Gson fills it from JSON, where timeSlots maps from the key
 * "timeslots", or callers use the setters, and it round-trips through a Parcel whose constructor
 * must read fields in the order writeToParcel writes them. Helper methods derive views over the
 * slots: time and offer ids by index, the deduplicated offers across all slots, and whether an
 * available slot matches a given clock time.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.opentable.dataservices.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RestaurantAvailability implements ArrayUtils.HasName, Parcelable {

	private String id;
	private String name;
	private String line1;
	private String state;
	private String postalCode;
	private String city;
	private String country;
	private ArrayList<Cuisine> cuisines;
	private ArrayList<DinersChoice> dinersChoice;
	private String metroId;
	private String metroName;
	private String regionId;
	private String regionName;
	private String neighborhoodId;
	private String neighborhoodName;
	private Double latitude;
	private Double longitude;
	private boolean showPhoto;
	
	public RestaurantAvailability() {}

	/**
	 * Calls the no-arg constructor first, then reads every field in writeToParcel's order; a
	 * mismatch would shift every later value.
	 */
	public RestaurantAvailability(Parcel source) {
		this();

		id = source.readString();
		name = source.readString();
		line1 = source.readString();
		state = source.readString();
		postalCode = source.readString();
		city = source.readString();
		country = source.readString();
		
		// The lists are created fresh and filled in place, so after unparceling cuisines,
		// dinersChoice and timeSlots are non-null even if they were null when written.
		cuisines = new ArrayList<Cuisine>();
		source.readTypedList(cuisines, Cuisine.CREATOR);
		dinersChoice = new ArrayList<DinersChoice>();
		source.readTypedList(dinersChoice, DinersChoice.CREATOR);
		metroId = source.readString();
		metroName = source.readString();
		regionId = source.readString();
		regionName = source.readString();
		neighborhoodId = source.readString();
		neighborhoodName = source.readString();
		// Latitude and longitude are written as primitive doubles, with NaN standing in for a null
		// value so it comes back as null.
		double lat = source.readDouble();
		double lon = source.readDouble();
		latitude = Double.isNaN(lat) ? null : lat;
		longitude = Double.isNaN(lon) ? null : lon;
		// Nested parcelables are read with this class's loader so the PriceBand and
		// ReviewStatistics types can be resolved.
		priceBand = (PriceBand) source.readParcelable(getClass().getClassLoader());
		
		timeSlots = new ArrayList<TimeSlot>();
		source.readTypedList(timeSlots, TimeSlot.CREATOR);
		reviews = (ReviewStatistics) source.readParcelable(getClass().getClassLoader());
		// Booleans are stored as one byte each, 1 for true and 0 for false, in the order
		// available, pop, showPhoto.
		available = source.readByte() == 1;
		pop = source.readByte() == 1;
		showPhoto = source.readByte() == 1;
	}
	
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(line1);
		dest.writeString(state);
		dest.writeString(postalCode);
		dest.writeString(city);
		dest.writeString(country);
		
		dest.writeTypedList(cuisines);
		dest.writeTypedList(dinersChoice);
		dest.writeString(metroId);
		dest.writeString(metroName);
		dest.writeString(regionId);
		dest.writeString(regionName);
		dest.writeString(neighborhoodId);
		dest.writeString(neighborhoodName);
		// Unboxing a null Double would throw, so null is swapped for NaN here.
		dest.writeDouble(latitude == null ? Double.NaN : latitude);
		dest.writeDouble(longitude == null ? Double.NaN : longitude);
		dest.writeParcelable(priceBand, flags);
		
		dest.writeTypedList(timeSlots);
		dest.writeParcelable(reviews, flags);
		dest.writeByte((byte) (available ? 1 : 0));
		dest.writeByte((byte) (pop ? 1 : 0));
		dest.writeByte((byte) (showPhoto ? 1 : 0));
	}


	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLine1()
	{
		return line1;
	}

	public void setLine1(String line1)
	{
		this.line1 = line1;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getPostCode()
	{
		return postalCode;
	}

	public void setPostCode(String postCode)
	{
		this.postalCode = postCode;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public ArrayList<Cuisine> getCuisines()
	{
		return cuisines;
	}

	public void setCuisines(ArrayList<Cuisine> cuisines)
	{
		this.cuisines = cuisines;
	}

	public ArrayList<DinersChoice> getDinersChoice()
	{
		return dinersChoice;
	}

	public void setDinersChoice(ArrayList<DinersChoice> dinersChoice)
	{
		this.dinersChoice = dinersChoice;
	}

	public String getMetroId()
	{
		return metroId;
	}

	public void setMetroId(String metroId)
	{
		this.metroId = metroId;
	}

	public String getMetroName()
	{
		return metroName;
	}

	public void setMetroName(String metroName)
	{
		this.metroName = metroName;
	}

	public String getRegionId()
	{
		return regionId;
	}

	public void setRegionId(String regionId)
	{
		this.regionId = regionId;
	}

	public String getRegionName()
	{
		return regionName;
	}

	public void setRegionName(String regionName)
	{
		this.regionName = regionName;
	}

	public String getNeighborhoodId()
	{
		return neighborhoodId;
	}

	public void setNeighborhoodId(String neighborhoodId)
	{
		this.neighborhoodId = neighborhoodId;
	}

	public String getNeighborhoodName()
	{
		return neighborhoodName;
	}

	public void setNeighborhoodName(String neighborhoodName)
	{
		this.neighborhoodName = neighborhoodName;
	}

	public Double getLat()
	{
		return latitude;
	}

	public void setLat(Double lat)
	{
		this.latitude = lat;
	}

	public Double getLon()
	{
		return longitude;
	}

	public void setLon(Double lon)
	{
		this.longitude = lon;
	}

	public ArrayList<TimeSlot> getTimeslots()
	{
		return timeSlots;
	}

	public void setTimeslots(ArrayList<TimeSlot> timeslots)
	{
		this.timeSlots = timeslots;
	}

	public PriceBand getPriceBand()
	{
		return priceBand;
	}

	public void setPriceBand(PriceBand priceBand)
	{
		this.priceBand = priceBand;
	}

	public ReviewStatistics getReviews()
	{
		return reviews;
	}

	public void setReviews(ReviewStatistics reviews)
	{
		this.reviews = reviews;
	}

	public boolean isAvailable()
	{
		return available;
	}

	public void setAvailable(boolean isAvailable)
	{
		this.available = isAvailable;
	}

	public boolean isPop()
	{
		return pop;
	}

	public void setPop(boolean isPop)
	{
		this.pop = isPop;
	}

	/**
	 * Gson fills this from the JSON key "timeslots"; the Java name differs only in case.
	 */
	@SerializedName("timeslots")
	private ArrayList<TimeSlot> timeSlots;
	private PriceBand priceBand;
	private ReviewStatistics reviews;
	private boolean available;
	private boolean pop;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Returns the first non-null cuisine flagged primary, in list order; null when the list is
	 * null or none is primary.
	 */
	public Cuisine getPrimaryCuisine() {
		if(cuisines != null) {
			for(Cuisine c : cuisines) {
				if(c != null && c.isPrimary()) {
					return c;
				}
			}
		}
		
		return null;
	}

	/**
	 * Gives the slot at index tsNum, or null when the list is null or holds fewer than tsNum + 1
	 * entries; for example tsNum 2 on a two-slot list returns null.
	 */
	private TimeSlot getTimeSlot(int tsNum) {
		 if (timeSlots == null || timeSlots.size() < (tsNum + 1)) {
			 return null;
		 }

		 return timeSlots.get(tsNum);
	}

	/**
	 * Null when there is no slot at that index.
	 */
	public Date getTimeSlotTime(int tsNum) {
		TimeSlot timeSlot = getTimeSlot(tsNum);
		return timeSlot == null ? null : timeSlot.getDateTime();
	}

	/**
	 * A missing slot yields a new empty list instead of null.
	 */
	public List<String> getTimeSlotOfferIds(int tsNum) {
		TimeSlot timeSlot = getTimeSlot(tsNum);
		return timeSlot == null ? new ArrayList<String>() : timeSlot.getOfferIds();
	}

	/**
	 * Merges offer ids from every slot into a HashSet, so an id present in several slots appears
	 * once; slots with [a, b] and [b, c] give three ids, in no set order. Null slots and null or
	 * empty id lists add nothing.
	 */
	public List<String> getUniqueOffers() {
		HashSet<String> offerIds = new HashSet<String>();
		if(timeSlots != null) {
			for(TimeSlot timeSlot : this.timeSlots) {
				
				List<String> offerIdList = null;
				if(timeSlot != null) {
					offerIdList = timeSlot.getOfferIds();
				}
				
				// Only add offer ID's if non-null and not an empty collection
				if(offerIdList != null && offerIdList.size() > 0) {
					offerIds.addAll(offerIdList);
				}
			}
		}

		return new ArrayList<String>(offerIds);
	}
	
	/**
	 * Checks whether an available time slot has the same hour and minute as the given time.
	 * @param goodTimeDate Time which we want to match exactly.
	 * @return boolean indicating if such a time exists.
	 */
	public boolean hasExactTime(Date goodTimeDate)
	{
		boolean foundMatch = false;
		if (goodTimeDate != null && timeSlots != null)
		{
			// A single Calendar is reused for every slot and reset with setTime on each pass.
			Calendar timeForComparison =  Calendar.getInstance();
			Calendar goodTimeCal = Calendar.getInstance();
			goodTimeCal.setTime(goodTimeDate);
			
			
			// Each slot's date is not null-checked here, so a null date throws; a null list gives
			// no match.
			for (TimeSlot timeVal : timeSlots)
			{
				// Unavailable slots are skipped, even when their time would match.
				if (timeVal.isAvailable())
				{
					timeForComparison.setTime(timeVal.getDateTime());

					// Only the HOUR and MINUTE fields are compared, so the date and seconds do not
					// matter; a slot at 19:30 on any day matches a 19:30 request, and the loop
					// stops at the first match.
					if ((timeForComparison.get(Calendar.HOUR) == goodTimeCal.get(Calendar.HOUR)) &&
						(timeForComparison.get(Calendar.MINUTE) == goodTimeCal.get(Calendar.MINUTE)))
					{
						foundMatch = true;
						break;
					}
				}
			}
		}
			
		return foundMatch;
	}
	
	/**
	 * Names go into a HashSet, so repeated names collapse to one and order is not kept; a null
	 * list gives an empty set.
	 */
	public Set<String> getCuisineNames() {
		HashSet<String> cuisineNames = new HashSet<String>();
		
		if(cuisines != null) {
			for(Cuisine c : cuisines) {
				cuisineNames.add(c.getName());
			}
		}

		return cuisineNames;
	}
	
	/**
	 * Builds the full deduplicated offer list just to test that it is non-empty.
	 */
	public boolean hasOffers() {
		return getUniqueOffers().size() > 0;
	}
	

	/**
	 * Android uses this to rebuild instances; it calls the public parcel constructor.
	 */
	public static final Parcelable.Creator<RestaurantAvailability> CREATOR 
	     = new Parcelable.Creator<RestaurantAvailability>() {
	     public RestaurantAvailability createFromParcel(Parcel in) {
	         return new RestaurantAvailability(in);
	     }
	
	     public RestaurantAvailability[] newArray(int size) {
	         return new RestaurantAvailability[size];
	     }
	 };


	public boolean showPhoto()
	{
		return showPhoto;
	}


	public void setShowPhoto(boolean yesNo)
	{
		showPhoto = yesNo;
	}
	
	
}
