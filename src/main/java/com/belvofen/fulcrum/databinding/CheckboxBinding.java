/*
 * Binds a layout with a ConstraintLayout root that holds one checkbox. inflate builds the view
 * tree and hands it to bind. bind looks the checkbox up by id and either returns a binding holding
 * the root and checkbox or throws a NullPointerException naming the missing id.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class CheckboxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Never null once constructed, because bind refuses to build a binding without it.
   */
  @NonNull
  public final CheckBox descriptionCheckbox;

  private CheckboxBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox descriptionCheckbox) {
    this.rootView = rootView;
    this.descriptionCheckbox = descriptionCheckbox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here; attaching happens below, and asking to
    // attach with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckboxBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.description_checkbox;
      CheckBox descriptionCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (descriptionCheckbox == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; any other root type throws ClassCastException.
      return new CheckboxBinding((ConstraintLayout) rootView, descriptionCheckbox);
    }
    // With a single lookup, id here can only be description_checkbox.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
