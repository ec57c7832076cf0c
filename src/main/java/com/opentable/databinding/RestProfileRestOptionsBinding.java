/*
 * Binds a small layout with two text views under a ConstraintLayout root. inflate builds the tree
 * and passes it to bind, which looks up both texts and throws naming the first one absent.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

public final class RestProfileRestOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView restOptionsCallOrder;

  @NonNull
  public final TextView restOptionsOrderDirect;

  private RestProfileRestOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView restOptionsCallOrder, @NonNull TextView restOptionsOrderDirect) {
    this.rootView = rootView;
    this.restOptionsCallOrder = restOptionsCallOrder;
    this.restOptionsOrderDirect = restOptionsOrderDirect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RestProfileRestOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView, because LayoutInflater would return the parent if it
    // attached, and bind needs this layout's root.
    View root = inflater.inflate(R.layout.rest_profile_rest_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The two lookups run in order, so if both texts are missing only the call-order id is reported.
   */
  @NonNull
  public static RestProfileRestOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rest_options_call_order;
      TextView restOptionsCallOrder = ViewBindings.findChildViewById(rootView, id);
      if (restOptionsCallOrder == null) {
        break missingId;
      }

      id = R.id.rest_options_order_direct;
      TextView restOptionsOrderDirect = ViewBindings.findChildViewById(rootView, id);
      if (restOptionsOrderDirect == null) {
        break missingId;
      }

      // Assumes a ConstraintLayout root; another root type throws ClassCastException here.
      return new RestProfileRestOptionsBinding((ConstraintLayout) rootView, restOptionsCallOrder,
          restOptionsOrderDirect);
    }
    // Example: missing only the order-direct text gives "Missing required view with ID:
    // <package>:id/rest_options_order_direct".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
