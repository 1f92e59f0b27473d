/*
 * Confirms the removal of one record link item. Before showing the dialog, the caller sets the
 * element, the item and a listener. The element and item are kept through recreation in the saved
 * instance state, while the listener is not, so it must be set again. "Remove" passes the element
 * and item to the listener and then dismisses; "Cancel" only dismisses.
 */
package com.belvofen.fulcrum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkElement;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkItemValue;

public class RemoveRecordLinkDialog extends ThemedDialogFragment {

    private static final String STATE_RECORD_LINK_ELEMENT = "STATE_RECORD_LINK_ELEMENT";
    private static final String STATE_RECORD_LINK_ITEM_VALUE = "STATE_RECORD_LINK_ITEM_VALUE";

    private RemoveRecordLinkDialogListener mListener;
    private RecordLinkElement mElement;
    private RecordLinkItemValue mItem;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPositiveButtonText(R.string.remove);
        setNegativeButtonText(R.string.cancel);

        if (savedInstanceState != null) {
            mElement = savedInstanceState.getParcelable(STATE_RECORD_LINK_ELEMENT);
            // Restores the element and item saved in onSaveInstanceState so that the confirmation
            // still refers to the same link.
            mItem = savedInstanceState.getParcelable(STATE_RECORD_LINK_ITEM_VALUE);
        }
    }

    @Override public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_single_message_no_title, container, false);
        TextView textView = view.findViewById(R.id.dialog_message);
        textView.setText(R.string.remove_item_confirmation);

        return view;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_RECORD_LINK_ELEMENT, mElement);
        outState.putParcelable(STATE_RECORD_LINK_ITEM_VALUE, mItem);
    }

    public void setRemoveRecordLinkDialogListener(RemoveRecordLinkDialogListener listener) {
        mListener = listener;
    }

    public void setElementAndItem(RecordLinkElement element, RecordLinkItemValue value) {
        mElement = element;
        mItem = value;
    }

    @Override protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();
        // mListener must already be set, because it is called here without a null check.
        mListener.onPositiveButtonClicked(mElement, mItem);
        dismiss();
    }

    @Override protected void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();
        dismiss();
    }

    /**
     * Receives the element and item being removed when the user confirms.
     */
    public interface RemoveRecordLinkDialogListener {
        void onPositiveButtonClicked(RecordLinkElement element, RecordLinkItemValue value);
    }
}
