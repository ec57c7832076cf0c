/*
 * Event carrying a possibly null DinerProfile, with a shortcut to that diner's reservation
 * history.
 */
package com.opentable.event;

import com.opentable.dataservices.mobilerest.model.user.DinerProfile;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;

import java.util.ArrayList;

public class UserDetailsChangedEvent {
    private final DinerProfile diner;

    public UserDetailsChangedEvent(DinerProfile dinerProfile){
        this.diner = dinerProfile;
    }

    public DinerProfile getDiner(){
        return diner;
    }

    /**
     * Returns null, not an empty list, when the diner or its reservations object is null.
     */
    public ArrayList<ReservationHistoryItem> getReservations(){
        if(diner != null && diner.getReservations() != null){
            return diner.getReservations().getHistory();
        }
        else {
            return null;
        }
    }
}
