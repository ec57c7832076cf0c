/*
 * Stand-in for the Google+ API of Google Play services (the service is gone): a Google+ profile, read from the user data
 * of the machine's Google account ("id", "display_name", "given_name", "family_name" as for Google sign-in, and "url",
 * "gender" (male or female), "verified" (true or false), "image_url").
 */
package com.google.android.gms.plus.model.people;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class Person {
    public static final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
        public static final int OTHER = 2;
    }

    public static final class Name {
        private final String givenName;
        private final String familyName;

        Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }
    }

    public static final class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final AccountManager manager;
    private final Account account;

    public Person(Context context, Account account) {
        manager = AccountManager.get(context);
        this.account = account;
    }

    public String getId() {
        return manager.getUserData(account, "id");
    }

    public String getDisplayName() {
        return manager.getUserData(account, "display_name");
    }

    public Name getName() {
        return new Name(manager.getUserData(account, "given_name"), manager.getUserData(account, "family_name"));
    }

    public String getUrl() {
        return manager.getUserData(account, "url");
    }

    public int getGender() {
        String gender = manager.getUserData(account, "gender");
        return "male".equals(gender) ? Gender.MALE : "female".equals(gender) ? Gender.FEMALE : Gender.OTHER;
    }

    public boolean isVerified() {
        return Boolean.parseBoolean(manager.getUserData(account, "verified"));
    }

    public Image getImage() {
        return new Image(manager.getUserData(account, "image_url"));
    }
}
