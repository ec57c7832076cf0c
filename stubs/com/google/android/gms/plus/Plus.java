/*
 * Stand-in for the Google+ API of Google Play services (the service is gone and not on the class path): the signed-in
 * person and account name of a connected client, read from the machine's Google account it connected with (see
 * GoogleApiClient, Person).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<Void> API = new Api<>("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return new Person(client.getContext(), client.getAccount());
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccount().name;
        }
    }
}
