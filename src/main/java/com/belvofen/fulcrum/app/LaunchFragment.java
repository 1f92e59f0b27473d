/*
 * Shows the launch screen's sign-up and log-in buttons and forwards each tap to the host activity
 * through LaunchFragmentListener. onAttach requires the host to implement that listener, or it
 * throws. enableButtons turns both buttons back on. It uses the fields set in onCreateView, so it
 * must only be called after the view exists.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.belvofen.fulcrum.R;

/**
 * Display the buttons to signup or login to Fulcrum.
 */
public class LaunchFragment
        extends Fragment {

    private Button mSignupButton;
    private Button mLoginButton;

    private LaunchFragmentListener mListener;

    /**
     * Extends the login listener so that one host handles both the sign-up and the log-in
     * callbacks.
     */
    public static interface LaunchFragmentListener
            extends LoginFragment.LoginButtonListener {

        void onSignupButtonClick();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof LaunchFragmentListener) {
            mListener = (LaunchFragmentListener)context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement " + LaunchFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_launch,
                                     container,
                                     false);

        mSignupButton = (Button)view.findViewById(R.id.sign_up_btn);
        mLoginButton = (Button)view.findViewById(R.id.login_btn);

        mSignupButton.setOnClickListener(v -> {
            mListener.onSignupButtonClick();
        });

        mLoginButton.setOnClickListener(v -> {
            mListener.onLoginButtonClick();
        });

        return view;
    }

    /**
     * Relies on onCreateView having run; before that, both button fields are null.
     */
    public void enableButtons() {
        mSignupButton.setEnabled(true);
        mLoginButton.setEnabled(true);
    }
}
