/*
 * Binds the record link selection screen: a FrameLayout container plus an empty-state layout and
 * its text, under a LinearLayout root. Inflation hands the tree to bind, which resolves the three
 * views by id in order. bind then either builds the instance or throws naming the first missing
 * id.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ActivitySelectRecordLinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout empty;

  @NonNull
  public final TextView emptyText;

  private ActivitySelectRecordLinkBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout container, @NonNull LinearLayout empty, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.container = container;
    this.empty = empty;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectRecordLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectRecordLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so a parent only provides layout parameters. attachToParent true
    // with a null parent leads to NullPointerException in addView.
    View root = inflater.inflate(R.layout.activity_select_record_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectRecordLinkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This id comes from the Material Components R class rather than the package's own R, so the
      // layout's container must carry that library id for the lookup to succeed.
      id = com.google.android.material.R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // If container is found but empty is not, id is R.id.empty at the break and empty_text is
      // not searched.
      id = R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new ActivitySelectRecordLinkBinding((LinearLayout) rootView, container, empty,
          emptyText);
    }
    // id still holds the value whose lookup failed, and getResourceName turns it into the name
    // shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
