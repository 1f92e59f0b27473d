/*
 * Binds flat_no_right_icons: two MaterialCardViews, a CardView and a title under a
 * ConstraintLayout root, which also serves as saveContainer. The inflate overloads create the tree
 * and call bind. bind resolves the four children by id and throws a NullPointerException naming
 * the first one it cannot find.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.belvofen.fulcrum.R;

public final class FlatNoRightIconsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * MaterialCardView is a subclass of CardView from the Material library, so these fields accept
   * its extra styling methods as well.
   */
  @NonNull
  public final MaterialCardView resolveCardView;

  @NonNull
  public final MaterialCardView saveCardView;

  /**
   * The root itself, not a child; the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout saveContainer;

  @NonNull
  public final CardView sortLayout;

  @NonNull
  public final TextView titleTextView;

  private FlatNoRightIconsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView resolveCardView, @NonNull MaterialCardView saveCardView,
      @NonNull ConstraintLayout saveContainer, @NonNull CardView sortLayout,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.resolveCardView = resolveCardView;
    this.saveCardView = saveCardView;
    this.saveContainer = saveContainer;
    this.sortLayout = sortLayout;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlatNoRightIconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; addView does, so a true attachToParent needs a non-null parent.
   */
  @NonNull
  public static FlatNoRightIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.flat_no_right_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlatNoRightIconsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // A break from any null check skips the return and lands on the throw, so a binding is built
    // only when all four children were found.
    missingId: {
      id = R.id.resolveCardView;
      MaterialCardView resolveCardView = ViewBindings.findChildViewById(rootView, id);
      if (resolveCardView == null) {
        break missingId;
      }

      id = R.id.saveCardView;
      MaterialCardView saveCardView = ViewBindings.findChildViewById(rootView, id);
      if (saveCardView == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so it adds no missing-view case. A root of another
      // type fails here with ClassCastException after the two card lookups have passed.
      ConstraintLayout saveContainer = (ConstraintLayout) rootView;

      id = R.id.sortLayout;
      CardView sortLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortLayout == null) {
        break missingId;
      }

      // titleTextView is looked up last; if it alone is missing, id holds titleTextView and the
      // message names it.
      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new FlatNoRightIconsBinding((ConstraintLayout) rootView, resolveCardView, saveCardView,
          saveContainer, sortLayout, titleTextView);
    }
    // getResourceName turns the stored integer id back into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
