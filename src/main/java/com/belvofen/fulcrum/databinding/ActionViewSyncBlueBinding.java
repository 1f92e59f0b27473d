/*
 * Wraps the action_view_sync_blue layout, whose root is an ImageView returned by getRoot. bind
 * only rejects null before casting, and a root of any other type makes that cast throw
 * ClassCastException.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import com.belvofen.fulcrum.R;

public final class ActionViewSyncBlueBinding implements ViewBinding {
  private final ImageView rootView;

  private ActionViewSyncBlueBinding(ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  public ImageView getRoot() {
    return rootView;
  }

  public static ActionViewSyncBlueBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActionViewSyncBlueBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater build layout params
    // from the parent. addView then attaches the root only on request, and attachToParent set to
    // true with a null parent throws.
    View root = inflater.inflate(R.layout.action_view_sync_blue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActionViewSyncBlueBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActionViewSyncBlueBinding((ImageView) rootView);
  }
}
