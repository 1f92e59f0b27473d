/*
 * Binds four child views of the dialog_bottom_search_select_item layout, a divider, an image, a
 * text container and a title, to final fields under a ConstraintLayout root. The inflate overloads
 * create the layout and hand its root to bind. bind checks each view in order and constructs the
 * binding only when none is missing. Otherwise it throws a NullPointerException with the resource
 * name of the first missing id.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogBottomSearchSelectItemBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot with its concrete ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView selectImageView;

  @NonNull
  public final LinearLayout textLinearLayout;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so every instance comes from bind, which passes only views it has already found.
   */
  private DialogBottomSearchSelectItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerView, @NonNull ImageView selectImageView,
      @NonNull LinearLayout textLinearLayout, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.selectImageView = selectImageView;
    this.textLinearLayout = textLinearLayout;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSearchSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSearchSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and attachment, if requested, is done by addView below.
    // That call requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_bottom_search_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is divider_view, selectImageView, textLinearLayout, titleTextView. Example: with
   * textLinearLayout absent, the third lookup breaks out and titleTextView is never searched for.
   */
  @NonNull
  public static DialogBottomSearchSelectItemBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.selectImageView;
      ImageView selectImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectImageView == null) {
        break missingId;
      }

      id = R.id.textLinearLayout;
      LinearLayout textLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (textLinearLayout == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The root must be a ConstraintLayout for the
      // cast to pass.
      return new DialogBottomSearchSelectItemBinding((ConstraintLayout) rootView, dividerView,
          selectImageView, textLinearLayout, titleTextView);
    }
    // id holds the last id that was tried, which is the missing one, and getResourceName gives its
    // full name. It throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
