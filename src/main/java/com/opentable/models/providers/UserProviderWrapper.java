/*
 * Gives instance-method access to UserProvider's static user lookup and login check.
 */
package com.opentable.models.providers;

import com.opentable.models.User;

public class UserProviderWrapper {
    public User getUser() {
        return UserProvider.get();
    }

    public boolean isUserLoggedIn() {
        return UserProvider.isLoggedIn();
    }
}
