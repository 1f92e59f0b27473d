/*
 * Binds the ungrouped_key layout, whose ConstraintLayout root is exposed both through getRoot and
 * as containerTitleEditTextView, plus one AppCompatEditText found by ID. inflate creates the
 * layout without attaching it, adds it to a parent if asked, and then calls bind. bind throws a
 * NullPointerException naming the editTextView resource when that child is missing.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class UngroupedKeyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView: bind fills it by casting the root, not by an ID lookup.
   */
  @NonNull
  public final ConstraintLayout containerTitleEditTextView;

  @NonNull
  public final AppCompatEditText editTextView;

  private UngroupedKeyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerTitleEditTextView,
      @NonNull AppCompatEditText editTextView) {
    this.rootView = rootView;
    this.containerTitleEditTextView = containerTitleEditTextView;
    this.editTextView = editTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UngroupedKeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UngroupedKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only sets the layout parameters; attaching happens in the
    // addView step, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ungrouped_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UngroupedKeyBinding bind(@NonNull View rootView) {
    // The cast runs before the lookup, so a root that is not a ConstraintLayout fails with
    // ClassCastException before any missing-view check.
    ConstraintLayout containerTitleEditTextView = (ConstraintLayout) rootView;

    // The lookup searches the views below rootView, so the edit field must be a descendant of the
    // root, not the root itself.
    int id = R.id.editTextView;
    AppCompatEditText editTextView = ViewBindings.findChildViewById(rootView, id);
    if (editTextView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new UngroupedKeyBinding((ConstraintLayout) rootView, containerTitleEditTextView,
        editTextView);
  }
}
