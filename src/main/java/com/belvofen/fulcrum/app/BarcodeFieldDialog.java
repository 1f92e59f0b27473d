/*
 * Edits a barcode value as plain text in a themed dialog that has Clear, Scan and Done buttons.
 * The caller seeds the title and text through setBarcodeValue and registers a listener. Done hands
 * the field's current text to the listener and Scan asks the listener to start a scan; both then
 * close the dialog. The seeded text is kept in the saved state bundle, but the field is seeded
 * from it only when the view is first created without saved state.
 */
package com.belvofen.fulcrum.app;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.textual.barcode.BarcodeValue;

public class BarcodeFieldDialog extends ThemedDialogFragment {

    private static final String STATE_TEXT_VALUE = "STATE_TEXT_VALUE";

    /**
     * Set only by setBarcodeValue or by restoring state, never by typing, so the saved value is
     * the seeded one and not the edited text.
     */
    private String mTextValue;
    private EditText mTextField;

    public interface BarcodeFieldDialogListener {

        /**
         * Called when the user presses the scan button.
         */
        void onScanForBarcodeButtonClicked();

        /**
         * Called when the barcode value is confirmed by the user.
         */
        void onBarcodeValueSet(String barcodeValue);
    }

    private BarcodeFieldDialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setNegativeButtonText(R.string.clear);
        setNeutralButtonText(R.string.scan);
        setPositiveButtonText(R.string.done);

        if (savedInstanceState != null) {
            mTextValue = savedInstanceState.getString(STATE_TEXT_VALUE);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_input, container, false);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mTextField = view.findViewById(R.id.text_field);
        mTextField.setHint(R.string.barcode_hint);

        // Seeds the field only on first creation. Placing the selection at the text length puts
        // the cursor after the seeded value.
        if (savedInstanceState == null) {
            mTextField.setText(mTextValue);
            if (mTextValue != null) {
                mTextField.setSelection(mTextValue.length());
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TEXT_VALUE, mTextValue);
    }

    @Override
    protected void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();
        // Clear only empties the field. It neither dismisses nor notifies, so the empty value
        // reaches the listener only when Done is pressed.
        if (mTextField != null) {
            mTextField.setText(null);
        }
    }

    @Override
    protected void onNeutralButtonClicked() {
        super.onNeutralButtonClicked();
        mListener.onScanForBarcodeButtonClicked();
        // The state-loss variant lets the dialog close even if the host has already saved its
        // state.
        dismissAllowingStateLoss();
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();
        if (mTextField != null) {
            final Editable value = mTextField.getText();
            if (mListener != null) {
                mListener.onBarcodeValueSet(value.toString());
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // The listener is not saved with the fragment, so the host must register it again after
        // recreation.
        mListener = null;
        super.onDestroy();
    }

    public void setBarcodeValue(BarcodeValue barcodeValue) {
        setTitle(barcodeValue.getElement().getLabel());

        mTextValue = barcodeValue.getDisplayValue();
        // Updates the field directly only once the view exists; before that, onCreateContentView
        // applies mTextValue.
        if (mTextField != null) {
            mTextField.setText(mTextValue);
            if (mTextValue != null) {
                mTextField.setSelection(mTextValue.length());
            }
        }
    }

    public void setBarcodeFieldDialogListener(BarcodeFieldDialogListener listener) {
        mListener = listener;
    }
}
