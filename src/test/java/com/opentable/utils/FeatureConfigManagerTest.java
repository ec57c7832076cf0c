/*
 * Checks how the shared feature configuration resolves values. With no server configuration, flags
 * fall back to defaults. Once a server map is set, its entries win and are converted to the type
 * asked for. Each test clears the configuration afterwards.
 */
package com.opentable.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.opentable.OpenTableApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeatureConfigManagerTest {

    @After
    public void tearDown() {
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    @Test
    public void flagsComeFromTheSettingsUntilTheServerConfigurationOverridesThem() {
        FeatureConfigManager manager = FeatureConfigManager.get();
        assertNull(manager.getFeatureConfig());
        // With nothing set, the defaults show: loyalty redemption on, new profile off, ticketing
        // on.
        assertTrue(manager.isLoyaltyRedemptionEnabled());
        assertFalse(manager.isNewRestaurantProfile());
        assertTrue(manager.isTicketingEnabled());

        Map<String, Object> server = new HashMap<>();
        server.put("loyaltyRedemption", 0);
        server.put("newRestaurantProfile", 1);
        server.put("showReviewNoteToRestaurant", "false");
        // Server values come as numbers and strings: 0 and 1 read as off and on, and the string
        // "false" as off.
        manager.setFeatureConfig(new FeatureConfig(server));

        assertFalse(manager.isLoyaltyRedemptionEnabled());
        assertTrue(manager.isNewRestaurantProfile());
        // Ticketing is absent from the server map, so it keeps its default.
        assertTrue(manager.isTicketingEnabled());
        assertFalse(manager.isFeatureEnabled("showReviewNoteToRestaurant", true));
        assertTrue(OpenTableApplication.isFeatureEnabled("allowOneCharacterNames", true));
    }

    @Test
    public void configuredValuesAreReadAsTheAskedType() {
        // The application's accessor yields a configuration even before one is set, and an absent
        // key reads as null.
        assertNull(OpenTableApplication.getFeatureConfig().getConfiguredValue("search_location", Map.class));

        Map<String, Object> server = new HashMap<>();
        server.put("search_location", "{\"latitude\":37.79,\"longitude\":-122.4}");
        server.put("oneCharRestaurantNames", "Q,X");
        server.put("submitReviewMaxLength", "2000");
        FeatureConfigManager.get().setFeatureConfig(new FeatureConfig(server));
        FeatureConfig config = OpenTableApplication.getFeatureConfig();

        // A JSON string asked for as a Map is parsed, and its numbers come back as Doubles.
        Map<?, ?> location = config.getConfiguredValue("search_location", Map.class);
        assertEquals(37.79, (Double) location.get("latitude"), 1e-9);
        assertEquals(-122.4, (Double) location.get("longitude"), 1e-9);
        assertEquals("Q,X", config.getConfiguredValue("oneCharRestaurantNames", String.class));
        // The string "2000" reads as the Integer 2000, while the absent minimum stays null.
        assertEquals(Integer.valueOf(2000), config.getSubmitReviewMaxLength());
        assertNull(config.getSubmitReviewMinLength());
        // A value that cannot be read as the asked type yields null, not an exception.
        assertNull(config.getConfiguredValue("oneCharRestaurantNames", Integer.class));
    }
}
