/*
 * Wraps a layout whose root is itself a bottom navigation view, exposing it through getRoot and
 * the bottomNavView field. inflate builds the layout and delegates to bind, which needs no child
 * lookup because the bound view is the root.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.belvofen.fulcrum.R;

public final class BottomNavigationBinding implements ViewBinding {
  @NonNull
  private final BottomNavigationView rootView;

  /**
   * Refers to the same object as rootView, since bind passes the root for both.
   */
  @NonNull
  public final BottomNavigationView bottomNavView;

  private BottomNavigationBinding(@NonNull BottomNavigationView rootView,
      @NonNull BottomNavigationView bottomNavView) {
    this.rootView = rootView;
    this.bottomNavView = bottomNavView;
  }

  @Override
  @NonNull
  public BottomNavigationView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomNavigationBinding bind(@NonNull View rootView) {
    // Checks explicitly despite the NonNull annotation, so a null root fails here with the message
    // "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException on this cast.
    BottomNavigationView bottomNavView = (BottomNavigationView) rootView;

    return new BottomNavigationBinding((BottomNavigationView) rootView, bottomNavView);
  }
}
