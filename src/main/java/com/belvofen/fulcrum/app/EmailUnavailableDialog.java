/*
 * Dialog shown when the entered email is already registered; cancel only dismisses it, and the
 * login button hands control to the host's LoginButtonListener.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.belvofen.fulcrum.R;

public class EmailUnavailableDialog extends GenericDialog {
    private LoginFragment.LoginButtonListener mListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement LoginButtonListener, because the positive button calls
        // its onLoginButtonClick before the base class handles the click.
        if (!(context instanceof LoginFragment.LoginButtonListener)) {
            throw new RuntimeException(context.toString() + " must implement " + LoginFragment.LoginButtonListener.class.getSimpleName());
        } else {
            mListener = (LoginFragment.LoginButtonListener)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.email_unavailable);
        setMessage(R.string.email_unavailable_message);
        setNegativeButtonText(R.string.cancel);
        setPositiveButtonText(R.string.log_in);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPositiveButtonClicked() {
        mListener.onLoginButtonClick();
        super.onPositiveButtonClicked();
    }

    @Override
    protected void onNegativeButtonClicked() {
        dismiss();
    }

}
