/*
 * Binds the organization selection row to typed fields for a divider, an app-letters text, a card
 * view, an image view, the name text and a radio button, all under a ConstraintLayout root.
 * Callers obtain a binding from inflate or bind. bind searches for the six children in declared
 * order and passes them to the private constructor only if every one is found; otherwise it throws
 * naming the first one that is absent. The fields are final and set only by that constructor.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ListItemSelectOrganizationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView iconAppLetters;

  @NonNull
  public final CardView imageCardView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final RadioButton selectOrganizationRadioButton;

  private ListItemSelectOrganizationBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerView, @NonNull TextView iconAppLetters,
      @NonNull CardView imageCardView, @NonNull ImageView imageView,
      @NonNull TextView nameTextView, @NonNull RadioButton selectOrganizationRadioButton) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.iconAppLetters = iconAppLetters;
    this.imageCardView = imageCardView;
    this.imageView = imageView;
    this.nameTextView = nameTextView;
    this.selectOrganizationRadioButton = selectOrganizationRadioButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSelectOrganizationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSelectOrganizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent for layout params but never attaches through the inflater;
    // attachment happens below.
    View root = inflater.inflate(R.layout.list_item_select_organization, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSelectOrganizationBinding bind(@NonNull View rootView) {
    int id;
    // id always names the lookup just attempted; with imageCardView missing, for instance, the
    // block breaks at that step, imageView and later views are skipped, and the error reports
    // imageCardView.
    missingId: {
      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.icon_app_letters;
      TextView iconAppLetters = ViewBindings.findChildViewById(rootView, id);
      if (iconAppLetters == null) {
        break missingId;
      }

      id = R.id.imageCardView;
      CardView imageCardView = ViewBindings.findChildViewById(rootView, id);
      if (imageCardView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.name_text_view;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.select_organization_radio_button;
      // This assignment casts the lookup's result to RadioButton, so a view with this id of
      // another class throws a ClassCastException instead of reaching the missing-id path.
      RadioButton selectOrganizationRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (selectOrganizationRadioButton == null) {
        break missingId;
      }

      return new ListItemSelectOrganizationBinding((ConstraintLayout) rootView, dividerView,
          iconAppLetters, imageCardView, imageView, nameTextView, selectOrganizationRadioButton);
    }
    // getResourceName resolves the numeric id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
