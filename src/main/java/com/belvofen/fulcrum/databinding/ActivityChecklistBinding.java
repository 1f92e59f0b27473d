/*
 * Binds activity_checklist: a ConstraintLayout root with a back button, a LinearLayout container,
 * two text views and a toolbar. inflate creates the view tree first, then bind resolves the five
 * children by id in a fixed order. The first missing child ends the lookups and becomes a
 * NullPointerException naming its resource, so a partly filled binding is never returned.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ActivityChecklistBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final Button backButton;

  public final LinearLayout checklistContainer;

  public final TextView countTextView;

  public final TextView titleTextView;

  public final Toolbar toolbar;

  private ActivityChecklistBinding(ConstraintLayout rootView, Button backButton,
      LinearLayout checklistContainer, TextView countTextView, TextView titleTextView,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.checklistContainer = checklistContainer;
    this.countTextView = countTextView;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root is inflated detached and without layout params derived from a
   * parent; the caller must add it to a container itself.
   */
  public static ActivityChecklistBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityChecklistBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_checklist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityChecklistBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // The order of checks matters only for the error. If both count_text_view and toolbar are
    // missing, the message names count_text_view because its check runs first.
    missingId: {
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.checklist_container;
      LinearLayout checklistContainer = ViewBindings.findChildViewById(rootView, id);
      if (checklistContainer == null) {
        break missingId;
      }

      id = R.id.count_text_view;
      TextView countTextView = ViewBindings.findChildViewById(rootView, id);
      if (countTextView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only here, so a layout with a different root type fails
      // with ClassCastException after all five children were found.
      return new ActivityChecklistBinding((ConstraintLayout) rootView, backButton,
          checklistContainer, countTextView, titleTextView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
