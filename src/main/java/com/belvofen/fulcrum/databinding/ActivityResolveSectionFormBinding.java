/*
 * Binds the resolve section form screen, exposing a field container, a card, a title text and a
 * toolbar beside the ConstraintLayout root. Both inflate overloads create the tree detached and
 * pass it to bind; the three-argument one may then add it to a parent. bind resolves each child by
 * id in a fixed order and throws naming the first id it cannot find, so an instance exists only
 * when all four views are present.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.belvofen.fulcrum.R;

public final class ActivityResolveSectionFormBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot, which returns it as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout fieldContainer;

  @NonNull
  public final MaterialCardView resolveCardView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityResolveSectionFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout fieldContainer, @NonNull MaterialCardView resolveCardView,
      @NonNull TextView titleTextView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.fieldContainer = fieldContainer;
    this.resolveCardView = resolveCardView;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResolveSectionFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no parent-derived layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResolveSectionFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a supplied parent only contributes layout parameters
    // and attaching happens in the next step. Passing attachToParent true with a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_resolve_section_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResolveSectionFormBinding bind(@NonNull View rootView) {
    int id;
    // If, say, field_container and resolveCardView exist but title_text_view does not, id is
    // R.id.title_text_view at the break and the toolbar is never looked up.
    missingId: {
      id = R.id.field_container;
      LinearLayout fieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldContainer == null) {
        break missingId;
      }

      id = R.id.resolveCardView;
      MaterialCardView resolveCardView = ViewBindings.findChildViewById(rootView, id);
      if (resolveCardView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root handed to bind is not a ConstraintLayout.
      return new ActivityResolveSectionFormBinding((ConstraintLayout) rootView, fieldContainer,
          resolveCardView, titleTextView, toolbar);
    }
    // Only reachable through a break, when id holds the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
