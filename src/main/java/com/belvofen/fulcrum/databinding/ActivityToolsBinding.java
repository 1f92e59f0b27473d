/*
 * Binds the tools screen: four buttons under a LinearLayout root. Either inflate overload inflates
 * the layout and passes the result to bind. bind resolves each button by id in a fixed order and
 * builds the instance only when all four exist. Otherwise it throws a NullPointerException
 * carrying the name of the first missing id. The fields are final and set once in the private
 * constructor.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ActivityToolsBinding implements ViewBinding {
  /**
   * Private, and exposed by getRoot with its LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button databaseExportButton;

  @NonNull
  public final Button deviceProfileButton;

  @NonNull
  public final Button locationDebugButton;

  @NonNull
  public final Button orientationDebugButton;

  private ActivityToolsBinding(@NonNull LinearLayout rootView,
      @NonNull Button databaseExportButton, @NonNull Button deviceProfileButton,
      @NonNull Button locationDebugButton, @NonNull Button orientationDebugButton) {
    this.rootView = rootView;
    this.databaseExportButton = databaseExportButton;
    this.deviceProfileButton = deviceProfileButton;
    this.locationDebugButton = locationDebugButton;
    this.orientationDebugButton = orientationDebugButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityToolsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the tree stays detached and its root gets no layout parameters from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so a parent only shapes layout parameters. The optional addView below
    // does the attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityToolsBinding bind(@NonNull View rootView) {
    int id;
    // Checks run database_export_button, device_profile_button, location_debug_button, then
    // orientation_debug_button. If only the last is missing, the first three are found and id
    // equals R.id.orientation_debug_button at the break.
    missingId: {
      id = R.id.database_export_button;
      Button databaseExportButton = ViewBindings.findChildViewById(rootView, id);
      if (databaseExportButton == null) {
        break missingId;
      }

      id = R.id.device_profile_button;
      Button deviceProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (deviceProfileButton == null) {
        break missingId;
      }

      id = R.id.location_debug_button;
      Button locationDebugButton = ViewBindings.findChildViewById(rootView, id);
      if (locationDebugButton == null) {
        break missingId;
      }

      id = R.id.orientation_debug_button;
      Button orientationDebugButton = ViewBindings.findChildViewById(rootView, id);
      if (orientationDebugButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new ActivityToolsBinding((LinearLayout) rootView, databaseExportButton,
          deviceProfileButton, locationDebugButton, orientationDebugButton);
    }
    // Reached only after a break, with id naming the button that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
