/*
 * Wraps a layout whose root is a single ImageView and gives typed access to it through getRoot.
 * Both inflate overloads end in bind, which rejects null and then casts, because there are no
 * child views to look up.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import com.belvofen.fulcrum.R;

public final class ActionViewSyncBinding implements ViewBinding {
  private final ImageView rootView;

  private ActionViewSyncBinding(ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  public ImageView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is never
   * attached.
   */
  public static ActionViewSyncBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActionViewSyncBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.action_view_sync, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActionViewSyncBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActionViewSyncBinding((ImageView) rootView);
  }
}
