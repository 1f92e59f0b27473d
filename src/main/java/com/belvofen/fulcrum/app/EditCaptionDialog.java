/*
 * Reuses the text input dialog to edit a media caption. The factory stores the media ID in the
 * arguments and presets the text and title. When text is entered, the listener receives the ID
 * with the new caption.
 */
package com.belvofen.fulcrum.app;

import android.os.Bundle;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.attachment.MediaItemValue;

/**
 * Edits the caption of one photo or video and reports it with the media ID.
 */
public class EditCaptionDialog extends TextInputDialog {

    private static final String ARG_MEDIA_ID = "ARG_MEDIA_ID";

    private OnCaptionEditedListener mOnCaptionEditedListener;

    public static EditCaptionDialog getInstance(MediaItemValue item) {
        EditCaptionDialog dialog = new EditCaptionDialog();
        Bundle args = new Bundle();
        // The ID goes into the arguments, which survive re-creation, so the entered caption can
        // still be tied to its item.
        args.putString(ARG_MEDIA_ID, item.getMediaID());
        dialog.setArguments(args);
        dialog.setTextValue(item.getCaption());
        dialog.setTitle(R.string.caption);
        return dialog;
    }

    public void setOnCaptionEditedListener(OnCaptionEditedListener listener) {
        mOnCaptionEditedListener = listener;
    }

    @Override
    protected void onTextValueEntered(String value) {
        super.onTextValueEntered(value);
        // With no listener set, the base handling still runs but the caption is not reported.
        if (mOnCaptionEditedListener != null) {
            mOnCaptionEditedListener.onCaptionEdited(getArguments().getString(ARG_MEDIA_ID), value);
        }
    }

    public interface OnCaptionEditedListener {
        void onCaptionEdited(String mediaID, String caption);
    }
}
