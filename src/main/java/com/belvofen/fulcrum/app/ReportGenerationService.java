/*
 * A background service that asks the REST API to generate a report for a record, downloads the
 * resulting PDF into the app's reports directory and reports the outcome to a single listener.
 * generateReport packs the record's remote ID, its title, the account token and an optional
 * template ID into an intent. The IntentService then runs onHandleIntent on its worker thread,
 * which goes from the generate request to the download and then to the listener. Results are
 * posted through a Handler made in onCreate, so listener methods run on the main thread. Clients
 * bind with BIND_AUTO_CREATE to set the listener, and the binder returns this service object
 * itself.
 */
package com.belvofen.fulcrum.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.belvofen.fulcrum.api.ApiServiceFactory;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.app.util.ClientInfo;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;
import com.belvofen.fulcrum.media.ExternalStorageUnavailableException;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.ReportTemplate;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.ResponseBody;

public class ReportGenerationService extends IntentService {
    public static final String EXTRA_TOKEN = "fulcrum:extra:token";
    public static final String EXTRA_RECORD = "fulcrum:extra:record";
    public static final String EXTRA_RECORD_TITLE = "fulcrum:extra:record-title";
    public static final String EXTRA_TEMPLATE = "fulcrum:extra:template";
    /**
     * Set per intent and read by both request methods; intents are handled one at a time, so they
     * do not overlap.
     */
    private String mToken;
    private String mRecordTitle;
    private Listener mListener;
    private Handler mListenerHandler;

    public interface Listener {
        void onReportGenerated(File report);
        void onReportGenerationFailed(Exception ex);
    }

    public static void bind(Context context, ServiceConnection serviceConnection) {
        context.bindService(new Intent(context, ReportGenerationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void generateReport(Context context, Account account, Record record, ReportTemplate reportTemplate) {
        final Intent intent = new Intent(context, ReportGenerationService.class);
        intent.putExtra(EXTRA_RECORD, record.getRemoteID());
        intent.putExtra(EXTRA_RECORD_TITLE, record.getTitle());
        intent.putExtra(EXTRA_TOKEN, account.getToken());
        intent.putExtra(EXTRA_TEMPLATE, reportTemplate == null ? null : reportTemplate.getRemoteID());
        context.startService(intent);
    }

    public ReportGenerationService() {
        super(ReportGenerationService.class.getName());
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate, which runs on the main thread, so posts go to the main looper.
        mListenerHandler = new Handler();
    }

    @Override
    public ReportGenerationServiceBinder onBind(Intent intent) {
        return new ReportGenerationServiceBinder(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with no token or no record ID is dropped without any callback.
        if (intent == null || intent.getExtras() == null)
            return;

        final Bundle extras = intent.getExtras();

        mToken = extras.getString(EXTRA_TOKEN);
        final String recordID = extras.getString(EXTRA_RECORD);
        mRecordTitle = extras.getString(EXTRA_RECORD_TITLE);
        final String templateID = extras.getString(EXTRA_TEMPLATE);

        if (!TextUtils.isEmpty(mToken) && !TextUtils.isEmpty(recordID))
            onGenerateReport(recordID, templateID);
    }

    @Override
    public void onDestroy() {
        mListener = null;
        mListenerHandler = null;

        super.onDestroy();
    }

    private void onGenerateReport(String recordID, String reportTemplateID) {
        final ApiServiceFactory apiServiceFactory = new ApiServiceFactory();
        final ClientInfo clientInfo = ClientInfoUtils.getClientInfo(this);
        final RestClient restClient = new RestClient(apiServiceFactory, clientInfo, mToken);

        try {
            // The response body is read as a map, and the download URL is taken from its report
            // entry. If the URL is empty, nothing is downloaded and no callback is posted.
            final Map reportResponse = JSONUtils.getHashMap((Map) restClient.generateReport(recordID, reportTemplateID).body(), "report");
            final String downloadURL = JSONUtils.getString(reportResponse, "url");
            if (!TextUtils.isEmpty(downloadURL))
                onDownloadReport(downloadURL);
        } catch (IOException ex) {
            onReportGenerationFailed(ex);
        }
    }

    private void onDownloadReport(String downloadURL) {
        if (!FileUtils.isExternalStorageAvailable()) {
            onReportGenerationFailed(new ExternalStorageUnavailableException());
            return;
        }

        final File reportsDirectory = FileUtils.getFulcrumDataDir(this, FileUtils.FulcrumDirectoryType.reports);
        // Any character other than letters, digits, comma, space, hyphen or underscore becomes an
        // underscore. For example, "Site #4: A/B" gives "Site _4_ A_B.pdf", and an empty title
        // gives "report.pdf".
        final String reportTitle = TextUtils.isEmpty(mRecordTitle) ? "report" : mRecordTitle.replaceAll("[^a-zA-Z0-9, \\-_]", "_");
        final File report = new File(reportsDirectory, reportTitle + ".pdf");

        final ApiServiceFactory apiServiceFactory = new ApiServiceFactory();
        final ClientInfo clientInfo = ClientInfoUtils.getClientInfo(this);
        final RestClient restClient = new RestClient(apiServiceFactory, clientInfo, mToken);

        try {
            final InputStream inputStream = ((ResponseBody) restClient.downloadFulcrumItem(downloadURL).body()).byteStream();

            // An existing file with the same title is deleted first, so later reports for the same
            // title replace earlier ones.
            FileUtils.delete(report);
            StreamUtils.writeToFile(inputStream, report);

            onReportGenerated(report);
        } catch (IOException ex) {
            onReportGenerationFailed(ex);
        }
    }

    /**
     * The listener is copied to a local before posting, so clearing mListener later does not
     * affect a post that is already queued.
     */
    private void onReportGenerated(File report) {
        final Listener listener = mListener;
        if (listener != null)
            mListenerHandler.post(() -> listener.onReportGenerated(report));
    }

    private void onReportGenerationFailed(Exception ex) {
        final Listener listener = mListener;
        if (listener != null)
            mListenerHandler.post(() -> listener.onReportGenerationFailed(ex));
    }

    /**
     * Gives in-process clients the service object directly so they can call setListener.
     */
    public static class ReportGenerationServiceBinder extends Binder {
        private final ReportGenerationService mService;

        public ReportGenerationServiceBinder(ReportGenerationService service) {
            mService = service;
        }

        public ReportGenerationService getService() {
            return mService;
        }
    }
}
