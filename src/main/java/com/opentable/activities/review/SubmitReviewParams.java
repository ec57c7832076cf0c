/*
 * Holds the five values needed to submit a review: restaurant name and id, user email, reservation
 * id and confirmation number. It can be built from a Reservation, or from ReviewReminderProperties
 * plus a separately supplied email. It implements Parcelable, so an instance is flattened by
 * writeToParcel and rebuilt by CREATOR through the private Parcel constructor. Those two must
 * handle the fields in the same order.
 */
package com.opentable.activities.review;

import android.os.Parcel;
import android.os.Parcelable;

import com.opentable.gcm.ReviewReminderProperties;
import com.opentable.models.Reservation;

public class SubmitReviewParams implements Parcelable
{
    private String restaurantName;
    private int restaurantId;
    private String userEmail;
    private long reservationId;
    private String confirmationNumber;

    public SubmitReviewParams(Reservation reservation)
    {
        setRestaurantName(reservation.getRestaurantName());
        setRestaurantId(reservation.getRestaurantId());
        setUserEmail(reservation.getUserEmail());
        setReservationId(reservation.getReservationId());
        // String.valueOf turns the reservation's confirmation number into text, so both public
        // constructors store it as a String.
        setConfirmationNumber(String.valueOf(reservation.getConfirmationNumber()));
    }

    public SubmitReviewParams(ReviewReminderProperties properties, String userEmail)
    {
        setRestaurantName(properties.getRestaurantName());
        // Integer.parseInt throws NumberFormatException on a null, empty or non-numeric rid.
        // Construction then fails instead of storing a default id.
        setRestaurantId(Integer.parseInt(properties.getRid()));
        // Long.valueOf also throws NumberFormatException on a null or non-numeric value. The boxed
        // result is unboxed into the primitive long field.
        setReservationId(Long.valueOf(properties.getResoId()));
        setConfirmationNumber(properties.getConfNumber());
        setUserEmail(userEmail);
    }

    public String getRestaurantName()
    {
        return restaurantName;
    }

    /**
     * The setters return this so calls can be chained. setConfirmationNumber is the exception: it
     * returns void and so must be called last or on its own.
     */
    public SubmitReviewParams setRestaurantName(String restaurantName)
    {
        this.restaurantName = restaurantName;
        return this;
    }

    public int getRestaurantId()
    {
        return restaurantId;
    }

    public SubmitReviewParams setRestaurantId(int restaurantId)
    {
        this.restaurantId = restaurantId;
        return this;
    }

    public String getUserEmail()
    {
        return userEmail;
    }

    public SubmitReviewParams setUserEmail(String userEmail)
    {
        this.userEmail = userEmail;
        return this;
    }

    public long getReservationId()
    {
        return reservationId;
    }

    public SubmitReviewParams setReservationId(long reservationId)
    {
        this.reservationId = reservationId;
        return this;
    }

    public String getConfirmationNumber()
    {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber)
    {
        this.confirmationNumber = confirmationNumber;
    }

    @Override
    public int describeContents()
    {
        // No flags are reported because the object holds only strings and numbers.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Fields are written in a fixed order: name, id, email, reservation id, confirmation
        // number. The Parcel constructor reads them back in exactly this order, so changing one
        // without the other mixes up the values.
        dest.writeString(this.restaurantName);
        dest.writeInt(this.restaurantId);
        dest.writeString(this.userEmail);
        dest.writeLong(this.reservationId);
        dest.writeString(this.confirmationNumber);
    }

    /**
     * Android rebuilds a Parcelable through a public static field named CREATOR. createFromParcel
     * hands the Parcel to the private constructor.
     */
    public static final Parcelable.Creator<SubmitReviewParams> CREATOR = new Creator<SubmitReviewParams>()
    {
        @Override
        public SubmitReviewParams createFromParcel(Parcel source)
        {
            return new SubmitReviewParams(source);
        }

        @Override
        public SubmitReviewParams[] newArray(int size)
        {
            return new SubmitReviewParams[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    private SubmitReviewParams(Parcel in)
    {
        this.restaurantName = in.readString();
        this.restaurantId = in.readInt();
        this.userEmail = in.readString();
        this.reservationId = in.readLong();
        this.confirmationNumber = in.readString();
    }
}
