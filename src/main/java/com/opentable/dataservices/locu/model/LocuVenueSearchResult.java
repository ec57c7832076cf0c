package com.opentable.dataservices.locu.model;

import java.util.List;

/**
 * The menu service's answer to a venue search (LocuProvider): the venue found, with its menus.
 */
public class LocuVenueSearchResult {
    private Venue venue;

    public Venue getVenue() {
        return venue;
    }

    public static class Venue {
        private List<Menu> menus;

        public List<Menu> getMenus() {
            return menus;
        }
    }
}
