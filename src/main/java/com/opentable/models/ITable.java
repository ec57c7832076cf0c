/*
 * Contract for one restaurant search result: restaurant id, name, neighborhood, cuisine and map
 * location, distance from the search as a number and as imperial and metric strings, availability,
 * card requirement, price band and error fields. Each result offers three time slots, early, exact
 * and later, and each slot has a time, a points value, a points text and a security id.
 */
package com.opentable.models;

import com.google.android.gms.maps.model.LatLng;
import com.opentable.dataservices.mobilerest.model.PriceBand;

import java.util.Date;

public interface ITable {
	public String getId();

	public int getRestaurantId();
	public String getRestaurantName();
	public String getNeighborhoodName();
	public String getCuisineType();
	public int getErrorId();
	public String getErrorMessage();
	public boolean hasImage();
	public LatLng getRestaurantLocation();
	public Double getDistanceFromSearch();
	public String getImperialDistanceFromSearchString();
	public String getMetricDistanceFromSearchString();
	public boolean isAvailable();
	public boolean isCreditCardRequired();
	public PriceBand getPrice();
	public String getResultsKey();
	public void setErrorMessage(String metroName);
	public boolean is1000pt();


	/**
	 * Look up points and security id by a slot's Date instead of by its early, exact or later
	 * position.
	 */
	public int getPointsFor(Date slot);
	public String getSecurityIdFor(Date slot);

	public Date getEarlyTime();
	public int getEarlyPoints();
	public String getEarlyPointsText();
	public String getEarlySecurityId();

	public Date getExactTime();
	public int getExactPoints();
	public String getExactPointsText();
	public String getExactSecurityId();

	public Date getLaterTime();
	public int getLaterPoints();
	public String getLaterPointsText();
	public String getLaterSecurityId();




}
