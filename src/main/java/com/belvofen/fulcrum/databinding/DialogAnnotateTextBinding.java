/*
 * Binds a layout with a RelativeLayout root holding two text views, an edit field, a nested
 * RelativeLayout and a recycler view. inflate builds the tree and calls bind, which finds the five
 * children by id in a fixed order. bind returns a binding only when all five exist, otherwise it
 * throws a NullPointerException naming the first missing id. Each public field is final and refers
 * to a view under rootView.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogAnnotateTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cancel;

  /**
   * A second RelativeLayout, separate from rootView, found by its own id under the root.
   */
  @NonNull
  public final RelativeLayout colorListLayout;

  @NonNull
  public final RecyclerView colorPickerList;

  @NonNull
  public final TextView done;

  @NonNull
  public final EditText editStamp;

  private DialogAnnotateTextBinding(@NonNull RelativeLayout rootView, @NonNull TextView cancel,
      @NonNull RelativeLayout colorListLayout, @NonNull RecyclerView colorPickerList,
      @NonNull TextView done, @NonNull EditText editStamp) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.colorListLayout = colorListLayout;
    this.colorPickerList = colorPickerList;
    this.done = done;
    this.editStamp = editStamp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAnnotateTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAnnotateTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, parent only supplies layout params; the attach step below
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_annotate_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAnnotateTextBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.color_list_layout;
      RelativeLayout colorListLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorListLayout == null) {
        break missingId;
      }

      id = R.id.color_picker_list;
      RecyclerView colorPickerList = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerList == null) {
        break missingId;
      }

      id = R.id.done;
      TextView done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.edit_stamp;
      // Last lookup; a view with this id that is not an EditText throws ClassCastException rather
      // than being reported missing.
      EditText editStamp = ViewBindings.findChildViewById(rootView, id);
      if (editStamp == null) {
        break missingId;
      }

      // The cast assumes a RelativeLayout root; any other root type throws ClassCastException.
      return new DialogAnnotateTextBinding((RelativeLayout) rootView, cancel, colorListLayout,
          colorPickerList, done, editStamp);
    }
    // id names the first lookup that failed; for example, if color_picker_list and done are both
    // absent, cancel and color_list_layout resolve, the block breaks at color_picker_list, and the
    // later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
