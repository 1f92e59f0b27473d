/*
 * Binds the organization selection screen: a RecyclerView list and a toolbar under a
 * ConstraintLayout root. Inflation through either overload ends in bind. bind finds both children
 * by id and constructs the instance, or throws a NullPointerException naming the first id that is
 * absent. Callers read the views from the public final fields and the root from getRoot.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ActivitySelectOrganizationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView selectOrganizationList;

  @NonNull
  public final Toolbar toolbar;

  private ActivitySelectOrganizationBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView selectOrganizationList, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.selectOrganizationList = selectOrganizationList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectOrganizationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectOrganizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the tree detached while letting a non-null parent provide layout
    // parameters. Attaching with a null parent fails with NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_select_organization, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectOrganizationBinding bind(@NonNull View rootView) {
    int id;
    // The list is looked up first; if it is missing, the toolbar is never checked and the message
    // names select_organization_list.
    missingId: {
      id = R.id.select_organization_list;
      RecyclerView selectOrganizationList = ViewBindings.findChildViewById(rootView, id);
      if (selectOrganizationList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException when the given root is not a ConstraintLayout.
      return new ActivitySelectOrganizationBinding((ConstraintLayout) rootView,
          selectOrganizationList, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
