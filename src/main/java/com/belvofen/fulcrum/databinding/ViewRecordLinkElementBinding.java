/*
 * Binds the view_record_link_element layout to seven typed child references: an ImageView, two
 * TextViews, two Buttons and two LinearLayouts. The inflate overloads inflate the layout,
 * optionally add it to a parent, and hand the root to bind. bind checks the children one by one
 * and either builds the binding or throws for the first absent id. Once constructed, the binding
 * only exposes these references and adds no behaviour of its own.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ViewRecordLinkElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView elementInfo;

  @NonNull
  public final TextView elementLabel;

  @NonNull
  public final TextView elementRequired;

  @NonNull
  public final LinearLayout recordLinkButtons;

  @NonNull
  public final Button recordLinkCreateNewBtn;

  @NonNull
  public final Button recordLinkSelectExistingBtn;

  @NonNull
  public final LinearLayout recordLinksContainer;

  private ViewRecordLinkElementBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView elementInfo, @NonNull TextView elementLabel,
      @NonNull TextView elementRequired, @NonNull LinearLayout recordLinkButtons,
      @NonNull Button recordLinkCreateNewBtn, @NonNull Button recordLinkSelectExistingBtn,
      @NonNull LinearLayout recordLinksContainer) {
    this.rootView = rootView;
    this.elementInfo = elementInfo;
    this.elementLabel = elementLabel;
    this.elementRequired = elementRequired;
    this.recordLinkButtons = recordLinkButtons;
    this.recordLinkCreateNewBtn = recordLinkCreateNewBtn;
    this.recordLinkSelectExistingBtn = recordLinkSelectExistingBtn;
    this.recordLinksContainer = recordLinksContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRecordLinkElementBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRecordLinkElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns the layout's own root rather than the
    // parent, which bind below needs.
    View root = inflater.inflate(R.layout.view_record_link_element, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent makes this call throw a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRecordLinkElementBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    // Every failed lookup leaves this block with id set to the id it was looking for, so a single
    // throw path serves all seven checks.
    missingId: {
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

      id = R.id.record_link_buttons;
      // findChildViewById is generic, so if the view with this id is not a LinearLayout the
      // assignment throws a ClassCastException instead of reaching the null check.
      LinearLayout recordLinkButtons = ViewBindings.findChildViewById(rootView, id);
      if (recordLinkButtons == null) {
        break missingId;
      }

      id = R.id.record_link_create_new_btn;
      Button recordLinkCreateNewBtn = ViewBindings.findChildViewById(rootView, id);
      if (recordLinkCreateNewBtn == null) {
        break missingId;
      }

      id = R.id.record_link_select_existing_btn;
      Button recordLinkSelectExistingBtn = ViewBindings.findChildViewById(rootView, id);
      if (recordLinkSelectExistingBtn == null) {
        break missingId;
      }

      id = R.id.record_links_container;
      LinearLayout recordLinksContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordLinksContainer == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null views.
      return new ViewRecordLinkElementBinding((LinearLayout) rootView, elementInfo, elementLabel,
          elementRequired, recordLinkButtons, recordLinkCreateNewBtn, recordLinkSelectExistingBtn,
          recordLinksContainer);
    }
    // Example: if the first three children exist but record_link_buttons does not, id equals
    // R.id.record_link_buttons here and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that want to handle a missing child must catch NullPointerException, not a resources
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
