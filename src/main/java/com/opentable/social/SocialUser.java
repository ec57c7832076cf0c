/*
 * Holds a diner's social sign-in profile as plain mutable fields, filled by the full constructor
 * or by setters after the empty one. The provider is kept twice: as socialAccountType and as the
 * older socialType. setSocialAccountType derives socialType from the account type's OAuth key, so
 * setting a non-null account type also sets the social type.
 */
package com.opentable.social;

import com.opentable.SocialType;
import com.opentable.dataservices.mobilerest.model.user.SocialAccountType;

/**
 * A diner's identity at a social sign-in provider.
 */
public class SocialUser {
    private String id;
    private String socialToken;
    /**
     * Stays UNKNOWN until setSocialType, or setSocialAccountType with a non-null value, changes
     * it; after the empty constructor it is UNKNOWN.
     */
    private SocialType socialType = SocialType.UNKNOWN;
    private String socialProfileImageUrl;
    private String name;
    private String firstName;
    private String lastName;
    private String link;
    private String email;
    /**
     * Zero unless the full constructor gives a value; no setter changes it.
     */
    private int points;
    private String phoneNumber;
    private boolean verified;
    private String gender;
    private SocialAccountType socialAccountType;
    private String secret;

    public SocialUser() {
    }

    public SocialUser(String id, String name, String firstName, String lastName, String link, String socialProfileImageUrl,
                      String email, int points, String phoneNumber, boolean verified, SocialAccountType socialAccountType,
                      String socialToken, String secret) {
        this.id = id;
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.link = link;
        this.socialProfileImageUrl = socialProfileImageUrl;
        this.email = email;
        this.points = points;
        this.phoneNumber = phoneNumber;
        this.verified = verified;
        // Goes through the setter rather than the field so socialType follows the account type; a
        // null account type leaves socialType UNKNOWN.
        setSocialAccountType(socialAccountType);
        this.socialToken = socialToken;
        this.secret = secret;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public SocialType getSocialType() {
        return socialType;
    }

    /**
     * Sets only socialType and leaves socialAccountType as it was; a later setSocialAccountType
     * call with a non-null value replaces this.
     */
    public void setSocialType(SocialType socialType) {
        this.socialType = socialType;
    }

    public String getSocialProfileImageUrl() {
        return socialProfileImageUrl;
    }

    public void setSocialProfileImageUrl(String socialProfileImageUrl) {
        this.socialProfileImageUrl = socialProfileImageUrl;
    }

    public void setSocialToken(String socialToken) {
        this.socialToken = socialToken;
    }

    public SocialAccountType getSocialAccountType() {
        return socialAccountType;
    }

    /** The provider also sets the older social type of the same OAuth key. */
    public void setSocialAccountType(SocialAccountType socialAccountType) {
        this.socialAccountType = socialAccountType;
        // A null account type clears socialAccountType but keeps whatever socialType held before.
        if (socialAccountType != null) {
            socialType = SocialType.fromOauthQsKey(socialAccountType.getOauthQsKey());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
