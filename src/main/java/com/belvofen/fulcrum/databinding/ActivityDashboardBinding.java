/*
 * Binds activity_dashboard: a ConstraintLayout root with a Lottie sync animation, an
 * attachment-count button, two FrameLayouts, a shadow view, a toolbar and an included bottom
 * navigation section. bind finds each child by id in field order and throws a NullPointerException
 * naming the first one missing. The bottom navigation child is not stored as a raw view: bind
 * passes it to BottomNavigationBinding.bind, so callers reach its inner views through a nested
 * binding.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belvofen.fulcrum.R;

public final class ActivityDashboardBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final LottieAnimationView animationSync;

  public final Button btnAttachmentCount;

  public final FrameLayout container;

  public final FrameLayout frameLayout;

  /**
   * Nested binding for the included bottom navigation layout, built from the navigation_bottom
   * view during bind rather than inflated separately.
   */
  public final BottomNavigationBinding navigationBottom;

  public final View shadow;

  public final Toolbar toolbar;

  private ActivityDashboardBinding(ConstraintLayout rootView, LottieAnimationView animationSync,
      Button btnAttachmentCount, FrameLayout container, FrameLayout frameLayout,
      BottomNavigationBinding navigationBottom, View shadow, Toolbar toolbar) {
    this.rootView = rootView;
    this.animationSync = animationSync;
    this.btnAttachmentCount = btnAttachmentCount;
    this.container = container;
    this.frameLayout = frameLayout;
    this.navigationBottom = navigationBottom;
    this.shadow = shadow;
    this.toolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityDashboardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityDashboardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDashboardBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.animation_sync;
      LottieAnimationView animationSync = ViewBindings.findChildViewById(rootView, id);
      if (animationSync == null) {
        break missingId;
      }

      id = R.id.btn_attachment_count;
      Button btnAttachmentCount = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachmentCount == null) {
        break missingId;
      }

      // Material library id, the same one the container field of the other bindings uses.
      id = com.google.android.material.R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.navigation_bottom;
      // The navigation view is first found as a plain View, so a missing include is reported by
      // this outer id before the nested binding is attempted.
      View navigationBottom = ViewBindings.findChildViewById(rootView, id);
      if (navigationBottom == null) {
        break missingId;
      }
      // Any exception the nested bind raises propagates unchanged and bypasses the missingId
      // message below, because this call sits outside the break checks.
      BottomNavigationBinding binding_navigationBottom = BottomNavigationBinding.bind(navigationBottom);

      id = R.id.shadow;
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Arguments follow field order, with the nested binding in the slot of the navigation view.
      return new ActivityDashboardBinding((ConstraintLayout) rootView, animationSync,
          btnAttachmentCount, container, frameLayout, binding_navigationBottom, shadow, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
