/*
 * Exposes six views of the dialog_custom_themed_fragment layout as final public fields: a title
 * and a message TextView, an EditText inside a text container, a content FrameLayout and a buttons
 * LinearLayout, all under a ScrollView root. inflate builds the tree and hands it to bind, and
 * bind can also be applied directly to an existing root. bind checks each ID in turn and throws
 * NullPointerException naming the first one it cannot find, so a returned binding always holds all
 * six views.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogCustomThemedFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final EditText textField;

  @NonNull
  public final TextView titleView;

  private DialogCustomThemedFragmentBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout buttonsContainer, @NonNull FrameLayout contentContainer,
      @NonNull TextView messageView, @NonNull LinearLayout textContainer,
      @NonNull EditText textField, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.contentContainer = contentContainer;
    this.messageView = messageView;
    this.textContainer = textContainer;
    this.textField = textField;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomThemedFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Form with no parent: the root is neither attached nor given LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomThemedFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the root view itself is returned; it is attached by addView
    // only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_custom_themed_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomThemedFragmentBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so the error path after the block can name it.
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

      id = R.id.message_view;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.text_field;
      // The declared type must match the layout, because findChildViewById is generic: a view of
      // another class under text_field fails here with ClassCastException, not with the missing-ID
      // exception.
      EditText textField = ViewBindings.findChildViewById(rootView, id);
      if (textField == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast requires the root to be a
      // ScrollView.
      return new DialogCustomThemedFragmentBinding((ScrollView) rootView, buttonsContainer,
          contentContainer, messageView, textContainer, textField, titleView);
    }
    // Resolves the failed numeric ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
