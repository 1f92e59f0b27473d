/*
 * Offers a tools screen with four buttons: two open debugger activities, and two start background
 * tasks. One task zips the app database into the backups directory, and the other writes a JSON
 * device profile into the profiles directory. Each task first replaces any open progress dialog
 * with a new non-cancelable one. Its onPostExecute then calls back into the activity, which
 * dismisses that dialog and shows a result dialog offering to share the file by email. The
 * database result dialog is a fragment looked up by tag, so onCreate can reattach this activity as
 * its listener after recreation.
 */
package com.belvofen.fulcrum.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.data.PersistentStore;
import com.belvofen.fulcrum.exception.JSONParseException;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.ApplicationUtils;
import com.belvofen.fulcrum.util.CompressionUtils;
import com.belvofen.fulcrum.util.DeviceInfo;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.IntentUtils;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as listener of the database backup dialog, so that dialog's neutral button lands in
 * onNeutralButtonClicked here.
 */
public class ToolsActivity extends FulcrumActivity implements DatabaseBackupDialog.DatabaseBackupDialogListener {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String EXTRA_ACCOUNT = "ToolsActivity.EXTRA_ACCOUNT";

    /**
     * Stays null when the activity is launched without extras or without this extra; the profiler
     * task then leaves out the current_user section.
     */
    @Nullable
    private Account mAccount;

    /**
     * Holds at most one dialog: dismissProgressDialog closes and clears it before a new one is
     * built, and again when a task result arrives.
     */
    @Nullable
    private ProgressDialog mProgressDialog;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static void start(@NonNull Context context, @NonNull Account account) {
        // The Account goes in as a Parcelable extra and comes back out with getParcelable in
        // onCreate.
        final Intent intent = new Intent(context, ToolsActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ACTIVITY METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.tools_and_utilities);
        toolbar.setNavigationIcon(R.drawable.ic_back_left);
        // The navigation icon acts like the back key by calling onBackPressed.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        findViewById(R.id.device_profile_button).setOnClickListener(v -> onDeviceProfilerSelected());
        findViewById(R.id.database_export_button).setOnClickListener(v -> onDatabaseExportSelected());
        findViewById(R.id.location_debug_button).setOnClickListener(v -> onLocationDebuggerSelected());
        findViewById(R.id.orientation_debug_button).setOnClickListener(v -> onOrientationDebuggerSelected());

        // After a rotation, an already-shown backup dialog fragment is restored by the fragment
        // manager. It must get this new instance as listener, or its share button would reach the
        // destroyed one.
        onReconnectDatabaseBackupDialog();

        final Bundle bundle = getIntent().getExtras();
        // A missing bundle or missing extra both leave mAccount null.
        mAccount = (bundle == null ? null : (Account) bundle.getParcelable(EXTRA_ACCOUNT));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // DatabaseBackupDialog.DatabaseBackupDialogListener
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onNeutralButtonClicked(@NonNull String filePath) {
        // The dialog hands back a path string; it is turned into a File and passed to the database
        // share flow.
        final File file = new File(filePath);
        onShareDatabaseExportSelected(file);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void onLocationDebuggerSelected() {
        LocationDebuggerActivity.start(this);
    }

    private void onOrientationDebuggerSelected() {
        OrientationDebuggerActivity.start(this);
    }

    private void onDeviceProfilerSelected() {
        // Closing any earlier dialog first keeps a repeated tap from leaving an orphaned dialog
        // whose reference was overwritten.
        dismissProgressDialog();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getResources().getString(R.string.generate_device_profile));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The account read in onCreate is handed to the task, which reads it on the background
        // thread.
        new DeviceProfilerTask(this, mAccount).execute();
    }

    private void onDeviceProfilerFinished(@NonNull File file) {
        dismissProgressDialog();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.device_profile_created));
        // The path is appended directly after the resource text, with no separator added here.
        builder.setMessage(getResources().getString(R.string.device_profile_generated) + file.getPath());
        builder.setPositiveButton(R.string.okay, null);
        // The neutral button captures the file so the share step attaches exactly the profile just
        // written.
        builder.setNeutralButton(getResources().getString(R.string.share_profile), (dialog, which) -> onShareDeviceProfileSelected(this, file));
        builder.show();
    }

    private void onDeviceProfilerFailed() {
        dismissProgressDialog();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Device Profiler Failed");
        builder.setMessage("The device profile could not be generated.");
        builder.show();
    }

    private void onShareDeviceProfileSelected(@NonNull Activity activity, @NonNull File file) {
        // Builds an email with a fixed recipient and subject and the profile attached. When
        // sendEmail returns null, nothing is started.
        final Intent intent = IntentUtils.sendEmail(activity, new String[]{"support@mail.example"}, "Fulcrum Android Device Profile", file);
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void onDatabaseExportSelected() {
        dismissProgressDialog();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getResources().getString(R.string.database_exporting));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The task takes the activity, keeps it, and calls back into it from onPostExecute.
        new DatabaseExportTask(this).execute();
    }

    /**
     * A null file (export failed) is passed unchanged to the dialog; how it is shown depends on
     * the dialog.
     */
    private void onDatabaseExportFinished(@Nullable File file) {
        dismissProgressDialog();

        final DatabaseBackupDialog dialog = new DatabaseBackupDialog();
        dialog.setFile(file);
        dialog.setDatabaseBackupDialogListener(this);
        // The tag here must equal the one searched in onReconnectDatabaseBackupDialog, or
        // reattachment and the duplicate check both miss.
        dialog.show(getSupportFragmentManager(), "TAG_DATABASE_BACKUP_DIALOG");
    }

    private void onShareDatabaseExportSelected(@NonNull File file) {
        // Unlike the profile share, no recipient or subject is set; only the zip file is attached.
        final Intent intent = IntentUtils.sendEmail(this, null, null, file);
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Returns true when a backup dialog fragment is already present and rewires it to this
     * activity. onCreate uses the rewiring, and the export task uses the return value to avoid
     * showing a second dialog.
     */
    private boolean onReconnectDatabaseBackupDialog() {
        final FragmentManager manager = getSupportFragmentManager();
        final DatabaseBackupDialog fragment = (DatabaseBackupDialog) manager.findFragmentByTag("TAG_DATABASE_BACKUP_DIALOG");
        if (fragment != null) {
            fragment.setDatabaseBackupDialogListener(this);
            return true;
        } else {
            return false;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // INNER CLASSES
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static class DatabaseExportTask extends AsyncTask<Void, Void, File> {

        /**
         * Used only from onPostExecute, on the main thread, to report the result.
         */
        private final ToolsActivity mActivity;
        /**
         * Application context for the file work in doInBackground, so the background work does not
         * go through the activity's context.
         */
        private final Context mContext;

        public DatabaseExportTask(@NonNull ToolsActivity activity) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }

        @Nullable
        @Override
        protected File doInBackground(Void... params) {
            // The database's parent directory is scanned for every file whose path starts with the
            // database path.
            final File databaseFile = PersistentStore.getDatabasePath(mContext);
            final File databaseDirectory = databaseFile.getParentFile();

            // Database files may have journals associated with it, so find them as well.
            final FileFilter filter = pathname -> {
                // Plain prefix match: for a database at /x/app.db this keeps /x/app.db and
                // /x/app.db-journal, but also any other file named like /x/app.dbold.
                return pathname.getPath().startsWith(databaseFile.getPath());
            };
            final File[] files = databaseDirectory.listFiles(filter);

            // A null zip result skips the rename and ends in the null return below.
            final File zipFile = CompressionUtils.zipFiles(mContext, files);
            if (zipFile != null) {
                final File backupDirectory = FileUtils.getFulcrumDataDir(mContext, FileUtils.FulcrumDirectoryType.backups);
                // The millisecond timestamp gives each export its own name, so earlier backups are
                // not overwritten.
                final String filename = "fulcrum_db_" + System.currentTimeMillis() + ".zip";
                final File destinationFile = new File(backupDirectory, filename);
                // File.renameTo reports failure with false, for example when the two paths lie on
                // different mounts. The zip is then left where it is, and null is returned.
                if (zipFile.renameTo(destinationFile)) {
                    return destinationFile;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            // The result dialog is shown only when no backup dialog is already attached and the
            // activity is still alive. If a dialog is found, this call has already rewired its
            // listener.
            if (!mActivity.onReconnectDatabaseBackupDialog() && !mActivity.isDestroyed()) {
                mActivity.onDatabaseExportFinished(file);
            }
        }
    }

    private static class DeviceProfilerTask extends AsyncTask<Void, Void, File> {

        private final ToolsActivity mActivity;

        /**
         * May be null; checked before the current_user section is built.
         */
        private Account mAccount;

        public DeviceProfilerTask(@NonNull ToolsActivity activity, @Nullable Account account) {
            mActivity = activity;
            mAccount = account;
        }

        @Nullable
        @Override
        protected File doInBackground(Void... params) {
            // Top-level profile keys; values are strings, numbers, booleans, nested maps and
            // lists, serialized together at the end.
            final Map<String, Object> d = new HashMap<>();
            final Context c = mActivity.getApplicationContext();
            // The identifier is used both as a JSON value and in the output file name, so later
            // runs on the same device write to the same file.
            final String id = DeviceInfo.getDeviceIdentifier(c);
            try {
                d.put("id", id);
                d.put("model", DeviceInfo.getDeviceModel());
                d.put("manufacturer", DeviceInfo.getDeviceManufacturer());
                d.put("platform", "android");
                d.put("platform_version", DeviceInfo.getSystemVersion());
                // These come from string resources, so their values follow the resource qualifiers
                // the system picks for this device.
                d.put("screen_density", c.getString(R.string.screen_density));
                d.put("screen_size", c.getString(R.string.screen_size));
                d.put("smallest_width", c.getString(R.string.smallest_width));
                d.put("application_version", ApplicationUtils.getVersion(c));
                d.put("application_build", ApplicationUtils.getBuildNumber(c));
                // Milliseconds since the epoch, taken when the profile is built.
                d.put("created_at", System.currentTimeMillis());

                // Camera information
                final List<Map> cs = new ArrayList<>();
                // One CameraInfo is reused for every camera. Each getCameraInfo call overwrites
                // its fields, and the primitive values are copied into the map right away.
                final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    final Map<String, Object> cm = new HashMap<>();
                    cm.put("id", i);
                    cm.put("orientation", cameraInfo.orientation);
                    // Any facing value other than back is recorded as front.
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cm.put("facing", "back");
                    } else {
                        cm.put("facing", "front");
                    }

                    // Profiles are listed in the order low, high, 480p, 720p, 1080p. Qualities the
                    // camera lacks are skipped, so the list can be empty.
                    final List<Map> qls = new ArrayList<Map>();
                    final Map<String, Object> low = getProfileJSON(i, CamcorderProfile.QUALITY_LOW);
                    if (low != null) {
                        low.put("quality", "low");
                        qls.add(low);
                    }

                    final Map<String, Object> high = getProfileJSON(i, CamcorderProfile.QUALITY_HIGH);
                    if (high != null) {
                        high.put("quality", "high");
                        qls.add(high);
                    }

                    final Map<String, Object> sd = getProfileJSON(i, CamcorderProfile.QUALITY_480P);
                    if (sd != null) {
                        sd.put("quality", "480p");
                        qls.add(sd);
                    }

                    final Map<String, Object> hd = getProfileJSON(i, CamcorderProfile.QUALITY_720P);
                    if (hd != null) {
                        hd.put("quality", "720p");
                        qls.add(hd);
                    }

                    final Map<String, Object> hd1080 = getProfileJSON(i, CamcorderProfile.QUALITY_1080P);
                    if (hd1080 != null) {
                        hd1080.put("quality", "1080p");
                        qls.add(hd1080);
                    }
                    cm.put("profiles", qls);
                    cs.add(cm);
                }
                d.put("cameras", cs);

                final List<String> features = new ArrayList<>();
                // The null check covers a missing feature array; features then stays an empty
                // list.
                final FeatureInfo[] fs = c.getPackageManager().getSystemAvailableFeatures();
                if (fs != null) {
                    for (FeatureInfo fi : fs) {
                        // A FeatureInfo with a null name describes the OpenGL ES version rather
                        // than a named feature, so it is labelled with that version instead.
                        if (fi.name != null) {
                            features.add(fi.name);
                        } else {
                            features.add("OpenGL ES: " + fi.getGlEsVersion());
                        }
                    }
                }
                d.put("features", features);

                // The memory section is added only when the service is an ActivityManager;
                // otherwise the memory key is absent.
                final Object o = c.getSystemService(Context.ACTIVITY_SERVICE);
                if (o instanceof ActivityManager) {
                    final ActivityManager a = (ActivityManager) o;
                    final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    a.getMemoryInfo(mi);

                    final Map<String, Object> m = new HashMap<String, Object>();
                    // Both values are in bytes, as reported by ActivityManager.MemoryInfo.
                    m.put("free", mi.availMem);
                    m.put("total", mi.totalMem);
                    d.put("memory", m);
                }

                final Locale l = Locale.getDefault();
                final Map<String, Object> locale = new HashMap<>();
                locale.put("country", l.getCountry());
                locale.put("language", l.getLanguage());
                locale.put("name", l.getDisplayName());
                d.put("locale", locale);

                final Map<String, Object> settings = new HashMap<>();
                settings.put("hostname", UserSettings.getHostname(c));
                settings.put("https", UserSettings.isHttpsEnabled(c));
                settings.put("basemap", UserSettings.getBasemap(c));
                settings.put("sort_by", UserSettings.getSortingMode(c));
                settings.put("sort_ascending", UserSettings.isSortAscendingEnabled(c));
                settings.put("map_filter", UserSettings.isMapBoundsFilterEnabled(c));
                settings.put("auto_sync", UserSettings.isAutoSyncEnabled(c));
                settings.put("sync_mode_audio_files", UserSettings.getAudioFilesSyncMode(c));
                settings.put("sync_mode_photos", UserSettings.getPhotosSyncMode(c));
                settings.put("sync_mode_videos", UserSettings.getVideosSyncMode(c));
                settings.put("sync_mode_signatures", UserSettings.getSignaturesSyncMode(c));
                settings.put("sync_mode_record_attachments", UserSettings.getRecordAttachmentsSyncMode(c));
                settings.put("video_capture_quality", UserSettings.getVideoCaptureQuality(c));
                d.put("settings", settings);

                final Map<String, Object> u = new HashMap<>();
                // current_user is added only with an account, so the key is absent rather than
                // empty when there is none.
                if (mAccount != null) {
                    u.put("context", mAccount.getContextID());
                    u.put("username", mAccount.getUserEmailAddress());
                    u.put("account_row_id", mAccount.getRowID());
                    d.put("current_user", u);
                }

                final Map<String, Object> storage = new HashMap<>();
                final Map<String, Object> external = new HashMap<>();
                final File externalDir = Environment.getExternalStorageDirectory();
                external.put("path", externalDir.getAbsolutePath());
                // Usable and total space are in bytes for the external storage root.
                external.put("free", externalDir.getUsableSpace());
                external.put("total", externalDir.getTotalSpace());
                external.put("state", Environment.getExternalStorageState());
                external.put("removable", Environment.isExternalStorageRemovable());
                external.put("emulated", Environment.isExternalStorageEmulated());
                storage.put("external", external);
                d.put("storage", storage);

                // Write JSON file to storage
                final File dir = FileUtils.getFulcrumDataDir(c, FileUtils.FulcrumDirectoryType.profiles);
                final File f = new File(dir, "fulcrum_device_profile_" + id + ".json");

                // Try-with-resources closes the writer even when writing throws. The IOException
                // then reaches the outer catch, which returns null.
                try (FileWriter out = new FileWriter(f)) {
                    final String s = JSONUtils.toJSONString(d);
                    // When serialization returns null, the JSONParseException is logged and
                    // nothing is written, yet f is still returned below as a result.
                    if (s != null) {
                        out.write(s);
                    } else {
                        FulcrumLogger.log(new JSONParseException(d));
                    }
                    out.flush();
                }

                return f;
            } catch (IOException e) {
                FulcrumLogger.log(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            // A destroyed activity gets no dialog at all.
            if (mActivity.isDestroyed()) {
                return;
            }

            // A non-null file means the write step finished; null means the IOException path was
            // taken.
            if (file != null) {
                mActivity.onDeviceProfilerFinished(file);
            } else {
                mActivity.onDeviceProfilerFailed();
            }
        }

        @Nullable
        private Map<String, Object> getProfileJSON(int cameraId, int quality) {
            // hasProfile is checked first so that get is only called for qualities this camera
            // reports.
            if (!CamcorderProfile.hasProfile(cameraId, quality)) {
                return null;
            }

            final CamcorderProfile camcorderProfile = CamcorderProfile.get(cameraId, quality);
            if (camcorderProfile == null) {
                return null;
            }

            final Map<String, Object> map = new HashMap<>();
            // Format and codec values are the raw integer constants from CamcorderProfile, written
            // as numbers.
            map.put("file_format", camcorderProfile.fileFormat);
            map.put("audio_codec", camcorderProfile.audioCodec);
            map.put("audio_bit_rate", camcorderProfile.audioBitRate);
            map.put("audio_channels", camcorderProfile.audioChannels);
            map.put("audio_sample_rate", camcorderProfile.audioSampleRate);
            map.put("video_codec", camcorderProfile.videoCodec);
            map.put("video_bit_rate", camcorderProfile.videoBitRate);
            map.put("video_frame_rate", camcorderProfile.videoFrameRate);
            map.put("video_frame_width", camcorderProfile.videoFrameWidth);
            map.put("video_frame_height", camcorderProfile.videoFrameHeight);
            return map;
        }
    }
}
