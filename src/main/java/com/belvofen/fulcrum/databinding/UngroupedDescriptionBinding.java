/*
 * Holds typed references to the four child views of the ungrouped_description layout, which has a
 * ConstraintLayout root. Each inflate overload inflates the layout without attaching it, adds it
 * to a parent if asked, and passes the root to bind. bind looks up each required child by ID and
 * builds the instance. A missing child stops binding with a NullPointerException that names the
 * first absent ID.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class UngroupedDescriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final TextView moreButton;

  @NonNull
  public final TextView showLessButton;

  @NonNull
  public final ConstraintLayout spaceView;

  private UngroupedDescriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull TextView moreButton,
      @NonNull TextView showLessButton, @NonNull ConstraintLayout spaceView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.moreButton = moreButton;
    this.showLessButton = showLessButton;
    this.spaceView = spaceView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UngroupedDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UngroupedDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so parent only supplies layout
    // parameters; the addView step below does the attaching and needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.ungrouped_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UngroupedDescriptionBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that after a break it still holds the ID that
    // failed; for example, if more_button is absent, the search stops there and the message names
    // more_button, not any later ID.
    int id;
    missingId: {
      id = R.id.description_text_view;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.more_button;
      TextView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.show_less_button;
      TextView showLessButton = ViewBindings.findChildViewById(rootView, id);
      if (showLessButton == null) {
        break missingId;
      }

      id = R.id.space_view;
      ConstraintLayout spaceView = ViewBindings.findChildViewById(rootView, id);
      if (spaceView == null) {
        break missingId;
      }

      // Reached only when all four lookups found a view; the cast requires the root to be a
      // ConstraintLayout.
      return new UngroupedDescriptionBinding((ConstraintLayout) rootView, descriptionTextView,
          moreButton, showLessButton, spaceView);
    }
    // getResourceName turns the integer ID into its package:type/entry name so the exception text
    // can be read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
