/*
 * Binds the repeatable item row to typed fields for its edit chevron and recorder icons and its
 * timestamp and title text, under a LinearLayout root. inflate inflates the layout and hands the
 * root to bind. bind resolves the four children in declared order and either returns a binding
 * holding all of them or throws with the first missing id.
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

public final class ListItemRepeatableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemChevronEdit;

  @NonNull
  public final ImageView itemRecorderIcon;

  @NonNull
  public final TextView itemTimestamp;

  @NonNull
  public final TextView itemTitle;

  private ListItemRepeatableBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemChevronEdit, @NonNull ImageView itemRecorderIcon,
      @NonNull TextView itemTimestamp, @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.itemChevronEdit = itemChevronEdit;
    this.itemRecorderIcon = itemRecorderIcon;
    this.itemTimestamp = itemTimestamp;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemRepeatableBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment, so the root's layout params are
    // not derived from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemRepeatableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_repeatable, parent, false);
    // addView is called on parent as given, so true with a null parent throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemRepeatableBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as an early exit; id is set just before each lookup, so when
    // item_timestamp is missing the message names it and item_title is skipped.
    missingId: {
      id = R.id.item_chevron_edit;
      ImageView itemChevronEdit = ViewBindings.findChildViewById(rootView, id);
      if (itemChevronEdit == null) {
        break missingId;
      }

      id = R.id.item_recorder_icon;
      ImageView itemRecorderIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemRecorderIcon == null) {
        break missingId;
      }

      id = R.id.item_timestamp;
      TextView itemTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (itemTimestamp == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all four lookups succeed.
      return new ListItemRepeatableBinding((LinearLayout) rootView, itemChevronEdit,
          itemRecorderIcon, itemTimestamp, itemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
