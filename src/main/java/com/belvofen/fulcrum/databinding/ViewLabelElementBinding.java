/*
 * Binds view_label_element, a LinearLayout root with a single label TextView. inflate creates the
 * layout without attaching it, adds it to a parent on request, and calls bind, which throws a
 * NullPointerException naming element_label if the label is missing.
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

public final class ViewLabelElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView elementLabel;

  private ViewLabelElementBinding(@NonNull LinearLayout rootView, @NonNull TextView elementLabel) {
    this.rootView = rootView;
    this.elementLabel = elementLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLabelElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLabelElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only sets the layout parameters; addView below attaches the
    // root and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_label_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLabelElementBinding bind(@NonNull View rootView) {
    // Only one required child, so no labeled block is needed; failure throws directly.
    int id = R.id.element_label;
    TextView elementLabel = ViewBindings.findChildViewById(rootView, id);
    if (elementLabel == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the root to be a LinearLayout.
    return new ViewLabelElementBinding((LinearLayout) rootView, elementLabel);
  }
}
