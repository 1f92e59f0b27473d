/*
 * Binds the themed dialog layout: a LinearLayout root with a title view, a FrameLayout content
 * container, a buttons container and negative, neutral and positive buttons. inflate builds the
 * layout and passes it to bind, which resolves the six ids in a fixed order and constructs the
 * binding only when all are present. The first absent id stops the lookup and throws a
 * NullPointerException naming that resource. All six views are required by bind, so a layout
 * variant that drops a button cannot be bound with this class.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogThemedFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  /**
   * Declared as a FrameLayout, so the view with the content_container id must be a FrameLayout or
   * bind's assignment throws ClassCastException.
   */
  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button neutralButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView titleView;

  private DialogThemedFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonsContainer, @NonNull FrameLayout contentContainer,
      @NonNull Button negativeButton, @NonNull Button neutralButton, @NonNull Button positiveButton,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.contentContainer = contentContainer;
    this.negativeButton = negativeButton;
    this.neutralButton = neutralButton;
    this.positiveButton = positiveButton;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogThemedFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogThemedFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the parent only shapes layout params, and attachToParent true requires a
    // non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_themed_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogThemedFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.buttons_container;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // All three buttons are looked up unconditionally, so each must exist even when the caller
      // later hides it.
      id = R.id.negative_button;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.neutral_button;
      Button neutralButton = ViewBindings.findChildViewById(rootView, id);
      if (neutralButton == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast assumes the layout root is a
      // LinearLayout.
      return new DialogThemedFragmentBinding((LinearLayout) rootView, buttonsContainer,
          contentContainer, negativeButton, neutralButton, positiveButton, titleView);
    }
    // id holds the first id whose lookup failed; for example, with neutral_button missing the
    // message names that id and title_view is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
