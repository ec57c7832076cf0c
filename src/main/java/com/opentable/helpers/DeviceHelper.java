package com.opentable.helpers;

import android.content.SharedPreferences;

import com.opentable.OpenTableApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * This installation's identity: a GUID made at the first use and kept in the preferences.
 */
public class DeviceHelper {
    private static final String PREF_DEVICE_GUID = "deviceGuid";

    /**
     * @return the SHA-1 of this installation's GUID, in hex: it names the device without giving
     * the GUID away
     */
    public static String getDeviceGuidHash() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(getDeviceGuid().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized String getDeviceGuid() {
        SharedPreferences prefs = OpenTableApplication.getSharedPreferences();
        String guid = prefs.getString(PREF_DEVICE_GUID, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_GUID, guid).apply();
        }
        return guid;
    }
}
