/*
 * Holds what a restaurant's availability answer says of its waitlist and moves it through a
 * Parcel; the constructor reads the three fields in the order writeToParcel writes them.
 */
package com.opentable.dataservices.mobilerest.model.restaurant;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A restaurant's waitlist as its availability answers it: the parties in line, the wait last
 * quoted (minutes) and whether it takes parties from the app now.
 */
public class Waitlist implements Parcelable {
    private ArrayList<WaitingParties> waitingParties;
    private Integer recentQuote;
    private boolean acceptingRemoteParties;

    public Waitlist() {
    }

    protected Waitlist(Parcel in) {
        // A list written as null comes back as null, so callers of getWaitingParties must allow
        // for null.
        waitingParties = in.createTypedArrayList(WaitingParties.CREATOR);
        // readValue and writeValue keep a missing quote as null, which readInt and writeInt could
        // not do.
        recentQuote = (Integer) in.readValue(Integer.class.getClassLoader());
        // The flag travels as a byte, 1 for true and 0 for false.
        acceptingRemoteParties = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(waitingParties);
        dest.writeValue(recentQuote);
        dest.writeByte((byte) (acceptingRemoteParties ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Waitlist> CREATOR = new Creator<Waitlist>() {
        public Waitlist createFromParcel(Parcel in) {
            return new Waitlist(in);
        }

        public Waitlist[] newArray(int size) {
            return new Waitlist[size];
        }
    };

    public ArrayList<WaitingParties> getWaitingParties() {
        return waitingParties;
    }

    public Integer getRecentQuote() {
        return recentQuote;
    }

    public boolean isAcceptingRemoteParties() {
        return acceptingRemoteParties;
    }
}
