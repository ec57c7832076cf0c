package com.opentable.dataservices.mobilerest.model.reservation;

@Deprecated
public class ReservationPatchRequestOld {

    public int rid;
    public long confirmationNumber;
    /**
     * Boxed Boolean, so unlike the primitive fields it can be null, which lets the flag stay unset
     * instead of defaulting to false.
     */
    public Boolean suppressEmail;
    public String token;
    public String notes;
    public BookingOccasion occasion;
    public ReservationType type;
    public boolean isAnonymous;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public long getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(long confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public Boolean getSuppressEmail() {
        return suppressEmail;
    }

    public void setSuppressEmail(Boolean suppressEmail) {
        this.suppressEmail = suppressEmail;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public BookingOccasion getOccasion() {
        return occasion;
    }

    public void setOccasion(BookingOccasion occasion) {
        this.occasion = occasion;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public ReservationType getType() {
        return type;
    }

    public void setType(ReservationType type) {
        this.type = type;
    }

    /**
     * The getter uses the is-prefix and the setter drops it, so JavaBeans-style accessors expose a
     * property named anonymous while the field itself is isAnonymous.
     */
    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean anonymous) {
        isAnonymous = anonymous;
    }
}
