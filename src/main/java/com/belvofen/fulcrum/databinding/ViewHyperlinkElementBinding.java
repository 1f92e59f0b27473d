/*
 * Binds view_hyperlink_element, a LinearLayout with a label TextView and a Button. inflate creates
 * the layout without attaching it, optionally adds it to a parent, and hands the root to bind.
 * bind looks up the label and then the button, and throws a NullPointerException naming whichever
 * is missing first.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ViewHyperlinkElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView elementLabel;

  @NonNull
  public final Button hyperlinkButton;

  private ViewHyperlinkElementBinding(@NonNull LinearLayout rootView,
      @NonNull TextView elementLabel, @NonNull Button hyperlinkButton) {
    this.rootView = rootView;
    this.elementLabel = elementLabel;
    this.hyperlinkButton = hyperlinkButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHyperlinkElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHyperlinkElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent passed here only shapes the layout parameters because attachToRoot is false;
    // addView does the attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_hyperlink_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHyperlinkElementBinding bind(@NonNull View rootView) {
    // Declared outside the label so the break path still knows which lookup failed; if
    // element_label is missing, hyperlink_button is never searched for.
    int id;
    missingId: {
      id = R.id.element_label;
      TextView elementLabel = ViewBindings.findChildViewById(rootView, id);
      if (elementLabel == null) {
        break missingId;
      }

      id = R.id.hyperlink_button;
      Button hyperlinkButton = ViewBindings.findChildViewById(rootView, id);
      if (hyperlinkButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children were found.
      return new ViewHyperlinkElementBinding((LinearLayout) rootView, elementLabel,
          hyperlinkButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
