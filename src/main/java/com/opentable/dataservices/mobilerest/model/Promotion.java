/*
 * Holds a promotion's text fields and the dates it runs, parcels them for passing between
 * components, and works out how many days it runs. Dates travel as epoch milliseconds, with -1 for
 * a missing date, so the Parcel constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A dining promotion (a restaurant week, a festival): its name, logo, description and the days it
 * runs, as the promo header and the restaurant profile show it.
 */
public class Promotion implements Parcelable {
    /**
     * Milliseconds in one day, used to turn the span between the dates into days.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private int id;
    private String name;
    private String description;
    private String logo;
    private Date beginDate;
    private Date endDate;

    public Promotion() {
    }

    protected Promotion(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        logo = in.readString();
        long begin = in.readLong();
        // Any negative value reads back as no date, which matches the -1 that writeToParcel writes
        // for null.
        beginDate = begin < 0 ? null : new Date(begin);
        long end = in.readLong();
        endDate = end < 0 ? null : new Date(end);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(logo);
        dest.writeLong(beginDate == null ? -1 : beginDate.getTime());
        dest.writeLong(endDate == null ? -1 : endDate.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /** The calendar days the promotion runs, both ends counted; 1 for a one-day promotion. */
    public int getPromoDays() {
        if (beginDate == null || endDate == null) {
            return 1;
        }
        // Rounds the span to whole days, so a 23- or 25-hour day still counts as one, then adds
        // one so both ends are counted. For example, a promotion from the 1st to the 3rd at the
        // same hour gives 2 + 1 = 3, and an end five days before the begin gives -4, which is
        // raised to 1.
        return (int) Math.max(1, Math.round((double) (endDate.getTime() - beginDate.getTime()) / DAY_MS) + 1);
    }
}
