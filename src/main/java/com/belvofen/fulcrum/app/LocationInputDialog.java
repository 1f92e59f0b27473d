/*
 * Dialog for typing a latitude and longitude by hand. A Location given through setLocation before
 * the view is built fills both fields in the coordinate format. The negative button empties the
 * fields. The positive button parses both fields, range-checks them, passes a new Location to the
 * listener and dismisses the dialog. Unparseable or out-of-range input shows a toast and leaves
 * the dialog open.
 */
package com.belvofen.fulcrum.app;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.util.KeyboardUtils;
import com.belvofen.fulcrum.util.LocationUtils;
import com.belvofen.fulcrum.util.NumberUtils;

import java.text.DecimalFormat;
import java.text.ParseException;

public class LocationInputDialog extends ThemedDialogFragment {
    private EditText mLatField;
    private EditText mLonField;

    private LocationInputDialogListener mListener;

    private Location mLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.location_input_dialog_title);
        setNegativeButtonText(R.string.clear);
        setPositiveButtonText(R.string.done);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_location_input, container, false);

        mLatField = (EditText)v.findViewById(R.id.lat_field);
        mLonField = (EditText)v.findViewById(R.id.lon_field);

        // setLocation must be called before this method for the fields to be filled; a later call
        // does not change text already shown.
        if (mLocation != null) {
            double lat = mLocation.getLatitude();
            double lon = mLocation.getLongitude();

            DecimalFormat df = NumberUtils.getCoordinateFormat(getResources());

            mLatField.setText(df.format(lat));
            mLonField.setText(df.format(lon));
        }

        return v;
    }

    @Override
    protected void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();

        if (mLatField != null) {
            // This method only clears the fields and does not call the listener.
            mLatField.setText(null);
        }

        if (mLonField != null) {
            mLonField.setText(null);
        }
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();

        try {
            double lat = parseCoordinateString(mLatField.getText().toString());
            double lon = parseCoordinateString(mLonField.getText().toString());

            // Both bounds are inclusive: 91, 10 fails on latitude, while 45.5, -180 passes.
            if (isCoordinateValid(lat, lon)) {
                KeyboardUtils.hideDialogSoftKeyboard(getActivity(), getView());

                if (mListener != null) {
                    mListener.onLocationValueEntered(LocationUtils.create(lat, lon));
                }

                // Dismissing while allowing state loss lets the dialog close even after the host
                // has saved its state.
                dismissAllowingStateLoss();
            } else {
                showParsingErrorDialog();
            }
        } catch (ParseException ex) {
            // An empty field ends up here: Double.parseDouble throws, and the locale-based parse
            // of "" then throws ParseException.
            showParsingErrorDialog();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the listener so it is not held or called after the dialog is destroyed.
        mListener = null;
        super.onDestroy();
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setLocationInputDialogListener(LocationInputDialogListener listener) {
        mListener = listener;
    }

    private boolean isCoordinateValid(double lat, double lon) {
        // Compares absolute values, so latitude must lie in [-90, 90] and longitude in [-180,
        // 180].
        return Math.abs(lat) <= 90 && Math.abs(lon) <= 180;
    }

    private double parseCoordinateString(String coordinateString) throws ParseException {
        double coordinate;

        try {
            // Tries Java's own number syntax first, which uses a dot as the decimal separator.
            coordinate = Double.parseDouble(coordinateString);
        } catch (NumberFormatException ex) {
            // fall back to the locale's number format, e.g. a decimal comma
            Number value = DecimalFormat.getInstance().parse(coordinateString);
            coordinate = value.doubleValue();
        }

        return coordinate;
    }

    private void showParsingErrorDialog() {
        Toast.makeText(getActivity(), getResources().getString(R.string.invalid_coordinates), Toast.LENGTH_SHORT).show();

    }

    public interface LocationInputDialogListener {
        void onLocationValueEntered(Location location);
    }
}
