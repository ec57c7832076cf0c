/*
 * Holds references to the four child views of a map pin layout whose root is a ConstraintLayout.
 * An inflater is turned into a view tree from R.layout.view_map_pin_highlight, optionally attached
 * to a parent, and then handed to bind. bind resolves each child by ID and builds the binding only
 * if all four are present; otherwise it throws, naming the first missing ID.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;
import com.opentable.ui.view.StrokeTextView;

public final class ViewMapPinHighlightBinding implements ViewBinding {
    public final ImageView mapMarkerBadge;
    public final StrokeTextView mapMarkerName;
    public final ImageView mapPin;
    /**
     * mapPinOutline is a nested ConstraintLayout found by ID, separate from the private root.
     */
    public final ConstraintLayout mapPinOutline;
    private final ConstraintLayout rootView;

    /**
     * Called only by bind once all four lookups have succeeded, so no stored field is null.
     */
    private ViewMapPinHighlightBinding(ConstraintLayout rootView, ImageView mapMarkerBadge, StrokeTextView mapMarkerName, ImageView mapPin, ConstraintLayout mapPinOutline) {
        this.rootView = rootView;
        this.mapMarkerBadge = mapMarkerBadge;
        this.mapMarkerName = mapMarkerName;
        this.mapPin = mapPin;
        this.mapPinOutline = mapPinOutline;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the root gets no layout params from a
     * container; the caller must set them when adding it somewhere.
     */
    public static ViewMapPinHighlightBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with false and then calling addView lets parent supply layout params without
     * attaching early. A null parent works only when attachToParent is false.
     */
    public static ViewMapPinHighlightBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_map_pin_highlight, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ViewMapPinHighlightBinding bind(View rootView) {
        // id tracks the lookup in progress, so if map_pin returns null, id still equals
        // R.id.map_pin at the throw.
        int id = R.id.map_marker_badge;
        ImageView mapMarkerBadge = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (mapMarkerBadge != null) {
            id = R.id.map_marker_name;
            StrokeTextView mapMarkerName = (StrokeTextView) ViewBindings.findChildViewById(rootView, id);
            if (mapMarkerName != null) {
                id = R.id.map_pin;
                ImageView mapPin = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (mapPin != null) {
                    id = R.id.map_pin_outline;
                    ConstraintLayout mapPinOutline = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (mapPinOutline != null) {
                        // Both the root and map_pin_outline must be ConstraintLayouts, or the
                        // casts throw ClassCastException.
                        return new ViewMapPinHighlightBinding((ConstraintLayout) rootView, mapMarkerBadge, mapMarkerName, mapPin, mapPinOutline);
                    }
                }
            }
        }
        // Reached only after a null lookup; the resource name makes the exception message identify
        // the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
