/*
 * Holds the deep-link URL carried by a push notification. It can be built from a JSON extra string
 * through Gson, or read from and written to an Android Parcel so it can travel between components.
 */
package com.opentable.gcm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Container properties for push notifications that will generate a deep link.
 */
public class DeepLinkPushProperties implements Parcelable {

    private String url;


    /**
     * Reads fields in the same order that writeToParcel writes them. A new field must be added at
     * the same position in both methods.
     */
    public DeepLinkPushProperties(Parcel in) {
        url = in.readString();
    }

    public DeepLinkPushProperties() {
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(url);
    }


    public static final Parcelable.Creator<DeepLinkPushProperties> CREATOR = new Parcelable.Creator<DeepLinkPushProperties>() {
        @Override
        public DeepLinkPushProperties createFromParcel(Parcel in) {
            return new DeepLinkPushProperties(in);
        }

        @Override
        public DeepLinkPushProperties[] newArray(int size) {
            return new DeepLinkPushProperties[size];
        }
    };


    /**
     * Gson fills url by matching the JSON key "url" to the field name and ignores other keys. A
     * null or empty string yields null rather than an object.
     */
    public static DeepLinkPushProperties parse(String propExtra) {
        Gson gson = new Gson();
        DeepLinkPushProperties props = gson.fromJson(propExtra, DeepLinkPushProperties.class);
        return props;
    }
}
