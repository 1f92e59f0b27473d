/*
 * Dialog that edits one piece of text: done reports the field's contents to a registered listener
 * and dismisses, while clear empties the field without closing. The text and hint are kept in
 * fields that are written to the saved state, and setTextValue also updates the visible field once
 * the view exists.
 */
package com.belvofen.fulcrum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvofen.fulcrum.R;

public class TextInputDialog extends ThemedDialogFragment {

    private static final String STATE_PLACEHOLDER = "STATE_PLACEHOLDER";
    private static final String STATE_TEXT_VALUE = "STATE_TEXT_VALUE";

    private TextInputDialogListener mListener;
    private String mPlaceholder;
    private EditText mTextField;
    private String mTextValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNegativeButtonText(R.string.clear);
        setPositiveButtonText(R.string.done);

        // Restores the values before onCreateContentView runs, which copies them into the field.
        if (savedInstanceState != null) {
            mTextValue = savedInstanceState.getString(STATE_TEXT_VALUE);
            mPlaceholder = savedInstanceState.getString(STATE_PLACEHOLDER);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.dialog_text_input, container, false);
        mTextField = (EditText) containerView.findViewById(R.id.text_field);
        mTextField.setHint(mPlaceholder);
        mTextField.setContentDescription("other");
        // After recreation the EditText restores its own typed text, so seeding it again from
        // mTextValue would overwrite the user's edits.
        if (savedInstanceState == null) {
            mTextField.setText(mTextValue);
        }
        return containerView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PLACEHOLDER, mPlaceholder);
        // Saves the last value passed to setTextValue, not the text currently typed.
        outState.putString(STATE_TEXT_VALUE, mTextValue);
    }

    @Override
    protected void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();
        // Only empties the field; the dialog stays open and the listener is not notified.
        if (mTextField != null) mTextField.setText(null);
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();
        if (mTextField != null) {
            onTextValueEntered(mTextField.getText().toString());
        }
        // Allows dismissal even after the state has been saved, where plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // After recreation the listener has to be registered again.
        mListener = null;
        super.onDestroy();
    }

    public void setTextValue(String value) {
        mTextValue = value;
        if (mTextField != null) mTextField.setText(mTextValue);
    }

    public void setTextInputDialogListener(TextInputDialogListener listener) {
        mListener = listener;
    }

    /**
     * Hook for subclasses to intercept the value; the default forwards it to the listener.
     */
    protected void onTextValueEntered(String value) {
        notifyOnTextValueEntered(value);
    }

    private void notifyOnTextValueEntered(String value) {
        if (mListener != null) mListener.onTextValueEntered(value);
    }

    public interface TextInputDialogListener {
        void onTextValueEntered(String value);
    }

}
