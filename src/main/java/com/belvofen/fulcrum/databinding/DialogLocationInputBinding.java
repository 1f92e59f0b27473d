/*
 * Holds the two EditText fields of the dialog_location_input layout, lat_field and lon_field,
 * under a LinearLayout root. inflate creates the tree and delegates to bind, which looks the
 * fields up in that order. It returns a binding only when both exist and otherwise throws
 * NullPointerException naming the missing ID.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogLocationInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText latField;

  @NonNull
  public final EditText lonField;

  private DialogLocationInputBinding(@NonNull LinearLayout rootView, @NonNull EditText latField,
      @NonNull EditText lonField) {
    this.rootView = rootView;
    this.latField = latField;
    this.lonField = lonField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLocationInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLocationInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root comes back; a true attachToParent then needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.dialog_location_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLocationInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If both fields are missing, the exception names lat_field, because the block exits at the
      // first failed lookup.
      id = R.id.lat_field;
      EditText latField = ViewBindings.findChildViewById(rootView, id);
      if (latField == null) {
        break missingId;
      }

      id = R.id.lon_field;
      EditText lonField = ViewBindings.findChildViewById(rootView, id);
      if (lonField == null) {
        break missingId;
      }

      return new DialogLocationInputBinding((LinearLayout) rootView, latField, lonField);
    }
    // id still holds the ID whose lookup failed when control arrives here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
