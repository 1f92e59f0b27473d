/*
 * Collects a username and password and passes them to the host activity, which must implement
 * LoginFragmentListener. One TextWatcher re-checks both fields after every edit and enables the
 * login button only when neither is empty. onResume repeats that check and shows or hides the
 * region flag from UserSettings. Tapping login sends the credentials only while the network is
 * connected and shows an alert otherwise. Separate buttons start single sign-on and ask the host
 * to reset the password.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.AlertUtils;
import com.belvofen.fulcrum.util.NetworkUtils;

public class LoginFragment extends Fragment {

    private Button mLoginButton;
    private EditText mPassword;
    private ImageView mRegionFlag;
    private EditText mUsername;
    private LoginFragmentListener mListener;

    public interface LoginFragmentListener {
        void onLogin(String username, String password);
        void onResetPasswordButtonClick();
        void showFulcrumLogo();
    }

    public interface LoginButtonListener {
        void onLoginButtonClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException that names the host.
        if (context instanceof LoginFragmentListener) {
            mListener = (LoginFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " + LoginFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mUsername = (EditText) view.findViewById(R.id.username_field);
        mPassword = (EditText) view.findViewById(R.id.password_field);
        mLoginButton = (Button) view.findViewById(R.id.login_btn);
        mRegionFlag = (ImageView) view.findViewById(R.id.region_flag);

        Button mSingleSignOnButton = (Button) view.findViewById(R.id.single_single_on_btn);
        Button mForgotPasswordButton = (Button) view.findViewById(R.id.forgot_password_btn);

        TextWatcher loginFormTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit to either field, so the button's enabled state tracks the
                // form.
                resetIsLoginFormValid();
            }
        };

        // mListener is already set here because onAttach runs before onCreateView.
        mListener.showFulcrumLogo();
        mUsername.addTextChangedListener(loginFormTextWatcher);
        mPassword.addTextChangedListener(loginFormTextWatcher);
        // Starts disabled; onResume and later edits recompute the state from the field contents.
        mLoginButton.setEnabled(false);

        mLoginButton.setOnClickListener(v -> {
            // The form is checked again at tap time before anything is sent.
            if (isLoginFormValid()) {
                final Context context = getContext();
                if (NetworkUtils.isConnected(context)) {
                    // Disabled so that repeat taps do not send the credentials again. The next
                    // edit or onResume re-enables it if both fields are non-empty.
                    mLoginButton.setEnabled(false);

                    String username = mUsername.getText().toString();
                    String password = mPassword.getText().toString();

                    mListener.onLogin(username, password);
                } else {
                    AlertUtils.showNetworkUnavailableAlert(context);
                }
            }
        });

        mSingleSignOnButton.setOnClickListener(v -> {
            Account.initiateAuthenticationWithDomain(getActivity(), "", "", false);
        });

        mForgotPasswordButton.setOnClickListener(v -> {
            mListener.onResetPasswordButtonClick();
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        setRegion();
        resetIsLoginFormValid();
    }

    /**
     * Public, but it reads the button and both fields, so it needs onCreateView to have run first.
     */
    public void resetIsLoginFormValid() {
        mLoginButton.setEnabled(isLoginFormValid());
    }

    private boolean isLoginFormValid() {
        String username = mUsername.getText().toString();
        String password = mPassword.getText().toString();

        // For example, "user" with an empty password gives false. Whitespace alone counts as
        // filled, because TextUtils.isEmpty checks only for null or zero length.
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

    private void setRegion() {
        // The flag is visible only when the stored data region equals 1; any other value hides it.
        if (UserSettings.getDataRegion(getContext()) == 1) {
            mRegionFlag.setVisibility(View.VISIBLE);
        } else {
            mRegionFlag.setVisibility(View.GONE);
        }
    }
}
