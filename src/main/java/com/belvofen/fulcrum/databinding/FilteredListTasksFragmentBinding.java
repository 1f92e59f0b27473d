/*
 * Binds filtered_list_tasks_fragment: an app-defined empty-state view, two RecyclerViews and a
 * CardView under a ConstraintLayout root. inflate creates the tree and passes it to bind, which
 * resolves each child by id in a fixed order. The first child not found stops the search, and its
 * resource name goes into a NullPointerException, so bind never returns a partly filled binding.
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

public final class FilteredListTasksFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FilteredListEmptyStateView emptyView;

  @NonNull
  public final RecyclerView filterAndSortRecyclerView;

  @NonNull
  public final RecyclerView filteredListRecyclerView;

  @NonNull
  public final CardView shadow;

  private FilteredListTasksFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FilteredListEmptyStateView emptyView,
      @NonNull RecyclerView filterAndSortRecyclerView, @NonNull RecyclerView filteredListRecyclerView,
      @NonNull CardView shadow) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.filterAndSortRecyclerView = filterAndSortRecyclerView;
    this.filteredListRecyclerView = filteredListRecyclerView;
    this.shadow = shadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilteredListTasksFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent only shapes the root's layout params; attaching happens through addView, so
   * attachToParent true with a null parent throws.
   */
  @NonNull
  public static FilteredListTasksFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filtered_list_tasks_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilteredListTasksFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Leaving this block by break means a lookup failed; reaching its return means all four
    // children exist.
    missingId: {
      id = R.id.empty_view;
      // The generic lookup result is cast to the local's type. A view of another class under
      // empty_view fails with ClassCastException at this assignment, not at the null check.
      FilteredListEmptyStateView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.filterAndSortRecyclerView;
      RecyclerView filterAndSortRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (filterAndSortRecyclerView == null) {
        break missingId;
      }

      // The two RecyclerViews are told apart only by id, filterAndSortRecyclerView and
      // filtered_list_recycler_view, so swapping the ids in the layout would swap the fields
      // without any error.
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

      return new FilteredListTasksFragmentBinding((ConstraintLayout) rootView, emptyView,
          filterAndSortRecyclerView, filteredListRecyclerView, shadow);
    }
    // getResourceName yields the package:type/entry form, so a missing shadow is reported with its
    // entry name id/shadow after the package prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
