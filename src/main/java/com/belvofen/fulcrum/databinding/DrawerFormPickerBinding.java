/*
 * Binds the drawer_form_picker layout: an empty-state view, a LinearLayout, a ListView and a title
 * under a ConstraintLayout root. inflate builds the tree and bind resolves each child by id,
 * throwing a NullPointerException that names the first absent one. The root is stored twice, as
 * rootView and as linearLayout14.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.filterList.task.FilteredListEmptyStateView;

public final class DrawerFormPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FilteredListEmptyStateView emptyView;

  /**
   * Same object as rootView; bind takes it from the root and never looks it up.
   */
  @NonNull
  public final ConstraintLayout linearLayout14;

  @NonNull
  public final LinearLayout linearLayout17;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView titleView;

  private DrawerFormPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FilteredListEmptyStateView emptyView, @NonNull ConstraintLayout linearLayout14,
      @NonNull LinearLayout linearLayout17, @NonNull ListView list, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.linearLayout14 = linearLayout14;
    this.linearLayout17 = linearLayout17;
    this.list = list;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerFormPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches by itself, so the view is added once, by addView. With attachToParent
   * true, parent must be non-null or addView throws.
   */
  @NonNull
  public static DrawerFormPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_form_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerFormPickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.empty_view;
      FilteredListEmptyStateView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root is taken directly and this
      // step cannot end in the missing-view exception. A root that is not a ConstraintLayout fails
      // here with ClassCastException instead.
      ConstraintLayout linearLayout14 = (ConstraintLayout) rootView;

      id = R.id.linearLayout17;
      LinearLayout linearLayout17 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout17 == null) {
        break missingId;
      }

      // The list uses the platform id android.R.id.list rather than an app id, so a missing list
      // is reported under the android package's resource name.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new DrawerFormPickerBinding((ConstraintLayout) rootView, emptyView, linearLayout14,
          linearLayout17, list, titleView);
    }
    // Reports only the id being looked up when the block broke; later children are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
