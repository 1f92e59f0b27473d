/*
 * Binds activity_filtered_list_container: a ConstraintLayout root with a Lottie sync animation, a
 * FrameLayout list container, a custom empty-state view, a count title, a toolbar and two no-data
 * text views. Here the list area is a FrameLayout instead of a RecyclerView. bind checks all seven
 * children in field order and throws a NullPointerException naming the first missing id, so a
 * returned binding never has a null field.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.filterList.task.FilteredListEmptyStateView;

public final class ActivityFilteredListContainerBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final LottieAnimationView animationSync;

  public final FrameLayout containerList;

  public final FilteredListEmptyStateView emptyView;

  public final TextView titleCount;

  public final Toolbar toolbar;

  /**
   * tvNoData and tvNoDataSearch are separate text views under distinct ids, and bind succeeds only
   * if both are present.
   */
  public final TextView tvNoData;

  public final TextView tvNoDataSearch;

  private ActivityFilteredListContainerBinding(ConstraintLayout rootView,
      LottieAnimationView animationSync, FrameLayout containerList,
      FilteredListEmptyStateView emptyView, TextView titleCount, Toolbar toolbar, TextView tvNoData,
      TextView tvNoDataSearch) {
    this.rootView = rootView;
    this.animationSync = animationSync;
    this.containerList = containerList;
    this.emptyView = emptyView;
    this.titleCount = titleCount;
    this.toolbar = toolbar;
    this.tvNoData = tvNoData;
    this.tvNoDataSearch = tvNoDataSearch;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityFilteredListContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Follows the same inflate contract as the other bindings: parent only supplies layout params
   * unless attachToParent is true. attachToParent set to true with a null parent fails at addView.
   */
  public static ActivityFilteredListContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_filtered_list_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityFilteredListContainerBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.animation_sync;
      LottieAnimationView animationSync = ViewBindings.findChildViewById(rootView, id);
      if (animationSync == null) {
        break missingId;
      }

      // Looked up as a FrameLayout, where the filtered-list binding expects a RecyclerView under
      // overview_my_work_list, so the two layouts type their list area differently.
      id = R.id.container_list;
      FrameLayout containerList = ViewBindings.findChildViewById(rootView, id);
      if (containerList == null) {
        break missingId;
      }

      id = R.id.empty_view;
      FilteredListEmptyStateView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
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

      id = R.id.tv_no_data;
      TextView tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      id = R.id.tv_no_data_search;
      TextView tvNoDataSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvNoDataSearch == null) {
        break missingId;
      }

      return new ActivityFilteredListContainerBinding((ConstraintLayout) rootView, animationSync,
          containerList, emptyView, titleCount, toolbar, tvNoData, tvNoDataSearch);
    }
    // Example: if only tv_no_data_search is absent, the six earlier lookups succeed and id ends as
    // R.id.tv_no_data_search. The message then ends with that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
