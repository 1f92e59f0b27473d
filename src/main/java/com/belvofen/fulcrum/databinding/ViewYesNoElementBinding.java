/*
 * Binds the view_yes_no_element layout to six child views: an ImageView, two TextViews and three
 * ToggleButtons. Each inflate overload routes the inflated root into bind. bind resolves the ids
 * in a fixed order and throws for the first one absent, so a constructed binding always holds all
 * six views plus the root. The binding only exposes these references; how the three toggle buttons
 * relate to each other is handled elsewhere.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ViewYesNoElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView elementInfo;

  @NonNull
  public final TextView elementLabel;

  @NonNull
  public final TextView elementRequired;

  @NonNull
  public final ToggleButton negativeToggleButton;

  @NonNull
  public final ToggleButton neutralToggleButton;

  @NonNull
  public final ToggleButton positiveToggleButton;

  private ViewYesNoElementBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView elementInfo, @NonNull TextView elementLabel,
      @NonNull TextView elementRequired, @NonNull ToggleButton negativeToggleButton,
      @NonNull ToggleButton neutralToggleButton, @NonNull ToggleButton positiveToggleButton) {
    this.rootView = rootView;
    this.elementInfo = elementInfo;
    this.elementLabel = elementLabel;
    this.elementRequired = elementRequired;
    this.negativeToggleButton = negativeToggleButton;
    this.neutralToggleButton = neutralToggleButton;
    this.positiveToggleButton = positiveToggleButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewYesNoElementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, leaving it to the caller to add getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewYesNoElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the layout's own root comes back for bind. Passing the
    // parent still fits the root's layout parameters to it.
    View root = inflater.inflate(R.layout.view_yes_no_element, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewYesNoElementBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.element_info;
      // findChildViewById searches only the root's children and returns null for a non-ViewGroup
      // root, which leads to the throw below.
      ImageView elementInfo = ViewBindings.findChildViewById(rootView, id);
      if (elementInfo == null) {
        break missingId;
      }

      id = R.id.element_label;
      TextView elementLabel = ViewBindings.findChildViewById(rootView, id);
      if (elementLabel == null) {
        break missingId;
      }

      id = R.id.element_required;
      TextView elementRequired = ViewBindings.findChildViewById(rootView, id);
      if (elementRequired == null) {
        break missingId;
      }

      id = R.id.negative_toggle_button;
      ToggleButton negativeToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeToggleButton == null) {
        break missingId;
      }

      id = R.id.neutral_toggle_button;
      ToggleButton neutralToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (neutralToggleButton == null) {
        break missingId;
      }

      id = R.id.positive_toggle_button;
      ToggleButton positiveToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveToggleButton == null) {
        break missingId;
      }

      // All six lookups found their views, so no field of the result is null.
      return new ViewYesNoElementBinding((LinearLayout) rootView, elementInfo, elementLabel,
          elementRequired, negativeToggleButton, neutralToggleButton, positiveToggleButton);
    }
    // Example: if the negative and neutral buttons exist but positive_toggle_button does not, id
    // holds R.id.positive_toggle_button and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
