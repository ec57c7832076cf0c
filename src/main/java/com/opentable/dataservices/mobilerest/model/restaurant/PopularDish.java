package com.opentable.dataservices.mobilerest.model.restaurant;

import android.os.Parcel;
import android.os.Parcelable;

import com.opentable.dataservices.mobilerest.model.Review;

import java.util.ArrayList;

/**
 * A dish that diners mention in their reviews (a tag of the restaurant), with its photos and the
 * reviews that mention it. The profile lists the dishes; the popular dishes screen loads one in
 * full by its id and the restaurant's.
 */
public class PopularDish implements Parcelable {

    private String id;
    private String rid;
    private String name;
    private int reviewMentionsCount;
    private ArrayList<Photo> photos;
    private ArrayList<Review> reviews;

    public PopularDish() {
    }

    protected PopularDish(Parcel in) {
        id = in.readString();
        rid = in.readString();
        name = in.readString();
        reviewMentionsCount = in.readInt();
        photos = in.createTypedArrayList(Photo.CREATOR);
        reviews = in.createTypedArrayList(Review.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(rid);
        dest.writeString(name);
        dest.writeInt(reviewMentionsCount);
        dest.writeTypedList(photos);
        dest.writeTypedList(reviews);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PopularDish> CREATOR = new Creator<PopularDish>() {
        @Override
        public PopularDish createFromParcel(Parcel in) {
            return new PopularDish(in);
        }

        @Override
        public PopularDish[] newArray(int size) {
            return new PopularDish[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public int getReviewMentionsCount() {
        return reviewMentionsCount;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public ArrayList<Review> getReviews() {
        return reviews;
    }
}
