/*
 * Carries a restaurant id and a demo flag between Android components through Parcel. Objects can
 * only be built from a Parcel, through CREATOR, and writeToParcel writes the same two values in
 * the order the constructor reads them.
 */
package com.opentable.dataservices.payments.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentsRestaurant implements Parcelable  {

    private String restaurantId;
    private boolean demo;

    public PaymentsRestaurant(Parcel parcel) {
        // The flag travels as one byte, 1 for true and 0 for false; this read must stay first to
        // match writeToParcel.
        demo = parcel.readByte() == (byte)1;
        restaurantId = parcel.readString();
    }



    /**
     * Android looks up this field by name to rebuild instances from a Parcel.
     */
    public static Creator<PaymentsRestaurant> CREATOR = new Creator<PaymentsRestaurant>() {
        @Override
        public PaymentsRestaurant createFromParcel(Parcel parcel) {
            return new PaymentsRestaurant(parcel);
        }

        @Override
        public PaymentsRestaurant[] newArray(int i) {
            return new PaymentsRestaurant[i];
        }
    };

    @Override
    public int describeContents() {
        return 0; //not used
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (demo ? 1 : 0));
        parcel.writeString(restaurantId);
    }


    public boolean isDemo() {
        return demo;
    }

    public String getRestaurantId() {
        return restaurantId;
    }
}
