/*
 * A full-screen dialog for server connection settings: hostname, HTTPS flag and a data region
 * checkbox, each saved to UserSettings as it changes. The region checkbox and hostname field keep
 * each other in step. Clicking the box stores a region and its hostname and reloads the field, and
 * typing the region's hostname ticks the box. setRegion reads the stored region back, forces HTTPS
 * on and locks it for region 1, and notifies the RegionListener each time. mUserInput blocks
 * saving while the fields are first filled from settings.
 */
package com.belvofen.fulcrum.app;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;

public class ServerConfigurationDialog extends ThemedDialogFragment {

    /**
     * Called from setRegion, including once when the view is first built.
     */
    public interface RegionListener {
        void onChangeRegion();
    }

    /**
     * Set by the constructor or, failing that, taken from the host activity in onCreate. A
     * fragment recreated by the system uses the no-arg constructor, so only the activity path
     * applies then.
     */
    private RegionListener mListener;
    /**
     * False while fields are filled from stored settings, so the change listeners do not write
     * those same values back.
     */
    private boolean mUserInput;
    private CheckBox mEnableHttps;
    private CheckBox mEnableRegion;
    private EditText mHostnameField;

    public ServerConfigurationDialog() {
    }

    public ServerConfigurationDialog(RegionListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mListener == null && getActivity() instanceof RegionListener) {
            mListener = (RegionListener) getActivity();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onStart sets the full-screen layout again once the window is shown, so the size holds.
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_server_configuration, container, false);

        Button resetDefaultsBtn = (Button)view.findViewById(R.id.reset_defaults_btn);
        Button doneButton = (Button)view.findViewById(R.id.doneButton);

        mEnableHttps = (CheckBox)view.findViewById(R.id.enable_https_checkbox);
        mEnableRegion = (CheckBox)view.findViewById(R.id.enable_region_checkbox);

        mHostnameField = (EditText) view.findViewById(R.id.server_hostname_field);

        mUserInput = false;

        mHostnameField.setText(UserSettings.getHostname(getActivity()));
        mEnableHttps.setChecked(UserSettings.isHttpsEnabled(getActivity()));

        // The HTTPS listener is attached after this point, so the initial setChecked above
        // triggers nothing.
        mUserInput = true;

        mEnableHttps.setOnCheckedChangeListener((buttonView, isChecked) -> onEnableHttpsValueChanged(isChecked));

        // A click listener, not a checked-change listener, so the setChecked calls in setRegion
        // and afterTextChanged do not call changeRegion again.
        mEnableRegion.setOnClickListener((checkBox) -> {
            changeRegion();
            mHostnameField.setText(UserSettings.getHostname(getActivity()));
        });

        doneButton.setOnClickListener(v -> {
            dismiss();
        });

        // Called before the TextWatcher is attached, so syncing the region here does not save the
        // hostname.
        setRegion();

        mHostnameField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Only this exact hostname ticks the box. On a mismatch changeRegion stores the
                // region's hostname first, and then the line after this block saves the typed
                // text, so the typed text wins.
                boolean isAu = s.toString().equals("api.datahub-au.example");

                if(isAu != mEnableRegion.isChecked()) {
                    mEnableRegion.setChecked(isAu);

                    changeRegion();
                }

                onServerHostnameValueChanged(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

        resetDefaultsBtn.setOnClickListener(v -> onResetDefaultsButtonClicked());

        return view;
    }

    private void onEnableHttpsValueChanged(boolean isEnabled) {
        if (mUserInput) {
            UserSettings.setHttpsEnabled(getActivity(), isEnabled);
        }
    }

    private void onServerHostnameValueChanged(String query) {
        if (mUserInput) {
            UserSettings.setHostname(getActivity(), query);
        }
    }

    /**
     * Storing region 0 comes before setting the field, so the TextWatcher sees an unticked box and
     * a non-matching hostname and only saves the hostname.
     */
    private void onResetDefaultsButtonClicked() {
        mEnableHttps.setChecked(true);
        mEnableRegion.setChecked(false);
        changeRegion();
        mHostnameField.setText("api.datahub.example");
    }

    /**
     * A ticked box stores region 1 and the int form of setHostname with 1; an unticked box stores
     * 0 for both.
     */
    private void changeRegion() {
        if (mEnableRegion.isChecked()) {
            UserSettings.setDataRegion(getContext(), 1);
            UserSettings.setHostname(getContext(), 1);
        } else {
            UserSettings.setDataRegion(getContext(), 0);
            UserSettings.setHostname(getContext(), 0);
        }
        setRegion();
    }

    /**
     * In region 1, HTTPS is forced on and greyed out. setChecked(true) fires the HTTPS listener,
     * which saves the value whenever mUserInput is true.
     */
    private void setRegion() {
        boolean enabled = UserSettings.getDataRegion(getContext()) == 1;

        mEnableRegion.setChecked(enabled);
        mEnableHttps.setEnabled(!enabled);

        if (enabled) {
            mEnableHttps.setChecked(true);
            mEnableHttps.setAlpha(0.5f);
        } else {
            mEnableHttps.setAlpha(1f);
        }

        if (mListener != null) {
            mListener.onChangeRegion();
        }
    }
}
