package com.opentable;

/**
 * Each constant pairs a display name, a numeric social type id and the OAuth query-string key it
 * is looked up by.
 */
public enum SocialType {
	UNKNOWN("Unknown", 0, ""),
	FACEBOOK("Facebook", 1, "facebook"),
	FACEBOOK_RESO_APP("Facebook Reso App", 2, ""),
	GPLUS("Google", 3, "google_plus"),
    /**
     * GPLUS and GOOGLE share id 3 and the display name, so only the query-string key tells them
     * apart.
     */
    GOOGLE("Google", 3, "google_id");

	private final String type;
	private final int socialTypeId;
	private String oauthQsKey;
	
	private SocialType(String type, int socialTypeId, String oauthQsKey) {
		this.type = type;
		this.socialTypeId = socialTypeId;
		this.oauthQsKey = oauthQsKey;
	}
	
	@Override
	public String toString() {
		return type;
	}
	
	public int getSocialTypeId() {
		return socialTypeId;
	}
	
	public String getOauthQsKey() {
		return oauthQsKey;
	}
	
	/**
	 * Return the appropriate Social type from its OAuth query-string key. For example, "facebook" will return FACEBOOK.
	 * Unmatched keys return UNKNOWN.
	 */
	public static SocialType fromOauthQsKey(String oauthQsKey) {
		// Returns the first match in declaration order. A null key matches nothing and yields
		// UNKNOWN.
		for (SocialType socialType : SocialType.values()) {
			if (socialType.getOauthQsKey().equals(oauthQsKey)) {
				return socialType;
			}
		}
		return SocialType.UNKNOWN;
	}

}
