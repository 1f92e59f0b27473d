/*
 * Binds the views of a LinearLayout-rooted screen to typed fields, so callers reach them without
 * repeated lookups. The two inflate methods build the layout and hand its root to bind. bind looks
 * up four child views in a fixed order and either returns a binding holding all of them or throws,
 * naming the first id it could not find. Fields are final and set once in the private constructor,
 * so a binding exists only with the root and every required child present.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ActivityWidgetConfigurationOpenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under the platform id android.R.id.empty rather than an app id, so the layout must
   * declare that id for bind to succeed.
   */
  @NonNull
  public final LinearLayout empty;

  @NonNull
  public final ProgressBar emptyProgress;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView widgetOpenEditorRecyclerView;

  private ActivityWidgetConfigurationOpenBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout empty, @NonNull ProgressBar emptyProgress,
      @NonNull TextView emptyText, @NonNull RecyclerView widgetOpenEditorRecyclerView) {
    this.rootView = rootView;
    this.empty = empty;
    this.emptyProgress = emptyProgress;
    this.emptyText = emptyText;
    this.widgetOpenEditorRecyclerView = widgetOpenEditorRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWidgetConfigurationOpenBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWidgetConfigurationOpenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater use parent for layout params while
    // leaving attachment to the next step; when attachToParent is true, parent must be non-null or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_widget_configuration_open, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWidgetConfigurationOpenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = android.R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.empty_progress;
      ProgressBar emptyProgress = ViewBindings.findChildViewById(rootView, id);
      if (emptyProgress == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.widget_open_editor_recycler_view;
      RecyclerView widgetOpenEditorRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (widgetOpenEditorRecyclerView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityWidgetConfigurationOpenBinding((LinearLayout) rootView, empty,
          emptyProgress, emptyText, widgetOpenEditorRecyclerView);
    }
    // Reached only through a break, with id still holding the lookup that failed; for example, if
    // both empty_text and the recycler view are absent, the block stops at empty_text and only
    // that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
