/*
 * Turns a Facebook Graph user plus an access token into a SocialUser of FACEBOOK account type.
 * Both secondary constructors delegate to the primary one, which passes every argument unchanged
 * to SocialUser. Points default to 0, isVerified to false, and the profile image URL, phone number
 * and secret to null. The image URL gets a value only when initSocialProfileImageUrl is called
 * after construction.
 */
package com.opentable.social

import com.opentable.R
import com.opentable.dataservices.mobilerest.model.user.SocialAccountType
import com.opentable.helpers.ResourceHelperWrapper
import java.util.Locale

open class FacebookUser constructor(
    id: String? = null,
    name: String? = null,
    firstName: String? = null,
    lastName: String? = null,
    link: String? = null,
    socialProfileImageUrl: String? = null,
    email: String? = null,
    points: Int = 0,
    phoneNumber: String? = null,
    isVerified: Boolean = false,
    accountType: SocialAccountType? = null,
    token: String? = null,
    secret: String? = null
) : SocialUser(
    id,
    name,
    firstName,
    lastName,
    link,
    socialProfileImageUrl,
    email,
    points,
    phoneNumber,
    isVerified,
    accountType,
    token,
    secret
) {

    /**
     * Takes every field, e-mail included, straight from the app's own GraphUser data class.
     */
    constructor(graphUser: GraphUser, token: String) : this(
        id = graphUser.id,
        name = graphUser.name,
        firstName = graphUser.firstName,
        lastName = graphUser.lastName,
        link = graphUser.link,
        email = graphUser.email,
        accountType = SocialAccountType.FACEBOOK,
        token = token
    )

    /**
     * Builds a user from a Facebook SDK 3 Graph user (OtSocialActivity), whose e-mail is in its raw map.
     */
    constructor(graphUser: com.facebook.model.GraphUser, token: String) : this(
        id = graphUser.id,
        name = graphUser.name,
        firstName = graphUser.firstName,
        lastName = graphUser.lastName,
        link = graphUser.link,
        email = graphUser.asMap()["email"]?.toString(),
        accountType = SocialAccountType.FACEBOOK,
        token = token
    )

    /**
     * Overwrites any earlier URL by substituting id into the profile_url string resource;
     * Locale.US keeps the formatting the same whatever the device locale.
     */
    open fun initSocialProfileImageUrl(resourceHelper: ResourceHelperWrapper) {
        socialProfileImageUrl =
            String.format(Locale.US, resourceHelper.getString(R.string.profile_url), id)
    }
}
