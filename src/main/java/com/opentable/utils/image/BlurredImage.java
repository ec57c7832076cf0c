package com.opentable.utils.image;

import android.graphics.Bitmap;

import java.util.Observable;

/**
 * A header's backdrop: a picture blurred, told to its observers once it is there. Immediate when
 * the blurred picture was already at hand when asked for (no fade needed).
 */
public class BlurredImage extends Observable {

    private static final int SCALE_DOWN = 8;

    private String id;
    private Bitmap blurred;
    private boolean immediate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId(int id) {
        setId(String.valueOf(id));
    }

    public Bitmap getBlurred() {
        return blurred;
    }

    public boolean isImmediate() {
        return immediate;
    }

    protected void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    /** Blurs the picture (scaled down and back up) and tells the observers. */
    public void setBlurred(Bitmap source) {
        blurred = source == null ? null : blur(source);
        setChanged();
        notifyObservers();
    }

    static Bitmap blur(Bitmap source) {
        int width = Math.max(1, source.getWidth() / SCALE_DOWN);
        int height = Math.max(1, source.getHeight() / SCALE_DOWN);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
