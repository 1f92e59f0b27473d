/*
 * Wraps an inflated view_record_attachment_element layout and keeps direct references to six of
 * its child views, so callers skip repeated id lookups. Both inflate overloads end in bind, which
 * looks up each child by id in a fixed order. Only a complete set of children reaches the private
 * constructor. The object holds no other state, and the referenced views stay owned by their view
 * hierarchy.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ViewRecordAttachmentElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView attachmentIcon;

  @NonNull
  public final ImageView elementInfo;

  @NonNull
  public final TextView elementLabel;

  @NonNull
  public final TextView elementRequired;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final TextView itemCountLabel;

  private ViewRecordAttachmentElementBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView attachmentIcon, @NonNull ImageView elementInfo,
      @NonNull TextView elementLabel, @NonNull TextView elementRequired,
      @NonNull LinearLayout infoLayout, @NonNull TextView itemCountLabel) {
    this.rootView = rootView;
    this.attachmentIcon = attachmentIcon;
    this.elementInfo = elementInfo;
    this.elementLabel = elementLabel;
    this.elementRequired = elementRequired;
    this.infoLayout = infoLayout;
    this.itemCountLabel = itemCountLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRecordAttachmentElementBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to take layout parameters from, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRecordAttachmentElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here so that the addView below does it. The parent is still passed
    // so that the root's layout parameters are built for it.
    View root = inflater.inflate(R.layout.view_record_attachment_element, parent, false);
    // When attachToParent is true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRecordAttachmentElementBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.attachment_icon;
      // findChildViewById searches only inside the root's children, never the root itself, and
      // returns null when the root is not a ViewGroup.
      ImageView attachmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (attachmentIcon == null) {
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

      id = R.id.info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.item_count_label;
      TextView itemCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemCountLabel == null) {
        break missingId;
      }

      // Reaching this line means all six lookups succeeded, so no field of the new object can be
      // null.
      return new ViewRecordAttachmentElementBinding((LinearLayout) rootView, attachmentIcon,
          elementInfo, elementLabel, elementRequired, infoLayout, itemCountLabel);
    }
    // Example: if attachment_icon is found but element_info is not, id still holds
    // R.id.element_info here, and the message ends with the resource name for element_info.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
