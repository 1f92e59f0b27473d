/*
 * Binds the dialog_password_confirmation layout, a LinearLayout root holding a Material
 * TextInputEditText, password_field. inflate creates the tree and delegates to bind. bind returns
 * a binding holding both views, or throws NullPointerException naming password_field when it is
 * absent.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.belvofen.fulcrum.R;

public final class DialogPasswordConfirmationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextInputEditText, so the view at password_field must be that class or a subclass,
   * otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextInputEditText passwordField;

  private DialogPasswordConfirmationBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText passwordField) {
    this.rootView = rootView;
    this.passwordField = passwordField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPasswordConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPasswordConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the root is returned; addView attaches it when asked and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_password_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPasswordConfirmationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.password_field;
      TextInputEditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      // Reached only after the lookup succeeded; the cast fails if the root is not a LinearLayout.
      return new DialogPasswordConfirmationBinding((LinearLayout) rootView, passwordField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
