/*
 * Wraps a layout whose root view is itself the badge, a TextViewWithIcon, so getRoot and
 * viewBadgePremium return the same object and no child lookup is needed.
 */
package com.opentable.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.opentable.ui.view.TextViewWithIcon;

public final class ViewBadgeChaseSapphireReserveBinding implements ViewBinding {
    public final TextViewWithIcon viewBadgePremium;
    private final TextViewWithIcon rootView;

    private ViewBadgeChaseSapphireReserveBinding(TextViewWithIcon rootView, TextViewWithIcon viewBadgePremium) {
        this.rootView = rootView;
        this.viewBadgePremium = viewBadgePremium;
    }

    @Override // androidx.viewbinding.ViewBinding
    public TextViewWithIcon getRoot() {
        return this.rootView;
    }

    /**
     * There is no inflate here, so the caller must supply an inflated view. A null root throws
     * with the message "rootView", and a root of another type fails at the cast.
     */
    public static ViewBadgeChaseSapphireReserveBinding bind(View rootView) {
        if (rootView != null) {
            TextViewWithIcon viewBadgePremium = (TextViewWithIcon) rootView;
            return new ViewBadgeChaseSapphireReserveBinding(viewBadgePremium, viewBadgePremium);
        }
        throw new NullPointerException("rootView");
    }
}
