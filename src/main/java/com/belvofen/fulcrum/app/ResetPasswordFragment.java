/*
 * A login-screen fragment that collects an email address and passes reset-password requests to its
 * host activity, which must implement ResetPasswordFragmentListener. The reset button is enabled
 * only while the field holds a well-formed address, and it is disabled again after each request
 * until the host calls setButtonEnabled. The other buttons hand off to the host's login screen or
 * start domain sign-in, and a region flag is shown according to the stored data region.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.model.Account;

public class ResetPasswordFragment extends FulcrumFragment {
    private ResetPasswordFragmentListener mListener;
    private Button mResetPasswordButton;
    private ImageView mRegionFlag;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement the listener; any other host fails with a RuntimeException
        // during attach.
        if (context instanceof ResetPasswordFragmentListener) {
            mListener = (ResetPasswordFragmentListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement " + ResetPasswordFragmentListener.class.getSimpleName());
        }

        mListener.hideFulcrumLogo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        mResetPasswordButton = (Button) view.findViewById(R.id.reset_password_btn);
        mRegionFlag = (ImageView) view.findViewById(R.id.region_flag);
        final EditText emailAddressField = (EditText) view.findViewById(R.id.email_field);
        final Button loginButton = (Button) view.findViewById(R.id.login_btn);
        final Button ssoButton = (Button) view.findViewById(R.id.sso_btn);

        emailAddressField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String emailAddress = emailAddressField.getText().toString();
                mResetPasswordButton.setEnabled(!TextUtils.isEmpty(emailAddressField.getText())
                        && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches());
            }
        });

        mListener.hideFulcrumLogo();
        // Starts disabled because the field begins empty and the watcher only runs after an edit.
        mResetPasswordButton.setEnabled(false);
        mResetPasswordButton.setOnClickListener(v -> {
            String email = emailAddressField.getText().toString();

            mListener.onResetPassword(email);
            // Disabled after sending to prevent repeat requests; the host re-enables it through
            // setButtonEnabled.
            mResetPasswordButton.setEnabled(false);
        });
        ssoButton.setOnClickListener(v -> Account.initiateAuthenticationWithDomain(getActivity(), "", "", false));
        loginButton.setOnClickListener(v -> mListener.onLoginButtonClick());
        setRegion();
        return view;
    }

    private void setRegion() {
        int activeRegion = UserSettings.getDataRegion(getContext());
        // The flag is shown only when the stored data region equals 1 and is hidden for every
        // other value.
        if (activeRegion == 1) {
            mRegionFlag.setVisibility(View.VISIBLE);
        } else {
            mRegionFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the view field, so it must only be called after onCreateView has run.
     */
    public void setButtonEnabled(boolean isEnabled) {
        mResetPasswordButton.setEnabled(isEnabled);
    }

    public interface ResetPasswordFragmentListener extends LoginFragment.LoginButtonListener {
        void hideFulcrumLogo();

        void onResetPassword(String email);
    }
}
