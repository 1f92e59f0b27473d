/*
 * Binds the fragment_login layout: two text input fields, three buttons, an image and some layout
 * helpers under a ConstraintLayout root. bind requires seven views and accepts four others as
 * optional. The inflate overloads feed a freshly inflated root into bind. The resulting holder is
 * immutable, and callers must null-check the @Nullable fields because the bound layout may leave
 * those views out.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belvofen.fulcrum.R;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputLayout emailContainer;

  @NonNull
  public final Button forgotPasswordBtn;

  /**
   * Null when the bound layout has no guideline_left view; guidelineRight, passwordContainer and
   * textInputLayout behave the same way for their own IDs.
   */
  @Nullable
  public final Guideline guidelineLeft;

  @Nullable
  public final Guideline guidelineRight;

  @NonNull
  public final Button loginBtn;

  @Nullable
  public final TextInputLayout passwordContainer;

  @NonNull
  public final TextInputEditText passwordField;

  @NonNull
  public final ImageView regionFlag;

  @NonNull
  public final Button singleSingleOnBtn;

  @Nullable
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextInputEditText usernameField;

  private FragmentLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout emailContainer, @NonNull Button forgotPasswordBtn,
      @Nullable Guideline guidelineLeft, @Nullable Guideline guidelineRight,
      @NonNull Button loginBtn, @Nullable TextInputLayout passwordContainer,
      @NonNull TextInputEditText passwordField, @NonNull ImageView regionFlag,
      @NonNull Button singleSingleOnBtn, @Nullable TextInputLayout textInputLayout,
      @NonNull TextInputEditText usernameField) {
    this.rootView = rootView;
    this.emailContainer = emailContainer;
    this.forgotPasswordBtn = forgotPasswordBtn;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.loginBtn = loginBtn;
    this.passwordContainer = passwordContainer;
    this.passwordField = passwordField;
    this.regionFlag = regionFlag;
    this.singleSingleOnBtn = singleSingleOnBtn;
    this.textInputLayout = textInputLayout;
    this.usernameField = usernameField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params for the root even though the inflater does not attach it.
    // Attaching is done separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported.
    // Optional views may be absent and are passed on as null.
    int id;
    // A break lands after this block with id set to the last required ID tried, which is the one
    // the exception reports.
    missingId: {
      id = R.id.email_container;
      TextInputLayout emailContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailContainer == null) {
        break missingId;
      }

      id = R.id.forgot_password_btn;
      Button forgotPasswordBtn = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordBtn == null) {
        break missingId;
      }

      // Optional lookups pass their ID directly instead of storing it in id, so id only ever holds
      // a required ID. For example, if login_btn is missing, id ends up as R.id.login_btn, not the
      // guideline checked just before it.
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, R.id.guideline_left);

      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, R.id.guideline_right);

      id = R.id.login_btn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      // Same pattern as the guidelines: an absent password_container simply becomes a null field
      // and never stops the binding.
      TextInputLayout passwordContainer = ViewBindings.findChildViewById(rootView,
          R.id.password_container);

      id = R.id.password_field;
      TextInputEditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.region_flag;
      ImageView regionFlag = ViewBindings.findChildViewById(rootView, id);
      if (regionFlag == null) {
        break missingId;
      }

      id = R.id.single_single_on_btn;
      Button singleSingleOnBtn = ViewBindings.findChildViewById(rootView, id);
      if (singleSingleOnBtn == null) {
        break missingId;
      }

      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView,
          R.id.textInputLayout);

      id = R.id.username_field;
      TextInputEditText usernameField = ViewBindings.findChildViewById(rootView, id);
      if (usernameField == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException
      // here.
      return new FragmentLoginBinding((ConstraintLayout) rootView, emailContainer,
          forgotPasswordBtn, guidelineLeft, guidelineRight, loginBtn, passwordContainer,
          passwordField, regionFlag, singleSingleOnBtn, textInputLayout, usernameField);
    }
    // Reached only through a break. id names the first required view, in the order above, that was
    // not found; for example, email_container if none of the form views are present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
