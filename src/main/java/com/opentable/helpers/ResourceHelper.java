/*
 * Routes every lookup through the application context from OpenTableApplication, fetched on each
 * call, so code without a Context of its own can read resources. Reads use the app's current
 * configuration. getQuantityString with a Locale instead builds a separate configuration context
 * for that locale. Date formats are created anew on each call because SimpleDateFormat keeps
 * mutable state, so no caller shares an instance with another.
 */
package com.opentable.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.opentable.OpenTableApplication;
import com.opentable.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static access to the application's resources.
 */
public class ResourceHelper {

    /**
     * Not cached: each helper reads resources from the application context as it stands at the
     * call.
     */
    private static Resources resources() {
        return OpenTableApplication.getContext().getResources();
    }

    public static String getString(int resId) {
        return resources().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return resources().getString(resId, formatArgs);
    }

    public static boolean getBoolean(int resId) {
        return resources().getBoolean(resId);
    }

    public static String getQuantityString(int resId, int quantity) {
        return resources().getQuantityString(resId, quantity);
    }

    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        return resources().getQuantityString(resId, quantity, formatArgs);
    }

    /**
     * @return the plural in the given locale's language
     */
    public static String getQuantityString(Locale locale, int resId, int quantity) {
        return localized(locale).getQuantityString(resId, quantity);
    }

    public static int getColor(int resId) {
        // Resolves against the application's theme, not any activity's.
        return resources().getColor(resId, OpenTableApplication.getContext().getTheme());
    }

    public static int getInteger(int resId) {
        return resources().getInteger(resId);
    }

    /**
     * obtainTypedArray returns an array that the caller must recycle() when done.
     */
    public static TypedArray getTypedArray(int resId) {
        return resources().obtainTypedArray(resId);
    }

    public static Object getSystemService(String name) {
        return OpenTableApplication.getContext().getSystemService(name);
    }

    public static String getAppCompanyName() {
        return getString(R.string.app_company_name);
    }

    public static String getMarketAppUrl() {
        // Store link built from the app's own package name; getMarketAppUrlHttp gives the same
        // listing as a web address.
        return "market://details?id=" + OpenTableApplication.getNameOfPackage();
    }

    public static String getMarketAppUrlHttp() {
        return "https://play.google.com/store/apps/details?id=" + OpenTableApplication.getNameOfPackage();
    }

    /**
     * @param keepLineBreaks true keeps the file's line breaks; false joins its lines
     * @return the text of a raw resource
     */
    public static String getRawFileFromResource(int resId, boolean keepLineBreaks) {
        // On a read failure the IOException is only logged, so the caller gets the lines read
        // before it, possibly an empty string.
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(resources().openRawResource(resId), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
                if (keepLineBreaks) {
                    // With keepLineBreaks every line ends in one newline, the last included: lines
                    // "a" and "b" give "a\nb\n", and without it they give "ab".
                    text.append('\n');
                }
            }
        } catch (IOException e) {
            com.opentable.utils.Log.d(e);
        }
        return text.toString();
    }

    /**
     * Date and time without a zone, as the web services take it: 2024-05-01T19:30:00.
     */
    public static DateFormat getIsoFormatNoTz() {
        // Locale.US keeps digits and separators Western whatever the device language; the zone is
        // the device default, which SimpleDateFormat uses unless told otherwise.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    /**
     * The time of day in the device's 12 or 24 hour style.
     */
    public static DateFormat getTimeFormat() {
        return android.text.format.DateFormat.getTimeFormat(OpenTableApplication.getContext());
    }

    /**
     * A short date without the year: "Wed, May 1".
     */
    public static DateFormat getSortDateFormatWithoutYear() {
        return bestFormat("EEEMMMd");
    }

    public static DateFormat getPaymentDiscountExpirationDateFormat() {
        return bestFormat("MMMdyyyy");
    }

    /**
     * getBestDateTimePattern reorders the skeleton's fields and adds separators for the locale, so
     * "EEEMMMd" may come out with the day before the month in some languages.
     */
    private static DateFormat bestFormat(String skeleton) {
        Locale locale = Locale.getDefault();
        return new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, skeleton), locale);
    }

    private static Resources localized(Locale locale) {
        Context context = OpenTableApplication.getContext();
        // Copies the current configuration before setLocale, so the app's own resources keep their
        // locale and only the new context's resources use the given one.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources();
    }
}
