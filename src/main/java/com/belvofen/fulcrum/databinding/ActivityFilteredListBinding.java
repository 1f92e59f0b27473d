/*
 * Binds activity_filtered_list: a ConstraintLayout root with ten required children, namely a
 * Lottie sync animation, a sort card and its text, a custom empty-state view, a nested filter
 * ConstraintLayout, a RecyclerView list, two shadow views, a count title and a toolbar. inflate
 * creates the tree and bind resolves each child by id in field order, throwing a
 * NullPointerException naming the first missing resource. Every lookup must succeed before the
 * constructor runs, so all ten public fields are non-null on any returned binding.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.filterList.task.FilteredListEmptyStateView;

public final class ActivityFilteredListBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final LottieAnimationView animationSync;

  public final MaterialCardView cardViewSort;

  /**
   * Typed as the app's FilteredListEmptyStateView, so the view under empty_view in the layout must
   * be that class or a subclass.
   */
  public final FilteredListEmptyStateView emptyView;

  public final ConstraintLayout issueTaskFilterLayout;

  public final RecyclerView overviewMyWorkList;

  /**
   * shadow and shadowView use distinct ids: shadow must be a CardView, while shadowView may be any
   * View.
   */
  public final CardView shadow;

  public final View shadowView;

  public final TextView sortText;

  public final TextView titleCount;

  public final Toolbar toolbar;

  private ActivityFilteredListBinding(ConstraintLayout rootView,
      LottieAnimationView animationSync, MaterialCardView cardViewSort,
      FilteredListEmptyStateView emptyView, ConstraintLayout issueTaskFilterLayout,
      RecyclerView overviewMyWorkList, CardView shadow, View shadowView, TextView sortText,
      TextView titleCount, Toolbar toolbar) {
    this.rootView = rootView;
    this.animationSync = animationSync;
    this.cardViewSort = cardViewSort;
    this.emptyView = emptyView;
    this.issueTaskFilterLayout = issueTaskFilterLayout;
    this.overviewMyWorkList = overviewMyWorkList;
    this.shadow = shadow;
    this.shadowView = shadowView;
    this.sortText = sortText;
    this.titleCount = titleCount;
    this.toolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityFilteredListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityFilteredListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_filtered_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityFilteredListBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.animation_sync;
      LottieAnimationView animationSync = ViewBindings.findChildViewById(rootView, id);
      if (animationSync == null) {
        break missingId;
      }

      id = R.id.cardViewSort;
      MaterialCardView cardViewSort = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSort == null) {
        break missingId;
      }

      id = R.id.empty_view;
      // The generic lookup casts to the declared type on assignment, so a view with this id but
      // another class throws ClassCastException instead of being reported as missing.
      FilteredListEmptyStateView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.issueTaskFilterLayout;
      ConstraintLayout issueTaskFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (issueTaskFilterLayout == null) {
        break missingId;
      }

      id = R.id.overview_my_work_list;
      RecyclerView overviewMyWorkList = ViewBindings.findChildViewById(rootView, id);
      if (overviewMyWorkList == null) {
        break missingId;
      }

      id = R.id.shadow;
      // The dashboard and bottom-nav bindings treat their shadow as a plain View, but this one is
      // cast to CardView, so the same id carries different view types across layouts.
      CardView shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.shadowView;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.sort_text;
      TextView sortText = ViewBindings.findChildViewById(rootView, id);
      if (sortText == null) {
        break missingId;
      }

      id = R.id.titleCount;
      TextView titleCount = ViewBindings.findChildViewById(rootView, id);
      if (titleCount == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The views share types (two ConstraintLayouts, two plain TextViews besides the toolbar), so
      // a swapped argument would still compile. Parameter order must match the field assignments
      // in the constructor.
      return new ActivityFilteredListBinding((ConstraintLayout) rootView, animationSync,
          cardViewSort, emptyView, issueTaskFilterLayout, overviewMyWorkList, shadow, shadowView,
          sortText, titleCount, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
