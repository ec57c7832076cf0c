package com.opentable.utils;

import android.content.SharedPreferences;

import com.opentable.OpenTableApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The A/B tests the app takes part in. A test is recorded when the diner first sees what it
 * changes, once per installation (the recorded tests are kept in the preferences).
 */
public class ABTests {
    private static final String PREF_RECORDED_TESTS = "abTestsRecorded";

    public enum Test {
        CONFIRMATION_PAGE_VAX_BANNER,
        DORMANT_ACCOUNTS,
        HISTORY_TAB,
        INVITE_GUESTS_CONTACT_PICKER,
        PASSWORDLESS_LOGIN,
        POINT_DISCOUNT,
        RESTAURANT_PROFILE,
        REVIEWS_VOTING_UPDATE,
        REVIEW_COUNTER,
        SHOW_ALL_RESO,
        SHOW_TERMS_AND_CONDITIONS,
        SMART_LOCK,
        WALLET
    }

    public static synchronized void recordTest(Test test) {
        SharedPreferences prefs = OpenTableApplication.getSharedPreferences();
        Set<String> recorded = new HashSet<>(prefs.getStringSet(PREF_RECORDED_TESTS, new HashSet<String>()));
        if (recorded.add(test.name())) {
            prefs.edit().putStringSet(PREF_RECORDED_TESTS, recorded).apply();
            Log.d("A/B test seen: " + test.name());
        }
    }
}
