/*
 * Binds filtered_list_view_empty: three text views, a button, an image and a vertical Guideline
 * inside a ConstraintLayout root. bind fills the fields in lookup order and stops at the first
 * child it cannot find, throwing with that id's resource name. When every lookup succeeds, the
 * binding exposes the root twice, through getRoot and as emptyStateFilter.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class FilteredListViewEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyBodyTextView;

  @NonNull
  public final Button emptyStateButton;

  /**
   * Holds the root itself, not a child; bind assigns it without a lookup.
   */
  @NonNull
  public final ConstraintLayout emptyStateFilter;

  @NonNull
  public final ImageView emptyStateImageView;

  @NonNull
  public final TextView emptyTitleTextView;

  @NonNull
  public final TextView emptyTopTitleTextView;

  /**
   * A Guideline is a ConstraintLayout helper view, but it is still required: bind throws if
   * vertical_guideline is absent, as for any other child.
   */
  @NonNull
  public final Guideline verticalGuideline;

  private FilteredListViewEmptyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyBodyTextView, @NonNull Button emptyStateButton,
      @NonNull ConstraintLayout emptyStateFilter, @NonNull ImageView emptyStateImageView,
      @NonNull TextView emptyTitleTextView, @NonNull TextView emptyTopTitleTextView,
      @NonNull Guideline verticalGuideline) {
    this.rootView = rootView;
    this.emptyBodyTextView = emptyBodyTextView;
    this.emptyStateButton = emptyStateButton;
    this.emptyStateFilter = emptyStateFilter;
    this.emptyStateImageView = emptyStateImageView;
    this.emptyTitleTextView = emptyTitleTextView;
    this.emptyTopTitleTextView = emptyTopTitleTextView;
    this.verticalGuideline = verticalGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilteredListViewEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, because the view is attached by addView
   * rather than by the inflater.
   */
  @NonNull
  public static FilteredListViewEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filtered_list_view_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilteredListViewEmptyBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Every required lookup breaks out of this labeled block on null, and only the final return
    // escapes it normally.
    missingId: {
      id = R.id.empty_body_text_view;
      TextView emptyBodyTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyBodyTextView == null) {
        break missingId;
      }

      id = R.id.empty_state_button;
      Button emptyStateButton = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateButton == null) {
        break missingId;
      }

      // The root is used directly because the lookups search below it. This cast runs only after
      // the first two lookups succeed, and a root of another type fails here with
      // ClassCastException rather than the missing-view exception.
      ConstraintLayout emptyStateFilter = (ConstraintLayout) rootView;

      id = R.id.empty_state_image_view;
      ImageView emptyStateImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateImageView == null) {
        break missingId;
      }

      id = R.id.empty_title_text_view;
      TextView emptyTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitleTextView == null) {
        break missingId;
      }

      id = R.id.empty_top_title_text_view;
      TextView emptyTopTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyTopTitleTextView == null) {
        break missingId;
      }

      // Checked last, so a missing guideline is reported only when all other children were found.
      id = R.id.vertical_guideline;
      Guideline verticalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (verticalGuideline == null) {
        break missingId;
      }

      // rootView and emptyStateFilter receive the same object here.
      return new FilteredListViewEmptyBinding((ConstraintLayout) rootView, emptyBodyTextView,
          emptyStateButton, emptyStateFilter, emptyStateImageView, emptyTitleTextView,
          emptyTopTitleTextView, verticalGuideline);
    }
    // Suppose empty_state_image_view and vertical_guideline are both missing. The break happens at
    // the image view, id holds empty_state_image_view, and the message names it; the guideline is
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
