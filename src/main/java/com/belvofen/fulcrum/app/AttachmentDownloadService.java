/*
 * Downloads remote attachment files in the background and reports each download's progress to
 * bound observers. startDownload packs the attachment type ordinal, account row id, attachment
 * remote id and record unique id into an intent. onStartCommand validates these extras and starts
 * one Worker, stored in mWorkers under the remote id so getDownloadProgress can read its latest
 * percentage. Each Worker fetches the attachment JSON, streams the "original" URL into a file the
 * attachment generates, then saves the attachment against the record. Start, progress, finish and
 * failure events fan out to every registered Observer, and finish or failure also drops the worker
 * from the map.
 */
package com.belvofen.fulcrum.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.belvofen.fulcrum.api.ApiServiceFactory;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.api.exception.ResourceNotFoundException;
import com.belvofen.fulcrum.app.util.ClientInfo;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class AttachmentDownloadService extends Service {
    // extra data key for attachment type
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    // extra data key for account id
    public static final String EXTRA_ACCOUNT_ID = "EXTRA_ACCOUNT_ID";
    // extra data key for attachment remote id
    public static final String EXTRA_REMOTE_ID = "EXTRA_REMOTE_ID";
    // extra data key for source record unique id
    public static final String EXTRA_RECORD_ID = "EXTRA_RECORD_ID";

    /**
     * Created in onCreate as a synchronized set, because binder clients add and remove observers
     * while workers report events.
     */
    private Set<Observer> mObservers;
    /**
     * Keyed by attachment remote id. An entry lives from onStartCommand until the worker reports
     * finish or failure, or until onDestroy clears the map. Starting the same id again replaces
     * the entry, but the earlier worker keeps running.
     */
    private Map<String, Worker> mWorkers;

    /**
     * Every callback is delivered on the main thread, since each comes from AsyncTask's
     * onPreExecute, onProgressUpdate or onPostExecute.
     */
    public interface Observer {
        void onAttachmentDownloadStarted(String remoteID);
        void onAttachmentDownloadProgress(String remoteID, int progress);
        void onAttachmentDownloadFinished(String remoteID);
        void onAttachmentDownloadFailed(String remoteID, Exception ex);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The connection then receives the
     * binder from onBind, and getService on that binder returns the instance.
     */
    public static void bind(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, AttachmentDownloadService.class);
        context.bindService(intent, connection, Service.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    /**
     * This method starts this service
     */
    public static void startDownload(Context context, Account account, Record record, String attachmentID, Attachment.Type type) {
        // The type travels as its ordinal and is rebuilt by Attachment.Type.valueOf in Worker. A
        // null record or attachment id leaves that extra unset, and onStartCommand then drops the
        // request.
        Intent intent = new Intent(context, AttachmentDownloadService.class);
        intent.putExtra(EXTRA_TYPE, type.ordinal());
        if (record != null)
            intent.putExtra(EXTRA_RECORD_ID, record.getUniqueID());
        if (account != null)
            intent.putExtra(EXTRA_ACCOUNT_ID, account.getRowID());
        if (attachmentID != null)
            intent.putExtra(EXTRA_REMOTE_ID, attachmentID);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mObservers = Collections.synchronizedSet(new HashSet<Observer>());
        mWorkers = new HashMap<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        if (intent == null)
            return START_NOT_STICKY;
        Bundle extras = intent.getExtras();
        if (extras == null)
            return START_NOT_STICKY;
        // If the account extra is absent, getLong falls back to 0 and that value is looked up.
        Account account = Account.getAccount(extras.getLong(EXTRA_ACCOUNT_ID));
        if (account == null)
            return START_NOT_STICKY;
        int type = extras.getInt(EXTRA_TYPE);
        String attachmentID = extras.getString(EXTRA_REMOTE_ID);
        String recordID = extras.getString(EXTRA_RECORD_ID);
        // Both ids are required, and a null or empty one ends the request without a worker.
        if (TextUtils.isEmpty(attachmentID) || TextUtils.isEmpty(recordID))
            return START_NOT_STICKY;
        Worker worker = new Worker(this, account, type, attachmentID, recordID);
        // start() returns the worker itself, so it can be stored in one expression. The thread
        // pool executor lets several downloads run in parallel.
        mWorkers.put(attachmentID, worker.start());
        // not restarted if killed
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AttachmentDownloadServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mObservers != null)
            mObservers.clear();
        if (mWorkers != null) {
            // cancel(false) does not interrupt the thread. The read loop checks isCancelled and
            // stops, and downloadAttachment then deletes the partial file. A cancelled AsyncTask
            // skips onPostExecute, so observers get no finish event.
            for (Worker worker : mWorkers.values())
                worker.cancel(false);
            mWorkers.clear();
        }
    }

    /**
     * This method registers an observer to receive events
     */
    public void registerObserver(Observer observer) {
        if (observer != null)
            mObservers.add(observer);
    }

    /**
     * This method unregisters an observer from receiving events
     */
    public void unregisterObserver(Observer observer) {
        if (observer != null)
            mObservers.remove(observer);
    }

    /**
     * This method retrieves the current progress for a given attachment, or -1 if it is not downloading
     */
    public int getDownloadProgress(String remoteID) {
        // Returns -1 when no worker is registered for the id. It returns 0 for a worker that has
        // not published progress yet.
        Worker worker = mWorkers.get(remoteID);
        if (worker != null)
            return worker.getProgress();
        return -1;
    }

    private void onAttachmentDownloadStarted(String remoteID) {
        for (Observer observer : mObservers)
            observer.onAttachmentDownloadStarted(remoteID);
    }

    private void onAttachmentDownloadProgress(String remoteID, int progress) {
        for (Observer observer : mObservers)
            observer.onAttachmentDownloadProgress(remoteID, progress);
    }

    private void onAttachmentDownloadFinished(String remoteID) {
        for (Observer observer : mObservers)
            observer.onAttachmentDownloadFinished(remoteID);
        // The worker is removed after observers are notified, so a getDownloadProgress call inside
        // a callback still finds it.
        mWorkers.remove(remoteID);
    }

    private void onAttachmentDownloadException(String remoteID, Exception ex) {
        for (Observer observer : mObservers)
            observer.onAttachmentDownloadFailed(remoteID, ex);
        mWorkers.remove(remoteID);
    }

    /**
     * doInBackground runs on a pool thread. The other overrides run on the main thread and call
     * back into the service.
     */
    private static class Worker extends AsyncTask<Void, Integer, Void> {
        private final AttachmentDownloadService mService;
        private final Attachment.Type mType;
        private final String mAttachmentID;
        private final String mRecordID;
        private final RestClient mClient;
        private final Context mContext;
        /**
         * Holds the last published percentage, 0 to 100. It is written only in onProgressUpdate.
         */
        private int mProgress;
        /**
         * Set on the background thread when an IOException is caught. onPostExecute reads it to
         * choose between the failure and finish events.
         */
        private Exception mException;

        public Worker(AttachmentDownloadService service, Account account, int type, String attachmentID, String recordID) {
            mService = service;
            mType = Attachment.Type.valueOf(type);
            mAttachmentID = attachmentID;
            mRecordID = recordID;
            mContext = service.getApplicationContext();
            ClientInfo clientInfo = ClientInfoUtils.getClientInfo(mContext);
            // Each worker builds its own client, authenticated with the account's token.
            mClient = new RestClient(new ApiServiceFactory(), clientInfo, account.getToken());
        }

        public Worker start() {
            executeOnExecutor(THREAD_POOL_EXECUTOR);
            return this;
        }

        public int getProgress() {
            return mProgress;
        }

        @Override
        protected void onPreExecute() {
            mService.onAttachmentDownloadStarted(mAttachmentID);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // fetch attachment info
                HashMap<String, Object> info = mClient.getAttachmentJSON(mAttachmentID, mType);
                // The content type is passed to generateFile to decide the local file it writes
                // to.
                String originalUrl = JSONUtils.getString(info, "original");
                String contentType = JSONUtils.getString(info, "content_type");
                // An attachment already stored locally is reused; otherwise a new typed instance
                // is made. If both lookups give null, nothing is downloaded and the worker still
                // reports finished.
                Attachment attachment = Attachment.findByRemoteID(mAttachmentID);
                if (attachment == null)
                    attachment = Attachment.getTypedInstance(mType, mAttachmentID);
                if (attachment != null) {
                    File file = attachment.generateFile(mContext, contentType);
                    downloadAttachment(originalUrl, attachment, file);
                }
            } catch (IOException ex) {
                mException = ex;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            mProgress = progress[0];
            mService.onAttachmentDownloadProgress(mAttachmentID, mProgress);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mException != null)
                mService.onAttachmentDownloadException(mAttachmentID, mException);
            else
                mService.onAttachmentDownloadFinished(mAttachmentID);
        }

        /**
         * This method handles the downloading of the attachment reference.
         */
        private void downloadAttachment(String url, Attachment attachment, File file) throws IOException {
            // An empty or null "original" URL fails the download before any request is made.
            if (TextUtils.isEmpty(url))
                throw new ResourceNotFoundException();
            Response<ResponseBody> response = mClient.downloadPublicItem(url);
            // A non-success status or a missing body becomes an IOException carrying the status
            // code, which onPostExecute reports as a failure.
            if (!response.isSuccessful() || response.body() == null)
                throw new IOException("Download failed with HTTP " + response.code());
            try (OutputStream output = new FileOutputStream(file)) {
                InputStream input = response.body().byteStream();
                // contentLength is -1 when the size is unknown. In that case the total > 0 check
                // skips every progress update, though the bytes are still written.
                long total = response.body().contentLength();
                float progress = 0.0f;
                byte data[] = new byte[1024];
                int count;
                int lastProgress = 0;
                // The loop ends at end of stream (read returns -1) or once the task is cancelled.
                while ((count = input.read(data)) >= 0 && !isCancelled()) {
                    progress += count;
                    output.write(data, 0, count);
                    if (total > 0) {
                        // For example, with total 2048, the first 1024-byte chunk gives
                        // (1024/2048)*100 = 50. Progress is published only when the whole
                        // percentage rises, so there are at most 100 updates.
                        int p = (int) ((progress/total) * 100.0f);
                        if (p > lastProgress) {
                            publishProgress(p);
                            lastProgress = p;
                        }
                    }
                }
                output.flush();
            }
            // A cancelled download deletes the partial file. Otherwise the attachment gets the
            // file and thumbnail paths, the record id and the uploaded flag, and is saved.
            if (isCancelled()) {
                FileUtils.delete(file);
            } else {
                attachment.setPathOne(file, FileUtils.generateThumbnailPath(mService, file.getAbsolutePath()));
                attachment.setRecordID(mRecordID);
                attachment.setUploaded(true);
                attachment.save();
            }
        }
    }

    /**
     * Lets clients in the same process reach the service instance to register observers and query
     * progress.
     */
    public static class AttachmentDownloadServiceBinder extends Binder {
        private final AttachmentDownloadService mService;

        public AttachmentDownloadServiceBinder(AttachmentDownloadService service) {
            mService = service;
        }

        public AttachmentDownloadService getService() {
            return mService;
        }
    }
}
