package com.opentable.dataservices.mobilerest.model.user.payments;

import com.opentable.R;

/**
 * A payment card's brand, as the card entry names it, with the name and icon the screens show.
 */
public enum CardType {
    VISA("Visa"),
    MASTERCARD("MasterCard"),
    AMEX("American Express"),
    DISCOVER("Discover"),
    UNKNOWN("Card");

    private final String displayName;

    CardType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getIconRes() {
        return R.drawable.ic_credit_card;
    }

    /** The brand of the given name (any case); UNKNOWN for none. */
    public static CardType fromString(String name) {
        for (CardType type : values()) {
            if (type != UNKNOWN && type.displayName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
