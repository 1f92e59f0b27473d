/*
 * Binds floating_action_button, whose root is the app's own FloatingActionButton. With no children
 * to look up, bind only checks for null and casts, and the root and the one public field refer to
 * the same view.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.widget.FloatingActionButton;

import java.util.Objects;

public final class FloatingActionButtonBinding implements ViewBinding {
  @NonNull
  private final FloatingActionButton rootView;

  @NonNull
  public final FloatingActionButton floatingActionButton;

  private FloatingActionButtonBinding(@NonNull FloatingActionButton rootView,
      @NonNull FloatingActionButton floatingActionButton) {
    this.rootView = rootView;
    this.floatingActionButton = floatingActionButton;
  }

  @Override
  @NonNull
  public FloatingActionButton getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingActionButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingActionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.floating_action_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingActionButtonBinding bind(@NonNull View rootView) {
    // A null rootView fails here with the message "rootView" instead of at the cast below.
    Objects.requireNonNull(rootView, "rootView");

    // Throws ClassCastException if rootView is not this app widget type; no id lookup takes place.
    FloatingActionButton floatingActionButton = (FloatingActionButton) rootView;

    return new FloatingActionButtonBinding((FloatingActionButton) rootView, floatingActionButton);
  }
}
