/*
 * Binds a layout whose root is itself a TimePicker, so getRoot and timePicker return the same view
 * and bind does no id lookup.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.belvofen.fulcrum.R;

public final class DialogTimeFieldBinding implements ViewBinding {
  @NonNull
  private final TimePicker rootView;

  /**
   * Time field
   */
  @NonNull
  public final TimePicker timePicker;

  private DialogTimeFieldBinding(@NonNull TimePicker rootView, @NonNull TimePicker timePicker) {
    this.rootView = rootView;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public TimePicker getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTimeFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTimeFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attachToParent true needs a non-null parent because addView is then
    // called on it.
    View root = inflater.inflate(R.layout.dialog_time_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimeFieldBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check is what prevents a binding that holds null views.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TimePicker throws ClassCastException here.
    TimePicker timePicker = (TimePicker) rootView;

    return new DialogTimeFieldBinding((TimePicker) rootView, timePicker);
  }
}
