/*
 * Binds view_inline_section_element, a LinearLayout with a label and an inner LinearLayout
 * container. Each inflate overload creates the layout without attaching it, optionally adds it to
 * a parent, then calls bind. bind looks up the container and then the label, throwing a
 * NullPointerException that names the first missing ID.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ViewInlineSectionElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView elementLabel;

  private ViewInlineSectionElementBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull TextView elementLabel) {
    this.rootView = rootView;
    this.container = container;
    this.elementLabel = elementLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInlineSectionElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInlineSectionElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only provides layout parameters; the explicit addView
    // attaches it and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_inline_section_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInlineSectionElementBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container ID comes from the Material Components library's R class, not this app's, so
      // the layout's container view must carry that library ID for the lookup to match.
      id = com.google.android.material.R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.element_label;
      TextView elementLabel = ViewBindings.findChildViewById(rootView, id);
      if (elementLabel == null) {
        break missingId;
      }

      // Built only when both lookups succeeded; the root must be a LinearLayout.
      return new ViewInlineSectionElementBinding((LinearLayout) rootView, container, elementLabel);
    }
    // The reported name for the container will show the library's package, not the app's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
