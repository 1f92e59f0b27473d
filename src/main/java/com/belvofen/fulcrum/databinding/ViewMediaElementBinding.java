/*
 * Binds view_media_element, a LinearLayout form element with a label, a required marker, an info
 * icon, a FlowLayout for media items, a photo container, two add buttons in their own row, and a
 * nested divider binding. inflate creates the layout without attaching it, optionally adds it to a
 * parent, then calls bind. bind checks nine IDs in a fixed sequence and throws a
 * NullPointerException naming the first one it cannot find. The divider is wrapped in its own
 * DividerBinding rather than stored as a raw view.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.view.FlowLayout;

public final class ViewMediaElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addMediaButtons;

  @NonNull
  public final RelativeLayout containerItemPhoto;

  /**
   * A nested binding built from the divider view, so callers reach the divider through that
   * binding's members, not as a plain View.
   */
  @NonNull
  public final DividerBinding divider;

  @NonNull
  public final ImageView elementInfo;

  @NonNull
  public final TextView elementLabel;

  @NonNull
  public final TextView elementRequired;

  @NonNull
  public final FlowLayout mediaContainer;

  @NonNull
  public final ImageButton mediaCreateNewBtn;

  @NonNull
  public final ImageButton mediaSelectExistingBtn;

  private ViewMediaElementBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addMediaButtons, @NonNull RelativeLayout containerItemPhoto,
      @NonNull DividerBinding divider, @NonNull ImageView elementInfo,
      @NonNull TextView elementLabel, @NonNull TextView elementRequired,
      @NonNull FlowLayout mediaContainer, @NonNull ImageButton mediaCreateNewBtn,
      @NonNull ImageButton mediaSelectExistingBtn) {
    this.rootView = rootView;
    this.addMediaButtons = addMediaButtons;
    this.containerItemPhoto = containerItemPhoto;
    this.divider = divider;
    this.elementInfo = elementInfo;
    this.elementLabel = elementLabel;
    this.elementRequired = elementRequired;
    this.mediaContainer = mediaContainer;
    this.mediaCreateNewBtn = mediaCreateNewBtn;
    this.mediaSelectExistingBtn = mediaSelectExistingBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMediaElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMediaElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only shapes the layout parameters; addView attaches the root
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_media_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMediaElementBinding bind(@NonNull View rootView) {
    // id records the current lookup so the break path can name it; with both media buttons absent,
    // the search stops at media_create_new_btn and only that name is reported.
    int id;
    missingId: {
      id = R.id.add_media_buttons;
      LinearLayout addMediaButtons = ViewBindings.findChildViewById(rootView, id);
      if (addMediaButtons == null) {
        break missingId;
      }

      id = R.id.container_item_photo;
      RelativeLayout containerItemPhoto = ViewBindings.findChildViewById(rootView, id);
      if (containerItemPhoto == null) {
        break missingId;
      }

      id = R.id.divider;
      // Fetched as a plain View because it is handed to another binding rather than stored
      // directly.
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }
      // DividerBinding.bind runs here, before element_info and the later IDs are looked up, so any
      // failure it raises surfaces ahead of checks on those views.
      DividerBinding divider = DividerBinding.bind(dividerView);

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

      id = R.id.media_container;
      FlowLayout mediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaContainer == null) {
        break missingId;
      }

      id = R.id.media_create_new_btn;
      ImageButton mediaCreateNewBtn = ViewBindings.findChildViewById(rootView, id);
      if (mediaCreateNewBtn == null) {
        break missingId;
      }

      id = R.id.media_select_existing_btn;
      ImageButton mediaSelectExistingBtn = ViewBindings.findChildViewById(rootView, id);
      if (mediaSelectExistingBtn == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the root must be a LinearLayout for the
      // cast.
      return new ViewMediaElementBinding((LinearLayout) rootView, addMediaButtons,
          containerItemPhoto, divider, elementInfo, elementLabel, elementRequired, mediaContainer,
          mediaCreateNewBtn, mediaSelectExistingBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
