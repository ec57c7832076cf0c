/*
 * Holds a token answer that Gson fills from JSON under the snake_case names on its fields, then
 * hands each value out through a getter; no method changes a value after construction.
 */
package com.opentable.dataservices.mobilerest.model;

import com.google.gson.annotations.SerializedName;

/**
 * An OAuth token as the token endpoint returns it; expiresIn is in milliseconds.
 */
public class Auth {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    /**
     * Kept as a primitive long, so the value can never be null and defaults to 0 rather than null.
     */
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("scope")
    private String scope;

    public Auth(String accessToken, String tokenType, long expiresIn, String scope) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
        this.scope = scope;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getScope() {
        return scope;
    }
}
