/*
 * Shows a single text message in a themed dialog, given either as a string or as a string resource
 * id. The text is held in mMessage, survives recreation through the saved bundle, and is written
 * to the TextView when the content view is built. setMessage also updates that view directly once
 * it exists. The view's padding is computed from a fixed dp value and dropped on the top or bottom
 * edge when a title or buttons are present, and a positive click dismisses the dialog.
 */
package com.belvofen.fulcrum.app;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvofen.fulcrum.R;

public class GenericDialog extends ThemedDialogFragment {

    // ------------------------------------------------------------------------
    // CONSTANTS
    // ------------------------------------------------------------------------

    private static final float PADDING_DP = 21f;

    /**
     * Bundle key for the resolved message text, so the string rather than the id is restored.
     */
    private static final String STATE_MESSAGE = "STATE_MESSAGE";

    // ------------------------------------------------------------------------
    // FIELDS
    // ------------------------------------------------------------------------

    private int mMessageId;
    /**
     * Text that is shown; filled from mMessageId in onCreate when only an id was set before
     * creation.
     */
    private String mMessage;

    private TextView mMessageView;

    // ------------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An id set before creation is resolved here, once getString can reach resources; an id of
        // 0 means a plain string was given or nothing at all.
        if (mMessageId != 0) {
            mMessage = getString(mMessageId);
        }

        // On recreation the saved text wins over any id resolved just above.
        if (savedInstanceState != null) {
            mMessage = savedInstanceState.getString(STATE_MESSAGE);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_single_message, container, false);

        mMessageView = (TextView) view.findViewById(R.id.dialog_message);
        mMessageView.setText(mMessage);

        // set padding on the message view based on the availability of a title and action buttons
        int pixels = 0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dp to pixels, rounding by adding 0.5 and truncating: at density 2.0, 21 * 2 +
        // 0.5 = 42.5 gives 42; at 1.5, 31.5 + 0.5 = 32.
        pixels = (int) (PADDING_DP * metrics.density + 0.5f);
        // The top edge loses its padding when a title sits above the message, and the bottom edge
        // when buttons sit below; left and right always keep it.
        int top = hasTitle() ? 0 : pixels;
        int bottom = hasButtons() ? 0 : pixels;
        mMessageView.setPadding(pixels, top, pixels, bottom);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_MESSAGE, mMessage);
    }

    // ------------------------------------------------------------------------
    // PUBLIC METHODS
    // ------------------------------------------------------------------------

    public void setMessage(String message) {
        // Clearing the id stops onCreate from replacing this string with an earlier resource.
        mMessageId = 0;
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    public void setMessage(int messageId) {
        mMessageId = messageId;
        // Without a view yet, only the id is stored and onCreate resolves it later; once the view
        // exists, the text is resolved and shown at once.
        if (mMessageView != null) {
            mMessage = getString(messageId);
            mMessageView.setText(mMessage);
        }
    }

    // ------------------------------------------------------------------------
    // PROTECTED METHODS
    // ------------------------------------------------------------------------

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();
        // The dialog closes after the base class has handled the click.
        dismiss();
    }

}
