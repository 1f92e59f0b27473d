/*
 * Binds the map layer list row to typed fields for its delete, download and reorder icons, enable
 * checkbox, progress ring, name, description, size and status bar views. inflate builds the layout
 * and defers to bind, which resolves the nine children in a fixed order and hands them, with the
 * LinearLayout root, to the private constructor. A row missing any child never yields a binding,
 * and because the fields are final and set only there, a held binding keeps pointing at the same
 * views.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.widget.CircularProgressBar;

public final class ListItemMapLayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView deleteLayer;

  @NonNull
  public final TextView desc;

  @NonNull
  public final ImageView download;

  @NonNull
  public final CheckBox enabledCheckbox;

  @NonNull
  public final CircularProgressBar layerProgress;

  @NonNull
  public final ImageView layerReorder;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView size;

  @NonNull
  public final View statusBar;

  private ListItemMapLayerBinding(@NonNull LinearLayout rootView, @NonNull ImageView deleteLayer,
      @NonNull TextView desc, @NonNull ImageView download, @NonNull CheckBox enabledCheckbox,
      @NonNull CircularProgressBar layerProgress, @NonNull ImageView layerReorder,
      @NonNull TextView name, @NonNull TextView size, @NonNull View statusBar) {
    this.rootView = rootView;
    this.deleteLayer = deleteLayer;
    this.desc = desc;
    this.download = download;
    this.enabledCheckbox = enabledCheckbox;
    this.layerProgress = layerProgress;
    this.layerReorder = layerReorder;
    this.name = name;
    this.size = size;
    this.statusBar = statusBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMapLayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater has no container to derive the root's layout params from, and
    // the row is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMapLayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_map_layer, parent, false);
    // addView is called on parent directly, so passing true with a null parent throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMapLayerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order the fields are declared, and the first null breaks out with id
    // still set to that view's id, so later views are not checked; a row lacking layer_progress
    // reports layer_progress even if name and size are also absent.
    missingId: {
      id = R.id.delete_layer;
      ImageView deleteLayer = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayer == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.download;
      ImageView download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.enabled_checkbox;
      CheckBox enabledCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (enabledCheckbox == null) {
        break missingId;
      }

      id = R.id.layer_progress;
      // The lookup's result is cast by this assignment, so a view with this id that is not a
      // CircularProgressBar fails with a ClassCastException rather than the missing-id error.
      CircularProgressBar layerProgress = ViewBindings.findChildViewById(rootView, id);
      if (layerProgress == null) {
        break missingId;
      }

      id = R.id.layer_reorder;
      ImageView layerReorder = ViewBindings.findChildViewById(rootView, id);
      if (layerReorder == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.status_bar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a root that is not a LinearLayout
      // fails here with a ClassCastException.
      return new ListItemMapLayerBinding((LinearLayout) rootView, deleteLayer, desc, download,
          enabledCheckbox, layerProgress, layerReorder, name, size, statusBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
