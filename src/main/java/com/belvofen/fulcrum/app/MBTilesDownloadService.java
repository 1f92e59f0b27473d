/*
 * A started and bindable service that downloads offline map layer files. startDownload sends the
 * layer in an intent, and onStartCommand starts one Worker per layer ID and keeps it in mWorkers.
 * Each Worker streams the response body to a temp file on a pool thread, renames it into place and
 * saves the layer. The worker's main-thread hooks call back into the service, which drops the
 * worker from the map, forwards the event to the single observer set by a bound client, and stops
 * itself once the map is empty.
 */
package com.belvofen.fulcrum.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.api.exception.ResourceNotFoundException;
import com.belvofen.fulcrum.model.layer.MBTilesMapLayer;
import com.belvofen.fulcrum.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Downloads the MBTiles file of an offline map layer from its remote URL to its storage location,
 * one AsyncTask per layer, and reports progress to the observer. Downloads are not restarted if
 * the process is killed.
 */
public class MBTilesDownloadService extends Service {
    // extra data key for the layer to download
    public static final String EXTRA_MAP_LAYER = "EXTRA_MAP_LAYER";

    /**
     * Set by a bound client through the binder; cleared in onDestroy so no callback outlives the
     * service.
     */
    private Observer mObserver;
    /**
     * Keyed by the layer's row ID. Entries are removed on finish, failure or cancel.
     */
    private Map<Long, Worker> mWorkers;

    public interface Observer {
        void onDownloadStart(MBTilesMapLayer layer);
        void onDownloadProgress(MBTilesMapLayer layer, float progress);
        void onDownloadFinished(MBTilesMapLayer layer, File outputFile);
        void onDownloadFailed(MBTilesMapLayer layer, Exception exception);
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed, so binding alone runs onCreate with an empty
     * worker map; downloads still need startDownload.
     */
    public static void bind(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, MBTilesDownloadService.class);
        context.bindService(intent, connection, Service.BIND_AUTO_CREATE);
    }

    /**
     * This method starts this service
     */
    public static void startDownload(Context context, MBTilesMapLayer layer) {
        Intent intent = new Intent(context, MBTilesDownloadService.class);
        intent.putExtra(EXTRA_MAP_LAYER, layer);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWorkers = new HashMap<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        MBTilesMapLayer layer = (intent != null) ? intent.getParcelableExtra(EXTRA_MAP_LAYER) : null;
        // A layer already downloading is not downloaded twice.
        if (layer != null && !isDownloading(layer.getRowID())) {
            Worker worker = new Worker(this, layer);
            // executeOnExecutor runs onPreExecute synchronously, so the observer hears
            // onDownloadStart before the worker is put in the map.
            mWorkers.put(layer.getRowID(), worker.start());
        }
        // not restarted if killed
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MBTilesDownloadServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mObserver = null;
        // cancel(false) does not interrupt the thread. Each worker sees isCancelled at its next
        // loop check, and AsyncTask then skips onPostExecute, so no finished or failed event
        // follows.
        if (mWorkers != null) {
            for (Worker worker : mWorkers.values())
                worker.cancel(false);
            mWorkers.clear();
        }
    }

    /**
     * The one observer that receives events; null stops them.
     */
    public void setObserver(Observer observer) {
        mObserver = observer;
    }

    public boolean isDownloading(long id) {
        return mWorkers.containsKey(id);
    }

    /**
     * The worker stops at its next read and deletes its partial file; the observer hears nothing
     * more about the layer.
     */
    public void cancelDownload(long id) {
        Worker worker = mWorkers.remove(id);
        if (worker != null)
            worker.cancel(false);
        stopIfIdle();
    }

    /**
     * These callbacks are reached only from AsyncTask's main-thread hooks, so the observer and
     * mWorkers are used on the main thread.
     */
    private void onDownloadStart(MBTilesMapLayer layer) {
        if (mObserver != null)
            mObserver.onDownloadStart(layer);
    }

    private void onDownloadProgress(MBTilesMapLayer layer, float progress) {
        if (mObserver != null)
            mObserver.onDownloadProgress(layer, progress);
    }

    private void onDownloadFinished(MBTilesMapLayer layer, File outputFile) {
        // The worker is dropped before the observer hears, so isDownloading is already false
        // inside the callback.
        mWorkers.remove(layer.getRowID());
        if (mObserver != null)
            mObserver.onDownloadFinished(layer, outputFile);
        stopIfIdle();
    }

    private void onDownloadFailed(MBTilesMapLayer layer, Exception exception) {
        mWorkers.remove(layer.getRowID());
        if (mObserver != null)
            mObserver.onDownloadFailed(layer, exception);
        stopIfIdle();
    }

    /**
     * A bound service keeps running until its clients unbind.
     */
    private void stopIfIdle() {
        // Called after every removal. For example, with two layers downloading, the first to
        // finish leaves one entry and the service keeps running; the second empties the map and
        // stops it.
        if (mWorkers.isEmpty())
            stopSelf();
    }

    /**
     * Holds the service and layer across the background work; mException carries a failure from
     * doInBackground to onPostExecute on the main thread.
     */
    private static class Worker extends AsyncTask<Void, Float, File> {
        private final MBTilesDownloadService mService;
        private final MBTilesMapLayer mLayer;
        private final Context mContext;
        private Exception mException;

        public Worker(MBTilesDownloadService service, MBTilesMapLayer layer) {
            mService = service;
            mLayer = layer;
            mContext = service.getApplicationContext();
        }

        public Worker start() {
            // The thread pool lets several layers download in parallel instead of queuing on the
            // serial default executor.
            executeOnExecutor(THREAD_POOL_EXECUTOR);
            return this;
        }

        @Override
        protected void onPreExecute() {
            mService.onDownloadStart(mLayer);
        }

        @Override
        protected File doInBackground(Void... params) {
            File outputFile = mLayer.generateStorageLocation(mContext, mLayer.getRemoteID());
            // The file is written under a .tmp name and renamed when complete, so a half-written
            // file is never taken for the layer.
            File tempFile = new File(MBTilesMapLayer.getStorageDirectory(mContext), mLayer.getRemoteID() + "." + UUID.randomUUID() + ".tmp");
            try {
                URL url = mLayer.getRemoteURL();
                // A layer without a remote URL fails like a missing resource, through the catch
                // below.
                if (url == null)
                    throw new ResourceNotFoundException();
                download(new RestClient(mContext).downloadPublicItem(url), tempFile);
                // A cancel noticed during the read loop leaves a partial file, which is deleted
                // here instead of renamed.
                if (isCancelled()) {
                    FileUtils.delete(tempFile);
                    return null;
                }
                if (outputFile.exists())
                    FileUtils.delete(outputFile);
                // A failed rename becomes an IOException, so the catch deletes the temp file and
                // reports the failure.
                if (!tempFile.renameTo(outputFile))
                    throw new IOException("Could not move " + tempFile + " to " + outputFile);
                mLayer.setLocalFile(outputFile);
                mLayer.save();
                return outputFile;
            } catch (Exception ex) {
                // Any failure, including ResourceNotFoundException and IO errors, is stored rather
                // than thrown after the temp file is removed; onPostExecute turns it into
                // onDownloadFailed.
                FileUtils.delete(tempFile);
                mException = ex;
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Float... progress) {
            mService.onDownloadProgress(mLayer, progress[0]);
        }

        /**
         * Not called after cancel; the cancelling call has already dropped the worker.
         */
        @Override
        protected void onPostExecute(File outputFile) {
            if (mException != null)
                mService.onDownloadFailed(mLayer, mException);
            else
                mService.onDownloadFinished(mLayer, outputFile);
        }

        /**
         * Progress goes from 0 to 1. Without a content length the layer's file size is used, and
         * with neither no progress is published.
         */
        private void download(Response<ResponseBody> response, File file) throws IOException {
            ResponseBody body = response.body();
            if (body == null)
                throw new ResourceNotFoundException();
            // Example: with no content length and a layer size of 50,000,000 bytes, total is
            // 50,000,000. If both are 0 or less, total stays non-positive and the loop writes
            // without publishing progress.
            long total = body.contentLength() > 0 ? body.contentLength() : mLayer.getFilesize();
            try (InputStream input = body.byteStream(); OutputStream output = new FileOutputStream(file)) {
                byte[] data = new byte[8192];
                long received = 0;
                int count;
                int lastPercent = 0;
                // The cancel flag is checked before each 8 KB read, so a cancel takes effect
                // within one read; read returns -1 at the end of the stream.
                while (!isCancelled() && (count = input.read(data)) >= 0) {
                    output.write(data, 0, count);
                    received += count;
                    if (total > 0) {
                        // Publishing only when the whole percent rises limits updates to about
                        // 100 per download.
                        int percent = (int) (received * 100 / total);
                        if (percent > lastPercent) {
                            // If more bytes arrive than the expected total, the percent passes 100
                            // and is capped, so the published progress never exceeds 1.
                            publishProgress(Math.min(percent, 100) / 100.0f);
                            lastPercent = percent;
                        }
                    }
                }
                output.flush();
            }
        }
    }

    public static class MBTilesDownloadServiceBinder extends Binder {
        private final MBTilesDownloadService mService;

        public MBTilesDownloadServiceBinder(MBTilesDownloadService service) {
            mService = service;
        }

        /**
         * Lets a bound client in the same process call the service directly.
         */
        public MBTilesDownloadService getService() {
            return mService;
        }
    }
}
