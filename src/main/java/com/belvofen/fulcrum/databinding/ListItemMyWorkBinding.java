/*
 * Binds the list_item_my_work row to typed fields for its count and title text, divider, icon
 * button and progress bar, plus the ConstraintLayout root exposed again as container. inflate
 * produces the layout and passes its root to bind. bind checks the root's type first, then looks
 * up the five children in order and builds the binding only when all are present, otherwise
 * throwing with the first missing id.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ListItemMyWorkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind takes it from the root cast, not from a lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView countTextView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageButton iconImageButton;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final TextView titleTextView;

  private ListItemMyWorkBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView countTextView,
      @NonNull View dividerView, @NonNull ImageButton iconImageButton,
      @NonNull ProgressBar progressView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.container = container;
    this.countTextView = countTextView;
    this.dividerView = dividerView;
    this.iconImageButton = iconImageButton;
    this.progressView = progressView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMyWorkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMyWorkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the row itself; attachment, if requested, happens just below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_my_work, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMyWorkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast comes before any lookup, so a root that is not a ConstraintLayout throws a
      // ClassCastException even when children are also missing.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // From here id tracks the lookup in progress; the container never reaches the error path
      // because it needs no lookup.
      id = R.id.countTextView;
      TextView countTextView = ViewBindings.findChildViewById(rootView, id);
      if (countTextView == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.iconImageButton;
      ImageButton iconImageButton = ViewBindings.findChildViewById(rootView, id);
      if (iconImageButton == null) {
        break missingId;
      }

      id = R.id.progressView;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ListItemMyWorkBinding((ConstraintLayout) rootView, container, countTextView,
          dividerView, iconImageButton, progressView, titleTextView);
    }
    // With countTextView absent, for example, id still holds R.id.countTextView and the message
    // carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
