/*
 * Binds the view_record_link_item layout to three child views under a LinearLayout root. inflate
 * produces the root and passes it to bind. bind resolves the ids in a fixed order and throws on
 * the first one that is absent, so a constructed binding always has every reference set.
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

public final class ViewRecordLinkItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView recordLinkDeleteBtn;

  @NonNull
  public final TextView recordLinkRecordTitle;

  @NonNull
  public final View recordLinkStatusIndicator;

  private ViewRecordLinkItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView recordLinkDeleteBtn, @NonNull TextView recordLinkRecordTitle,
      @NonNull View recordLinkStatusIndicator) {
    this.rootView = rootView;
    this.recordLinkDeleteBtn = recordLinkDeleteBtn;
    this.recordLinkRecordTitle = recordLinkRecordTitle;
    this.recordLinkStatusIndicator = recordLinkStatusIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRecordLinkItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, leaving layout parameters unset until the caller adds the
    // root somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRecordLinkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens in the addView below when
    // requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_record_link_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRecordLinkItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.record_link_delete_btn;
      // Lookups search the root's children, not the root, and the order here decides which id is
      // reported when several are absent.
      ImageView recordLinkDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (recordLinkDeleteBtn == null) {
        break missingId;
      }

      id = R.id.record_link_record_title;
      TextView recordLinkRecordTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordLinkRecordTitle == null) {
        break missingId;
      }

      id = R.id.record_link_status_indicator;
      View recordLinkStatusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (recordLinkStatusIndicator == null) {
        break missingId;
      }

      return new ViewRecordLinkItemBinding((LinearLayout) rootView, recordLinkDeleteBtn,
          recordLinkRecordTitle, recordLinkStatusIndicator);
    }
    // Example: with a delete button but no title present, id holds R.id.record_link_record_title
    // and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
