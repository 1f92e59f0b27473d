/*
 * Holds typed references to the server configuration dialog layout, whose ScrollView root contains
 * a hostname field, HTTPS and region checkboxes, a reset-defaults button and a done button.
 * inflate builds the layout and hands it to bind, which finds the five views by id in a fixed
 * order and builds the binding only when all exist. Reading, validating or saving the settings
 * happens elsewhere; callers attach listeners to these fields. The first missing id ends the
 * lookup with a NullPointerException naming its resource.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogServerConfigurationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final CheckBox enableHttpsCheckbox;

  @NonNull
  public final CheckBox enableRegionCheckbox;

  @NonNull
  public final Button resetDefaultsBtn;

  @NonNull
  public final EditText serverHostnameField;

  private DialogServerConfigurationBinding(@NonNull ScrollView rootView,
      @NonNull Button doneButton, @NonNull CheckBox enableHttpsCheckbox,
      @NonNull CheckBox enableRegionCheckbox, @NonNull Button resetDefaultsBtn,
      @NonNull EditText serverHostnameField) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.enableHttpsCheckbox = enableHttpsCheckbox;
    this.enableRegionCheckbox = enableRegionCheckbox;
    this.resetDefaultsBtn = resetDefaultsBtn;
    this.serverHostnameField = serverHostnameField;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogServerConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogServerConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the parent only shapes layout params, and attachToParent true requires it
    // to be non-null since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_server_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogServerConfigurationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The layout must define this id exactly as doneButton; it does not follow the snake_case
      // form used by the other four ids.
      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.enable_https_checkbox;
      CheckBox enableHttpsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (enableHttpsCheckbox == null) {
        break missingId;
      }

      id = R.id.enable_region_checkbox;
      CheckBox enableRegionCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (enableRegionCheckbox == null) {
        break missingId;
      }

      id = R.id.reset_defaults_btn;
      Button resetDefaultsBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetDefaultsBtn == null) {
        break missingId;
      }

      id = R.id.server_hostname_field;
      EditText serverHostnameField = ViewBindings.findChildViewById(rootView, id);
      if (serverHostnameField == null) {
        break missingId;
      }

      // Reached only when all five views were found; the cast assumes the layout root is a
      // ScrollView and throws ClassCastException otherwise.
      return new DialogServerConfigurationBinding((ScrollView) rootView, doneButton,
          enableHttpsCheckbox, enableRegionCheckbox, resetDefaultsBtn, serverHostnameField);
    }
    // id still holds the last id tried, which is the missing one, because each break happens right
    // after its own lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
