/*
 * Binds one collapsible menu section header in a RecyclerView list. It shows the title, a
 * screen-reader label, an arrow whose rotation marks the expanded or collapsed state, and an
 * optional description that shows only while the section is expanded. bind sets the final state at
 * once for a recycled row, while onExpanded animates the arrow between the two states. Both first
 * drop any running arrow animation. hasDescription is recorded by bind and read by onExpanded, so
 * bind must run first for the description to appear on expand.
 */
package com.opentable.activities.restaurant.menu;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.menus.MenuSection;
import com.opentable.restaurant.premium.PremiumExtensionsKt;

public class MenuGroupViewHolder extends RecyclerView.ViewHolder {
    private final TextView  menuName;
    private final AppCompatImageView      arrow;
    private TextView menuDescription;

    /**
     * Set by bind from the section's description; onExpanded reads it so only sections with
     * description text ever show the description view.
     */
    private boolean hasDescription;

    /**
     * Rotation in degrees: 0 is the collapsed pose, and -180 turns the arrow half a turn for the
     * expanded pose.
     */
    private static final float ANGLE_COLLAPSED = 0.0F;
    private static final float ANGLE_EXPANDED  = -180.0F;
    private static final int ANIM_DURATION     = 200;

    public MenuGroupViewHolder(final View v) {
        super(v);
        menuName = v.findViewById(R.id.menuName);
        arrow = v.findViewById(R.id.arrow);
        menuDescription = v.findViewById(R.id.menu_description);
        hasDescription = false;
    }

    public void bind(@NonNull final MenuSection menuGroup, final boolean isExpanded, final boolean isPremium) {
        itemView.setContentDescription(menuGroup.getTitle() + ". " + itemView.getContext().getString(R.string.screen_reader_view_group_items));
        menuName.setText(menuGroup.getTitle());
        // A recycled holder may still be mid-rotation, so its listener is detached before
        // clearing; otherwise its onAnimationEnd could later set the old target angle over the
        // rotation set just below.
        final Animation existingAnim = arrow.getAnimation();
        if (existingAnim != null) {
            existingAnim.setAnimationListener(null);
            arrow.clearAnimation();
        }
        arrow.setRotation(isExpanded ? ANGLE_EXPANDED : ANGLE_COLLAPSED);
        if (isPremium) {
            PremiumExtensionsKt.setTextColorForPremium(menuName, isPremium);
            PremiumExtensionsKt.setTintForPremium(arrow, isPremium);
        }

        //Show description under the group name when available
        hasDescription = !TextUtils.isEmpty(menuGroup.getDescription());
        if (hasDescription) {
            menuDescription.setText(menuGroup.getDescription());
            postDescriptionVisibility(isExpanded ? View.VISIBLE : View.GONE);
        } else {
            postDescriptionVisibility(View.GONE);
        }
    }

    public void onExpanded(final boolean isExpanded) {
        final float toAngle = isExpanded ? ANGLE_EXPANDED : ANGLE_COLLAPSED;
        final float fromAngle = isExpanded ? ANGLE_COLLAPSED : ANGLE_EXPANDED;

        final Animation existingAnim = arrow.getAnimation();
        if (existingAnim != null) {
            existingAnim.setAnimationListener(null);
            arrow.clearAnimation();
        }

        // The RotateAnimation is drawn on top of the view's current rotation, so it sweeps by
        // toAngle - fromAngle starting from 0. Expanding goes from 0 to -180 over an arrow at 0,
        // and collapsing goes from 0 to +180 over an arrow still at -180. If the arrow already
        // sits at the target, no animation runs.
        if (arrow.getRotation() != toAngle) {
            final Animation anim = new RotateAnimation(0f, toAngle - fromAngle,
                    Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            anim.setDuration(ANIM_DURATION);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // The fill-after pose is replaced by the real rotation property and the
                    // animation is removed, so later getRotation checks see the new angle.
                    arrow.setRotation(toAngle);
                    arrow.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {

                }
            });
            arrow.startAnimation(anim);
        }

        //show/hide description for group
        if (hasDescription && isExpanded) {
            postDescriptionVisibility(View.VISIBLE);
        } else {
            postDescriptionVisibility(View.GONE);
        }
    }


    /**
     * Posting defers the visibility change to the view's message queue instead of applying it at
     * once; when several posts are queued, the last one decides the final visibility.
     */
    public final void postDescriptionVisibility(final int visibility) {
        menuDescription.post(new Runnable() {
            @Override
            public void run() {
                menuDescription.setVisibility(visibility);
            }
        });
    }
}
