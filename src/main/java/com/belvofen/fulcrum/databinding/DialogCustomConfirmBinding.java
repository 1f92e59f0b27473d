/*
 * Binds two buttons, two text views and a Material TextInputLayout and TextInputEditText of the
 * dialog_custom_confirm layout under a ConstraintLayout root. The inflate overloads create the
 * layout and defer to bind. bind looks up all six views in a fixed order and constructs the
 * binding only if every one is present. Otherwise it throws a NullPointerException naming the
 * first missing id.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belvofen.fulcrum.R;

public final class DialogCustomConfirmBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot with its ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final Button confirmBtn;

  @NonNull
  public final TextInputLayout passwordContainer;

  /**
   * A Material TextInputEditText. It is bound by its own id, separately from passwordContainer.
   */
  @NonNull
  public final TextInputEditText passwordField;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView titleView;

  /**
   * Private, so bind is the only way to get an instance, and it passes only views that were found.
   */
  private DialogCustomConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelBtn, @NonNull Button confirmBtn,
      @NonNull TextInputLayout passwordContainer, @NonNull TextInputEditText passwordField,
      @NonNull TextView textView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.passwordContainer = passwordContainer;
    this.passwordField = passwordField;
    this.textView = textView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. A true attachToParent leads to addView below, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.dialog_custom_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is cancel_btn, confirm_btn, password_container, password_field, text_view,
   * title_view. Example: if password_container is absent, both buttons are found, the third lookup
   * breaks out, and password_field, text_view and title_view are never searched for.
   */
  @NonNull
  public static DialogCustomConfirmBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      Button confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.password_container;
      TextInputLayout passwordContainer = ViewBindings.findChildViewById(rootView, id);
      if (passwordContainer == null) {
        break missingId;
      }

      id = R.id.password_field;
      TextInputEditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Runs only after all six lookups succeed. A root that is not a ConstraintLayout makes this
      // cast throw ClassCastException.
      return new DialogCustomConfirmBinding((ConstraintLayout) rootView, cancelBtn, confirmBtn,
          passwordContainer, passwordField, textView, titleView);
    }
    // Converts the id of the failed lookup into its full resource name for the message, and throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
