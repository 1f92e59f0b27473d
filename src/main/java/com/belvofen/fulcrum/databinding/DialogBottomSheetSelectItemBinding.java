/*
 * Binds an image view and a title view of the dialog_bottom_sheet_select_item layout under a
 * ConstraintLayout root. The inflate overloads create the layout and defer to bind. bind looks up
 * both views and constructs the binding only if both exist, otherwise throwing with the name of
 * the missing id.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogBottomSheetSelectItemBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView selectImageView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so bind is the only producer, and both view arguments it passes have been checked for
   * null.
   */
  private DialogBottomSheetSelectItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView selectImageView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.selectImageView = selectImageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSheetSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSheetSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. addView below does it when asked, so a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_bottom_sheet_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the root's descendants for the two views, stopping at the first that is absent.
   */
  @NonNull
  public static DialogBottomSheetSelectItemBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.selectImageView;
      ImageView selectImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Runs only when both views were found. A root that is not a ConstraintLayout makes this
      // cast throw ClassCastException.
      return new DialogBottomSheetSelectItemBinding((ConstraintLayout) rootView, selectImageView,
          titleTextView);
    }
    // selectImageView is looked up first, so it is the one reported when both views are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
