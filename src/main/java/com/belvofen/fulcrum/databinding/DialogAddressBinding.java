/*
 * Binds a layout of eight text fields named for parts of an address, held inside a ScrollView
 * root. inflate builds the tree and calls bind, which looks up each field by id in alphabetical
 * order of field name. bind either returns a binding holding all eight or throws a
 * NullPointerException naming the first field it could not find. A binding therefore never exists
 * with some fields missing, and each public field keeps the same EditText for the binding's life.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogAddressBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Each of the eight EditText fields is non-null after bind and was found under rootView.
   */
  @NonNull
  public final EditText addressCityField;

  @NonNull
  public final EditText addressCountryField;

  @NonNull
  public final EditText addressCountyField;

  @NonNull
  public final EditText addressNumberField;

  @NonNull
  public final EditText addressPostalField;

  @NonNull
  public final EditText addressStateField;

  @NonNull
  public final EditText addressStreetField;

  @NonNull
  public final EditText addressSuiteField;

  /**
   * Called only from bind, after every lookup succeeded, so no argument is null.
   */
  private DialogAddressBinding(@NonNull ScrollView rootView, @NonNull EditText addressCityField,
      @NonNull EditText addressCountryField, @NonNull EditText addressCountyField,
      @NonNull EditText addressNumberField, @NonNull EditText addressPostalField,
      @NonNull EditText addressStateField, @NonNull EditText addressStreetField,
      @NonNull EditText addressSuiteField) {
    this.rootView = rootView;
    this.addressCityField = addressCityField;
    this.addressCountryField = addressCountryField;
    this.addressCountyField = addressCountyField;
    this.addressNumberField = addressNumberField;
    this.addressPostalField = addressPostalField;
    this.addressStateField = addressStateField;
    this.addressStreetField = addressStreetField;
    this.addressSuiteField = addressSuiteField;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here because attachToRoot is false; the attach step
    // below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddressBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.address_city_field;
      // Lookups run in this fixed order, and a field's position decides which id the error names
      // when several fields are absent.
      EditText addressCityField = ViewBindings.findChildViewById(rootView, id);
      if (addressCityField == null) {
        break missingId;
      }

      id = R.id.address_country_field;
      EditText addressCountryField = ViewBindings.findChildViewById(rootView, id);
      if (addressCountryField == null) {
        break missingId;
      }

      id = R.id.address_county_field;
      EditText addressCountyField = ViewBindings.findChildViewById(rootView, id);
      if (addressCountyField == null) {
        break missingId;
      }

      id = R.id.address_number_field;
      EditText addressNumberField = ViewBindings.findChildViewById(rootView, id);
      if (addressNumberField == null) {
        break missingId;
      }

      id = R.id.address_postal_field;
      EditText addressPostalField = ViewBindings.findChildViewById(rootView, id);
      if (addressPostalField == null) {
        break missingId;
      }

      id = R.id.address_state_field;
      EditText addressStateField = ViewBindings.findChildViewById(rootView, id);
      if (addressStateField == null) {
        break missingId;
      }

      id = R.id.address_street_field;
      EditText addressStreetField = ViewBindings.findChildViewById(rootView, id);
      if (addressStreetField == null) {
        break missingId;
      }

      // This is the last lookup; reaching the constructor means all eight succeeded.
      id = R.id.address_suite_field;
      EditText addressSuiteField = ViewBindings.findChildViewById(rootView, id);
      if (addressSuiteField == null) {
        break missingId;
      }

      // The cast assumes a ScrollView root; another root type throws ClassCastException.
      return new DialogAddressBinding((ScrollView) rootView, addressCityField, addressCountryField,
          addressCountyField, addressNumberField, addressPostalField, addressStateField,
          addressStreetField, addressSuiteField);
    }
    // For example, if the county and suite fields are both absent, city and country are found, the
    // block breaks at county, and the message names only address_county_field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
