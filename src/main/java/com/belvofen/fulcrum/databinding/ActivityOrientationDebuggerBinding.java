/*
 * Binds activity_orientation_debugger, a LinearLayout holding four text views for azimuth, pitch,
 * roll and rotation. inflate builds the layout detached, optionally adds it to a parent and passes
 * the root to bind. bind looks the four views up in a fixed order and stops at the first missing
 * one, throwing a NullPointerException with its resource name.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ActivityOrientationDebuggerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView azimuth;

  @NonNull
  public final TextView pitch;

  @NonNull
  public final TextView roll;

  @NonNull
  public final TextView rotation;

  private ActivityOrientationDebuggerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView azimuth, @NonNull TextView pitch, @NonNull TextView roll,
      @NonNull TextView rotation) {
    this.rootView = rootView;
    this.azimuth = azimuth;
    this.pitch = pitch;
    this.roll = roll;
    this.rotation = rotation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrientationDebuggerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only for layout parameters. Attaching happens through
   * addView, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static ActivityOrientationDebuggerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_orientation_debugger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrientationDebuggerBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress. For example, if roll is missing, azimuth and pitch have
    // already been found, id is R.id.roll at the break, and rotation is never searched.
    missingId: {
      id = R.id.azimuth;
      TextView azimuth = ViewBindings.findChildViewById(rootView, id);
      if (azimuth == null) {
        break missingId;
      }

      id = R.id.pitch;
      TextView pitch = ViewBindings.findChildViewById(rootView, id);
      if (pitch == null) {
        break missingId;
      }

      id = R.id.roll;
      TextView roll = ViewBindings.findChildViewById(rootView, id);
      if (roll == null) {
        break missingId;
      }

      id = R.id.rotation;
      TextView rotation = ViewBindings.findChildViewById(rootView, id);
      if (rotation == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; another root type throws ClassCastException
      // after all four lookups succeed.
      return new ActivityOrientationDebuggerBinding((LinearLayout) rootView, azimuth, pitch, roll,
          rotation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
