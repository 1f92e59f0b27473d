/*
 * Captures a hand-drawn signature and writes it as a PNG to the file path of a URI supplied by the
 * caller, then reports the outcome through the activity result. Callers build the launch intent
 * with getIntent, and onCreate shows the agreement text and reads the target URI from the extras.
 * Pressing done does one of three things: it reports a cleared signature at once, shows an error
 * dialog when external storage is unavailable, or hands the canvas bitmap to a background task.
 * That task shows a progress dialog, writes the file off the main thread, and on success returns
 * the capture time and finishes the activity.
 */
package com.belvofen.fulcrum.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.attachment.signature.SignatureElement;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.view.CanvasView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

public class SignatureActivity extends FulcrumActivity {

    /**
     * TITLE, NOTES and URI are read from the launch intent, while CLEARED and TIMESTAMP are put in
     * the result intent.
     */
    public static final String EXTRA_CLEARED = "fulcrum:extra:cleared";
    public static final String EXTRA_NOTES = "fulcrum:extra:notes";
    public static final String EXTRA_TIMESTAMP = "fulcrum:extra:timestamp";
    public static final String EXTRA_TITLE = "fulcrum:extra:title";
    public static final String EXTRA_URI = "fulcrum:extra:uri";

    private CanvasView mCanvasView;
    /**
     * Destination whose path the save task opens as a file; it is only set from the launch extras.
     */
    private Uri mStorageUri;

    /**
     * Fills only the title and notes extras, and leaves both out when element is null; the storage
     * URI under EXTRA_URI has to be added separately by the caller.
     */
    public static Intent getIntent(Context context, SignatureElement element) {
        Intent intent = new Intent(context, SignatureActivity.class);
        if (element != null) {
            intent.putExtra(EXTRA_TITLE, element.getLabel());
            intent.putExtra(EXTRA_NOTES, element.getAgreementText());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        Button doneBtn = (Button) findViewById(R.id.done_btn);
        Button clearBtn = (Button) findViewById(R.id.clear_btn);
        TextView notes = (TextView) findViewById(R.id.notes);
        mCanvasView = (CanvasView) findViewById(R.id.canvas);

        clearBtn.setOnClickListener(v -> onClearButtonPressed());
        doneBtn.setOnClickListener(v -> onDoneButtonPressed());

        // The agreement text replaces the layout's notes text only when it is non-empty, so a
        // missing or empty extra keeps whatever the layout defines.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String agreementText = extras.getString(EXTRA_NOTES);
            if (!TextUtils.isEmpty(agreementText)) {
                notes.setText(agreementText);
            }
            mStorageUri = extras.getParcelable(EXTRA_URI);
        }
    }

    private void onClearButtonPressed() {
        mCanvasView.clear();
    }

    private void onDoneButtonPressed() {
        // A blank canvas is reported as RESULT_OK with EXTRA_CLEARED set to true rather than as a
        // cancel, and no file is written.
        if (mCanvasView.isBlank()) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CLEARED, true);

            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }

        // This is checked before the bitmap is rendered, so the user stays on the screen with the
        // drawing intact.
        if (!FileUtils.isExternalStorageAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SignatureActivity.this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.signature_external_storage_error);
            builder.show();
            return;
        }

        Bitmap bitmap = mCanvasView.getBitmap();
        if (bitmap != null) {
            BitmapSaveTask task = new BitmapSaveTask(this, bitmap, mStorageUri);
            task.execute();
        }
    }

    /**
     * Static and holding the activity only weakly, so the pending write does not keep the activity
     * reachable.
     */
    private static class BitmapSaveTask extends AsyncTask<Void, Void, File> {

        private final WeakReference<SignatureActivity> mActivity;
        private final Bitmap mBitmap;
        private final ProgressDialog mProgressDialog;
        /**
         * Captured when done is pressed, not when the write finishes, and returned to the caller
         * as EXTRA_TIMESTAMP.
         */
        private final Date mStamp;
        private final Uri mUri;

        /**
         * Set only by doInBackground on failure and read in onPostExecute, which runs after it on
         * the main thread.
         */
        private Exception mException;

        BitmapSaveTask(SignatureActivity activity, Bitmap bitmap, Uri uri) {
            mActivity = new WeakReference<>(activity);
            mUri = uri;
            mStamp = new Date();
            mBitmap = bitmap;

            // Created on the main thread while the activity is alive; it is shown in onPreExecute
            // and dismissed in onPostExecute.
            mProgressDialog = new ProgressDialog(mActivity.get());
            mProgressDialog.setTitle(R.string.signature_saving_dialog);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected File doInBackground(Void... voids) {
            File file = new File(mUri.getPath());
            FulcrumLogger.log("SignatureActivity", "Writing signature to " + file.getAbsolutePath());

            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect; opening the stream
                // overwrites any existing file at that path.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                FulcrumLogger.log(e);
                mException = e;
                // Returning null sends onPostExecute to the error-dialog branch.
                return null;
            }

            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            // The activity may have been destroyed by the system since the task
            // started. In this case, bail out.
            if (mActivity.get().isDestroyed()) {
                return;
            }

            mProgressDialog.dismiss();

            // On success only the timestamp is returned, because the caller already supplied the
            // file location as the URI.
            if (file != null) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_TIMESTAMP, mStamp);
                mActivity.get().setResult(Activity.RESULT_OK, intent);
                mActivity.get().finish();
            } else if (mException != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get());
                builder.setTitle(R.string.error);
                builder.setMessage(mException.getLocalizedMessage());
                builder.show();
            }
        }
    }

}
