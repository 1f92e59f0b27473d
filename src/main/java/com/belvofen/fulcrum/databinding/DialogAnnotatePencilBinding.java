/*
 * Binds a layout with a ConstraintLayout root holding a seek bar, a text label, two buttons and a
 * recycler view. The inflate overloads create the tree and pass it to bind. bind resolves the five
 * children by id in a fixed order and either builds the binding or throws a NullPointerException
 * naming the first id not found. The public fields are final, so each keeps the view found at bind
 * time.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogAnnotatePencilBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SeekBar brushSize;

  @NonNull
  public final TextView brushSizeText;

  @NonNull
  public final Button btnClrSelect;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final RecyclerView pencilColorPickerList;

  private DialogAnnotatePencilBinding(@NonNull ConstraintLayout rootView,
      @NonNull SeekBar brushSize, @NonNull TextView brushSizeText, @NonNull Button btnClrSelect,
      @NonNull Button btnDone, @NonNull RecyclerView pencilColorPickerList) {
    this.rootView = rootView;
    this.brushSize = brushSize;
    this.brushSizeText = brushSizeText;
    this.btnClrSelect = btnClrSelect;
    this.btnDone = btnDone;
    this.pencilColorPickerList = pencilColorPickerList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAnnotatePencilBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAnnotatePencilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only lends layout params since attachToRoot is false; attaching is done below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_annotate_pencil, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAnnotatePencilBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.brush_size;
      // The result is cast to SeekBar, so a view with this id but another class throws
      // ClassCastException rather than being reported missing.
      SeekBar brushSize = ViewBindings.findChildViewById(rootView, id);
      if (brushSize == null) {
        break missingId;
      }

      id = R.id.brush_size_text;
      TextView brushSizeText = ViewBindings.findChildViewById(rootView, id);
      if (brushSizeText == null) {
        break missingId;
      }

      id = R.id.btn_clr_select;
      Button btnClrSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnClrSelect == null) {
        break missingId;
      }

      id = R.id.btn_done;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.pencil_color_picker_list;
      RecyclerView pencilColorPickerList = ViewBindings.findChildViewById(rootView, id);
      if (pencilColorPickerList == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; a different root type throws ClassCastException.
      return new DialogAnnotatePencilBinding((ConstraintLayout) rootView, brushSize, brushSizeText,
          btnClrSelect, btnDone, pencilColorPickerList);
    }
    // For example, with btn_done absent, brush_size, brush_size_text and btn_clr_select resolve,
    // the block breaks at btn_done, and pencil_color_picker_list is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
