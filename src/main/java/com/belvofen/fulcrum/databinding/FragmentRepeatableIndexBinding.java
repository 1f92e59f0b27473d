/*
 * Binds the fragment_repeatable_index layout: a FrameLayout root with one inner FrameLayout, which
 * bind finds under repeatable_fragment_container. The inflate overloads inflate the layout and
 * delegate to bind, which throws if that one child is missing.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class FragmentRepeatableIndexBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This FrameLayout is found among the root's children by findChildViewById, so it is never the
   * root itself.
   */
  @NonNull
  public final FrameLayout repeatableFragmentContainer;

  private FragmentRepeatableIndexBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout repeatableFragmentContainer) {
    this.rootView = rootView;
    this.repeatableFragmentContainer = repeatableFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRepeatableIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRepeatableIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params without the inflater attaching the root. addView below requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_repeatable_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRepeatableIndexBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported.
    int id;
    // With only one lookup, the only ID a break can report is repeatable_fragment_container.
    missingId: {
      id = R.id.repeatable_fragment_container;
      FrameLayout repeatableFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (repeatableFragmentContainer == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout, or this cast throws ClassCastException.
      return new FragmentRepeatableIndexBinding((FrameLayout) rootView,
          repeatableFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
