/*
 * Binds activity_overview_root: a screen with a collapsing app bar, profile and toolbar images,
 * bottom navigation, an apps container inside a scroll view, and an empty-state view. inflate
 * creates the layout detached, optionally adds it to a parent and hands the root to bind. bind
 * first tries the optional sync animation, then checks twelve required children in a fixed order,
 * and takes listAppLayout from the root itself. The first child not found is reported by resource
 * name in a NullPointerException. The root must be a ConstraintLayout because it is cast twice.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.belvofen.fulcrum.R;

public final class ActivityOverviewRootBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the bound layout variant has no sync animation. It is the only view field callers
   * must null-check.
   */
  @Nullable
  public final LottieAnimationView animationSync;

  @NonNull
  public final AppBarLayout appbarDashboard;

  @NonNull
  public final BottomNavigationView bottomNavigationView;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final CoordinatorLayout constraintDashboard;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final FrameLayout containerApps;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout emptyView;

  /**
   * Same object as rootView, since bind assigns the root to it instead of searching for a child.
   */
  @NonNull
  public final ConstraintLayout listAppLayout;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatImageView toolbarImage;

  /**
   * Private, so bind is the only way to create an instance, and it does so only after every
   * required lookup has returned a view.
   */
  private ActivityOverviewRootBinding(@NonNull ConstraintLayout rootView,
      @Nullable LottieAnimationView animationSync, @NonNull AppBarLayout appbarDashboard,
      @NonNull BottomNavigationView bottomNavigationView,
      @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull CoordinatorLayout constraintDashboard, @NonNull ConstraintLayout constraintLayout2,
      @NonNull FrameLayout containerApps, @NonNull TextView emptyText,
      @NonNull LinearLayout emptyView, @NonNull ConstraintLayout listAppLayout,
      @NonNull NestedScrollView nestedScrollView, @NonNull ImageView profileImage,
      @NonNull Toolbar toolbar, @NonNull AppCompatImageView toolbarImage) {
    this.rootView = rootView;
    this.animationSync = animationSync;
    this.appbarDashboard = appbarDashboard;
    this.bottomNavigationView = bottomNavigationView;
    this.collapsingToolbar = collapsingToolbar;
    this.constraintDashboard = constraintDashboard;
    this.constraintLayout2 = constraintLayout2;
    this.containerApps = containerApps;
    this.emptyText = emptyText;
    this.emptyView = emptyView;
    this.listAppLayout = listAppLayout;
    this.nestedScrollView = nestedScrollView;
    this.profileImage = profileImage;
    this.toolbar = toolbar;
    this.toolbarImage = toolbarImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOverviewRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with the parent but with false gives the root layout parameters from that parent
   * without attaching it. addView then attaches the root only when asked, and needs a non-null
   * parent to do so.
   */
  @NonNull
  public static ActivityOverviewRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_overview_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOverviewRootBinding bind(@NonNull View rootView) {
    // Optional view: not present in every layout variant
    LottieAnimationView animationSync = ViewBindings.findChildViewById(rootView, R.id.animation_sync);

    // The optional lookup above sits outside the labelled block and never sets id, so its absence
    // can never be reported as a missing view.
    int id;
    // Every required lookup sets id first and breaks on null, so the throw below names exactly the
    // first absent view. For example, with empty_text missing, the six lookups before it succeed,
    // id is R.id.empty_text at the break, and nothing after it is searched.
    missingId: {
      id = R.id.appbar_dashboard;
      AppBarLayout appbarDashboard = ViewBindings.findChildViewById(rootView, id);
      if (appbarDashboard == null) {
        break missingId;
      }

      id = R.id.bottomNavigationView;
      BottomNavigationView bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationView == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.constraint_dashboard;
      CoordinatorLayout constraintDashboard = ViewBindings.findChildViewById(rootView, id);
      if (constraintDashboard == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.container_apps;
      FrameLayout containerApps = ViewBindings.findChildViewById(rootView, id);
      if (containerApps == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // The root itself, so it needs no lookup or null check. It leaves id unchanged, so a later
      // break still reports the view that is actually missing. A root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout listAppLayout = (ConstraintLayout) rootView;

      id = R.id.nested_scroll_view;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarImage;
      AppCompatImageView toolbarImage = ViewBindings.findChildViewById(rootView, id);
      if (toolbarImage == null) {
        break missingId;
      }

      // rootView and listAppLayout receive the same ConstraintLayout. animationSync may be null
      // here, and every other view has passed its check.
      return new ActivityOverviewRootBinding((ConstraintLayout) rootView, animationSync,
          appbarDashboard, bottomNavigationView, collapsingToolbar, constraintDashboard,
          constraintLayout2, containerApps, emptyText, emptyView, listAppLayout, nestedScrollView,
          profileImage, toolbar, toolbarImage);
    }
    // getResourceName turns the numeric ID left in id into a readable resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
