package com.renbezo;

import android.graphics.Bitmap;

import com.renbezo.util.JSONUtils;

import org.json.JSONObject;

public class Sighting {

    public enum Size { SMALL, MEDIUM, LARGE };

    private String name;
    private String creator;

    private String photoBase;
    private String photoLarge;
    private String photoMedium;
    private String photoSmall;
    private Bitmap photo;

    /** number of people who love this dish and recommend it */
    int lovesCount;

    Sighting() {
    }

    /**
     * A null object leaves every field empty and lovesCount at 0.
     */
    public Sighting(JSONObject o) {
        if (o != null) {
            name = JSONUtils._str("name", o);
            creator = JSONUtils._str("creator", o);

            photoBase = JSONUtils._str("photo_base", o);

            lovesCount = JSONUtils._int("loves_count", o);

            // The parameter is reused for the nested object, so fields from the top level must be
            // read before this line.
            o = o.optJSONObject("photo_versions");
            if (o != null) {
                photoLarge = JSONUtils._str("large", o);
                photoMedium = JSONUtils._str("medium", o);
                photoSmall = JSONUtils._str("small", o);
            }
        }
    }

    /** Returns user-supplied name of the dish. */
    public String getName() {
        return name;
    }

    /** Returns user name of who created/uploaded the photo. */
    public String getCreator() {
        return creator;
    }

    /** Get the url path to the given size of the sighting's photo. */
    public String getPhotoUrl(Size s) {
        String suffix = null;
        switch (s) {
            case SMALL:
                suffix = photoSmall;
                break;
            case MEDIUM:
                suffix = photoMedium;
                break;
            case LARGE:
                suffix = photoLarge;
                break;
        }
        // Only a missing size gives null; a missing photo_base is concatenated as the text "null".
        if (suffix != null) {
            return photoBase + suffix;
        }
        return null;
    }

    /**
     * Always null for parsed sightings, which load by URL; only subclasses return a bitmap.
     */
    public Bitmap getPhoto() {
        return photo;
    }
}
