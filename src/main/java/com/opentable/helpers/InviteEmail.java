/*
 * Builds an HTML invitation email for one reservation and hands it to an app that handles
 * ACTION_SEND. send fills a raw HTML template by replacing bracketed placeholders with restaurant
 * and reservation details, and builds the subject from a formatted string resource. setRestaurant
 * and setReservation must both be called before send, because the value getters dereference both
 * fields without null checks.
 */
package com.opentable.helpers;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.models.Reservation;
import com.opentable.models.Restaurant;

import java.util.Locale;

public class InviteEmail {

    private Context context;
    /**
     * Set through setRestaurant and read by most of the placeholder getters below.
     */
    private Restaurant restaurant;
    private Reservation reservation;

    public InviteEmail(Context c)
    {
        context = c;
    }

    /**
     * The subject and body are built before the intent. Html.fromHtml turns the filled template
     * into styled text for EXTRA_TEXT, matching the text/html type.
     */
    public void send() {
        String subject = getSubject();
        String body = getEmailBody();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        context.startActivity(intent);
    }

    /**
     * Each replace swaps every occurrence of its token, so a placeholder used twice in the
     * template is filled twice. String.replace throws a NullPointerException when the replacement
     * is null, which is why several getters map null to an empty string.
     */
    private String getEmailBody() {
        String emailTemplate = ResourceHelper.getRawFileFromResource(R.raw.invite_email_template, false);
        emailTemplate = emailTemplate.replace("[RestaurantImage]", getRestaurantImageLink());
        emailTemplate = emailTemplate.replace("[RestaurantProfileLink]", getRestaurantProfileLink());
        emailTemplate = emailTemplate.replace("[RestaurantName]", getRestaurantName());
        emailTemplate = emailTemplate.replace("[ReservationDate]", getReservationDate());
        emailTemplate = emailTemplate.replace("[ReservationTime]", getReservationTime());
        emailTemplate = emailTemplate.replace("[PartySize]", getReservationPartySize());
        emailTemplate = emailTemplate.replace("[RestaurantAddress]",  getRestaurantAddress());
        emailTemplate = emailTemplate.replace("[RestaurantPhone]", getRestaurantPhone());
        emailTemplate = emailTemplate.replace("[MapLink]", getMapLink());
        emailTemplate = emailTemplate.replace("[ParkingInfo]", getParkingInfo());
        emailTemplate = emailTemplate.replace("[CompanyName]", getAppCompanyName());
        emailTemplate = emailTemplate.replace("[MarketURL]", getMarketURL());

        return emailTemplate;
    }

    private CharSequence getMarketURL() {
        return BuildHelper.getMarketAppUrlHttp(OpenTableApplication.getNameOfPackage());
    }

    private CharSequence getAppCompanyName() {
        return ResourceHelper.getAppCompanyName();
    }

    private String convertToEmptyStringIfNull(String string) {
        return (string == null) ? "" : string;
    }

    private String getParkingInfo() {
        return convertToEmptyStringIfNull(restaurant.getParking());
    }

    /**
     * Fills the format_url_geo_query pattern with latitude, then longitude, and only when a
     * location exists. Locale.US keeps a dot as the decimal separator, so 37.5 never becomes 37,5.
     * Any exception is printed and leaves the link empty.
     */
    private String getMapLink() {
        String mapLink = "";
        try {
            if (restaurant.getLocation() != null)
                mapLink = String.format(Locale.US, context.getString(R.string.format_url_geo_query), restaurant.getLatitude(), restaurant.getLongitude());
        } catch (Exception e){
            e.printStackTrace();
        }

        return mapLink;
    }

    private String getRestaurantPhone() {
        return convertToEmptyStringIfNull(restaurant.getPhoneFormatted());
    }

    /**
     * Joins the address lines with HTML breaks. For example, "1 Main St" and "Springfield" become
     * "1 Main St<br />Springfield". An empty join result stays empty.
     */
    private String getRestaurantAddress() {
        String address = TextUtils.join("<br />", AddressFormatter.getAddressLines(restaurant));
        address = address != null && !TextUtils.isEmpty(address) ? address : "";
        return address;
    }

    /**
     * Turns the int party size into text, so 4 becomes "4".
     */
    private String getReservationPartySize() {
        return Integer.valueOf(reservation.getPartySize()).toString();
    }

    private String getReservationTime() {
        return OtDateFormatter.getTimeFormat(reservation.getTime());
    }

    /**
     * Date and time are formatted separately from the same reservation time, filling two distinct
     * placeholders.
     */
    private String getReservationDate() {
        return OtDateFormatter.getReservationDateWithoutTimeFormat(reservation.getTime());
    }

    private String getRestaurantName() {
        return restaurant.getName();
    }

    private String getRestaurantProfileLink() {
        return convertToEmptyStringIfNull(restaurant.getUrl());
    }

    private String getRestaurantImageLink() {
        return convertToEmptyStringIfNull(restaurant.getImageLink());
    }

    /**
     * The restaurant name is inserted into the localized subject pattern.
     */
    private String getSubject() {
        return String.format(context.getString(R.string.format_reso_invite_intent_subject), getRestaurantName());
    }

    public void setRestaurant(Restaurant r)
    {
        restaurant = r;
    }

    public void setReservation(Reservation r)
    {
        reservation = r;
    }
}
