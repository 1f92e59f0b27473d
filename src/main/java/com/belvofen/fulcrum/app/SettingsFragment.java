/*
 * Shows the settings for one account and runs its actions: opening other screens, confirming
 * destructive resets and logging out. The account comes from the fragment arguments and selects
 * which shared preferences file the XML preferences use. reloadSummaries rebuilds the preference
 * summaries on every resume and on any preference change while the fragment is resumed.
 * onPreferenceTreeClick routes taps by preference key. The two database cleanups run in background
 * tasks that report back through onCleanupTaskFinished, with a non-cancelable progress dialog
 * shown meanwhile. Account changes go to the hosting activity, which must implement
 * SettingsFragmentListener.
 */
package com.belvofen.fulcrum.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.RecordValues;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.util.ApplicationUtils;
import com.belvofen.fulcrum.util.FulcrumCamcorderProfile;
import com.belvofen.fulcrum.util.RoundedTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own Picasso Target, so the downloaded avatar arrives in onBitmapLoaded.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Target {
  public interface SettingsFragmentListener {
    void onAccountChanged(Account account);
  }

  /**
   * Bundle key for the account in the fragment arguments, and also for the account returned by the
   * profile editor in onActivityResult.
   */
  public static final String ARG_ACCOUNT = "fulcrum:arg:account";

  private static final String KEY_ABOUT_VERSION = "about:version";
  private static final String KEY_ABOUT_TERMS = "about:terms";
  private static final String KEY_ABOUT_SUPPORT = "about:support";
  private static final String KEY_ABOUT_TOOLS = "about:tools";
  private static final String KEY_ACKNOWLEDGEMENTS = "about:acknowledgements";
  private static final String KEY_ACCOUNT_USERNAME = "account:username";
  private static final String KEY_ACCOUNT_LOG_OUT = "account:logout";
  private static final String KEY_ACCOUNT_ORGANIZATION = "account:organization";
  private static final String KEY_UNSYNCED_RECORDS = "records:unsynced";
  private static final String KEY_DATA_RESET_CACHE = "data:reset_cache";
  private static final String KEY_DATA_RESET_STICKY_VALUES = "data:reset_sticky_values";
  private static final String KEY_CLEAR_SYNCHRONIZED_FILES = "data:clear_synchronized_files";

  private SettingsFragmentListener mListener;

  /**
   * Loaded only in onCreate. Its size becomes the unsynced-records summary and its entries fill
   * the unsynced-records dialog, so the count stays fixed for the life of the fragment.
   */
  private ArrayList<Record> mUnsyncedRecords;

  private Account mAccount;

  /**
   * Holds the dialog currently shown by showProgressDialog; null when no dialog is showing.
   */
  private ProgressDialog mProgressDialog;
  /**
   * Kept so that onResume can tell whether a task started earlier is still running.
   */
  private ResetRecordsCacheTask mResetRecordsCacheTask;
  private ClearLocalMediaTask mClearLocalMediaTask;

  public static SettingsFragment getInstance(Account account) {
    Bundle args = new Bundle();
    SettingsFragment fragment = new SettingsFragment();

    args.putParcelable(ARG_ACCOUNT, account);
    fragment.setArguments(args);
    // Retaining the instance keeps the running task fields across activity recreation.
    fragment.setRetainInstance(true);

    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // A host that does not implement the listener fails at once here, instead of silently losing
    // account-change events.
    if (context instanceof SettingsFragmentListener)
      mListener = (SettingsFragmentListener)context;
    else
      throw new RuntimeException(context.toString() + " must implement " + SettingsFragmentListener.class.getSimpleName());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mAccount = getArguments().getParcelable(ARG_ACCOUNT);

    if (mAccount != null)
      mUnsyncedRecords = mAccount.getUnsyncedRecords();

    PreferenceManager manager = getPreferenceManager();

    // The name must be set before the XML is inflated, so that the preferences read and write this
    // account's own file.
    manager.setSharedPreferencesName(UserSettings.getAccountPreferencesName(mAccount));
    manager.setSharedPreferencesMode(Context.MODE_PRIVATE);

    addPreferencesFromResource(R.xml.settings);

    Preference accountPref = findPreference(KEY_ACCOUNT_ORGANIZATION);
    // The new value is taken to be an Account; returning true lets the preference keep the change.
    accountPref.setOnPreferenceChangeListener((preference, o) -> {
      mAccount = (Account)o;

      if (mListener != null && mAccount != null)
        mListener.onAccountChanged(mAccount);

      return true;
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Request code 113 matches the profile editor launch in onPreferenceTreeClick; only a
    // successful result replaces the account.
    if (resultCode == Activity.RESULT_OK && requestCode == 113)
      mAccount = intent.getParcelableExtra(ARG_ACCOUNT);

    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onResume() {
    super.onResume();

    // onPause dismisses the progress dialog, so the dialog is shown again if a cleanup task is
    // still running when the fragment resumes.
    if (mResetRecordsCacheTask != null && mResetRecordsCacheTask.getStatus() == AsyncTask.Status.RUNNING)
      showProgressDialog(R.string.deleting_records_progress_title);

    if (mClearLocalMediaTask != null && mClearLocalMediaTask.getStatus() == AsyncTask.Status.RUNNING)
      showProgressDialog(R.string.clearing_media_progress_title);

    // Preference changes are watched only while resumed; calling reloadSummaries here picks up
    // changes made while paused, such as on the map layers screen.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    reloadSummaries();
  }

  @Override
  public void onPause() {
    super.onPause();

    if (mProgressDialog != null)
      hideProgressDialog();

    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    String key = preference.getKey();

    // Handled keys return true to consume the click; any other key falls through to the default
    // handling.
    if (KEY_ACCOUNT_USERNAME.equals(key)) {
      Intent intent = new Intent(getActivity(), ProfileEditorActivity.class);

      startActivityForResult(intent, 113);

      return true;
    }
    else if ("map:layers".equals(key)) {
      onMapLayersSelected();

      return true;
    }
    else if (KEY_DATA_RESET_CACHE.equals(key)) {
      onResetRecordsCacheSelected();

      return true;
    }
    else if (KEY_CLEAR_SYNCHRONIZED_FILES.equals(key)) {
      onClearLocalMediaSelected();

      return true;
    }
    else if (KEY_ACCOUNT_LOG_OUT.equals(key)) {
      onLogOutSelected();

      return true;
    }
    else if (KEY_ABOUT_SUPPORT.equals(key)) {
      onContactSupportSelected();

      return true;
    }
    else if (KEY_ABOUT_TERMS.equals(key)) {
      onTermsOfServiceSelected();

      return true;
    }
    else if (KEY_ACKNOWLEDGEMENTS.equals(key)) {
      onOssLicensesSelected();

      return true;
    }
    else if (KEY_ABOUT_TOOLS.equals(key)) {
      onToolsSelected();

      return true;
    }
    else if (KEY_DATA_RESET_STICKY_VALUES.equals(key)) {
      onResetStickyDefaultsSelected();

      return true;
    }
    else if (KEY_UNSYNCED_RECORDS.equals(key)) {
      onUnsyncedRecordsSelected();

      return true;
    }

    return super.onPreferenceTreeClick(preferenceScreen, preference);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
    // A change to any key rebuilds every summary, not only the one that changed.
    reloadSummaries();
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    // The download can complete after the fragment has been detached, so the icon is set only
    // while the fragment is attached.
    if (isAdded()) {
      Resources resources = getResources();
      Preference accountPrefs = findPreference(KEY_ACCOUNT_USERNAME);

      accountPrefs.setIcon(new BitmapDrawable(resources, bitmap));
    }
  }

  @Override
  public void onBitmapFailed(Exception e, Drawable errorDrawable) {

  }

  @Override
  public void onPrepareLoad(Drawable placeHolderDrawable) {

  }

  /**
   * Disables or enables the organization switch and log out together; the activity turns both off
   * while a sync runs.
   */
  public void toggleAccountSettings(boolean enable) {
    Preference accountPref = findPreference(KEY_ACCOUNT_ORGANIZATION);
    accountPref.setEnabled(enable);

    accountPref = findPreference(KEY_ACCOUNT_LOG_OUT);
    accountPref.setEnabled(enable);
  }

  private void reloadSummaries() {
    Activity activity = getActivity();
    // Can be reached from callbacks that arrive while detached, so it returns early when there is
    // no activity.
    if (activity == null || !isAdded())
      return;

    Resources resources = getResources();

    Preference mapLayersPreference = findPreference("map:layers");
    int layersEnabled = UserSettings.getActiveMapLayers(activity).size();
    // The count is passed twice, once to pick the plural form and once as the format argument; for
    // example, 3 selects the plural form and fills in 3.
    mapLayersPreference.setSummary(resources.getQuantityString(R.plurals.layers_enabled, layersEnabled, layersEnabled));

    Preference listPreference = findPreference("list:sort_by");
    // Mode values outside 0 to 3 leave the summary as it was.
    switch (UserSettings.getSortingMode(activity)) {
      case 0: {
        listPreference.setSummary(R.string.sort_mode_title);
      }
      break;

      case 1: {
        listPreference.setSummary(R.string.record_status);
      }
      break;

      case 2: {
        listPreference.setSummary(R.string.sort_mode_created_at);
      }
      break;

      case 3: {
        listPreference.setSummary(R.string.sort_mode_updated_at);
      }
      break;
    }

    Preference mediaSyncPreference = findPreference("sync:photos");
    setSyncMode(mediaSyncPreference, UserSettings.getPhotosSyncMode(activity));

    mediaSyncPreference = findPreference("sync:videos");
    setSyncMode(mediaSyncPreference, UserSettings.getVideosSyncMode(activity));

    mediaSyncPreference = findPreference("sync:audio_files");
    setSyncMode(mediaSyncPreference, UserSettings.getAudioFilesSyncMode(activity));

    mediaSyncPreference = findPreference("sync:signatures");
    setSyncMode(mediaSyncPreference, UserSettings.getSignaturesSyncMode(activity));

    mediaSyncPreference = findPreference("sync:record_attachments");
    setSyncMode(mediaSyncPreference, UserSettings.getRecordAttachmentsSyncMode(activity));

    Preference videoPreference = findPreference("videos:quality");
    int quality = UserSettings.getVideoCaptureQuality(activity);
    FulcrumCamcorderProfile profile = new FulcrumCamcorderProfile(quality);

    videoPreference.setSummary(profile.getUserFriendlyString());

    Preference photoPreference = findPreference("photos:quality");
    // As with the sort mode, a value outside 0 to 3 leaves the summary unchanged.
    switch (UserSettings.getPhotoCaptureQuality(activity)) {
      case 0: {
        photoPreference.setSummary(R.string.photo_quality_native);
      }
      break;

      case 1: {
        photoPreference.setSummary(R.string.photo_quality_high);
      }
      break;

      case 2: {
        photoPreference.setSummary(R.string.photo_quality_medium);
      }
      break;

      case 3: {
        photoPreference.setSummary(R.string.photo_quality_low);
      }
      break;
    }

    if (mAccount != null) {
      Preference accountPrefs = findPreference(KEY_ACCOUNT_USERNAME);
      // A placeholder icon is set first; Picasso replaces it in onBitmapLoaded when the rounded
      // image loads, and a failed load keeps the placeholder.
      accountPrefs.setIcon(R.drawable.ic_person_dark);
      accountPrefs.setTitle(mAccount.getUserName());

      Picasso.get()
        .load(mAccount.getImageSmallPath())
        .transform(new RoundedTransformation())
        .into(this);

      accountPrefs = findPreference(KEY_ACCOUNT_ORGANIZATION);
      accountPrefs.setSummary(mAccount.getContextName());
    }

    Preference recordsPreference = findPreference(KEY_UNSYNCED_RECORDS);
    // Shows the count captured in onCreate, not a fresh query.
    recordsPreference.setSummary(String.valueOf(mUnsyncedRecords.size()));

    Preference aboutPreference = findPreference(KEY_ABOUT_VERSION);
    aboutPreference.setTitle(R.string.release_version_label);
    aboutPreference.setSummary(ApplicationUtils.getFormattedVersionString(activity));
  }

  /**
   * Maps 0, 1 and 2 to always, Wi-Fi only and never; any other value leaves the summary untouched.
   */
  private void setSyncMode(Preference pref, int mode) {
    switch (mode) {
      case 0: {
        pref.setSummary(R.string.sync_mode_always);
      }
      break;

      case 1: {
        pref.setSummary(R.string.sync_mode_wifi_only);
      }
      break;

      case 2: {
        pref.setSummary(R.string.sync_mode_never);
      }
      break;
    }
  }

  private void onMapLayersSelected() {
    MapLayersActivity.start(getActivity());
  }

  private void onUnsyncedRecordsSelected() {
    // An empty list shows no dialog. Each row reads the title, " : ", then the remote ID, and
    // tapping a row does nothing.
    if (mUnsyncedRecords.size() > 0) {
      ArrayList<String> recordTitles = new ArrayList<>();

      for (Record record : mUnsyncedRecords) {
        recordTitles.add(record.getTitle() + " : " + record.getRemoteID());
      }

      final String[] titles = recordTitles.toArray(new String[recordTitles.size()]);

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      builder.setTitle(R.string.record_unsync);
      builder.setItems(titles, (dialogInterface, i) -> { });

      builder.create().show();
    }
  }

  private void onResetRecordsCacheSelected() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.reset_records_cache);
    builder.setMessage(R.string.reset_records_cache_confirmation);
    builder.setPositiveButton(R.string.reset_records_cache, (dialog, id) -> onResetRecordsCacheConfirmed());
    builder.show();
  }

  /**
   * Any open dialog is dismissed before a new one replaces the field, so it is not left on screen
   * without a reference.
   */
  private void onResetRecordsCacheConfirmed() {
    if (mProgressDialog != null)
      mProgressDialog.dismiss();

    showProgressDialog(R.string.deleting_records_progress_title);

    mResetRecordsCacheTask = new ResetRecordsCacheTask(this, mAccount);
    mResetRecordsCacheTask.execute();

    // Runs on the UI thread right after execute, so the dates are reset while the deletion is
    // still running in the background.
    UserSettings.resetRecordDownloadDates(getActivity());
  }

  /**
   * Shared completion path for both cleanup tasks: it hides the dialog, then starts
   * GarbageCleanupService.
   */
  private void onCleanupTaskFinished() {
    if (mProgressDialog != null)
      hideProgressDialog();

    GarbageCleanupService service = new GarbageCleanupService();
    service.start(getActivity());
  }

  /**
   * The dialog cannot be cancelled by the user, so it stays until code dismisses it; the new
   * dialog replaces whatever mProgressDialog held.
   */
  private void showProgressDialog(int messageId) {
    mProgressDialog = new ProgressDialog(getActivity());
    mProgressDialog.setTitle(messageId);
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setCancelable(false);
    mProgressDialog.show();
  }

  /**
   * Requires a non-null dialog; both callers check for null first.
   */
  private void hideProgressDialog() {
    mProgressDialog.dismiss();
    mProgressDialog = null;
  }

  private void onContactSupportSelected() {
    String[] supportEmails = new String[] {"support@vendor.example"};

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_EMAIL, supportEmails);
    intent.putExtra(Intent.EXTRA_SUBJECT, "Fulcrum Support");

    startActivity(intent);
  }

  private void onTermsOfServiceSelected() {
    String url = "http://vendor.example/terms";
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse(url));
    startActivity(i);
  }

  private void onOssLicensesSelected() {
    Intent intent = new Intent(getActivity().getApplicationContext(),
      OssLicensesMenuActivity.class);
    // The localized title is passed in the "title" extra for the licenses screen.
    intent.putExtra("title", getString(R.string.open_source_licenses));
    startActivity(intent);
  }

  private void onLogOutSelected() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.logout_confirmation_title);
    builder.setMessage(R.string.logout_confirmation_message);
    builder.setPositiveButton(R.string.logout_title, (dialogInterface, i) -> onLogOutConfirmed());
    builder.show();
  }

  /**
   * The active account is cleared before the launch screen starts, so that screen opens with no
   * account. CLEAR_TASK combined with NEW_TASK makes it the root of a fresh task and drops the
   * whole back stack.
   */
  private void onLogOutConfirmed() {
    Activity activity = getActivity();
    Account.setActiveAccount(activity, null);

    Intent intent = new Intent(activity, LaunchActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    startActivity(intent);

    getActivity().finish();
  }

  private void onToolsSelected() {
    ToolsActivity.start(getActivity(), mAccount);
  }

  private void onResetStickyDefaultsSelected() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.settings_title_clear_sticky_values);
    builder.setMessage(R.string.settings_summary_clear_sticky_values_confirmation);
    builder.setPositiveButton(R.string.settings_title_clear_sticky_values, (dialog, id) -> onResetStickyDefaultsConfirmed());
    builder.show();
  }

  private void onResetStickyDefaultsConfirmed() {
    // Runs on the UI thread and confirms with a toast as soon as it returns.
    Form.resetStickyDefaults(mAccount);
    Toast.makeText(getActivity(), R.string.settings_clear_sticky_values_success, Toast.LENGTH_SHORT).show();
  }

  private void onClearLocalMediaSelected() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.clear_synchronized_files);
    builder.setMessage(R.string.clear_synchronized_files_confirmation);
    builder.setPositiveButton(R.string.clear_files, (dialog, id) -> onClearLocalMediaConfirmed());
    builder.show();
  }

  private void onClearLocalMediaConfirmed() {
    if (mProgressDialog != null)
      mProgressDialog.dismiss();

    showProgressDialog(R.string.clearing_media_progress_title);

    mClearLocalMediaTask = new ClearLocalMediaTask(this, mAccount);
    mClearLocalMediaTask.execute();
  }

  /**
   * The WeakReference lets the fragment be collected while the delete runs; if the fragment is
   * gone, the completion call is skipped.
   */
  private static class ClearLocalMediaTask extends AsyncTask<Void, Void, Void> {

    private final long mAccountRowId;
    private final WeakReference<SettingsFragment> mFragment;

    ClearLocalMediaTask(SettingsFragment fragment, Account account) {
      mFragment = new WeakReference<>(fragment);
      // The row ID is read up front on the UI thread, so the background work needs only a
      // primitive.
      mAccountRowId = account.getRowID();
    }

    @Override
    protected Void doInBackground(Void... params) {
      SQLiteDatabase database = Fulcrum.getDatabase();

      List<String> where = new ArrayList<>();

      where.add("account_id = ?");
      where.add("uploaded = 1");

      // The clause joins to "account_id = ? AND uploaded = 1", so only this account's attachment
      // rows that are already uploaded are deleted; the single argument fills the one placeholder.
      database.delete("attachments", TextUtils.join(" AND ", where), new String[] {String.valueOf(mAccountRowId)});

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      SettingsFragment fragment = mFragment.get();

      if (fragment != null)
        fragment.onCleanupTaskFinished();
    }

  }

  private static class ResetRecordsCacheTask extends AsyncTask<Void, Void, Void> {

    private final long mAccountRowId;
    private final WeakReference<SettingsFragment> mFragment;

    ResetRecordsCacheTask(SettingsFragment fragment, Account account) {
      mFragment = new WeakReference<>(fragment);
      mAccountRowId = account.getRowID();
    }

    @Override
    protected Void doInBackground(Void... params) {
      SQLiteDatabase database = Fulcrum.getDatabase();

      // All record values for the account are deleted first, before the records themselves.
      RecordValues.deleteForAccount(database, mAccountRowId);

      List<String> where = new ArrayList<>();

      where.add("account_id = ?");
      where.add("is_synchronized = 1");

      // keep records that still have attachments waiting to be uploaded
      where.add(String.format("%s NOT IN (SELECT %s FROM %s WHERE %s IS NOT NULL AND %s = 0)", "unique_id", "record_id", "attachments", "record_id", "uploaded"));

      // The formatted clause reads "unique_id NOT IN (SELECT record_id FROM attachments WHERE
      // record_id IS NOT NULL AND uploaded = 0)". The IS NOT NULL filter matters because a NULL in
      // a NOT IN list keeps the test from ever being true, which would delete nothing. Only this
      // account's synchronized records are removed.
      database.delete("FMRecords", TextUtils.join(" AND ", where), new String[] {String.valueOf(mAccountRowId)});

      // The account's stored sync state for the records resource is removed along with the cached
      // rows.
      database.delete("sync_states", "account_id = ? AND resource = 'records'", new String[] { String.valueOf(mAccountRowId) });

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // Same completion path as ClearLocalMediaTask: it reports back only if the fragment still
      // exists.
      SettingsFragment fragment = mFragment.get();

      if (fragment != null)
        fragment.onCleanupTaskFinished();
    }

  }

}
