/*
 * Binds a layout with a FrameLayout root containing a message text, a RelativeLayout, a label text
 * and a spinner. inflate creates the tree and calls bind, which fetches the four children by id in
 * a fixed order. All four must exist, and the first absent one aborts binding with a
 * NullPointerException naming it. The views are held in final public fields, so callers can show
 * or update them directly.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogAddAppBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final RelativeLayout progress;

  @NonNull
  public final TextView progressLabel;

  @NonNull
  public final ProgressBar spinner;

  private DialogAddAppBinding(@NonNull FrameLayout rootView, @NonNull TextView message,
      @NonNull RelativeLayout progress, @NonNull TextView progressLabel,
      @NonNull ProgressBar spinner) {
    this.rootView = rootView;
    this.message = message;
    this.progress = progress;
    this.progressLabel = progressLabel;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent, if any, only provides layout params because attachToRoot is false; the attach step
    // below requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_add_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddAppBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.progress;
      // The lookup result is cast to the declared type, so a view with this id but another class
      // throws ClassCastException instead of being reported missing.
      RelativeLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_label;
      TextView progressLabel = ViewBindings.findChildViewById(rootView, id);
      if (progressLabel == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // The cast assumes a FrameLayout root; any other root type throws ClassCastException.
      return new DialogAddAppBinding((FrameLayout) rootView, message, progress, progressLabel,
          spinner);
    }
    // id holds the last lookup tried; for example, if progress_label is missing, message and
    // progress were found first, the error names progress_label, and spinner is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
