/*
 * Binds view_base_element, a LinearLayout holding a label, a required-marker text, an info image
 * and an EditText. inflate creates the layout without attaching it, adds it to a parent on
 * request, then calls bind. bind looks up the four children in a fixed order and stops at the
 * first missing one with a NullPointerException naming that ID.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ViewBaseElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText elementField;

  @NonNull
  public final ImageView elementInfo;

  @NonNull
  public final TextView elementLabel;

  @NonNull
  public final TextView elementRequired;

  private ViewBaseElementBinding(@NonNull LinearLayout rootView, @NonNull EditText elementField,
      @NonNull ImageView elementInfo, @NonNull TextView elementLabel,
      @NonNull TextView elementRequired) {
    this.rootView = rootView;
    this.elementField = elementField;
    this.elementInfo = elementInfo;
    this.elementLabel = elementLabel;
    this.elementRequired = elementRequired;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBaseElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBaseElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent contributes layout parameters only; the addView step then
    // attaches the root and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_base_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBaseElementBinding bind(@NonNull View rootView) {
    // id keeps the most recent lookup target, so the break path reports it; for example, with
    // element_info and element_required both missing, the search stops at element_info and only
    // that name appears in the message.
    int id;
    missingId: {
      id = R.id.element_field;
      EditText elementField = ViewBindings.findChildViewById(rootView, id);
      if (elementField == null) {
        break missingId;
      }

      id = R.id.element_info;
      ImageView elementInfo = ViewBindings.findChildViewById(rootView, id);
      if (elementInfo == null) {
        break missingId;
      }

      id = R.id.element_label;
      TextView elementLabel = ViewBindings.findChildViewById(rootView, id);
      if (elementLabel == null) {
        break missingId;
      }

      id = R.id.element_required;
      TextView elementRequired = ViewBindings.findChildViewById(rootView, id);
      if (elementRequired == null) {
        break missingId;
      }

      // Reached only after all four views were found; the root must be a LinearLayout for this
      // cast to succeed.
      return new ViewBaseElementBinding((LinearLayout) rootView, elementField, elementInfo,
          elementLabel, elementRequired);
    }
    // Converts the numeric ID to its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
