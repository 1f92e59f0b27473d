/*
 * Binds activity_place_search, a LinearLayout holding a list of places and a search toolbar.
 * inflate builds the layout detached, optionally adds it to a parent and gives the root to bind.
 * bind requires both children and throws a NullPointerException that names whichever one is
 * missing first.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ActivityPlaceSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lvPlaces;

  @NonNull
  public final Toolbar searchToolbar;

  private ActivityPlaceSearchBinding(@NonNull LinearLayout rootView, @NonNull ListView lvPlaces,
      @NonNull Toolbar searchToolbar) {
    this.rootView = rootView;
    this.lvPlaces = lvPlaces;
    this.searchToolbar = searchToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since the root is attached by addView rather
   * than by the inflater. The parent otherwise only supplies layout parameters.
   */
  @NonNull
  public static ActivityPlaceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_place_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaceSearchBinding bind(@NonNull View rootView) {
    int id;
    // If lvPlaces is missing, the block exits before the toolbar is searched, and id still names
    // R.id.lvPlaces for the message below.
    missingId: {
      id = R.id.lvPlaces;
      ListView lvPlaces = ViewBindings.findChildViewById(rootView, id);
      if (lvPlaces == null) {
        break missingId;
      }

      id = R.id.search_toolbar;
      Toolbar searchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (searchToolbar == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; a different root type throws ClassCastException once
      // both lookups have passed.
      return new ActivityPlaceSearchBinding((LinearLayout) rootView, lvPlaces, searchToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
