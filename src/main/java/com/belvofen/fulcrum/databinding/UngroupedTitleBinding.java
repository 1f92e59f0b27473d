/*
 * Binds the ungrouped_title layout: a ConstraintLayout root that is also exposed as
 * containerTitleEditTextView, and one AppCompatEditText looked up by ID. Both inflate overloads
 * create the layout without attaching it, add it to a parent on request, and delegate to bind.
 * bind throws a NullPointerException naming the edit field's resource if it cannot be found.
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

public final class UngroupedTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the root view itself; bind assigns it by cast rather than by searching for an ID.
   */
  @NonNull
  public final ConstraintLayout containerTitleEditTextView;

  @NonNull
  public final AppCompatEditText editTextView;

  private UngroupedTitleBinding(@NonNull ConstraintLayout rootView,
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
  public static UngroupedTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UngroupedTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false only gives the root suitable layout parameters;
    // addView below attaches it and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.ungrouped_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UngroupedTitleBinding bind(@NonNull View rootView) {
    // Casting first means a root of any other type fails with ClassCastException before the edit
    // field is searched for.
    ConstraintLayout containerTitleEditTextView = (ConstraintLayout) rootView;

    int id = R.id.editTextView;
    AppCompatEditText editTextView = ViewBindings.findChildViewById(rootView, id);
    if (editTextView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new UngroupedTitleBinding((ConstraintLayout) rootView, containerTitleEditTextView,
        editTextView);
  }
}
