/*
 * Builds the JSON body of a token request: the constructor fixes the grant and the client, and the
 * setters then add the diner's user name and password or a social id before Gson writes it under
 * the snake_case names.
 */
package com.opentable.dataservices.mobilerest.model;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a token request: the grant, the client, and for a password grant the diner's
 * credentials.
 */
public class AuthRequest {
    @SerializedName("grant_type")
    private String grantType;
    @SerializedName("client_id")
    private String clientId;
    @SerializedName("client_secret")
    private String clientSecret;
    @SerializedName("username")
    private String userName;
    @SerializedName("password")
    private String password;
    @SerializedName("social_uid")
    private String socialUid;

    /**
     * Leaves userName, password and socialUid null, and Gson's default settings drop null fields,
     * so a request built only this way carries just the grant and client fields.
     */
    public AuthRequest(String grantType, String clientId, String clientSecret) {
        this.grantType = grantType;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSocialUid(String socialUid) {
        this.socialUid = socialUid;
    }
}
