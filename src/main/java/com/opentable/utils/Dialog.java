/*
 * Shows two kinds of alert dialog. alert builds a non-cancelable dialog with one close button and
 * returns it; its two-argument form passes no listener. promoAlert inflates the promo layout under
 * the dialog theme, fills it from DomainHelper values and shows it with a title and a close
 * button.
 */
package com.opentable.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.helpers.DomainHelper;
import com.opentable.helpers.ResourceHelper;

@SuppressWarnings("deprecation")
public class Dialog {
    /*
     * shows an alert dialog with a close button
     */
    public static AlertDialog alert(Activity activity, Object msg,
                                    DialogInterface.OnClickListener listener) {
        AlertDialog d = null;

        try {
            // An Integer message is read as a string resource id, any other object by its
            // toString, and null stays null; setCancelable(false) means only the close button
            // dismisses the dialog.
            d = new AlertDialog.Builder(activity)
                    .setMessage(msg instanceof Integer ? activity.getResources().getString((int) msg) : (msg == null ? null : msg.toString()))
                    .setCancelable(false)
                    .setNegativeButton(ResourceHelper.getString(R.string.close), listener)
                    .show();
        }
        catch (WindowManager.BadTokenException e) {}

        // Stays null if show() threw BadTokenException, so callers must allow a null return.
        return d;
    }

    public static void alert(Activity activity, Object msg) {
        alert(activity, msg, null);
    }

    /*
     * shows the promo dialog on the calling activity
     */
    public static void promoAlert(Context context) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.opentable_dialog);
        LayoutInflater vi = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ScrollView promoView = ((ScrollView) vi.inflate(R.layout.promo_dialog, null));
        TextView line6 = ((TextView) promoView.findViewById(R.id.promoMessageLine6));
        TextView line5 = ((TextView) promoView.findViewById(R.id.promoMessageLine5));
        TextView line1 = ((TextView) promoView.findViewById(R.id.promoMessageLine1));
        line6.setText(DomainHelper.getPromoDiningRewardsWebLink());
        // LinkMovementMethod makes the links in the web-link text clickable.
        line6.setMovementMethod(LinkMovementMethod.getInstance());
        line5.setText(DomainHelper.getPromoMessagePointsToRedeem());
        line1.setText(DomainHelper.getPromoMessageRewardPointSummary());
        View group1000pts = promoView.findViewById(R.id.promoMessageLine3);
        // The 1000-points group is shown only when DomainHelper enables it; GONE also removes its
        // space from the layout.
        group1000pts.setVisibility(DomainHelper.is1000PtsEnabled() ? View.VISIBLE : View.GONE);

        new AlertDialog.Builder(ctw)
                .setNeutralButton(ResourceHelper.getString(R.string.close), null)
                .setTitle(R.string.dining_rewards_points)
                .setView(promoView)
                .show();
    }

}
