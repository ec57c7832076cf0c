/*
 * Registers a new account by posting a form to /register/ built from a RegistrationRequest. The
 * parsed User goes to the success listener and errors go to the exception listener. The form is
 * built once, in the constructor, and register() only sends it.
 */
package com.opentable.data.adapter;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.opentable.data.adapter.requesters.RegistrationRequest;
import com.opentable.models.User;
import com.opentable.utils.Url;
import com.opentable.utils.http.HTTPGet;
import com.opentable.utils.http.HTTPPost;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP POST data for /register
 *
 */
public class V3OtRegister extends HTTPPost<User> {

    private Url url;
    private HTTPGet.OnSuccessListener<?> listener;
    private HTTPGet.OnExceptionListener exceptionListener;
    private RegistrationRequest registrationRequest;
    private NameValuePair[] formParameters;

    /**
     * Private: only the public constructor below reaches it, passing a User type token and a new
     * Activity.
     */
    private V3OtRegister(final Activity activity, @SuppressWarnings("rawtypes") final TypeToken token) {
        super(activity, token);
        url = new Url("/register/");
    }

    public V3OtRegister(final HTTPGet.OnSuccessListener<?> listener, final HTTPGet.OnExceptionListener exceptionListener, final
                        RegistrationRequest registrationRequest) {

        this(new Activity(), new TypeToken<User>() {
        });
        this.listener = listener;
        this.exceptionListener = exceptionListener;
        this.registrationRequest = registrationRequest;
        // Must run after registrationRequest is assigned, since initializeForm reads every value
        // from it.
        initializeForm();
    }

    /**
     * Copies thirteen values into form pairs, and the two booleans become "1" or "0". Values are
     * read now, so changes made to the request after construction are not sent.
     */
    private void initializeForm() {
        formParameters = new NameValuePair[]{
                new BasicNameValuePair("firstname", registrationRequest.getFirstName()),
                new BasicNameValuePair("lastname", registrationRequest.getLastName()),
                new BasicNameValuePair("email", registrationRequest.getEmail()),
                new BasicNameValuePair("password", registrationRequest.getPassword()),
                new BasicNameValuePair("phonecountryid", registrationRequest.getPhoneCountryId()),
                new BasicNameValuePair("phone", registrationRequest.getPhone()),
                new BasicNameValuePair("mobilephonecountryid", registrationRequest.getMobilePhoneCountryId()),
                new BasicNameValuePair("mobilephone", registrationRequest.getMobilePhone()),
                new BasicNameValuePair("primarymetroid", registrationRequest.getPrimaryMetroId()),
                new BasicNameValuePair("diningoffers", registrationRequest.isDiningOffers() ? "1" : "0"),
                new BasicNameValuePair("isadmin", registrationRequest.isAdmin() ? "1" : "0"),
                new BasicNameValuePair("sortablefirstname", registrationRequest.getSortableFirstName()),
                new BasicNameValuePair("sortablelastname", registrationRequest.getSortableLastName())
        };

    }


    /**
     * Each call posts the form captured at construction.
     */
    public void register() {
        execute(url, formParameters, listener, exceptionListener);
    }
}
