/*
 * Reads restaurant, date-time and party-size query parameters from a deep-link Uri, matching names
 * case-insensitively through UriCaseInsensitiveWrapper, and classifies which screen the link can
 * open. Those three values, with a non-null date, are enough for the restaurant details page.
 * Adding points, securityid and resultskey makes the link fit the confirmation page, and
 * referralid is read when present. Parsing happens once in the constructor; the query methods only
 * read the resulting mode.
 */
package com.opentable.deeplink;

import android.net.Uri;

import com.renbezo.util.DateUtilities;
import com.opentable.utils.UriCaseInsensitiveWrapper;

import java.util.Date;

public class ConfirmationDeepLinkData {
    /**
     * INVALID is the default and the fallback whenever a required value cannot be read.
     */
    private enum VALID_FOR {
        CONFIRMATION, RESTDETAILS, INVALID
    }

    private static final String QS_PARAM_RID = "restaurantid";
    private static final String QS_PARAM_REFID = "referralid";
    private static final String QS_PARAM_DATETIME = "datetime";
    private static final String QS_PARAM_PARTYSIZE = "partysize";
    private static final String QS_PARAM_POINTS = "points";
    private static final String QS_PARAM_SECURITYID = "securityid";
    private static final String QS_PARAM_RESULTSKEY = "resultskey";
    private int rid;
    private int referralId;
    private Date dateTime;
    private int partySize;
    private int points;
    private String securityId;
    private String resultsKey;
    private VALID_FOR mode = VALID_FOR.INVALID;
    private UriCaseInsensitiveWrapper deepLinkData;

    public ConfirmationDeepLinkData(Uri data) {
        deepLinkData = new UriCaseInsensitiveWrapper(data);
        parse(deepLinkData);
    }

    public int getRid() {
        return rid;
    }

    public int getReferralId() {
        return referralId;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public int getPartySize() {
        return partySize;
    }

    public String getResultsKey() {
        return resultsKey;
    }

    public String getSecurityId() {
        return securityId;
    }

    public int getPoints() {
        return points;
    }

    private void parse(UriCaseInsensitiveWrapper data) {
        try {
            mode = VALID_FOR.INVALID;
            // A missing parameter reaches Integer.parseInt as null and throws, which the catch
            // turns into INVALID; fields parsed before the failure, such as rid, keep their
            // values.
            rid = Integer.parseInt(data.getQueryParameter(QS_PARAM_RID));
            dateTime = DateUtilities.parse8601_NOTZ(Uri.decode(data.getQueryParameter(QS_PARAM_DATETIME)));
            partySize = Integer.parseInt(data.getQueryParameter(QS_PARAM_PARTYSIZE));
            // A null date keeps the link INVALID even if both integers parsed.
            if (dateTime != null) {
                mode = VALID_FOR.RESTDETAILS;
            }
        } catch (Exception e) {
            mode = VALID_FOR.INVALID;
        }

        if (mode != VALID_FOR.INVALID) {
            // required for confirmation page
            try {
                // If points is absent or not a number, securityid and resultskey are not read and
                // the mode stays RESTDETAILS.
                points = Integer.parseInt(data.getQueryParameter(QS_PARAM_POINTS));
                securityId = data.getQueryParameter(QS_PARAM_SECURITYID);
                resultsKey = data.getQueryParameter(QS_PARAM_RESULTSKEY);
                // Both strings must be present; with only one, that value is still stored but the
                // mode stays RESTDETAILS.
                if (securityId != null && resultsKey != null) {
                    mode = VALID_FOR.CONFIRMATION;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // optional
            try {
                // When referralid is absent or not a number, referralId stays 0 and the mode is
                // unaffected.
                referralId = Integer.parseInt(data.getQueryParameter(QS_PARAM_REFID));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean paramsSupportConfirmationPage() {
        return mode == VALID_FOR.CONFIRMATION;
    }

    public boolean paramsSupportRestaurantDetailsPage() {
        return mode == VALID_FOR.RESTDETAILS;
    }

    public boolean hasValidParams() {
        return mode != VALID_FOR.INVALID;
    }
}
