/*
 * Binds filter_list_sort_dialog: a RecyclerView, a CardView, a LinearLayout and a title TextView
 * under a ConstraintLayout root. Callers go through inflate or bind. bind checks the four children
 * in order and either returns a binding whose fields are all non-null or throws naming the first
 * missing id.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class FilterListSortDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CardView sortLayout;

  @NonNull
  public final LinearLayout sortList;

  @NonNull
  public final TextView title;

  private FilterListSortDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull CardView sortLayout,
      @NonNull LinearLayout sortList, @NonNull TextView title) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.sortLayout = sortLayout;
    this.sortList = sortList;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false): with no parent, the root gets no parent layout
   * params and is not attached.
   */
  @NonNull
  public static FilterListSortDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterListSortDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching is requested; the attach is done by addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.filter_list_sort_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterListSortDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Each null check breaks to the throw after this block, so the return inside runs only when
    // recyclerView, sortLayout, sortList and title were all found.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.sortLayout;
      CardView sortLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortLayout == null) {
        break missingId;
      }

      id = R.id.sortList;
      LinearLayout sortList = ViewBindings.findChildViewById(rootView, id);
      if (sortList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout passes every lookup above and then fails here with
      // ClassCastException.
      return new FilterListSortDialogBinding((ConstraintLayout) rootView, recyclerView, sortLayout,
          sortList, title);
    }
    // Only the id stored at the failed lookup is named. If sortList and title are both absent, the
    // message names sortList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
