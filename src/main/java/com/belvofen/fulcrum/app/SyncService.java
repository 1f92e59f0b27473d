/*
 * Synchronizes local SQLite data with a remote REST API on the worker thread of an IntentService,
 * in one of two modes: a full sync or a sync of map layers only. Progress goes to a single ongoing
 * notification, and failures go to separate notifications and to registered listeners. A start
 * intent picks the task and the account. The full path checks reachability and server messages,
 * authenticates, fetches per-resource sync hashes, pulls memberships, forms, choice lists,
 * classification sets and projects, uploads attachments and records, and finally downloads
 * records. Each resource step compares a stored local hash with the remote one, skips work when
 * they match, and saves the remote hash only after the step completes. The RestClient in mClient
 * and the hash list in mSyncStates are set early and read by later steps, so that order must hold;
 * an IOException ends the run and is logged and reported.
 */
package com.belvofen.fulcrum.app;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.api.ApiServiceFactory;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.api.exception.DataQuotaExceededException;
import com.belvofen.fulcrum.api.exception.IncompatibleClientException;
import com.belvofen.fulcrum.api.exception.InvalidCredentialsException;
import com.belvofen.fulcrum.api.exception.InvalidResponseException;
import com.belvofen.fulcrum.api.exception.InvalidUserContextException;
import com.belvofen.fulcrum.api.exception.NetworkUnavailableException;
import com.belvofen.fulcrum.api.exception.ResourceNotFoundException;
import com.belvofen.fulcrum.api.exception.UnprocessableEntityException;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.app.util.ClientInfo;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;
import com.belvofen.fulcrum.data.RecordQueryBuilder;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.FormAttachment;
import com.belvofen.fulcrum.model.Membership;
import com.belvofen.fulcrum.model.Project;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.SyncState;
import com.belvofen.fulcrum.model.TrashCan;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.audio.Audio;
import com.belvofen.fulcrum.model.field.attachment.photo.Photo;
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachment;
import com.belvofen.fulcrum.model.field.attachment.signature.Signature;
import com.belvofen.fulcrum.model.field.attachment.video.Video;
import com.belvofen.fulcrum.model.field.choice.ChoiceList;
import com.belvofen.fulcrum.model.field.classification.ClassificationSet;
import com.belvofen.fulcrum.model.formLinks.FormLink;
import com.belvofen.fulcrum.model.formLinks.FormLinksInCache;
import com.belvofen.fulcrum.model.javascript.FormSchema;
import com.belvofen.fulcrum.model.layer.MBTilesMapLayer;
import com.belvofen.fulcrum.model.layer.MapLayer;
import com.belvofen.fulcrum.util.AlertUtils;
import com.belvofen.fulcrum.util.DateUtils;
import com.belvofen.fulcrum.util.DeviceInfo;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.NetworkUtils;
import com.belvofen.fulcrum.util.SQLiteUtils;
import com.belvofen.fulcrum.util.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * IntentService queues start intents and passes them one at a time to onHandleIntent on a single
 * worker thread, so two runs of one instance do not overlap. Clients that bind get this same
 * instance through SyncServiceBinder, so they can watch the run that started intents are driving.
 */
public class SyncService extends IntentService {

    /**
     * Task codes stored under EXTRA_TASK and compared in onHandleIntent; TASK_SYNC_LAYERS also
     * serves there as the default when the extra is absent.
     */
    public static final int TASK_SYNC_ALL = 0;
    public static final int TASK_SYNC_LAYERS = 10;

    /**
     * One id is shared by the foreground notification and every progress update, so each update
     * replaces the last one and dismissSyncStatus can cancel it by this id.
     */
    private static final int NOTIFICATION_SYNC_STATUS = 100;

    private static final String DEBUG_TAG = "SyncService";

    // History change types
    private static final String HISTORY_CHANGE_TYPE_CREATE = "c";
    /**
     * When history_change_type equals this value, onDownloadRecord deletes the local copy; any
     * other value, including an empty one (which is turned into the create value), leads to an
     * insert or an update.
     */
    private static final String HISTORY_CHANGE_TYPE_DELETE = "d";

    /**
     * The channel is created in onCreate on Oreo and later, and every builder is tied to it,
     * because notifications posted there need an existing channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "Fulcrum_ID";

    /**
     * onHandleIntent reads these extras: the task code, the local account row id, and optional
     * credentials. A username switches the full sync to the username/password authentication path.
     */
    public static final String EXTRA_TASK = "fulcrum:extra:task";
    public static final String EXTRA_ACCOUNT = "fulcrum:extra:account";
    public static final String EXTRA_USERNAME = "fulcrum:extra:username";
    public static final String EXTRA_PASSWORD = "fulcrum:extra:password";

    /**
     * Callbacks are posted through mObserverHandler, so they run on the Looper of the thread that
     * constructed the service, not on the sync worker thread. The string form of onSyncFailed
     * carries server info messages and per-item failures, which do not stop the run.
     */
    public interface Listener {
        void onSyncFailed(Exception exception);

        void onSyncFailed(String errorMessage);

        void onSyncFinished();
    }

    /**
     * With BIND_AUTO_CREATE the service is created if it is not running yet; the return value is
     * that of bindService, which is false when the bind could not be made.
     */
    public static boolean bind(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, SyncService.class);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Deprecated
    public static void synchronizeData(Context context, Account account) {
        Intent intent = new Intent(context, SyncService.class);
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account.getRowID());
        }
        intent.putExtra(EXTRA_TASK, TASK_SYNC_ALL);
        context.startService(intent);
    }

    @Deprecated
    public static void synchronizeLayersData(Context context, Account account) {
        Intent intent = new Intent(context, SyncService.class);
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account.getRowID());
        }
        intent.putExtra(EXTRA_TASK, TASK_SYNC_LAYERS);
        context.startService(intent);
    }

    @Deprecated
    public static void synchronizeData(Context context, Account account, String username, String password) {
        Intent intent = new Intent(context, SyncService.class);
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account.getRowID());
            intent.putExtra(EXTRA_USERNAME, username);
            intent.putExtra(EXTRA_PASSWORD, password);
        }
        intent.putExtra(EXTRA_TASK, TASK_SYNC_ALL);
        context.startService(intent);
    }

    @Deprecated
    public static void synchronizeDataInForeground(Context context, Account account) {
        Intent intent = new Intent(context, SyncService.class);
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account.getRowID());
        }
        intent.putExtra(EXTRA_TASK, TASK_SYNC_ALL);
        context.startForegroundService(intent);
    }

    /**
     * Callers return without uploading when this is true. Mode 2 always skips, mode 1 skips when
     * NetworkUtils reports no Wi-Fi, and any other mode uploads. For example, mode 1 on a cellular
     * connection returns true, so that attachment type waits for a later run.
     */
    private static boolean shouldSync(Context context, int syncMode) {
        return (2 == syncMode) ||
                (1 == syncMode && !NetworkUtils.isUsingWiFi(context));
    }

    private static void log(String message) {
        FulcrumLogger.log(DEBUG_TAG, message);
    }

    private static void log(String format, Object... args) {
        FulcrumLogger.log(DEBUG_TAG, format, args);
    }

    /**
     * The binder hands back the service object itself, so bound clients in the same process call
     * addListener, removeListener and isSynchronizing directly.
     */
    public static class SyncServiceBinder extends Binder {
        private final SyncService mService;

        public SyncServiceBinder(SyncService service) {
            mService = service;
        }

        public SyncService getService() {
            return mService;
        }
    }

    /**
     * The manager and this builder are created once in onCreate. The builder is reused by every
     * progress update, so each update overwrites the fields of the previous one.
     */
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mSyncStatusBuilder;

    /**
     * Set and cleared on the worker thread and read by isSynchronizing from other threads;
     * volatile makes the latest write visible to those readers.
     */
    private volatile boolean mSynchronizing = false;
    /**
     * Rebuilt at the start of each run and again after a token refresh. Every network step reads
     * this field, so it must be set before any of them runs.
     */
    private RestClient mClient;

    /**
     * Holds the resources list from the sync endpoint and stays null until onSynchronizeSyncStates
     * runs; getRemoteSyncState iterates it, so every checkSyncState call needs it filled first.
     */
    private ArrayList<Object> mSyncStates;

    /**
     * The last determinate progress value shown. An equal value skips the redraw, and
     * indeterminate updates store -1 here.
     */
    private int mProgress;

    /**
     * A no-argument Handler binds to the Looper of the thread that runs the constructor, and
     * listener callbacks are delivered there.
     */
    private final Handler mObserverHandler;

    /**
     * Being a set, it holds a listener added twice only once, so that listener gets each callback
     * once.
     */
    private final HashSet<Listener> mObservers;

    /**
     * Stays null after the no-argument constructor until onBind or checkFormLinksRepositoryStatus
     * fills it from the application's container.
     */
    private FormLinksInCache formLinksRepository;

    /**
     * The platform uses this constructor when it starts the service; it leaves formLinksRepository
     * null, which the lazy lookups later cover.
     */
    public SyncService() {
        super(SyncService.class.getName());

        mObserverHandler = new Handler();
        mObservers = new HashSet<Listener>();
    }

    /**
     * Takes the form-links repository from the given container up front, so the lazy lookup never
     * has to query the application.
     */
    public SyncService(IAppContainer appContainer) {
        super(SyncService.class.getName());

        this.formLinksRepository = appContainer.getFormLinksInCache();

        mObserverHandler = new Handler();
        mObservers = new HashSet<Listener>();
    }

    /**
     * Builds the shared status builder and fetches the manager before any intent is handled. On
     * Oreo and later it registers the channel at default importance, which posting to it requires.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mSyncStatusBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (DeviceInfo.isOreo()) {
            CharSequence name = getString(R.string.fulcrum);

            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name,
                    NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public SyncServiceBinder onBind(Intent intent) {
        this.formLinksRepository = ((Fulcrum) getApplication()).getAppContainer().getFormLinksInCache();

        return new SyncServiceBinder(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mSynchronizing = true;

        if (DeviceInfo.isOreo()) {
            startForeground(NOTIFICATION_SYNC_STATUS, mSyncStatusBuilder.build());
        }

        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            // The default here is TASK_SYNC_LAYERS, so an intent with extras but no EXTRA_TASK
            // runs the layers sync. The else branch is reached only for an explicit other task and
            // acts only when that task equals TASK_SYNC_ALL; a task of 5, for example, runs only
            // the cleanup below.
            if (extras.getInt(EXTRA_TASK, TASK_SYNC_LAYERS) == TASK_SYNC_LAYERS) {
                onSynchronizeLayersData(extras.getLong(EXTRA_ACCOUNT));
            } else if (extras.getInt(EXTRA_TASK, TASK_SYNC_ALL) == TASK_SYNC_ALL) {
                // Only the presence of a username picks the credentials path; the password is
                // passed as read and may be null.
                if (extras.getString(EXTRA_USERNAME) != null) {
                    onSynchronizeData(extras.getLong(EXTRA_ACCOUNT), extras.getString(EXTRA_USERNAME), extras.getString(EXTRA_PASSWORD));
                } else {
                    onSynchronizeData(extras.getLong(EXTRA_ACCOUNT));
                }
            }
        }

        // Also runs for a null intent or one without extras, so every handled intent empties the
        // trash.
        TrashCan.empty(this);

        mSynchronizing = false;

        // Listeners get onSyncFinished even after failure callbacks, so they should not take this
        // as a sign of success.
        notifySyncFinished();
        dismissSyncStatus();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        dismissSyncStatus();
    }

    /**
     * The posted callbacks iterate the set when they run, not when they are posted, so a listener
     * present at that moment receives the callback.
     */
    public void addListener(Listener listener) {
        mObservers.add(listener);
    }

    public void removeListener(Listener listener) {
        mObservers.remove(listener);
    }

    /**
     * Reports true only between the start of onHandleIntent and the end of its task, including the
     * trash cleanup.
     */
    public boolean isSynchronizing() {
        return mSynchronizing;
    }

    /**
     * Token-based full sync, which returns quietly when no account has this row id. Sync states
     * load before any step that calls checkSyncState. Attachments upload before records, and
     * downloads run last. A null authentication result means re-authentication was started, so no
     * other step runs. Any IOException skips the remaining steps and is passed to handleException.
     */
    private void onSynchronizeData(long accountId) {
        Account account = Account.getAccount(accountId);
        if (account == null) {
            return;
        }

        ClientInfo clientInfo = ClientInfoUtils.getClientInfo(this);

        mClient = new RestClient(new ApiServiceFactory(), clientInfo, account.getToken());

        try {
            onCheckReachability();
            onCheckMessages();

            HashMap<String, Object> response = onAuthenticateAccount(account);

            if (response != null) {
                onSynchronizeSyncStates();
                onSynchronizeAccounts(account, response);
                onSynchronizeMemberships(account);
                onSynchronizeApps(account);
                onSynchronizeProjects(account);
                onUploadAttachments(account, null);
                onUploadRecords(account);
                onDownloadRecords(account);
            }
        } catch (IOException e) {
            handleException(e);
        }
    }

    /**
     * The same sequence as the token variant, except that authentication uses the given
     * credentials. updateActiveAccountWithNewToken then rebuilds mClient with the returned token
     * before the sync states are fetched, so every later request carries the new token.
     */
    private void onSynchronizeData(long accountId, String username, String password) {
        Account account = Account.getAccount(accountId);
        if (account == null) {
            return;
        }

        ClientInfo clientInfo = ClientInfoUtils.getClientInfo(this);

        mClient = new RestClient(new ApiServiceFactory(), clientInfo, account.getToken());

        try {
            onCheckReachability();
            onCheckMessages();

            HashMap<String, Object> response = onAuthenticateAccount(account, username, password);

            if (response != null) {
                updateActiveAccountWithNewToken(account, response);
                onSynchronizeSyncStates();
                onSynchronizeAccounts(account, response);
                onSynchronizeMemberships(account);
                onSynchronizeApps(account);
                onSynchronizeProjects(account);
                onUploadAttachments(account, null);
                onUploadRecords(account);
                onDownloadRecords(account);
            }
        } catch (IOException e) {
            handleException(e);
        }
    }

    /**
     * The layers-only run skips the reachability and message checks but still authenticates and
     * loads sync states, because onSynchronizeMapLayers consults the layers hash through
     * checkSyncState.
     */
    private void onSynchronizeLayersData(long accountId) {
        Account account = Account.getAccount(accountId);
        if (account == null) {
            return;
        }

        ClientInfo clientInfo = ClientInfoUtils.getClientInfo(this);

        mClient = new RestClient(new ApiServiceFactory(), clientInfo, account.getToken());

        try {
            HashMap<String, Object> response = onAuthenticateAccount(account);

            if (response != null) {
                onSynchronizeSyncStates();
                onSynchronizeMapLayers(account);
            }
        } catch (IOException e) {
            handleException(e);
        }
    }

    /**
     * Throws NetworkUnavailableException at once when offline. It then proves the API host is
     * reachable by resolving its name and opening a TCP connection with a 5000 ms timeout. A
     * failed lookup or a timeout surfaces as an IOException and ends the run, and
     * try-with-resources closes the socket in every case.
     */
    private void onCheckReachability() throws IOException {
        log("Checking Reachability...");

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        try (Socket socket = new Socket()) {
            String hostname = mClient.getHostname();
            // The hostname may carry a port. Everything from the last colon onward is dropped
            // before the DNS lookup, so host:8080 becomes host, and the port comes from getPort
            // instead.
            int portIndex = hostname.lastIndexOf(":");

            if (portIndex > -1) {
                hostname = hostname.substring(0, portIndex);
            }

            InetAddress inetAddress = InetAddress.getByName(hostname);

            log("Hostname Resolved Successfully!");

            InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, mClient.getPort());

            socket.connect(socketAddress, 5000);

            log("Socket Connected Successfully!");

            if (socket.isConnected()) {
                socket.close();
            }
        }
    }

    /**
     * A non-empty error_message aborts the run by throwing IncompatibleClientException with the
     * server's text. A non-empty info_message is only shown as a failure notification and string
     * callback, and the run continues.
     */
    private void onCheckMessages() throws IOException {
        log("Checking Messages...");

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        HashMap<String, Object> response = mClient.getMessages(this);

        String errorMessage = JSONUtils.getString(response, "error_message");
        String infoMessage = JSONUtils.getString(response, "info_message");

        if (!TextUtils.isEmpty(errorMessage)) {
            throw new IncompatibleClientException(errorMessage);
        }

        if (!TextUtils.isEmpty(infoMessage)) {
            notifySyncFailed(infoMessage);
        }
    }

    /**
     * Fetches the account with the stored token. If the credentials are rejected and
     * isAuthorization() is false, the exception is rethrown and ends the run; otherwise
     * re-authentication starts and null is returned, so the caller stops quietly. An access block
     * with allowed false throws with its reason, and a missing allowed key counts as allowed.
     */
    private HashMap<String, Object> onAuthenticateAccount(Account account) throws IOException {
        log("Authenticating Account...");
        updateSyncStatus(R.string.sync_status_authenticating);

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        HashMap<String, Object> response;

        try {
            response = mClient.getAccount();
        } catch (InvalidCredentialsException e) {
            if (!account.isAuthorization()) {
                throw e;
            }

            account.initiateAuthentication(getApplicationContext(), true);

            return null;
        }

        HashMap<String, Object> access = JSONUtils.getHashMap(response, "access");

        if (!JSONUtils.getBoolean(access, "allowed", true)) {
            String message = JSONUtils.getString(access, "reason");

            throw new IncompatibleClientException(message);
        }

        return response;
    }

    /**
     * Follows the same rules as the token variant, but authenticates with the given username and
     * password. The caller also uses the returned map to refresh the account and its token.
     */
    private HashMap<String, Object> onAuthenticateAccount(Account account,
                                                          String username,
                                                          String password) throws IOException {
        log("Authenticating Account...");
        updateSyncStatus(R.string.sync_status_authenticating);

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        HashMap<String, Object> response;

        try {
            response = mClient.getAccount(username, password);
        } catch (InvalidCredentialsException e) {
            if (!account.isAuthorization()) {
                throw e;
            }

            account.initiateAuthentication(getApplicationContext(), true);

            return null;
        }

        HashMap<String, Object> access = JSONUtils.getHashMap(response, "access");

        if (!JSONUtils.getBoolean(access, "allowed", true)) {
            String message = JSONUtils.getString(access, "reason");

            throw new IncompatibleClientException(message);
        }

        return response;
    }

    /**
     * Finds the entry in contexts whose id equals the account's context id, upserts the account
     * from the response and that entry, and rebuilds mClient with the resulting token. A missing
     * contexts list or no matching id throws InvalidUserContextException and ends the run.
     * Reassigning the parameter leaves the caller's own account reference unchanged.
     */
    private void updateActiveAccountWithNewToken(Account account, HashMap<String, Object> map) throws IOException {
        ArrayList<Object> contexts = JSONUtils.getArrayList(map, "contexts");
        String contextId = account.getContextID();

        HashMap<String, Object> context = null;

        if (contexts != null) {
            for (int u = 0; u < contexts.size(); u++) {
                HashMap<String, Object> tmpContext = JSONUtils.getHashMap(contexts, u);

                if (contextId.equals(JSONUtils.getString(tmpContext, "id"))) {
                    context = tmpContext;

                    break;
                }
            }
        }

        if (context == null) {
            throw new InvalidUserContextException();
        }

        account = Account.upsert(map, context);

        ClientInfo clientInfo = ClientInfoUtils.getClientInfo(this);

        mClient = new RestClient(new ApiServiceFactory(), clientInfo, account.getToken());
    }

    /**
     * Passes the whole authentication response on, so this must follow a successful
     * onAuthenticateAccount call.
     */
    private void onSynchronizeAccounts(Account account, HashMap<String, Object> data) {
        account.synchronizeAccounts(data);
    }

    /**
     * Must run before any checkSyncState call. Each entry in resources carries a resource name, an
     * optional scope and the hash that the steps compare.
     */
    private void onSynchronizeSyncStates() throws IOException {
        mSyncStates = JSONUtils.getArrayList(mClient.getSync(), "resources");
    }

    /**
     * Forms sync first, then choice lists, then classification sets; each checks its own hash and
     * may be skipped independently.
     */
    private void onSynchronizeApps(Account account) throws IOException {
        onSynchronizeForms(account);
        onSynchronizeChoiceLists(account);
        onSynchronizeClassificationSets(account);
    }

    /**
     * Pages run from 1 to total_pages, with one database transaction per page. The do-while runs
     * at least once, so a total_pages of 0 still fetches page 1. A continue on an empty page jumps
     * to the condition, where ++currentPage still advances. With total_pages 3, pages 1, 2 and 3
     * are fetched, and the test 4 <= 3 ends the loop.
     */
    private void onSynchronizeMemberships(Account account) throws IOException {
        log("Synchronizing Memberships...");

        SyncStateContext stateContext = checkSyncState(account, "memberships", null);
        if (!stateContext.mNeedsUpdate) {
            return;
        }

        updateSyncStatus(R.string.memberships);

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        // totalCount falls back to -1 when the response lacks total_count, and totalSynced runs
        // across pages to give the notification its progress.
        int totalPages, currentPage = 1, totalSynced = 0, totalCount;

        ArrayList<String> synchronizedIDs = new ArrayList<String>();

        do {
            HashMap<String, Object> response = mClient.getMemberships(currentPage);
            totalPages = JSONUtils.getInt(response, "total_pages");
            totalCount = JSONUtils.getInt(response, "total_count", -1);

            ArrayList<Object> items = JSONUtils.getArrayList(response, "memberships");
            if (items == null || items.isEmpty()) {
                continue;
            }

            // Each page commits only if setTransactionSuccessful is reached. An exception rolls
            // back the current page, while pages committed earlier stay, and it skips truncation
            // and the state save below.
            SQLiteDatabase database = Fulcrum.getDatabase();
            database.beginTransactionNonExclusive();

            try {
                for (int i = 0; i < items.size(); i++) {
                    updateSyncStatus(R.string.memberships, totalSynced, totalCount);

                    HashMap<String, Object> item = JSONUtils.getHashMap(items, i);

                    String remoteID = JSONUtils.getString(item, "id");

                    // Items without an id are not saved and are left out of the id list, but they
                    // still advance totalSynced.
                    if (item != null && remoteID != null) {
                        synchronizedIDs.add(remoteID);

                        Membership membership = Membership.getMembership(account, remoteID);
                        if (membership == null) {
                            membership = new Membership(item, account);
                        } else {
                            membership.setAttributesFromJSON(item);
                        }

                        membership.save();
                    }

                    totalSynced++;
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } while (++currentPage <= totalPages);

        // Truncation receives the ids seen across all pages and is reached only after every page
        // succeeded. The state is saved last, so a failed run keeps the old hash and the resource
        // is fetched again next time.
        Membership.truncate(synchronizedIDs, account);

        stateContext.save();
    }

    /**
     * Follows the paged pattern of memberships. A new project gets the account set on it before
     * its first save.
     */
    private void onSynchronizeProjects(Account account) throws IOException {
        log("Synchronizing Projects...");

        SyncStateContext stateContext = checkSyncState(account, "projects", null);
        if (!stateContext.mNeedsUpdate) {
            return;
        }

        updateSyncStatus(R.string.projects);

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        int totalPages, currentPage = 1, totalSynced = 0, totalCount;

        ArrayList<String> synchronizedIDs = new ArrayList<String>();

        do {
            HashMap<String, Object> response = mClient.getProjects(currentPage);
            totalPages = JSONUtils.getInt(response, "total_pages");
            totalCount = JSONUtils.getInt(response, "total_count", -1);

            ArrayList<Object> items = JSONUtils.getArrayList(response, "projects");
            if (items == null || items.isEmpty()) {
                continue;
            }

            SQLiteDatabase database = Fulcrum.getDatabase();
            database.beginTransactionNonExclusive();

            try {
                for (int i = 0; i < items.size(); i++) {
                    updateSyncStatus(R.string.projects, totalSynced, totalCount);

                    HashMap<String, Object> item = JSONUtils.getHashMap(items, i);

                    String remoteID = JSONUtils.getString(item, "id");

                    if (item != null && remoteID != null) {
                        synchronizedIDs.add(remoteID);

                        Project project = Project.find(null, remoteID, account);
                        if (project == null) {
                            project = new Project(item);
                            project.setAccount(account);
                        } else {
                            project.setAttributesFromJSON(item);
                            // A project the server returns again loses its local deleted mark, so
                            // it becomes visible again.
                            project.clearDeletedAt();
                        }

                        project.save();
                    }

                    totalSynced++;
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } while (++currentPage <= totalPages);

        Project.truncate(synchronizedIDs, account);

        stateContext.save();
    }

    /**
     * Follows the same paged pattern; the choice-list cache is cleared before any row changes.
     */
    private void onSynchronizeChoiceLists(Account account) throws IOException {
        log("Syncing Choice Lists...");

        SyncStateContext stateContext = checkSyncState(account, "choice_lists", null);
        if (!stateContext.mNeedsUpdate) {
            return;
        }

        updateSyncStatus(R.string.sync_status_choice_lists);

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        ChoiceList.clearCache();

        int totalPages, currentPage = 1, totalSynced = 0, totalCount;

        ArrayList<String> synchronizedIDs = new ArrayList<String>();

        do {
            HashMap<String, Object> response = mClient.getChoiceLists(currentPage);
            totalPages = JSONUtils.getInt(response, "total_pages");
            totalCount = JSONUtils.getInt(response, "total_count", -1);

            ArrayList<Object> items = JSONUtils.getArrayList(response, "choice_lists");
            if (items == null || items.isEmpty()) {
                continue;
            }

            SQLiteDatabase database = Fulcrum.getDatabase();
            database.beginTransactionNonExclusive();

            try {
                for (int i = 0; i < items.size(); i++) {
                    updateSyncStatus(R.string.sync_status_choice_lists, totalSynced, totalCount);

                    HashMap<String, Object> item = JSONUtils.getHashMap(items, i);

                    String remoteID = JSONUtils.getString(item, "id");

                    if (item != null && remoteID != null) {
                        synchronizedIDs.add(remoteID);

                        ChoiceList choiceList = ChoiceList.getChoiceList(account, remoteID);
                        if (choiceList == null) {
                            choiceList = new ChoiceList(item, account);
                        } else {
                            choiceList.setAttributesFromJSON(item);
                        }

                        choiceList.save();
                    }

                    totalSynced++;
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } while (++currentPage <= totalPages);

        ChoiceList.truncate(synchronizedIDs, account);

        stateContext.save();
    }

    /**
     * Gathers ids from two paged sources, the account's own sets and the system sets, through the
     * shared setClassification loop, and clears the cache first.
     */
    private void onSynchronizeClassificationSets(Account account) throws IOException {
        log("Syncing Classification Sets...");

        SyncStateContext stateContext = checkSyncState(account, "classification_sets", null);
        if (!stateContext.mNeedsUpdate) {
            return;
        }

        updateSyncStatus(R.string.sync_status_classification_sets);

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        ClassificationSet.clearCache();

        ArrayList<String> synchronizedIDs = new ArrayList<>();

        synchronizedIDs.addAll(setClassification(account, page -> mClient.getClassificationSets(page)));

        synchronizedIDs.addAll(setClassification(account, page -> mClient.getClassificationSystemSets(page)));

        // Truncation waits until both sources are collected, so the list it receives holds ids
        // from both.
        ClassificationSet.truncate(synchronizedIDs, account);

        stateContext.save();
    }

    /**
     * The shared paged loop for classification sets. The lambda picks the endpoint, and the
     * returned ids are left to the caller to truncate once every source is done.
     */
    ArrayList<String> setClassification(Account account, SetsInterface setsInterface) throws IOException {
        int totalPages;
        int currentPage = 1;
        int totalSynced = 0;
        int totalCount;

        ArrayList<String> synchronizedIDs = new ArrayList<String>();

        do {
            HashMap<String, Object> response = setsInterface.getSetsInfo(currentPage);
            totalPages = JSONUtils.getInt(response, "total_pages");
            totalCount = JSONUtils.getInt(response, "total_count", -1);

            ArrayList<Object> items = JSONUtils.getArrayList(response, "classification_sets");
            if (items == null || items.isEmpty()) {
                continue;
            }

            SQLiteDatabase database = Fulcrum.getDatabase();
            database.beginTransactionNonExclusive();

            try {
                for (int i = 0; i < items.size(); i++) {
                    updateSyncStatus(R.string.sync_status_classification_sets, totalSynced, totalCount);

                    HashMap<String, Object> item = JSONUtils.getHashMap(items, i);

                    String remoteID = JSONUtils.getString(item, "id");

                    if (item != null && remoteID != null) {
                        synchronizedIDs.add(remoteID);

                        ClassificationSet classificationSet = ClassificationSet.getClassificationSet(account, remoteID);
                        if (classificationSet == null) {
                            classificationSet = new ClassificationSet(item);
                            classificationSet.setAccount(account);
                        } else {
                            classificationSet.setAttributesFromJSON(item);
                        }

                        classificationSet.save();
                    }

                    totalSynced++;
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } while (++currentPage <= totalPages);

        return synchronizedIDs;
    }

    /**
     * The forms step runs when the hash changed, or when system apps are enabled and the
     * force-sync setting is on. The setting is cleared only after both sources, truncation and the
     * form-links persist have succeeded.
     */
    private void onSynchronizeForms(Account account) throws IOException {
        log("Syncing Forms...");

        SyncStateContext stateContext = checkSyncState(account, "forms", null);
        boolean forceSync = account.getHasSystemAppsEnabled() && UserSettings.shouldForceFormsSync(this);
        if (!stateContext.mNeedsUpdate && !forceSync) {
            return;
        }

        updateSyncStatus(R.string.sync_status_forms);

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        ArrayList<String> synchronizedIDs = new ArrayList<>();

        synchronizedIDs.addAll(setForm(account, page -> mClient.getForms(page)));

        synchronizedIDs.addAll(setForm(account, page -> mClient.getSystemApps(page)));

        Form.truncate(synchronizedIDs, account);

        // The repository may still be null on the started-service path, so it is looked up before
        // persistAll flushes the links saved per form.
        checkFormLinksRepositoryStatus();
        formLinksRepository.persistAll();

        UserSettings.setShouldForceFormsSync(this, false);

        stateContext.save();
    }

    /**
     * Paged loop for one forms endpoint. For each form it saves attributes, refreshes the
     * thumbnail and attachments, stores form links and updates the JavaScript schema, and it
     * returns the ids it saw so the caller can truncate.
     */
    ArrayList<String> setForm(Account account, FormsInterface  formsInterface) throws IOException {
        int totalPages, currentPage = 1, totalSynced = 0, totalCount;

        ArrayList<String> synchronizedIDs = new ArrayList<String>();

        do {
            HashMap<String, Object> response = formsInterface.getFormsInfo(currentPage);
            totalPages = JSONUtils.getInt(response, "total_pages");
            totalCount = JSONUtils.getInt(response, "total_count", -1);

            ArrayList<Object> items = JSONUtils.getArrayList(response, "forms");
            if (items == null || items.isEmpty()) {
                continue;
            }

            SQLiteDatabase database = Fulcrum.getDatabase();

            // The schema helper is built per page before the transaction begins and released in
            // finally after endTransaction, so a failing page still releases it.
            FormSchema formSchema = new FormSchema(this, database);

            database.beginTransactionNonExclusive();

            try {
                for (int i = 0; i < items.size(); i++) {
                    updateSyncStatus(R.string.sync_status_forms, totalSynced, totalCount);

                    HashMap<String, Object> item = JSONUtils.getHashMap(items, i);

                    String remoteID = JSONUtils.getString(item, "id");
                    if (item != null && remoteID != null) {
                        synchronizedIDs.add(remoteID);

                        Form form = Form.getForm(account, remoteID, false);

                        ArrayList<Object> oldAttachmentIDs = new ArrayList<Object>();
                        ArrayList<HashMap<String, Object>> newAttachmentIDs;

                        HashMap<String, Object> oldJSON = null;

                        // A new form gets its last download date cleared, so onDownloadRecords
                        // finds no date and requests records from sequence 0 with hasLastDate
                        // false.
                        if (form == null) {
                            form = new Form(item);
                            newAttachmentIDs = form.getAttachmentIdsFromJSON(item);

                            form.setAccount(account);

                            UserSettings.setLastRecordDownloadDate(this, form, null);
                        } else {
                            // The old attachment ids and JSON are captured before
                            // setAttributesFromJSON overwrites them. updateSchemaWithOldForm
                            // receives oldJSON, which stays null for a new form.
                            oldAttachmentIDs.addAll(form.getAttachmentIds());
                            newAttachmentIDs = form.getAttachmentIdsFromJSON(item);

                            oldJSON = form.toJSON();

                            form.setAttributesFromJSON(item);
                            form.clearDeletedAt();
                        }

                        // The local thumbnail is deleted when the server has none. It is
                        // downloaded when there is no local path or the filenames differ, and
                        // downloaded again when the names match but the file is gone. For example,
                        // remote thumb_b.jpg against local thumb_a.jpg triggers a download.
                        URL thumbnailUrl = form.getRemoteThumbnailPath();
                        String localThumbnailPath = form.getLocalThumbnailPath();

                        if (thumbnailUrl == null && localThumbnailPath != null) {
                            form.deleteLocalThumbnail();
                        } else if (thumbnailUrl != null && (localThumbnailPath == null ||
                                !FileUtils.getFilenameWithExtensionFromPath(thumbnailUrl.getPath()).equals(FileUtils.getFilenameWithExtensionFromPath(localThumbnailPath)))) {
                            form.setLocalThumbnailPath(mClient.downloadFormThumbnail(this, form));
                        } else if (thumbnailUrl != null) {
                            File thumbnail = new File(localThumbnailPath);
                            if (!thumbnail.exists()) {
                                form.setLocalThumbnailPath(mClient.downloadFormThumbnail(this, form));
                            }
                        }

                        // Attachments refresh only when the id list changed. For a new form the
                        // old list is empty, so any non-empty new list triggers a refresh and an
                        // empty one does not.
                        if (!newAttachmentIDs.equals(oldAttachmentIDs)) {
                            int totalAttachments = onDownloadFormAttachmentsCount(remoteID, newAttachmentIDs);

                            form.updateAttachmentCount(database, totalAttachments);
                            form.setAttachmentIds(newAttachmentIDs);
                        }

                        // The form is saved before its links and schema are written, and those two
                        // take the form's remote id and row id.
                        form.save();

                        saveFormLinks(form.getFormLinks(), form.getRemoteID());

                        formSchema.updateSchemaWithOldForm(oldJSON, item, form.getRowID(), account);
                    }

                    totalSynced++;
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();

                formSchema.release();
            }
        } while (++currentPage <= totalPages);

        return synchronizedIDs;
    }

    /**
     * persist the given form links, use lazy initialization if the repo is not already set
     */
    private void saveFormLinks(HashMap<String, Object> linksMap, String remoteId) {
        checkFormLinksRepositoryStatus();

        formLinksRepository.save(FormLink.Companion.createFromJson(linksMap, remoteId));
    }

    /**
     * The no-argument constructor and a started-only service never set the repository, so it is
     * fetched from the application's container on first use.
     */
    private void checkFormLinksRepositoryStatus() {
        if (formLinksRepository == null) {
            formLinksRepository = ((Fulcrum) getApplication()).getAppContainer().getFormLinksInCache();
        }
    }

    /**
     * Reconciles a form's attachments with the server and returns the server's total. Missing
     * files are downloaded into the attachments directory, and local attachments the server no
     * longer lists are unlinked from the form rather than deleted.
     */
    private int onDownloadFormAttachmentsCount(String formId, ArrayList<HashMap<String, Object>> neededAttachmentIDs) {
        int attachmentCount = 0;

        RestClient client = mClient;

        ArrayList<Attachment> existingAttachments = new ArrayList<Attachment>();

        // With no attachments needed, every attachment linked to this form is unlinked by an empty
        // form id, and 0 is returned without a server call.
        if (neededAttachmentIDs.isEmpty()) {
            List<Attachment> formAttachments = FormAttachment.getAttachments(formId);

            for (Attachment attachment : formAttachments) {
                attachment.setFormID("");
                attachment.save();
            }

            return attachmentCount;
        }

        try {
            // A null or empty response returns 0 and leaves existing links untouched.
            HashMap<String, Object> attachments = client.getAttachmentJSON(formId, Attachment.Type.FORM_ATTACHMENT);
            if (attachments == null || attachments.isEmpty()) {
                return attachmentCount;
            }

            // The server's total is taken before any download. Because the catch below swallows
            // every exception, this total is returned even when a later download fails.
            int total = JSONUtils.getInt(attachments, "total");

            attachmentCount = total;

            ArrayList<Object> items = JSONUtils.getArrayList(attachments, "attachments");
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String, Object> json = JSONUtils.getHashMap(items, i);
                    if (json == null) {
                        continue;
                    }

                    String remoteID = JSONUtils.getString(json, "id");

                    Attachment attachment = Attachment.findByRemoteID(remoteID);
                    // An attachment with no local row is downloaded to form-<id>.<extension of the
                    // server name> when it has a url and the file is not on disk yet. If the file
                    // already exists, nothing is recorded for it in existingAttachments.
                    if (attachment == null && total > 0) {
                        String filename = JSONUtils.getString(json, "name");
                        String ext = FileUtils.getExtension(filename);
                        String url = JSONUtils.getString(json, "url");

                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }

                        File attachmentDirectory = FileUtils.getFulcrumDataDir(this, FileUtils.FulcrumDirectoryType.attachments);
                        File attachmentFile = new File(attachmentDirectory, "form-" + remoteID + "." + ext);

                        if (!attachmentFile.exists()) {
                            Response<ResponseBody> response = client.downloadFulcrumItem(url);
                            if (response.body() != null) {
                                StreamUtils.writeToFile(response.body().byteStream(), attachmentFile);

                                FormAttachment formAttachment = new FormAttachment(remoteID, attachmentFile.getPath(), attachmentFile.getPath());
                                formAttachment.setFormID(formId);
                                formAttachment.setFileName(filename);
                                formAttachment.save();

                                existingAttachments.add(formAttachment);
                            }
                        }
                    } else {
                        // Attachments already known locally, or any item when total is not
                        // positive, are kept as linked to the form.
                        existingAttachments.add(attachment);
                    }
                }
            }

            // Every attachment still linked to the form but absent from the kept list is unlinked.
            // removeAll matches entries by Attachment.equals.
            List<Attachment> formAttachments = FormAttachment.getAttachments(formId);
            List<Attachment> attachmentsToRemove = new ArrayList<Attachment>(formAttachments);
            attachmentsToRemove.removeAll(existingAttachments);

            for (Attachment attachment : attachmentsToRemove) {
                attachment.setFormID("");
                attachment.save();
            }
        } catch (Exception e) {
            // Any failure is only logged. The form's sync continues with whatever count was set,
            // and the unlinking pass may not have run.
            FulcrumLogger.log(e);
        }

        return attachmentCount;
    }

    /**
     * Forms are processed in dependency order, and only non-draft, unsynchronized records are
     * uploaded. A changeset is opened only for a form that has such records and is closed after
     * its last upload. An IOException from a record upload leaves that changeset without a close
     * call.
     */
    private void onUploadRecords(Account account) throws IOException {
        log("Uploading Records...");

        updateSyncStatus(R.string.sync_status_records);

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        SQLiteDatabase database = Fulcrum.getDatabase();

        List<Form> forms = Form.getFormsSortedByDependencies(account);
        for (Form form : forms) {
            log("Uploading " + form.getName() + "'s Records...");

            RecordQueryBuilder recordQueryBuilder = new RecordQueryBuilder()
                    .account(account)
                    .form(form)
                    .isSynchronized(false)
                    .isDraft(false);

            List<Record> records = recordQueryBuilder.list(database);
            int totalRecords = records.size(), totalSynced = 0;

            if (totalRecords <= 0) {
                continue;
            }

            String changesetId = onOpenChangeset(form);

            for (Record record : records) {
                // The status is updated before each upload, so for n records it shows 0 through
                // n-1.
                updateSyncStatus(R.string.sync_status_records, totalSynced, totalRecords);

                onUploadRecord(record, account, changesetId);

                totalSynced++;
            }

            onCloseChangeset(changesetId);
        }
    }

    private void onUploadRecord(Record record, Account account, String changesetId) throws IOException {
        log("Uploading Record " + record.getUniqueID());

        try {
            // The response body is read as a raw map and its record object is applied locally. A
            // null record object leaves the local record unsynchronized, so the next run uploads
            // it again.
            HashMap<String, Object> json = JSONUtils.getHashMap((Map) mClient.uploadRecord(record, changesetId).body(), "record");

            if (json != null) {
                record.setJSONAttributes(account, json);
                record.setSynchronized(true);
                record.setNew(false);
                record.save();
            }
        } catch (UnprocessableEntityException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_record_upload_unprocessable,
                    record.getTitle(), e.getMessage()));
        } catch (ResourceNotFoundException e) {
            // A 404 for a record that had been synced before means the server no longer has it, so
            // the local copy is deleted; new records are kept.
            if (!record.isNew()) {
                log("Deleting Record " + record.getRemoteID());
                record.deleteWithTransaction();
            }
        } catch (InvalidResponseException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_record_upload_invalid_response,
                    record.getTitle(), e.getMessage()));
        }
    }

    /**
     * Uploads photos, videos, audio, signatures and record attachments in that order. A
     * DataQuotaExceededException skips the remaining types but is handled here, so record upload
     * and download still run; other IOExceptions propagate and end the run.
     */
    private void onUploadAttachments(Account account, Record record) throws IOException {
        try {
            onUploadPhotos(account, record);
            onUploadVideos(account, record);
            onUploadAudioFiles(account, record);
            onUploadSignatures(account, record);
            onUploadRecordAttachment(account, record);
        } catch (DataQuotaExceededException e) {
            handleException(e);
        }
    }

    private void onUploadPhotos(Account account, Record record) throws IOException {
        log("Uploading Photos...");

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        int syncMode = UserSettings.getPhotosSyncMode(this);
        // A true result from shouldSync means photos wait for a later run under the current sync
        // mode.
        if (shouldSync(this, syncMode)) {
            return;
        }

        List<Attachment> photos = Photo.getPhotos(account, record, false);
        int totalPhotos = photos.size();

        // The status first shows 0 of the total, and each upload then shows its 1-based position;
        // three photos give 0, then 1, 2 and 3.
        updateSyncStatus(getString(R.string.sync_status_photos, 0, totalPhotos));

        int index = 1;

        for (Attachment photo : photos) {
            onUploadAttachment(photo, getString(R.string.sync_status_photos,
                    index, totalPhotos));
            index++;
        }
    }

    /**
     * Follows the same pattern as photos, governed by the video sync mode.
     */
    private void onUploadVideos(Account account, Record record) throws IOException {
        log("Uploading Videos...");

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        int syncMode = UserSettings.getVideosSyncMode(this);
        if (shouldSync(this, syncMode)) {
            return;
        }

        List<Attachment> videos = Video.getVideos(account, record, false);
        int totalVideos = videos.size();

        updateSyncStatus(getString(R.string.sync_status_videos, 0, totalVideos));

        int index = 1;

        for (Attachment video : videos) {
            onUploadAttachment(video, getString(R.string.sync_status_videos,
                    index, totalVideos));
            index++;
        }
    }

    /**
     * Follows the same pattern as photos, governed by the audio sync mode.
     */
    private void onUploadAudioFiles(Account account, Record record) throws IOException {
        log("Uploading Audio Files...");

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        int syncMode = UserSettings.getAudioFilesSyncMode(this);
        if (shouldSync(this, syncMode)) {
            return;
        }

        List<Attachment> audioFiles = Audio.getAudios(account, record, false);
        int totalAudioFiles = audioFiles.size();

        updateSyncStatus(getString(R.string.sync_status_audio_files, 0, totalAudioFiles));

        int index = 1;

        for (Attachment audio : audioFiles) {
            onUploadAttachment(audio, getString(R.string.sync_status_audio_files,
                    index, totalAudioFiles));
            index++;
        }
    }

    /**
     * Follows the same pattern as photos, governed by the signature sync mode.
     */
    private void onUploadSignatures(Account account, Record record) throws IOException {
        log("Uploading Signatures...");

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        int syncMode = UserSettings.getSignaturesSyncMode(this);
        if (shouldSync(this, syncMode)) {
            return;
        }

        List<Attachment> signatures = Signature.getSignatures(account, record, false);
        int totalSignatures = signatures.size();

        updateSyncStatus(getString(R.string.sync_status_signatures, 0, totalSignatures));

        int index = 1;

        for (Attachment signature : signatures) {
            onUploadAttachment(signature, getString(R.string.sync_status_signatures,
                    index, totalSignatures));
            index++;
        }
    }

    /**
     * Follows the same pattern, but each item goes through onUploadCreateRecordAttachment, which
     * skips the orphan check that onUploadAttachment makes.
     */
    private void onUploadRecordAttachment(Account account, Record record) throws IOException {
        log("Uploading Record ...");

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        int syncMode = UserSettings.getRecordAttachmentsSyncMode(this);
        if (shouldSync(this, syncMode)) {
            return;
        }

        List<Attachment> recordAttachment = RecordAttachment.getRecordAttachment(account, record, false);
        int totalCount = recordAttachment.size();

        updateSyncStatus(getString(R.string.sync_status_record, 0, totalCount));

        int index = 1;

        for (Attachment attachment : recordAttachment) {
            onUploadCreateRecordAttachment(attachment, getString(R.string.sync_status_record,
                    index, totalCount));
            index++;
        }
    }

    /**
     * Probes the server, uploads if needed and marks the attachment uploaded. Every listed failure
     * becomes a notification and leaves this attachment unmarked, without stopping the loop.
     */
    private void onUploadCreateRecordAttachment(Attachment attachment, String status) throws IOException {
        RestClient client = mClient;

        // Progress runs on a 0 to 100 scale; the upload callback moves it forward, and repeats of
        // the same value are dropped by updateSyncStatus.
        updateSyncStatus(status, 0, 100);

        boolean uploaded = false;

        try {
            // A 404 from the probe means the server lacks the file, so it is uploaded below; the
            // other caught failures return early.
            HashMap<String, Object> recordAttachment = client.getAttachmentJSON(attachment);
            if (recordAttachment != null) {
                uploaded = JSONUtils.getBoolean(recordAttachment, "uploaded");
            }
        } catch (ResourceNotFoundException e) {
            // not on the server yet, so it gets uploaded below
        } catch (FileNotFoundException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_file_not_found,
                    attachment.getFileOne(), e.getMessage()));

            return;
        } catch (UnprocessableEntityException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_unprocessable,
                    attachment.getFileOne()));

            return;
        } catch (InvalidResponseException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_invalid_response,
                    attachment.getFileOne()));

            return;
        }

        try {
            if (!uploaded) {
                // A zero-length file is reported through the UnprocessableEntityException handler
                // below, so it is notified without being sent and without ending the run.
                if (attachment.getFileOne().length() < 1) {
                    throw new UnprocessableEntityException("\"" + attachment.getFileOne().getPath() +
                            "\" Invalid file size: " + attachment.getFileOne().length());
                }

                client.uploadAttachment(attachment, progress -> updateSyncStatus(status, progress, 100));
            }

            // The attachment is marked uploaded both after a fresh upload and when the server
            // reported it already had the file.
            attachment.setUploaded(true);
            attachment.save();
        } catch (FileNotFoundException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_file_not_found,
                    attachment.getFileOne(), e.getMessage()));
        } catch (ResourceNotFoundException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_resource_not_found,
                    attachment.getFileOne()));
        } catch (UnprocessableEntityException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_unprocessable,
                    attachment.getFileOne()));
        } catch (InvalidResponseException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_invalid_response,
                    attachment.getFileOne()));
        }
    }

    /**
     * Does the same as onUploadCreateRecordAttachment, but first deletes attachments whose record
     * no longer exists locally.
     */
    private void onUploadAttachment(Attachment attachment, String status) throws IOException {
        RestClient client = mClient;

        updateSyncStatus(status, 0, 100);

        SQLiteDatabase database = Fulcrum.getDatabase();

        // Counts FMRecords rows whose unique_id equals the attachment's record id. A count of zero
        // deletes the attachment locally without contacting the server.
        long count = SQLiteUtils.getCount(database, "FMRecords",
                "unique_id = ?", new String[]{attachment.getRecordID()});

        if (count <= 0) {
            FulcrumLogger.log(DEBUG_TAG, "Deleting Orphaned %s", attachment);
            attachment.delete();
            return;
        }

        boolean uploaded = false;

        try {
            HashMap<String, Object> recordAttachment = client.getAttachmentJSON(attachment);
            if (recordAttachment != null) {
                uploaded = JSONUtils.getBoolean(recordAttachment, "uploaded");
            }
        } catch (ResourceNotFoundException e) {
            // not on the server yet, so it gets uploaded below
        } catch (FileNotFoundException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_file_not_found,
                    attachment.getFileOne(), e.getMessage()));

            return;
        } catch (UnprocessableEntityException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_unprocessable,
                    attachment.getFileOne()));

            return;
        } catch (InvalidResponseException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_invalid_response,
                    attachment.getFileOne()));

            return;
        }

        try {
            if (!uploaded) {
                if (attachment.getFileOne().length() < 1) {
                    throw new UnprocessableEntityException("\"" + attachment.getFileOne().getPath() + "\" Invalid file size: " + attachment.getFileOne().length());
                }

                client.uploadAttachment(attachment, progress -> updateSyncStatus(status, progress, 100));
            }

            attachment.setUploaded(true);
            attachment.save();
        } catch (FileNotFoundException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_file_not_found,
                    attachment.getFileOne(), e.getMessage()));
        } catch (ResourceNotFoundException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_resource_not_found,
                    attachment.getFileOne()));
        } catch (UnprocessableEntityException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_unprocessable,
                    attachment.getFileOne()));
        } catch (InvalidResponseException e) {
            FulcrumLogger.log(e);

            notifySyncFailed(getResources().getString(R.string.failed_attachment_upload_invalid_response,
                    attachment.getFileOne()));
        }
    }

    /**
     * Pages through layers like the other resources, without a transaction or item progress. Each
     * layer is saved on its own, and a new one is built as the subclass that
     * MapLayer.getTypedInstance picks from the JSON.
     */
    private void onSynchronizeMapLayers(Account account) throws IOException {
        log("Syncing Map Layers...");

        SyncStateContext stateContext = checkSyncState(account, "layers", null);
        if (!stateContext.mNeedsUpdate) {
            return;
        }

        updateSyncStatus(R.string.sync_status_layers);

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        int totalPages, currentPage = 1;

        ArrayList<String> synchronizedIDs = new ArrayList<String>();

        do {
            HashMap<String, Object> response = mClient.getLayers(currentPage);
            totalPages = JSONUtils.getInt(response, "total_pages");

            ArrayList<Object> items = JSONUtils.getArrayList(response, "layers");
            if (items == null || items.isEmpty()) {
                continue;
            }

            for (int i = 0; i < items.size(); i++) {
                HashMap<String, Object> item = JSONUtils.getHashMap(items, i);

                String remoteID = JSONUtils.getString(item, "id");

                if (item != null && remoteID != null) {
                    synchronizedIDs.add(remoteID);

                    MapLayer layer = MapLayer.find(null, remoteID, account);
                    if (layer == null) {
                        layer = MapLayer.getTypedInstance(account, item);
                    } else {
                        layer.setAttributesFromJSON(item);
                    }

                    layer.save();
                }
            }
        } while (++currentPage <= totalPages);

        // After truncation, temporary MBTiles files are cleaned using the ids the server still
        // lists.
        MapLayer.truncate(synchronizedIDs, account);

        /*
         * Clean Up
         */
        MBTilesMapLayer.removeTempFiles(this, synchronizedIDs);

        // The active-layer setting is rebuilt to hold only layers the server still lists, plus
        // local-only MBTiles layers. With active rows 4 and 9, where 4 is still listed and 9 is
        // neither listed nor local-only, the setting becomes just 4.
        Set<Long> activeLayerIDs = new HashSet<Long>();

        List<MapLayer> mapLayers = MapLayer.getMaps(account,
                UserSettings.getActiveMapLayers(this, account));

        for (MapLayer mapLayer : mapLayers) {
            if (synchronizedIDs.contains(mapLayer.getRemoteID()) ||
                    (mapLayer instanceof MBTilesMapLayer &&
                            ((MBTilesMapLayer) mapLayer).isLocalOnly())) {
                activeLayerIDs.add(mapLayer.getRowID());
            }
        }

        UserSettings.setActiveMapLayers(this, account, activeLayerIDs);

        stateContext.save();
    }

    /**
     * Downloads each form's records in dependency order. Each form is skipped when its own hash,
     * scoped by its remote id, is unchanged, and its record count is recomputed after the last
     * page.
     */
    private void onDownloadRecords(Account account) throws IOException {
        log("Downloading Records...");

        updateSyncStatus(R.string.sync_status_records);

        if (!NetworkUtils.isConnected(this)) {
            throw new NetworkUnavailableException();
        }

        int currentPage, totalSynced;

        ArrayList<Form> forms = Form.getFormsSortedByDependencies(account);

        SQLiteDatabase database = Fulcrum.getDatabase();

        for (Form form : forms) {
            SyncStateContext stateContext = checkSyncState(account, "records", form.getRemoteID());
            if (!stateContext.mNeedsUpdate) {
                continue;
            }

            String formName = form.getName();

            log("Downloading Records for %s...", formName);

            // The cursor is the stored date's millisecond value. onDownloadRecord stores new
            // Date(sequence), so getTime returns that sequence: a last sequence of 5000 is stored
            // as Date(5000) and resumes at 5000. With no stored date the request starts at 0 with
            // hasLastDate false.
            Date lastDate = UserSettings.getLastRecordDownloadDate(this, form);
            boolean hasLastDate = lastDate != null;
            long lastSequence = hasLastDate ? lastDate.getTime() : 0;

            currentPage = 0;
            totalSynced = 0;

            long startTime = SystemClock.elapsedRealtime();

            // Paging continues while the response supplies next_sequence; a missing value reads as
            // -1 and ends the loop. currentPage and totalSynced both count pages and are
            // incremented before they are used in the log and status text.
            do {
                log("Fetching Page %d", ++currentPage);
                updateSyncStatus(getString(R.string.sync_status_downloading, ++totalSynced, formName));
                HashMap<String, Object> response = mClient.getRecords(form, lastSequence, null, hasLastDate);

                String message = getString(R.string.sync_status_processing, totalSynced, formName);
                updateSyncStatus(message);

                ArrayList<Object> items = JSONUtils.getArrayList(response, "records");
                if (items != null && !items.isEmpty()) {
                    int itemCount = items.size();
                    int itemIndex = 0;

                    updateSyncStatus(message, itemIndex, itemCount);

                    // Each page's records are applied in one transaction. An exception rolls back
                    // that page and ends the run before this form's state is saved.
                    database.beginTransactionNonExclusive();

                    try {
                        for (int i = 0; i < items.size(); i++) {
                            itemIndex++;

                            // Progress is redrawn every 20 items; 45 items give updates at 0, 20
                            // and 40.
                            if ((itemIndex % 20) == 0) {
                                updateSyncStatus(message, itemIndex, itemCount);
                            }

                            HashMap<String, Object> item = JSONUtils.getHashMap(items, i);
                            if (item != null) {
                                onDownloadRecord(account, form, item);
                            }
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }

                lastSequence = JSONUtils.getLong(response, "next_sequence", -1);
            } while (lastSequence >= 0);

            form.updateRecordCount(database);

            log("Record Download Complete! (%f sec)", (SystemClock.elapsedRealtime() - startTime) / 1000d);

            stateContext.save();
        }
    }

    /**
     * Applies one downloaded record. It advances the form's download cursor, leaves local unsynced
     * or draft copies alone, and deletes, updates or inserts by history change type.
     */
    private void onDownloadRecord(Account account, Form form, Map<String, Object> json) {
        String remoteID = JSONUtils.getString(json, "id");

        Date updatedDate = DateUtils.parseTimestampString(JSONUtils.getString(json, "updated_at"));

        long sequence = JSONUtils.getLong(json, "sequence", -1);

        // The cursor moves forward for every record seen, including skipped ones. The sequence is
        // used when present, with updated_at as the fallback.
        UserSettings.setLastRecordDownloadDate(this, form, (sequence >= 0) ? new Date(sequence) : updatedDate);

        String changeType = JSONUtils.getString(json, "history_change_type");
        if (TextUtils.isEmpty(changeType)) {
            changeType = HISTORY_CHANGE_TYPE_CREATE;
        }

        Record existingRecord = Record.getRecordByRemoteID(account, remoteID);

        // A local draft or unsynchronized edit wins: the server version is not applied, and the
        // later upload step sends the local one.
        if (existingRecord != null && (existingRecord.isDraft() || !existingRecord.isSynchronized())) {
            return;
        }

        if (HISTORY_CHANGE_TYPE_DELETE.equals(changeType)) {
            if (existingRecord != null) {
                existingRecord.deleteWithTransaction();
            }
        } else {
            if (existingRecord != null) {
                existingRecord.setJSONAttributes(account, form, json);
            } else {
                existingRecord = new Record(account, form, json);
            }

            // Marking the record synchronized keeps onUploadRecords, which selects unsynchronized
            // records, from sending it back.
            existingRecord.setSynchronized(true);
            existingRecord.save();
        }
    }

    /**
     * An update is needed when the local state is missing, the remote entry is missing, or the
     * local state differs from the remote hash; a matching hash skips the step. When the remote
     * entry is missing, save later does nothing, so the step runs on every sync.
     */
    private SyncStateContext checkSyncState(Account account, String resource, String scope) {
        if (scope == null) {
            scope = "";
        }
        SyncState syncState = SyncState.findOrCreateByResource(account, resource, scope);

        Map<String, Object> remoteSyncState = getRemoteSyncState(resource, scope);

        boolean needsUpdate = syncState == null || remoteSyncState == null ||
                !syncState.getState().equals(remoteSyncState.get("hash"));

        SyncStateContext stateContext = new SyncStateContext();
        stateContext.mNeedsUpdate = needsUpdate;
        stateContext.mLocalState = syncState;
        stateContext.mRemoteState = remoteSyncState;

        return stateContext;
    }

    /**
     * Searches mSyncStates linearly for the first entry whose resource and scope match. An entry
     * without a scope reads as the empty scope, which matches account-wide resources, while
     * records use each form's remote id as the scope.
     */
    private Map<String, Object> getRemoteSyncState(String resource, String scope) {
        if (scope == null) {
            scope = "";
        }
        for (Object object : mSyncStates) {
            HashMap<String, Object> json = JSONUtils.getHashMap(object);

            String tmpResource = JSONUtils.getString(json, "resource");
            String tmpScope = JSONUtils.getString(json, "scope", "");

            boolean resourceIsEqual = tmpResource != null && tmpResource.equals(resource);
            boolean scopeIsEqual = (tmpScope == null && scope.isEmpty()) ||
                    (tmpScope != null && tmpScope.equals(scope));

            if (resourceIsEqual && scopeIsEqual) {
                return json;
            }
        }

        return null;
    }

    /**
     * The changeset id comes from the response's id field and is passed to every record upload of
     * the form and then to onCloseChangeset.
     */
    private String onOpenChangeset(Form form) throws IOException {
        HashMap<String, Object> response = mClient.openChangeset(form);

        return JSONUtils.getString(response, "id");
    }

    private void onCloseChangeset(String changesetId) throws IOException {
        mClient.closeChangeset(changesetId);
    }

    /**
     * Logs the exception, then reports it through a failure notification and the
     * onSyncFailed(Exception) listeners.
     */
    private void handleException(final Exception e) {
        FulcrumLogger.log(e);
        notifySyncFailed(e);
    }

    /**
     * A progress of -1 marks the update as indeterminate; these overloads only supply that value
     * or resolve a string resource.
     */
    private void updateSyncStatus(int statusId) {
        updateSyncStatus(statusId, -1, -1);
    }

    private void updateSyncStatus(String status) {
        updateSyncStatus(status, -1, -1);
    }

    private void updateSyncStatus(int statusId, int progress, int max) {
        updateSyncStatus(getString(statusId), progress, max);
    }

    /**
     * A determinate update equal to mProgress returns early to avoid redundant notifications. An
     * indeterminate update always posts and sets mProgress to -1, so a following determinate 0 is
     * shown. The shared builder is rewritten and posted under the status id, alerting only once.
     */
    private void updateSyncStatus(String status, int progress, int max) {
        boolean indeterminate;

        if (progress >= 0) {
            if (progress == mProgress) {
                return;
            }

            indeterminate = false;
        } else {
            indeterminate = true;
        }

        mProgress = progress;

        NotificationCompat.Builder builder = mSyncStatusBuilder;

        builder.setTicker(getString(R.string.synchronizing));
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_stat_sync);
        builder.setProgress(max, progress, indeterminate);
        builder.setContentTitle(getString(R.string.synchronizing));
        builder.setContentText(status);
        builder.setOnlyAlertOnce(true);
        builder.setContentIntent(PendingIntent.getActivity(this, 0,
                new Intent(), 0));

        if (DeviceInfo.isOreo()) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        mNotificationManager.notify(NOTIFICATION_SYNC_STATUS, builder.build());
    }

    /**
     * On Oreo and later the service leaves the foreground and removes that notification; the
     * explicit cancel also covers older versions.
     */
    private void dismissSyncStatus() {
        if (DeviceInfo.isOreo()) {
            stopForeground(true);
        }

        mNotificationManager.cancel(NOTIFICATION_SYNC_STATUS);
    }

    /**
     * Each failure posts its own notification under a random id, so failures do not replace one
     * another or the progress notification. Listeners are then called on the handler's thread with
     * the exception.
     */
    private void notifySyncFailed(final Exception e) {
        String errorMessage = AlertUtils.getExceptionMessage(this, e);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                NOTIFICATION_CHANNEL_ID);

        builder.setTicker("Fulcrum: Sync Failed");
        builder.setSmallIcon(R.drawable.ic_stat_error);
        builder.setContentTitle("Fulcrum: Sync Failed");
        builder.setContentText(errorMessage);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(errorMessage));
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0));

        if (DeviceInfo.isOreo()) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        mNotificationManager.notify(new Random().nextInt(Integer.MAX_VALUE), builder.build());

        mObserverHandler.post(() -> {
            for (Listener observer : mObservers) {
                observer.onSyncFailed(e);
            }
        });
    }

    /**
     * Same as the exception variant, but the text is used as given and listeners receive the
     * string.
     */
    private void notifySyncFailed(final String errorMessage) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                NOTIFICATION_CHANNEL_ID);

        builder.setTicker("Fulcrum: Sync Failed");
        builder.setSmallIcon(R.drawable.ic_stat_error);
        builder.setContentTitle("Fulcrum: Sync Failed");
        builder.setContentText(errorMessage);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(errorMessage));
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0));

        if (DeviceInfo.isOreo()) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        mNotificationManager.notify(new Random().nextInt(Integer.MAX_VALUE), builder.build());

        mObserverHandler.post(() -> {
            for (Listener observer : mObservers) {
                observer.onSyncFailed(errorMessage);
            }
        });
    }

    /**
     * Listeners are notified on the handler's thread; no notification is posted here.
     */
    private void notifySyncFinished() {
        mObserverHandler.post(() -> {
            for (Listener observer : mObservers) {
                observer.onSyncFinished();
            }
        });
    }

    /**
     * A single-method interface, so a lambda can choose which paged classification endpoint
     * setClassification calls.
     */
    private interface SetsInterface {
        HashMap<String, Object> getSetsInfo(int page) throws IOException;
    }

    /**
     * A single-method interface, so a lambda can choose between the forms and system-apps
     * endpoints for setForm.
     */
    private interface FormsInterface {
        HashMap<String, Object> getFormsInfo(int page) throws IOException;
    }

    /**
     * Carries one step's decision plus the local and remote states between checkSyncState and the
     * final save, which a step calls only after all its work succeeded.
     */
    private static class SyncStateContext {
        public boolean mNeedsUpdate;
        public SyncState mLocalState;
        public Map<String, Object> mRemoteState;

        /**
         * Copies the remote entry into the local state and saves it only when both exist;
         * otherwise nothing is stored and the next run syncs again.
         */
        public void save() {
            if (mLocalState != null && mRemoteState != null) {
                mLocalState.setAttributesFromJSON(mRemoteState);
                mLocalState.save();
            }
        }
    }
}
