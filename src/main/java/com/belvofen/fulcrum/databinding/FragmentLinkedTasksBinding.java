/*
 * Binds the views of the fragment_linked_tasks layout: an empty-state view, a RecyclerView and a
 * CardView under a ConstraintLayout root. Both inflate overloads inflate the layout and pass the
 * root to bind. bind looks up each child by ID and either builds the holder or throws if one is
 * absent. Callers then reach the views through the public final fields and getRoot.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.filterList.task.FilteredListEmptyStateView;

public final class FragmentLinkedTasksBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FilteredListEmptyStateView emptyView;

  @NonNull
  public final RecyclerView filteredListRecyclerView;

  @NonNull
  public final CardView shadow;

  private FragmentLinkedTasksBinding(@NonNull ConstraintLayout rootView,
      @NonNull FilteredListEmptyStateView emptyView,
      @NonNull RecyclerView filteredListRecyclerView, @NonNull CardView shadow) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.filteredListRecyclerView = filteredListRecyclerView;
    this.shadow = shadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLinkedTasksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLinkedTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater give the root layout params suited to
    // parent, and leaves the attach step to the lines below. parent must be non-null when
    // attachToParent is true, or addView fails.
    View root = inflater.inflate(R.layout.fragment_linked_tasks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLinkedTasksBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported.
    int id;
    // A break leaves the block with id still holding the ID that failed, so the code after it can
    // name that view. For example, if emptyView is found but the RecyclerView is not, the message
    // names filtered_list_recycler_view.
    missingId: {
      id = R.id.empty_view;
      FilteredListEmptyStateView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.filtered_list_recycler_view;
      RecyclerView filteredListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (filteredListRecyclerView == null) {
        break missingId;
      }

      id = R.id.shadow;
      CardView shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new FragmentLinkedTasksBinding((ConstraintLayout) rootView, emptyView,
          filteredListRecyclerView, shadow);
    }
    // getResourceName turns the numeric ID into a readable package:type/entry name, which is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
