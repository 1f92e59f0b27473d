/*
 * Binds the record attachment row to typed fields for its download icon, filename text and
 * circular progress view, under a ConstraintLayout root. bind looks up the three children in a
 * fixed order and either passes all of them to the private constructor or throws naming the first
 * absent one. inflate is a wrapper that inflates the layout and then calls bind.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.widget.CircularProgressBar;

public final class ListItemRecordAttachmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView download;

  @NonNull
  public final TextView filenameTextValue;

  @NonNull
  public final CircularProgressBar layerProgress;

  private ListItemRecordAttachmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView download, @NonNull TextView filenameTextValue,
      @NonNull CircularProgressBar layerProgress) {
    this.rootView = rootView;
    this.download = download;
    this.filenameTextValue = filenameTextValue;
    this.layerProgress = layerProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemRecordAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemRecordAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_record_attachment, parent, false);
    // Attaching here rather than through the inflater keeps the inflated row as the value handed
    // to bind, since inflating with attach set returns the parent instead; true with a null parent
    // throws on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemRecordAttachmentBinding bind(@NonNull View rootView) {
    int id;
    // On any null lookup the block is left with id holding that lookup's id, for example
    // R.id.filename_text_value when download exists but the filename view does not.
    missingId: {
      id = R.id.download;
      ImageView download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.filename_text_value;
      TextView filenameTextValue = ViewBindings.findChildViewById(rootView, id);
      if (filenameTextValue == null) {
        break missingId;
      }

      id = R.id.layer_progress;
      CircularProgressBar layerProgress = ViewBindings.findChildViewById(rootView, id);
      if (layerProgress == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout is only detected here, after all three lookups
      // succeed.
      return new ListItemRecordAttachmentBinding((ConstraintLayout) rootView, download,
          filenameTextValue, layerProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
