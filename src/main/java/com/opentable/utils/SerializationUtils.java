package com.opentable.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.opentable.OpenTableApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import timber.log.Timber;

/**
 * Keeps an extra too large for an intent or a saved state in a file of the app's cache, so that only
 * the file's path travels in the bundle.
 */
public class SerializationUtils {

    /**
     * Writes the value (anything a Parcel takes) to the named cache file and returns its path, or
     * null when there is no value or it could not be written.
     */
    public static String writeExtraToFile(Object value, String fileName) {
        if (value == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeValue(value);
            File file = new File(OpenTableApplication.getContext().getCacheDir(), fileName);
            Files.write(file.toPath(), parcel.marshall());
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            Timber.e(e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /** Writes the parcelable to the named cache file, to be read back with readFromFile. */
    public static void writeToFile(Parcelable value, String fileName) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(value, 0);
            Files.write(new File(OpenTableApplication.getContext().getCacheDir(), fileName).toPath(), parcel.marshall());
        } catch (IOException | RuntimeException e) {
            Timber.e(e);
        } finally {
            parcel.recycle();
        }
    }

    /** The named cache file's contents as a parcel read from its start, or null when there is none. */
    public static Parcel readFromFile(String fileName) {
        return unmarshall(new File(OpenTableApplication.getContext().getCacheDir(), fileName).getPath());
    }

    /** The value written to that path, or null when there is none or it is not a T. */
    public static <T> T readExtraFromFile(String path, Class<T> type) {
        Object value = read(path, type.getClassLoader());
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** The value written to that path, read by the creator, or null when there is none. */
    public static <T> T readExtraFromFile(String path, Parcelable.Creator<T> creator) {
        Parcel parcel = unmarshall(path);
        if (parcel == null) {
            return null;
        }
        try {
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            Timber.e(e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    private static Object read(String path, ClassLoader loader) {
        Parcel parcel = unmarshall(path);
        if (parcel == null) {
            return null;
        }
        try {
            return parcel.readValue(loader);
        } catch (RuntimeException e) {
            Timber.e(e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    private static Parcel unmarshall(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel;
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }
}
