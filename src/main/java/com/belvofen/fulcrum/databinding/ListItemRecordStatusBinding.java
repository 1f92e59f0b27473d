/*
 * Binds the record status row, a RelativeLayout root holding a status color view and a status
 * label, to typed fields. bind finds the two children, color first, and builds the binding only
 * when both exist. inflate inflates the layout, optionally adds it to the parent, and then calls
 * bind.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ListItemRecordStatusBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View statusColor;

  @NonNull
  public final TextView statusLabel;

  private ListItemRecordStatusBinding(@NonNull RelativeLayout rootView,
      @NonNull View statusColor, @NonNull TextView statusLabel) {
    this.rootView = rootView;
    this.statusColor = statusColor;
    this.statusLabel = statusLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemRecordStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemRecordStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the explicit addView below, so a true value with a null parent
    // throws there.
    View root = inflater.inflate(R.layout.list_item_record_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemRecordStatusBinding bind(@NonNull View rootView) {
    int id;
    // If status_color is absent, the label is never looked up and the error names status_color.
    missingId: {
      id = R.id.status_color;
      View statusColor = ViewBindings.findChildViewById(rootView, id);
      if (statusColor == null) {
        break missingId;
      }

      id = R.id.status_label;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      // A root of any type other than RelativeLayout throws a ClassCastException here.
      return new ListItemRecordStatusBinding((RelativeLayout) rootView, statusColor, statusLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
