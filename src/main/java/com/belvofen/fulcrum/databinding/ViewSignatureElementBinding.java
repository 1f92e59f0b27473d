/*
 * Binds the view_signature_element layout to six typed child views: a ProgressBar, an ImageView,
 * two TextViews, a Button and an ImageButton. The inflate overloads inflate the layout, optionally
 * attach it, and always hand the root to bind. bind checks each id in order, throws for the first
 * one absent, and otherwise builds the binding with every reference set. The fields are final, so
 * a binding stays tied to the one hierarchy it was built from.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ViewSignatureElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final ImageView elementInfo;

  @NonNull
  public final TextView elementLabel;

  @NonNull
  public final TextView elementRequired;

  @NonNull
  public final Button signatureButton;

  @NonNull
  public final ImageButton signatureImage;

  private ViewSignatureElementBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar downloadProgress, @NonNull ImageView elementInfo,
      @NonNull TextView elementLabel, @NonNull TextView elementRequired,
      @NonNull Button signatureButton, @NonNull ImageButton signatureImage) {
    this.rootView = rootView;
    this.downloadProgress = downloadProgress;
    this.elementInfo = elementInfo;
    this.elementLabel = elementLabel;
    this.elementRequired = elementRequired;
    this.signatureButton = signatureButton;
    this.signatureImage = signatureImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSignatureElementBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attaching mean layout parameters are left to whatever container the
    // caller adds the root to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSignatureElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters; attaching, when requested, is done by addView just
    // below.
    View root = inflater.inflate(R.layout.view_signature_element, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSignatureElementBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.download_progress;
      // Lookups run over the root's children, so an id that sits on the root itself is not found
      // here.
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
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

      id = R.id.signature_button;
      Button signatureButton = ViewBindings.findChildViewById(rootView, id);
      if (signatureButton == null) {
        break missingId;
      }

      id = R.id.signature_image;
      ImageButton signatureImage = ViewBindings.findChildViewById(rootView, id);
      if (signatureImage == null) {
        break missingId;
      }

      // Reached only after all six lookups returned non-null views.
      return new ViewSignatureElementBinding((LinearLayout) rootView, downloadProgress, elementInfo,
          elementLabel, elementRequired, signatureButton, signatureImage);
    }
    // Example: with every child present except signature_button, id holds R.id.signature_button
    // and its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
