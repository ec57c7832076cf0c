/*
 * Carries the parameters of a restaurant search (party size, metro or region, coordinates and
 * radius, date and time, sort, page size, a restaurant id list and pop-time and offer flags) and
 * serializes them two ways. getJsonObject turns the object into JSON with Gson and a registered
 * date serializer, while writeToParcel and the parcel constructor pass it between Android
 * components; those two must handle fields in one fixed order, and subclasses append their own
 * fields after these. The page number is transient, so it travels in a Parcel but not in the JSON.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.opentable.dataservices.util.MobileRestDateSerializer;
import com.opentable.dataservices.util.Serializer;

import java.util.ArrayList;
import java.util.Date;

public class SearchRequest implements Parcelable
{
    /**
     * Page size used until setSize changes it.
     */
    public static final int DEFAULT_PAGE_SIZE = 100;
    int size = DEFAULT_PAGE_SIZE;
    int covers;
    String metroId;
    String regionIds;
    Date dateTime;
    Float distance;
    String latitude;
    String longitude;
    /**
     * These flags are kept as ints that their boolean setters set to 1 or 0, so the JSON carries
     * numbers rather than booleans.
     */
    int onlyPopTimes = 0;
    int onlyOffers;
    private ArrayList<String> restaurantIds;
    
    private transient int pageNum = 0;
 
    private String sort;

    public enum SortType {
	    Distance,
	    Name,
	    BayesianAverage
	}
    	
    	
	public SearchRequest(int covers, final String metroId, final String regionIds,
			final String latitude, final String longitude, Float distance, final Date dateTime, String sort, final ArrayList<String> restaurantIds)
	{
		super();
		this.covers = covers;
		this.metroId = metroId;
		this.regionIds = regionIds;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distance = distance;
        this.dateTime = dateTime;
        this.sort = sort;
        this.restaurantIds = restaurantIds;
	}

	/**
	 * Reads in the same order writeToParcel writes; a subclass constructor calls this first and
	 * then reads its own fields.
	 */
	protected SearchRequest(Parcel in) {
        this.covers = in.readInt();
        this.metroId = in.readString();
        this.distance = in.readFloat();
        // A null distance is written as -1, so any negative value read back, including one set on
        // purpose, becomes null.
        if(distance < 0) {
        	distance = null;
        }
        this.size = in.readInt();
        this.onlyPopTimes = in.readInt();
        this.onlyOffers = in.readInt();
        this.regionIds = in.readString();
        // A null date is written as 0, so 0 read back becomes null again.
        long time = in.readLong();
        this.dateTime = time == 0 ? null : new Date(time);
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.sort = in.readString();
        this.pageNum = in.readInt();
        // Read back with an unchecked cast from the Serializable that writeToParcel writes.
        this.restaurantIds = (ArrayList<String>) in.readSerializable();
    }

   

	public int getCovers()
	{
		return covers;
	}

	public String getMetroId()
	{
		return metroId;
	}

	public Float getDistance()
	{
		return distance;
	}
	
	public int getSize() {
		return this.size;
	}

	public String getRegionIds()
	{
		return regionIds;
	}

	public Date getDateTime()
	{
		return dateTime;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	/**
	 * Gson walks the runtime class, so a subclass's filter fields are included, and by default it
	 * leaves out null fields and transient ones such as pageNum. Any exception is printed and null
	 * is returned.
	 */
	public String getJsonObject()
	{
		Gson gson = null;

		String jsonObject = null;
		try
		{
			GsonBuilder gsonBuilder = new GsonBuilder();
			Serializer<Date> dateSerializer = new MobileRestDateSerializer();
			
			gsonBuilder.registerTypeAdapter(dateSerializer.getType(), dateSerializer);
			gson = gsonBuilder.create();
			jsonObject = gson.toJson(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * True only when both strings parse as numbers with |lat| <= 90 and |lon| <= 180; "37.7" and
	 * "-122.4" give true, while "95" and "0", a null string or non-numeric text give false because
	 * the parse failure is caught.
	 */
	public boolean isLocationSearch() {

		boolean hasLocationCoordinates = false;
		try {
			Double localLat = Double.parseDouble(getLatitude());
			Double localLon = Double.parseDouble(getLongitude());

			if (Math.abs(localLat) <= 90 && Math.abs(localLon) <= 180 ) {
				hasLocationCoordinates = true;
			}
		} catch (Exception e) {
			
		}
		
		return hasLocationCoordinates;
	}

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setCovers(int covers)
	{
		this.covers = covers;
	}

	public void setMetroId(String metroId)
	{
		this.metroId = metroId;
	}

	public void setDistance(Float distance)
	{
		this.distance = distance;
	}
	
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * @return the onlyPopTimes
	 */
	public int getOnlyPopTimes()
	{
		return onlyPopTimes;
	}

	/**
	 * @param yesNo whether to search only pop times
	 */
	public void setOnlyPopTimes(boolean yesNo)
	{
		this.onlyPopTimes = yesNo? 1 : 0;
	}
	
	public void setOnlyOffers(boolean yesNo) {
		this.onlyOffers = yesNo ? 1 : 0;
	}

	public void setRegionIds(String regionIds)
	{
		this.regionIds = regionIds;
	}

	public void setDateTime(Date dateTime)
	{
		this.dateTime = dateTime;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}
	
	public void setPageNumber(int page) {
		this.pageNum = page;
	}
	
	public int getPageNumber() {
		return this.pageNum;
	}

	public ArrayList<String> getRestaurantIds() {
		return restaurantIds;
	}

	public void setRestaurantIds(ArrayList<String> restaurantIds) {
		this.restaurantIds = restaurantIds;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.covers);
        dest.writeString(this.metroId);
        // Unboxing null would throw, so -1 marks a missing distance.
        dest.writeFloat(this.distance == null ? -1 : distance);
        dest.writeInt(this.size);
        dest.writeInt(this.onlyPopTimes);
        dest.writeInt(this.onlyOffers);
        dest.writeString(this.regionIds);
        dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : 0);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.sort);
        dest.writeInt(this.pageNum);
        // ArrayList is Serializable, so the whole id list, or null, is written as one object.
        dest.writeSerializable(this.restaurantIds);
    }

    public static final Parcelable.Creator<SearchRequest> CREATOR = new Parcelable.Creator<SearchRequest>() {
        public SearchRequest createFromParcel(Parcel in) {
            return new SearchRequest(in);
        }

        public SearchRequest[] newArray(int size) {
            return new SearchRequest[size];
        }
    };
}
