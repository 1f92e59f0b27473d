/*
 * Binds a merge-style layout for map layers. inflate pours the activity_map_layers views into the
 * caller's parent, and bind then finds the dynamic list and search field beneath that parent. The
 * root kept by the binding is that parent itself. A missing view ends in a NullPointerException
 * that names it.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.widget.DynamicListView;

import java.util.Objects;

import org.droidparts.widget.ClearableEditText;

public final class ActivityMapLayersBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final DynamicListView dynamicListView;

  @NonNull
  public final ClearableEditText searchView;

  private ActivityMapLayersBinding(@NonNull View rootView,
      @NonNull DynamicListView dynamicListView, @NonNull ClearableEditText searchView) {
    this.rootView = rootView;
    this.dynamicListView = dynamicListView;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The two-argument inflate attaches straight to parent and returns it. So parent must be
   * non-null, and it is what bind searches.
   */
  @NonNull
  public static ActivityMapLayersBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.activity_map_layers, parent);
    return bind(parent);
  }

  @NonNull
  public static ActivityMapLayersBinding bind(@NonNull View rootView) {
    int id;
    // If the list view is absent, id still holds R.id.dynamic_list_view at the break. The message
    // then names the list, and the search field is never searched.
    missingId: {
      id = R.id.dynamic_list_view;
      DynamicListView dynamicListView = ViewBindings.findChildViewById(rootView, id);
      if (dynamicListView == null) {
        break missingId;
      }

      id = R.id.search_view;
      ClearableEditText searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      return new ActivityMapLayersBinding(rootView, dynamicListView, searchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
