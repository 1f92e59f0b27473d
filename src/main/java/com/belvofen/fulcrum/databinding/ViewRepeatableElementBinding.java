/*
 * Binds the view_repeatable_element layout to four child views under a LinearLayout root. The
 * inflate overloads route every inflated root through bind. bind looks up each id in a fixed
 * order, throws on the first one missing, and otherwise stores all four references in an immutable
 * binding. The binding adds no behaviour beyond exposing these views and the root.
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

public final class ViewRepeatableElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView elementInfo;

  @NonNull
  public final TextView elementLabel;

  @NonNull
  public final TextView elementRequired;

  @NonNull
  public final TextView itemCountLabel;

  private ViewRepeatableElementBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView elementInfo, @NonNull TextView elementLabel,
      @NonNull TextView elementRequired, @NonNull TextView itemCountLabel) {
    this.rootView = rootView;
    this.elementInfo = elementInfo;
    this.elementLabel = elementLabel;
    this.elementRequired = elementRequired;
    this.itemCountLabel = itemCountLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRepeatableElementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the caller places getRoot() in a container
    // afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRepeatableElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is this layout's root. Passing the parent
    // still gives that root matching layout parameters.
    View root = inflater.inflate(R.layout.view_repeatable_element, parent, false);
    if (attachToParent) {
      // Only safe with a non-null parent; a true flag with a null parent throws a
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRepeatableElementBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.element_info;
      // findChildViewById searches inside the root's children only and returns null if the root is
      // not a ViewGroup, which lands in the throw below.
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

      id = R.id.item_count_label;
      TextView itemCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemCountLabel == null) {
        break missingId;
      }

      // All four lookups succeeded, so every field is non-null.
      return new ViewRepeatableElementBinding((LinearLayout) rootView, elementInfo, elementLabel,
          elementRequired, itemCountLabel);
    }
    // Example: if item_count_label is the only absent child, id ends as R.id.item_count_label and
    // the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
