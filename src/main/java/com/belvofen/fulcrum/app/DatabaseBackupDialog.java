/*
 * Dialog that reports the result of a database export. A non-null file path means success: the
 * dialog then shows a success title, a message with the path and a share button. A null path gives
 * the failure title and message. OK only closes the dialog, while share passes the path to the
 * listener and closes it.
 */
package com.belvofen.fulcrum.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvofen.fulcrum.R;

import java.io.File;

public class DatabaseBackupDialog extends ThemedDialogFragment {

    public interface DatabaseBackupDialogListener {
        void onNeutralButtonClicked(String filepath);
    }

    public static final String TAG_DATABASE_BACKUP_DIALOG = "TAG_DATABASE_BACKUP_DIALOG";

    private static final String STATE_EXPORT_FILE = "STATE_EXPORT_FILE";

    private String mFilepath;
    private DatabaseBackupDialogListener mListener;

    /**
     * The title and buttons depend on mFilepath here, so setFile must be called before creation.
     * After recreation the path comes back from saved state.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setPositiveButtonText(R.string.okay);

        if(savedInstanceState != null) {
            mFilepath = savedInstanceState.getString(STATE_EXPORT_FILE);
        }

        if(mFilepath != null) {
            setTitle(R.string.database_export_title_successful);
            setNeutralButtonText(R.string.share_export);
        } else {
            setTitle(R.string.database_export_title_failed);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_single_message, container, false);

        TextView message = view.findViewById(R.id.dialog_message);
        if(mFilepath != null) {
            // The absolute path is placed into the success message's format string.
            message.setText(String.format(getString(R.string.database_export_message_successful), mFilepath));
        } else {
            message.setText(R.string.database_export_message_failed);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_EXPORT_FILE, mFilepath);
    }

    public void setDatabaseBackupDialogListener(DatabaseBackupDialogListener listener) {
        mListener = listener;
    }

    public void setFile(File file) {
        // A null file records a failed export, which drops the share button and shows the failure
        // texts.
        mFilepath =  (file == null) ? null :  file.getAbsolutePath();
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();
        dismiss();
    }

    @Override
    protected void onNeutralButtonClicked() {
        super.onNeutralButtonClicked();
        // The share button exists only when a path was set, so the listener receives a non-null
        // path. A listener must be set before the button is tapped.
        mListener.onNeutralButtonClicked(mFilepath);
        dismiss();
    }
}
