/*
 * Binds the issue list row layout to typed fields for its divider, date and title views. Callers
 * get an instance from inflate, which inflates the layout and passes the root to bind, or from
 * bind on a root they already hold. bind looks up each child in turn and either builds the binding
 * with all of them or throws naming the first one that is absent.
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

public final class ListItemIssuesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView issueDate;

  @NonNull
  public final TextView issueTitle;

  /**
   * Same object as the root, because bind casts rootView itself instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout linearLayout2;

  private ListItemIssuesBinding(@NonNull ConstraintLayout rootView, @NonNull View dividerView,
      @NonNull TextView issueDate, @NonNull TextView issueTitle,
      @NonNull ConstraintLayout linearLayout2) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.issueDate = issueDate;
    this.issueTitle = issueTitle;
    this.linearLayout2 = linearLayout2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemIssuesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemIssuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so the parent only shapes the root's layout params here;
    // attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.list_item_issues, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemIssuesBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so on break it still holds the id that failed; if
    // issue_date is absent, issue_title is never searched and the message names issue_date.
    missingId: {
      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.issue_date;
      TextView issueDate = ViewBindings.findChildViewById(rootView, id);
      if (issueDate == null) {
        break missingId;
      }

      id = R.id.issue_title;
      TextView issueTitle = ViewBindings.findChildViewById(rootView, id);
      if (issueTitle == null) {
        break missingId;
      }

      ConstraintLayout linearLayout2 = (ConstraintLayout) rootView;

      return new ListItemIssuesBinding((ConstraintLayout) rootView, dividerView, issueDate,
          issueTitle, linearLayout2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
