/*
 * Parses a rejected sign-up response with Gson and checks how RegistrationResponse exposes its
 * error code and its password violations.
 */
package com.opentable.dataservices.mobilerest.model.user;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationResponseTest {

    /** A rejected sign-up reads its code, and only the password's violations make the password message. */
    @Test
    public void errorCodeAndPasswordViolations() {
        RegistrationResponse response = new Gson().fromJson("{\"error\":\"INVALID_EMAIL\",\"violations\":["
                + "{\"field\":\"password\",\"message\":\"Too short\"},"
                + "{\"field\":\"email\",\"message\":\"Bad email\"},"
                + "{\"field\":\"password\",\"message\":\"Needs a digit\"}]}", RegistrationResponse.class);

        // The error string maps to the enum constant, and getValue gives back the same text.
        assertEquals(RegistrationResponse.Error.INVALID_EMAIL, response.getError());
        assertEquals("INVALID_EMAIL", response.getError().getValue());
        // Password messages keep their order and are joined by a newline, and the email violation
        // is skipped; a response with no violations gives an empty string, not null.
        assertEquals("Too short\nNeeds a digit", response.getPasswordViolationsMessage());
        assertEquals("", new RegistrationResponse().getPasswordViolationsMessage());
    }
}
