/*
 * Fragment that shows the signed-in user's name, an optional social profile photo and an optional
 * email, or hides the whole block. Layout attributes read in onInflate set two flags. onCreateView
 * inflates the layout and caches four views, and setUser later fills or hides those views. setUser
 * needs onCreateView to have run first, because the cached views are null until then. On a tablet
 * the block is shown whenever the user has a full name; on a phone it is shown only if the
 * show-photo-and-name attribute was set.
 */
package com.opentable.activities.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.dataservices.DataService;
import com.opentable.helpers.ResourceHelper;
import com.opentable.models.User;
import com.opentable.views.RoundedNetworkImageView;

/**
 * Fragment with information about the current user.
 */
public class UserSummary extends Fragment {

    /**
     * Static, so it is evaluated once per process and shared by every instance, not worked out per
     * fragment.
     */
    private static boolean isTablet = ResourceHelper.getBoolean(R.bool.is_tablet);

    private RelativeLayout user_layout;
    private RoundedNetworkImageView user_image;
    private TextView name;
    private TextView email;
    /**
     * Both flags stay false unless onInflate finds the matching attributes, so a fragment added
     * from code rather than from a layout shows nothing on a phone and never shows the email.
     */
    private boolean showPhotoAndNameOnPhone = false;
    private boolean showEmailAddress = false;

    public UserSummary() {
    }

    // ----- Fragment lifecycle -----

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflateViews(inflater, container);
    }

    // ----- Private -----

    private View inflateViews(final LayoutInflater inflater, final ViewGroup container) {
        View fragment = inflater.inflate(R.layout.user_summary, container, false);

        user_layout = (RelativeLayout) fragment.findViewById(R.id.user_layout);
        user_image = (RoundedNetworkImageView) fragment.findViewById(R.id.user_photo);
        name = (TextView) fragment.findViewById(R.id.name);
        email = (TextView) fragment.findViewById(R.id.user_summary_email);

        return fragment;
    }

    /**
     * Keeps the left, top and right margins and replaces only the bottom one with the phone
     * dimension; setLayoutParams is called again so the change takes effect. Does nothing on a
     * tablet.
     */
    private void adjustImageMarginIfOnPhone() {
        if(!isTablet){
            int imageBottomMargin = getResources().getDimensionPixelSize(R.dimen.user_summary_phone_image_bottom_margin);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)user_image.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, imageBottomMargin);
            user_image.setLayoutParams(lp);
        }
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        TypedArray arr = activity.obtainStyledAttributes(attrs, R.styleable.UserSummary);
        if (null != arr) {
            // index 0: show photo and name on phone, index 1: show email address
            showPhotoAndNameOnPhone = arr.getBoolean(0, showPhotoAndNameOnPhone);
            showEmailAddress = arr.getBoolean(1, showEmailAddress);
            // Recycling hands the typed array back for reuse, so it must come after both reads.
            arr.recycle();
        }
    }

    // ----- Public -----

    public void setUser(final User user) {
        // Example: on a phone with showPhotoAndNameOnPhone false, even a valid user with a full
        // name takes the else branch and the whole block is hidden.
        if((showPhotoAndNameOnPhone || isTablet) && user != null && user.getFullName() != null) {

            user_layout.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            name.setText(user.getFullName());

            String url = user.getSocialProfileImageUrl();
            if(user.isSocialUser() && url != null) {
                user_image.setVisibility(View.VISIBLE);
                user_image.setImageUrl(url, DataService.getInstance().getImageLoader());
                adjustImageMarginIfOnPhone();
            } else {
                user_image.setVisibility(View.GONE);
            }

            if(showEmailAddress) {
                email.setText(user.getEmail());
                email.setVisibility(View.VISIBLE);
            } else {
                email.setVisibility(View.GONE);
            }
        } else {
            user_layout.setVisibility(View.GONE);
        }
    }
}
