/*
 * Binds the dialog_member_filter layout: a ScrollView root and one LinearLayout, user_container.
 * inflate builds the view tree and bind fetches the container. When the layout lacks it, bind
 * throws NullPointerException carrying the resource name of user_container.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogMemberFilterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Only the container itself is bound; views added inside it later are not held by this binding.
   */
  @NonNull
  public final LinearLayout userContainer;

  private DialogMemberFilterBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout userContainer) {
    this.rootView = rootView;
    this.userContainer = userContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMemberFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMemberFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false; attaching happens only through addView, which fails on a
    // null parent.
    View root = inflater.inflate(R.layout.dialog_member_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMemberFilterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.user_container;
      LinearLayout userContainer = ViewBindings.findChildViewById(rootView, id);
      if (userContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ScrollView.
      return new DialogMemberFilterBinding((ScrollView) rootView, userContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
