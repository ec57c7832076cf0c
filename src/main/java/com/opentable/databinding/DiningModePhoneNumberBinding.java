/*
 * Binds the dining-mode phone number layout: a LinearLayout root with a TextViewWithIcon for the
 * number and a TextView title. inflate builds the layout and delegates to bind, which resolves
 * both children by id or throws a NullPointerException naming the first one not found.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;
import com.opentable.ui.view.TextViewWithIcon;

public final class DiningModePhoneNumberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextViewWithIcon diningModePhoneNumber;

  @NonNull
  public final TextView diningModePhoneNumberTitle;

  private DiningModePhoneNumberBinding(@NonNull LinearLayout rootView,
      @NonNull TextViewWithIcon diningModePhoneNumber,
      @NonNull TextView diningModePhoneNumberTitle) {
    this.rootView = rootView;
    this.diningModePhoneNumber = diningModePhoneNumber;
    this.diningModePhoneNumberTitle = diningModePhoneNumberTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiningModePhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the branch below, and passing parent still lets the inflater build the
    // root's layout params from the parent. A true attachToParent with a null parent throws from
    // addView.
    View root = inflater.inflate(R.layout.dining_mode_phone_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiningModePhoneNumberBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The number view is checked before the title, so when both are absent only
      // dining_mode_phone_number appears in the message.
      id = R.id.dining_mode_phone_number;
      TextViewWithIcon diningModePhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (diningModePhoneNumber == null) {
        break missingId;
      }

      id = R.id.dining_mode_phone_number_title;
      TextView diningModePhoneNumberTitle = ViewBindings.findChildViewById(rootView, id);
      if (diningModePhoneNumberTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, and any other type makes this cast throw
      // ClassCastException.
      return new DiningModePhoneNumberBinding((LinearLayout) rootView, diningModePhoneNumber,
          diningModePhoneNumberTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
