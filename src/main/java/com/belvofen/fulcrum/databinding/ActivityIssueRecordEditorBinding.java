/*
 * Binds activity_issue_record_editor, whose root ConstraintLayout is also the containerIssue view.
 * inflate builds the layout detached, optionally adds it to a parent, then calls bind. bind checks
 * for the field container, save card, save container, title text and toolbar, in that order. The
 * first one missing stops binding and is reported by resource name in a NullPointerException; the
 * ones after it are not searched.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.designSystem.FlatNoRightIcons;

public final class ActivityIssueRecordEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView. bind takes it from the root itself rather than searching for it, so
   * it is never a separate child view.
   */
  @NonNull
  public final ConstraintLayout containerIssue;

  @NonNull
  public final LinearLayout fieldContainer;

  @NonNull
  public final MaterialCardView saveCardView;

  @NonNull
  public final FlatNoRightIcons saveContainer;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityIssueRecordEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerIssue, @NonNull LinearLayout fieldContainer,
      @NonNull MaterialCardView saveCardView, @NonNull FlatNoRightIcons saveContainer,
      @NonNull TextView titleTextView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.containerIssue = containerIssue;
    this.fieldContainer = fieldContainer;
    this.saveCardView = saveCardView;
    this.saveContainer = saveContainer;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIssueRecordEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent with false lets the inflater build layout params from it without attaching.
   * addView then attaches the root when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static ActivityIssueRecordEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_issue_record_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIssueRecordEditorBinding bind(@NonNull View rootView) {
    // The root is the container view itself, so no lookup is needed. A root that is not a
    // ConstraintLayout fails here with a ClassCastException, before any child is checked.
    ConstraintLayout containerIssue = (ConstraintLayout) rootView;

    int id;
    // Each step writes its ID into id before searching, so breaking out leaves id on the missing
    // view. For example, with no title text view, id is R.id.titleTextView when control reaches
    // the throw, and the toolbar is never searched.
    missingId: {
      id = R.id.field_container;
      LinearLayout fieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldContainer == null) {
        break missingId;
      }

      id = R.id.saveCardView;
      MaterialCardView saveCardView = ViewBindings.findChildViewById(rootView, id);
      if (saveCardView == null) {
        break missingId;
      }

      id = R.id.saveContainer;
      FlatNoRightIcons saveContainer = ViewBindings.findChildViewById(rootView, id);
      if (saveContainer == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityIssueRecordEditorBinding((ConstraintLayout) rootView, containerIssue,
          fieldContainer, saveCardView, saveContainer, titleTextView, toolbar);
    }
    // getResourceName expands the numeric ID into its package, type and entry name, so the message
    // points to the missing view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
