/*
 * Binds activity_basic_bottomnav: a LinearLayout root with an attachment-count button, a
 * FrameLayout container and a plain View named shadow. inflate passes the new root to bind, which
 * checks the three children in field order and stops at the first one absent, throwing a
 * NullPointerException that names its resource id. A binding is built only when all three are
 * present, so every public field is non-null.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ActivityBasicBottomnavBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button btnAttachmentCount;

  public final FrameLayout container;

  public final View shadow;

  private ActivityBasicBottomnavBinding(LinearLayout rootView, Button btnAttachmentCount,
      FrameLayout container, View shadow) {
    this.rootView = rootView;
    this.btnAttachmentCount = btnAttachmentCount;
    this.container = container;
    this.shadow = shadow;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityBasicBottomnavBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityBasicBottomnavBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_basic_bottomnav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityBasicBottomnavBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_attachment_count;
      Button btnAttachmentCount = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachmentCount == null) {
        break missingId;
      }

      // As in the other bindings with a container field, this id is the Material library's, not
      // one declared by the app's own R.
      id = com.google.android.material.R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.shadow;
      // shadow is looked up as a plain View, so a view of any type with this id satisfies the
      // binding.
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      return new ActivityBasicBottomnavBinding((LinearLayout) rootView, btnAttachmentCount,
          container, shadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
