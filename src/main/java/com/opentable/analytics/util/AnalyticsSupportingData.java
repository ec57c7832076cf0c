/*
 * A plain holder that MapExtrasToSupportingData fills from a screen's starting extras and from a
 * search's dates. Every field starts as null, or false for useGps, and each getter returns what
 * was last set.
 */
package com.opentable.analytics.util;

import com.opentable.models.IRegion;
import com.opentable.models.User;

import java.util.Date;

/**
 * What the Omniture adapters report beside each page: the app version, the signed-in user and the
 * search that led to the page.
 */
public class AnalyticsSupportingData {
    private String version;
    private User user;
    /**
     * Party size and the point are kept as text because getSupportingData stores String.valueOf of
     * whatever extra it finds: an int 2 becomes "2", and an absent extra leaves null.
     */
    private String partySize;
    private String latitude;
    private String longitude;
    /**
     * Stays false unless the starting extras set it, since getSupportingData reads it with a false
     * default.
     */
    private boolean useGps;
    private IRegion region;
    /**
     * Set together with currentDate by MapExtrasToSupportingData.setDates: the time searched for,
     * beside the moment the search was made.
     */
    private Date searchDate;
    private Date currentDate;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getPartySize() {
        return partySize;
    }

    public void setPartySize(String partySize) {
        this.partySize = partySize;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean getUseGps() {
        return useGps;
    }

    public void setUseGps(boolean useGps) {
        this.useGps = useGps;
    }

    public IRegion getRegion() {
        return region;
    }

    public void setRegion(IRegion region) {
        this.region = region;
    }

    public Date getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(Date searchDate) {
        this.searchDate = searchDate;
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }
}
