/*
 * Holds typed references to the views of activity_form_picker. inflate creates the layout without
 * attaching it, optionally adds it to a parent, and hands the new root to bind. bind finds the
 * overview container and the apps frame. The root must be a ConstraintLayout, because bind casts
 * it. A missing child ends in a NullPointerException that names its resource.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ActivityFormPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintOverview;

  @NonNull
  public final FrameLayout containerApps;

  private ActivityFormPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintOverview, @NonNull FrameLayout containerApps) {
    this.rootView = rootView;
    this.constraintOverview = constraintOverview;
    this.containerApps = containerApps;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFormPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false, so the parent only supplies layout parameters. The root is
   * then added by hand when asked, so attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ActivityFormPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_form_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFormPickerBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID being searched. After a break, it names the view that was missing,
    // and getResourceName below expands it into the full resource name.
    missingId: {
      id = R.id.constraint_overview;
      ConstraintLayout constraintOverview = ViewBindings.findChildViewById(rootView, id);
      if (constraintOverview == null) {
        break missingId;
      }

      id = R.id.container_apps;
      FrameLayout containerApps = ViewBindings.findChildViewById(rootView, id);
      if (containerApps == null) {
        break missingId;
      }

      return new ActivityFormPickerBinding((ConstraintLayout) rootView, constraintOverview,
          containerApps);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
