/*
 * Pairs each social login provider with a numeric type code and a lowercase text identifier.
 * fromType maps a code back to its provider.
 */
package com.opentable.dataservices.mobilerest.model.user;

/**
 * The Social Media service name
 */
public enum SocialAccountProvider {
    FACEBOOK(1, "facebook"),
    GOOGLEPLUS(3, "googleplus");

    private int type;
    private String identifier;

    SocialAccountProvider(int type, String identify) {
        this.type = type;
        this.identifier = identify;
    }

    public int getType() {
        return this.type;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * Scans all constants in declaration order. It returns null for an unmatched code, for example
     * 2.
     */
    public static SocialAccountProvider fromType(int type) {
        for (SocialAccountProvider item : values()) {
            if (item.type == type) {
                return item;
            }
        }
        return null;
    }

}
