/*
 * Binds the fragment_overview layout: two TextViews and three RecyclerViews under a
 * ConstraintLayout root. bind resolves all five as required children and throws naming the first
 * missing one. The inflate overloads feed a freshly inflated root into bind, and the result
 * exposes the views through final fields.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class FragmentOverviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView myWorkTitle;

  /**
   * Three of the fields share the RecyclerView type, so only the constructor's argument order
   * keeps each field paired with the view found under its own ID.
   */
  @NonNull
  public final RecyclerView overviewItemHorizontalList;

  @NonNull
  public final RecyclerView overviewMyWorkList;

  @NonNull
  public final RecyclerView quikLinksList;

  @NonNull
  public final TextView title;

  private FragmentOverviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView myWorkTitle, @NonNull RecyclerView overviewItemHorizontalList,
      @NonNull RecyclerView overviewMyWorkList, @NonNull RecyclerView quikLinksList,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.myWorkTitle = myWorkTitle;
    this.overviewItemHorizontalList = overviewItemHorizontalList;
    this.overviewMyWorkList = overviewMyWorkList;
    this.quikLinksList = quikLinksList;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root the parent's layout params. The
    // addView step below needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOverviewBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported.
    int id;
    // id is set before each lookup, so a break leaves the failed ID behind for the message.
    missingId: {
      id = R.id.my_work_title;
      TextView myWorkTitle = ViewBindings.findChildViewById(rootView, id);
      if (myWorkTitle == null) {
        break missingId;
      }

      id = R.id.overview_item_horizontal_list;
      RecyclerView overviewItemHorizontalList = ViewBindings.findChildViewById(rootView, id);
      if (overviewItemHorizontalList == null) {
        break missingId;
      }

      id = R.id.overview_my_work_list;
      RecyclerView overviewMyWorkList = ViewBindings.findChildViewById(rootView, id);
      if (overviewMyWorkList == null) {
        break missingId;
      }

      id = R.id.quik_links_list;
      RecyclerView quikLinksList = ViewBindings.findChildViewById(rootView, id);
      if (quikLinksList == null) {
        break missingId;
      }

      // title is checked last, so it is reported only when all four views above were found.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentOverviewBinding((ConstraintLayout) rootView, myWorkTitle,
          overviewItemHorizontalList, overviewMyWorkList, quikLinksList, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
