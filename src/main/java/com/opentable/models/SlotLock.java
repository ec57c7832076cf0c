package com.opentable.models;

/**
 * A table held for a short time while the diner completes the booking; the answer of the
 * slot-lock request, with the card authorisation page when the booking needs a card.
 */
public class SlotLock {

    private int errorId;
    private String slotLockID;
    private String creditCardAuthURL;

    public int getErrorId() {
        return errorId;
    }

    public String getSlotLockID() {
        return slotLockID;
    }

    public String getCreditCardAuthURL() {
        return creditCardAuthURL;
    }
}
