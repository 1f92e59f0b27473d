/*
 * Binds the five child views of the dialog_bottom_multiple_select_item layout, a checkbox, two
 * text views, a text container and a divider, to final fields under a ConstraintLayout root. The
 * inflate overloads create the layout and defer to bind. bind looks each view up in a fixed order
 * and builds the binding only when all of them are present. The first absent id ends the search
 * and is reported by resource name in a NullPointerException.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogBottomMultipleSelectItemBinding implements ViewBinding {
  /**
   * Private, so the root is reachable only through getRoot, typed as the layout's ConstraintLayout
   * root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field uses camel case while its layout id is divider_view. The id is looked up first in
   * bind.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final CheckBox enabledCheckbox;

  @NonNull
  public final TextView subTitleTextView;

  @NonNull
  public final LinearLayout textLinearLayout;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private constructor, so instances come only from bind, after each lookup has been checked for
   * null.
   */
  private DialogBottomMultipleSelectItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerView, @NonNull CheckBox enabledCheckbox,
      @NonNull TextView subTitleTextView, @NonNull LinearLayout textLinearLayout,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.enabledCheckbox = enabledCheckbox;
    this.subTitleTextView = subTitleTextView;
    this.textLinearLayout = textLinearLayout;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomMultipleSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and has no container-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomMultipleSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so attachment happens only through the explicit addView below.
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_bottom_multiple_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is divider_view, enabledCheckbox, subTitleTextView, textLinearLayout,
   * titleTextView. Example: if only subTitleTextView is absent, the first two lookups succeed, the
   * third breaks out, and the message names subTitleTextView.
   */
  @NonNull
  public static DialogBottomMultipleSelectItemBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.enabledCheckbox;
      CheckBox enabledCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (enabledCheckbox == null) {
        break missingId;
      }

      id = R.id.subTitleTextView;
      TextView subTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subTitleTextView == null) {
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

      // Runs only when all five views were found. The cast requires the given root to be a
      // ConstraintLayout, or it throws ClassCastException.
      return new DialogBottomMultipleSelectItemBinding((ConstraintLayout) rootView, dividerView,
          enabledCheckbox, subTitleTextView, textLinearLayout, titleTextView);
    }
    // Converts the id of the failed lookup into its full resource name for the error text. An
    // unknown id makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
