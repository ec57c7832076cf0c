/*
 * Holds a restaurant or review photo with its served sizes and moves it between screens as a
 * Parcel, while urlForSize and urlForSquareSize choose one size's url for a drawn width. The
 * Parcel constructor must read the fields in the order writeToParcel writes them (id, rid,
 * caption, origin, then sizes), so a field added to one must go in the other at the same place.
 */
package com.opentable.dataservices.mobilerest.model.restaurant;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo of a restaurant or a review, served in several sizes; callers ask for the url that fits
 * the width they draw it at.
 */
public class Photo implements Parcelable {

    private String id;
    private String rid;
    private String caption;
    private String origin;
    /**
     * Starts empty and the constructors only add to it, so a Photo built here never has a null
     * list; getSizes hands out this list itself, not a copy.
     */
    private ArrayList<Size> sizes = new ArrayList<>();

    public Photo() {
    }

    /**
     * Leaves origin null, so only a Photo read from a Parcel has one; a null sizes argument leaves
     * the list empty.
     */
    public Photo(String id, String rid, String caption, List<Size> sizes) {
        this.id = id;
        this.rid = rid;
        this.caption = caption;
        if (sizes != null) {
            this.sizes.addAll(sizes);
        }
    }

    protected Photo(Parcel in) {
        id = in.readString();
        rid = in.readString();
        caption = in.readString();
        origin = in.readString();
        in.readTypedList(sizes, Size.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(rid);
        dest.writeString(caption);
        dest.writeString(origin);
        dest.writeTypedList(sizes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getRid() {
        return rid;
    }

    public String getCaption() {
        return caption;
    }

    public String getOrigin() {
        return origin;
    }

    public List<Size> getSizes() {
        return sizes;
    }

    /**
     * The url of the smallest size at least {@code width} wide (only square sizes when
     * {@code square}); the widest one when none is that wide; null without a photo or sizes.
     */
    public static String urlForSize(Photo photo, int width, boolean square) {
        if (photo == null || photo.sizes == null) {
            return null;
        }
        Size best = null;
        for (Size size : photo.sizes) {
            // Skips sizes that can't be used: null entries, ones without a url and, when square is
            // asked, any whose width and height differ.
            if (size == null || size.url == null || (square && size.width != size.height)) {
                continue;
            }
            // Keeps the first usable size, then moves up while best is still narrower than asked,
            // or down to a narrower size that is still wide enough. With widths 100, 300 and 640
            // and width 250, best goes 100, then 300 (100 is too narrow), and 640 is not taken
            // because 300 already fits, so the 300 url is returned; with width 1000 it climbs to
            // 640. Among equal widths the first one stays.
            if (best == null
                    || (best.width < width && size.width > best.width)
                    || (size.width >= width && size.width < best.width)) {
                best = size;
            }
        }
        return best == null ? null : best.url;
    }

    public static String urlForSquareSize(Photo photo, int size) {
        return urlForSize(photo, size, true);
    }

    /**
     * One served size of a photo.
     */
    public static class Size implements Parcelable {
        private int width;
        private int height;
        private String url;

        public Size(int width, int height, String url) {
            this.width = width;
            this.height = height;
            this.url = url;
        }

        /**
         * Reads width, height and url in the order writeToParcel writes them.
         */
        protected Size(Parcel in) {
            width = in.readInt();
            height = in.readInt();
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Size> CREATOR = new Parcelable.Creator<Size>() {
            public Size createFromParcel(Parcel in) {
                return new Size(in);
            }

            public Size[] newArray(int size) {
                return new Size[size];
            }
        };
    }
}
