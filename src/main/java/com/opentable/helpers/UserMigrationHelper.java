package com.opentable.helpers;

import android.content.SharedPreferences;

/**
 * Whether the diner still has to see the message about reservations moved over from the old
 * account system; dismissing it is kept in the app's preferences.
 */
public class UserMigrationHelper {
    private static final String PREF_SHOWN_MIGRATION_MESSAGE = "shown_user_migration_message";

    private final SharedPreferences sharedPreferences;

    private UserMigrationHelper(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public boolean shouldShowMigrationMessage() {
        return !sharedPreferences.getBoolean(PREF_SHOWN_MIGRATION_MESSAGE, false);
    }

    public void setShownMigrationMessage(boolean shown) {
        sharedPreferences.edit().putBoolean(PREF_SHOWN_MIGRATION_MESSAGE, shown).apply();
    }

    public static class Builder {
        private SharedPreferences sharedPreferences;

        public void setSharedPreferences(SharedPreferences sharedPreferences) {
            this.sharedPreferences = sharedPreferences;
        }

        public UserMigrationHelper build() {
            return new UserMigrationHelper(sharedPreferences);
        }
    }
}
