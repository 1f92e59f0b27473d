/*
 * Holds a layout whose only bound view is its root, a bottom navigation view reached through both
 * getRoot and bottomNavViewRecordEditor. inflate creates the view tree and passes it to bind,
 * which only checks the root for null and casts it.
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

public final class BottomNavigationEditRecordBinding implements ViewBinding {
  @NonNull
  private final BottomNavigationView rootView;

  @NonNull
  public final BottomNavigationView bottomNavViewRecordEditor;

  private BottomNavigationEditRecordBinding(@NonNull BottomNavigationView rootView,
      @NonNull BottomNavigationView bottomNavViewRecordEditor) {
    this.rootView = rootView;
    this.bottomNavViewRecordEditor = bottomNavViewRecordEditor;
  }

  @Override
  @NonNull
  public BottomNavigationView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomNavigationEditRecordBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomNavigationEditRecordBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even with a parent, so the parent only supplies layout params; when
    // attachToParent is true the view is added below instead, which needs a non-null parent.
    View root = inflater.inflate(R.layout.bottom_navigation_edit_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomNavigationEditRecordBinding bind(@NonNull View rootView) {
    // Fails fast with the message "rootView" when a null gets past the NonNull annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as the root; a view of another type throws ClassCastException here.
    BottomNavigationView bottomNavViewRecordEditor = (BottomNavigationView) rootView;

    return new BottomNavigationEditRecordBinding((BottomNavigationView) rootView, bottomNavViewRecordEditor);
  }
}
