/*
 * Builds and sends a social-network login form for the account described by a SocialUser. The
 * second constructor copies the callbacks, keeps the social type and profile image URL, and builds
 * the form parameters once. Those parameters include the stored user's email and v3 auth token
 * when that user has a non-empty token and email. socialLogin posts that prepared form to the user
 * endpoint. handleSocialUserResults copies the saved social type and image URL back onto the
 * returned User before handing it to UserProvider. The form is fixed at construction, so changes
 * to the stored user after that are not sent.
 */
package com.opentable.data.adapter;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.opentable.SocialType;
import com.opentable.models.User;
import com.opentable.models.providers.UserProvider;
import com.opentable.social.SocialUser;
import com.opentable.utils.Url;
import com.opentable.utils.UserValidator;
import com.opentable.utils.http.HTTPGet;
import com.opentable.utils.http.HTTPPost;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class V3SocialLogin extends HTTPPost<User> {

    private Url url = new Url("/user/");

    private HTTPGet.OnExceptionListener exceptionListener;
    private NameValuePair[] formParameters;
    private HTTPGet.OnSuccessListener<?> listener;
    private SocialType socialType;
    private String socialProfileImageUrl;
    private SocialUser socialUser;

     /**
      * Passes the host activity and response type token straight to HTTPPost.
      */
     public V3SocialLogin(Activity hostActivity, TypeToken type) {
        super(hostActivity, type);
    }

    public V3SocialLogin(HTTPGet.OnSuccessListener<?> successListener,
                      HTTPGet.OnExceptionListener exceptionListener, SocialUser socialUser) {

        // Delegates with a newly constructed Activity and a type token naming User as the response
        // type.
        this(new Activity(), new TypeToken<User>() { });
        this.listener = successListener;
        this.exceptionListener = exceptionListener;
        this.socialUser = socialUser;
        // socialUser is dereferenced here, so it must be non-null.
        this.socialType = socialUser.getSocialType();
        this.socialProfileImageUrl = socialUser.getSocialProfileImageUrl();

        // Must run after socialUser is assigned, because the form reads every value from it.
        initializeForm();
    }

    private void initializeForm() {

        User oldUser = UserProvider.get();
        String authToken = null;
        String otEmail = null;
        boolean alreadyOtLoggedIn = false;

        if (oldUser != null) {
             authToken = oldUser.getV3AuthToken();
            // A null or empty token forces otEmail to "", so a stored email alone never counts as
            // being logged in.
            if (authToken == null || authToken.isEmpty()) {
                otEmail = "";
            } else {
                otEmail = oldUser.getEmail();
            }
            alreadyOtLoggedIn = (otEmail == null || otEmail.isEmpty() ? false : true);
        }

        // The sortable name fields are always sent empty.
        formParameters = new NameValuePair[] {
                new BasicNameValuePair("firstname", UserValidator.trim(socialUser.getFirstName())),
                new BasicNameValuePair("lastname", UserValidator.trim(socialUser.getLastName())),
                new BasicNameValuePair("sortablefirstname", ""),
                new BasicNameValuePair("sortablelastname", ""),
                new BasicNameValuePair("email", alreadyOtLoggedIn ? otEmail : UserValidator.trim(socialUser.getEmail())),
                new BasicNameValuePair("socialuid", socialUser.getId()),
                new BasicNameValuePair("socialtypeid", getSocialTypeIntVal(socialUser)),
                new BasicNameValuePair("socialtoken", socialUser.getSocialToken()),
                new BasicNameValuePair("authkey", alreadyOtLoggedIn ? authToken : "")
        };

    }

    /**
     * Results go to the success and exception listeners given to the constructor.
     */
    public void socialLogin() {
        //Outgoing form params to be sent
        execute(url, formParameters, listener, exceptionListener);
    }

    /**
     * Reapplies the social type and image URL captured at construction; user must be non-null.
     */
    public void handleSocialUserResults(User user) {
        user.setSocialType(socialType);
        user.setSocialProfileImageUrl(socialProfileImageUrl);
        UserProvider.setSocialProperties(user);
    }
    /** Convert social type to its ordinal as a string. */
    private static String getSocialTypeIntVal(SocialUser socialUser) {
        SocialType socialType = socialUser.getSocialType();
        // The value depends on enum declaration order: the third SocialType constant sends "2", so
        // reordering the enum changes what is posted.
        String socialTypeIntVal = Integer.toString(socialType.ordinal());
        return socialTypeIntVal;
    }

}
