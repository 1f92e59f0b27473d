/*
 * Binds activity_launch, whose LinearLayout root holds a frame container, the logo view and, in
 * some variants only, a guideline. inflate creates the layout detached, optionally adds it to a
 * parent and passes the root to bind. The container and logo are required and are reported by name
 * if missing. The guideline is looked up without a check and may be null.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.view.FulcrumLogoImageView;

public final class ActivityLaunchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FulcrumLogoImageView fulcrumLogo;

  /**
   * Null whenever the bound layout has no guideline, so callers must check it before use.
   */
  @Nullable
  public final Guideline guideline;

  private ActivityLaunchBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout container,
      @NonNull FulcrumLogoImageView fulcrumLogo, @Nullable Guideline guideline) {
    this.rootView = rootView;
    this.container = container;
    this.fulcrumLogo = fulcrumLogo;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout parameters to the inflater. attachToParent true needs a
   * non-null parent, since addView is then called on it.
   */
  @NonNull
  public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_launch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLaunchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This ID comes from the Material library's R class rather than the app's own. The container
      // view in the layout is found only under that shared ID.
      id = com.google.android.material.R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.fulcrum_logo;
      FulcrumLogoImageView fulcrumLogo = ViewBindings.findChildViewById(rootView, id);
      if (fulcrumLogo == null) {
        break missingId;
      }

      // Optional view: not present in every layout variant
      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

      // The cast assumes a LinearLayout root; any other root type throws ClassCastException here,
      // after both required lookups have passed.
      return new ActivityLaunchBinding((LinearLayout) rootView, container, fulcrumLogo, guideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
