/*
 * Wraps a layout whose root is itself a CheckBox and has no children to look up. inflate creates
 * the layout and bind casts the root, so getRoot and label return the same CheckBox object.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.belvofen.fulcrum.R;

public final class DialogRecordFilterCheckedItemBinding implements ViewBinding {
  @NonNull
  private final CheckBox rootView;

  @NonNull
  public final CheckBox label;

  private DialogRecordFilterCheckedItemBinding(@NonNull CheckBox rootView,
      @NonNull CheckBox label) {
    this.rootView = rootView;
    this.label = label;
  }

  @Override
  @NonNull
  public CheckBox getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecordFilterCheckedItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecordFilterCheckedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attachToParent true needs a non-null parent because addView is then
    // called on it.
    View root = inflater.inflate(R.layout.dialog_record_filter_checked_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecordFilterCheckedItemBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check is the only thing that stops a binding from
    // holding null views.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a CheckBox fails here with a ClassCastException.
    CheckBox label = (CheckBox) rootView;

    return new DialogRecordFilterCheckedItemBinding((CheckBox) rootView, label);
  }
}
