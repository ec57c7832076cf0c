/*
 * Holds typed references to the views of the disliked-cuisines bottom sheet. inflate creates the
 * layout and hands its root to bind, which finds the apply button, chip group, heading and note by
 * id and fails fast if any is absent. Callers reach the root through getRoot and the children
 * through public final fields that never change after construction.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.stripe.android.R;

public final class BottomSheetDislikedCuisinesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton applyButton;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final TextView dislikeCuisineHeading;

  @NonNull
  public final TextView dislikedCuisineNote;

  /**
   * Only bind calls this constructor, and only after every view has been found non-null.
   */
  private BottomSheetDislikedCuisinesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton applyButton, @NonNull ChipGroup chipGroup,
      @NonNull TextView dislikeCuisineHeading, @NonNull TextView dislikedCuisineNote) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.chipGroup = chipGroup;
    this.dislikeCuisineHeading = dislikeCuisineHeading;
    this.dislikedCuisineNote = dislikedCuisineNote;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDislikedCuisinesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root, but attachToRoot
    // is false so the branch below decides attachment. When attachToParent is true, a null parent
    // makes addView throw.
    View root = inflater.inflate(com.opentable.R.layout.bottom_sheet_disliked_cuisines, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDislikedCuisinesBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // The labelled block ends either in a return with all four views or, through break, with id
    // holding the first id whose lookup returned null. Lookups run in field order, so only the
    // first missing view is reported.
    missingId: {
      id = com.opentable.R.id.apply_button;
      AppCompatButton applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.chip_group;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = com.opentable.R.id.dislike_cuisine_heading;
      TextView dislikeCuisineHeading = ViewBindings.findChildViewById(rootView, id);
      if (dislikeCuisineHeading == null) {
        break missingId;
      }

      id = com.opentable.R.id.disliked_cuisine_note;
      TextView dislikedCuisineNote = ViewBindings.findChildViewById(rootView, id);
      if (dislikedCuisineNote == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new BottomSheetDislikedCuisinesBinding((ConstraintLayout) rootView, applyButton,
          chipGroup, dislikeCuisineHeading, dislikedCuisineNote);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
