/*
 * Lets the user view, edit, clear or auto-fill a postal address split into eight text fields, then
 * hands the edited address to a listener. The caller sets the starting address, an optional
 * location and the listener before the view is built, and onCreateContentView binds the fields and
 * copies the address in. The neutral button starts a reverse geocode of the stored location,
 * showing a blocking spinner until onReverseGeocodeFinished replaces the address and refills the
 * fields. Done builds a new Address from the field text, keeps it, reports it and dismisses the
 * dialog.
 */
package com.belvofen.fulcrum.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.location.Address;
import com.belvofen.fulcrum.location.ReverseGeocodeTask;

import java.util.Locale;

@SuppressWarnings("ALL")
public class AddressFieldDialog extends ThemedDialogFragment implements ReverseGeocodeTask.Callback {
    /**
     * One field per address part. They are bound in onCreateContentView, so they stay null until
     * the content view exists.
     */
    private EditText mAddressNumberField;
    private EditText mAddressStreetField;
    private EditText mAddressSuiteField;
    private EditText mAddressCityField;
    private EditText mAddressCountyField;
    private EditText mAddressStateField;
    private EditText mAddressPostalField;
    private EditText mAddressCountryField;

    /**
     * Spinner shown while reverse geocoding runs. It is null when no spinner is showing, which
     * lets dismissProgressDialog be called at any time.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Receives the address built from the field text when Done is pressed.
     */
    public interface AddressFieldDialogListener {
        void onAddressChanged(Address address);
    }

    /**
     * Cleared in onDestroy so a destroyed dialog no longer reports to its listener.
     */
    private AddressFieldDialogListener mListener;
    /**
     * Address shown in the fields. It is replaced by Done or by a successful reverse geocode, and
     * its locale is carried into the address that Done builds.
     */
    private Address mAddress;
    /**
     * Location to reverse geocode; when it is null, the populate button only shows an error.
     */
    private Location mLocation;

    /**
     * Sets the three button labels, inflates the layout, binds the eight fields and fills them
     * from mAddress.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setPositiveButtonText(R.string.done);
        setNeutralButtonText(R.string.populate_address);
        setNegativeButtonText(R.string.clear);

        // Create the address dialog view
        View content = inflater.inflate(R.layout.dialog_address, container, false);

        mAddressNumberField = content.findViewById(R.id.address_number_field);
        mAddressStreetField = content.findViewById(R.id.address_street_field);
        mAddressSuiteField = content.findViewById(R.id.address_suite_field);
        mAddressCityField = content.findViewById(R.id.address_city_field);
        mAddressCountyField = content.findViewById(R.id.address_county_field);
        mAddressStateField = content.findViewById(R.id.address_state_field);
        mAddressPostalField = content.findViewById(R.id.address_postal_field);
        mAddressCountryField = content.findViewById(R.id.address_country_field);

        // Runs after every field is bound, since reloadAddressFields writes to all eight.
        reloadAddressFields();

        return content;
    }

    @Override
    public void onDestroy() {
        mListener = null;

        super.onDestroy();
    }

    /**
     * Only stores the address and does not refresh fields already on screen, so it must be called
     * before the view is created for the fields to start filled.
     */
    public void setAddress(final Address address) {
        mAddress = address;
    }

    public void setLocation(final Location location) {
        mLocation = location;
    }

    public void setAddressFieldDialogListener(final AddressFieldDialogListener listener) {
        mListener = listener;
    }

    /**
     * Each button override runs the base handling first and then the dialog's own action.
     */
    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();

        onDoneButtonPressed();
    }

    @Override
    protected void onNeutralButtonClicked() {
        super.onNeutralButtonClicked();

        onPopulateButtonPressed();
    }

    @Override
    protected void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();

        onClearButtonPressed();
    }

    /**
     * Dismisses any spinner already showing before creating a new one, so at most one is tracked.
     * The spinner cannot be cancelled by the user and closes only through dismissProgressDialog.
     */
    private void displayProgressDialog() {
        dismissProgressDialog();

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.determining_address));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Shown both when no location is set and when reverse geocoding returns no address.
     */
    private void displayErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.error_determining_address);
        builder.setTitle(R.string.unknown_address);

        builder.create().show();
    }

    /**
     * Leaves the fields as they are when no address is set.
     */
    private void reloadAddressFields() {
        if(mAddress != null) {
            mAddressNumberField.setText(mAddress.getStreetNumber());
            mAddressStreetField.setText(mAddress.getStreetName());
            mAddressSuiteField.setText(mAddress.getSuite());
            mAddressCityField.setText(mAddress.getCity());
            mAddressCountyField.setText(mAddress.getCounty());
            mAddressStateField.setText(mAddress.getState());
            mAddressPostalField.setText(mAddress.getPostalCode());
            mAddressCountryField.setText(mAddress.getCountryName());
        }
    }

    /**
     * Collects the field text into a fresh Address and keeps the previous locale, which is null if
     * no address was set. Empty fields become empty strings, not null.
     */
    private void onDoneButtonPressed() {
        final Locale locale = mAddress == null ? null : mAddress.getLocale();
        // Also stored in mAddress, so the dialog's own copy matches what the listener receives.
        Address address = mAddress = new Address(
            locale,
            mAddressNumberField.getText().toString(),
            mAddressStreetField.getText().toString(),
            mAddressSuiteField.getText().toString(),
            mAddressCityField.getText().toString(),
            mAddressCountyField.getText().toString(),
            mAddressStateField.getText().toString(),
            mAddressPostalField.getText().toString(),
            mAddressCountryField.getText().toString()
        );

        // A missing listener is skipped, and the dialog still dismisses.
        if(mListener != null) {
            mListener.onAddressChanged(address);
        }

        dismiss();
    }

    /**
     * Only empties the fields; mAddress keeps its value until Done replaces it.
     */
    private void onClearButtonPressed() {
        mAddressNumberField.setText(null);
        mAddressStreetField.setText(null);
        mAddressSuiteField.setText(null);
        mAddressCityField.setText(null);
        mAddressCountyField.setText(null);
        mAddressStateField.setText(null);
        mAddressPostalField.setText(null);
        mAddressCountryField.setText(null);
    }

    /**
     * With a location set, it shows the spinner before starting the asynchronous reverse geocode
     * with this dialog as the callback, so the callback's dismissProgressDialog finds the spinner
     * to close.
     */
    private void onPopulateButtonPressed() {
        if(mLocation != null) {
            displayProgressDialog();
            new ReverseGeocodeTask(requireActivity(), mLocation, this).execute();
        } else {
            displayErrorDialog();
        }
    }

    /**
     * Receives the platform Address result or null. The spinner is dismissed in either case.
     */
    @Override
    public void onReverseGeocodeFinished(final ReverseGeocodeTask task, final android.location.Address address) {
        dismissProgressDialog();

        if(address != null) {
            // Converts the platform address into the app's Address, and the reload overwrites any
            // edits typed into the fields.
            mAddress = new Address(address);
            reloadAddressFields();
        } else {
            displayErrorDialog();
        }
    }

}
