/*
 * Binds the dialog_custom_filter_value layout, a FrameLayout root with one TextView,
 * custom_value_label. inflate creates the view tree and passes it to bind, which looks up the
 * label and wraps both views. If the label is absent, bind throws NullPointerException naming the
 * missing ID and returns no binding.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogCustomFilterValueBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView customValueLabel;

  private DialogCustomFilterValueBinding(@NonNull FrameLayout rootView,
      @NonNull TextView customValueLabel) {
    this.rootView = rootView;
    this.customValueLabel = customValueLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomFilterValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomFilterValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created unattached and added to parent afterwards; attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.dialog_custom_filter_value, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomFilterValueBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.custom_value_label;
      TextView customValueLabel = ViewBindings.findChildViewById(rootView, id);
      if (customValueLabel == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if bind is handed a root that is not a FrameLayout.
      return new DialogCustomFilterValueBinding((FrameLayout) rootView, customValueLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
