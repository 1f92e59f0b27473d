/*
 * Shows the settings screen for one account as a preference list, sends taps on its rows to
 * dialogs, launched activities and background tasks, and keeps each row's summary in step with the
 * stored preferences. onCreate fills in the account and sync status, registers the result
 * launchers, builds the ViewModel, inflates the rows through init, then creates the dialogs and
 * starts observing the authentication result; init reads the ViewModel's current account, so the
 * ViewModel must exist first. Summaries are refreshed only between onResume and onPause, while the
 * fragment is the shared-preference listener. Tapping the profile row asks for a password, and a
 * successful check opens the profile editor, whose returned account goes back to the ViewModel. A
 * counter of consecutive taps on the version row shows or hides the experimental features switch.
 */
package com.belvofen.fulcrum.app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.app.GarbageCleanupService;
import com.belvofen.fulcrum.app.LaunchActivity;
import com.belvofen.fulcrum.app.ProfileEditorActivity;
import com.belvofen.fulcrum.app.ToolsActivity;
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus;
import com.belvofen.fulcrum.app.mapLayers.MapLayersActivity;
import com.belvofen.fulcrum.app.selectOrganization.SelectOrganizationActivity;
import com.belvofen.fulcrum.app.selectOrganization.SelectOrganizationViewListener;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;
import com.belvofen.fulcrum.app.util.CustomAlertDialog;
import com.belvofen.fulcrum.app.util.CustomAlertDialogListener;
import com.belvofen.fulcrum.app.util.DialogId;
import com.belvofen.fulcrum.app.util.LoadingDialog;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.util.AlertUtils;
import com.belvofen.fulcrum.util.ApplicationUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import kotlinx.coroutines.Dispatchers;

/**
 * Acts as its own listener three ways: shared-preference changes refresh summaries, dialog
 * confirmations arrive in confirmClickListener, and organization picks arrive in onAccountChanged.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, CustomAlertDialogListener, SelectOrganizationViewListener {

    /**
     * Used both as the fragment argument key and as the extra key read from the profile editor's
     * result intent.
     */
    public final static String ARG_ACCOUNT = "fulcrum:arg:account";
    private static final String KEY_ABOUT_CATEGORY = "about";

    /**
     * These keys are compared in onPreferenceTreeClick and looked up with findPreference, so they
     * must match the keys declared in the inflated settings resource.
     */
    private static final String KEY_ABOUT_VERSION = "about:version";
    private static final String KEY_ABOUT_SUPPORT = "about:support";
    private static final String KEY_ABOUT_TERMS = "about:terms";
    private static final String KEY_ABOUT_TOOLS = "about:tools";
    private static final String KEY_EXPERIMENTAL_FEATURES = "about:experimental_features";
    private static final String KEY_ACKNOWLEDGEMENTS = "about:acknowledgements";
    private static final String KEY_DATA_RESET_CACHE = "data:reset_cache";
    private static final String KEY_CLEAR_SYNCHRONIZED_FILES = "data:clear_synchronized_files";
    private static final String KEY_ACCOUNT_USERNAME = "account:username";
    private static final String KEY_ACCOUNT_ORGANIZATION = "account:organization";
    private static final String KEY_ACCOUNT_LOG_OUT = "account:logout";
    private static final String KEY_DATA_RESET_STICKY_VALUES = "data:reset_sticky_values";

    /**
     * The host activity, captured in onCreate and used for string lookups and UserSettings calls.
     */
    private Context mContext;
    /**
     * Filled by getInstance or, after recreation, from the arguments; here it is read only for the
     * organization image.
     */
    private Account mAccount;

    /**
     * Counts consecutive taps on the version row; any other row tap, a switch toggle, reaching
     * five, and onDestroy all set it back to zero.
     */
    private int touchCount;
    private PreferenceCategory mAboutCategory;
    private SwitchPreference mExperimentalFeaturesSwitchPref;
    /**
     * Set by onCreatePreferences, which super.onCreate calls, so it holds its value before init
     * inflates the rows with it.
     */
    private String rootKey = null;

    private SettingsViewModel settingsViewModel;
    /**
     * Both tasks are kept so onResume can see whether one is still running and put its progress
     * message back.
     */
    private ResetRecordsCacheTask mResetRecordsCacheTask;
    private ClearLocalMediaTask mClearLocalMediaTask;
    /**
     * The listener handed to the organization picker; it is this fragment, so a picked account
     * ends up in onAccountChanged.
     */
    private final SelectOrganizationViewListener mDateFieldDialogListener = this;
    private LoadingDialog loadingDialog;
    private CustomAlertDialog customAlertDialog;

    /**
     * Read only when the organization row is tapped, to block switching organizations while a sync
     * is in progress.
     */
    private LiveData<SyncServiceStatus> syncServiceStatus;

    private ActivityResultLauncher<Intent> activityMapLauncherLauncher;
    private ActivityResultLauncher<Intent> activityLicensesLauncher;
    private ActivityResultLauncher<Intent> activityToolsLauncher;
    private ActivityResultLauncher<Intent> activityProfileLauncher;

    /**
     * The account goes into the arguments so it survives recreation; the two fields set directly
     * are lost when the system rebuilds the fragment through the empty constructor, which is why
     * onCreate refills them.
     */
    public static SettingsFragment getInstance(Account account, LiveData<SyncServiceStatus> observer) {
        Bundle args = new Bundle();
        SettingsFragment f = new SettingsFragment();
        args.putParcelable(ARG_ACCOUNT, account);
        f.setArguments(args);
        f.syncServiceStatus = observer;
        f.mAccount = account;
        return f;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs onCreatePreferences, which stores rootKey before init below uses it.
        super.onCreate(savedInstanceState);
        // A restored fragment was not given the sync status by getInstance: it is the app's own.
        if (syncServiceStatus == null)
            syncServiceStatus = Fulcrum.getInstance().getAppContainer().getSyncServiceManager().getCurrentSyncServiceStatus();
        // Nor the account: it is the one in its arguments.
        if (mAccount == null)
            mAccount = requireArguments().getParcelable(ARG_ACCOUNT);

        this.mContext = getActivity();
        this.setActivitiesLauncher();

        // Stays null when the host activity does not implement SettingsViewModelListener, and the
        // factory then receives null.
        SettingsViewModelListener changeAccountListener = null;

        if (requireActivity() instanceof SettingsViewModelListener) {
            changeAccountListener = (SettingsViewModelListener) requireActivity();
        }

        // Initialize the ViewModel and its factory with the required arguments
        settingsViewModel = ViewModelProviders.of(this,
                new SettingsViewModelFactory(changeAccountListener, this,
                        getArguments()))
                .get(SettingsViewModel.class);

        // Initialize the preferences, then the dialogs
        this.init();
        // The dialogs are built before setObserve, because the observer's callback dismisses and
        // shows them.
        this.customAlertDialog = new CustomAlertDialog(this.requireActivity(), this);

        this.loadingDialog = new LoadingDialog(this.requireActivity());

        this.setObserve();
    }

    /**
     * Inflation is put off until init, because the shared-preferences file name depends on the
     * ViewModel's current account, and the ViewModel does not exist yet at this point.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.rootKey = rootKey;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause dismissed the loading dialog, so a task still running when the screen returns
        // gets its progress message set again; if both are running, the media message is set last
        // and wins.
        if (mResetRecordsCacheTask != null && mResetRecordsCacheTask.getStatus() == CoroutineTaskStatus.RUNNING) {
            loadingDialog.setMessage(mContext.getString(R.string.deleting_records_progress_title));
        }

        if (mClearLocalMediaTask != null && mClearLocalMediaTask.getStatus() == CoroutineTaskStatus.RUNNING) {
            loadingDialog.setMessage(mContext.getString(R.string.clearing_media_progress_title));
        }

        // Changes made while paused were not heard, so the summaries are reloaded directly after
        // registering.
        this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        reloadSummaries();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Keeps the loading dialog from outliving the visible screen; onResume sets its message
        // again if a task is still running.
        loadingDialog.dismiss();

        // Pairs with the registration in onResume, so reloadSummaries never runs from a change
        // while the fragment is paused.
        this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        touchCount = 0;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        // Only the four typed preferences below produce a dialog fragment; super is not called, so
        // any other type shows nothing.
        PreferenceDialogFragmentCompat dialogFragment = null;

        if (preference instanceof AccountPreference) {
            // The organization row opens no dialog fragment: during a sync it shows an alert,
            // otherwise the picker with the active account's contexts.
            if (syncServiceStatus.getValue() instanceof SyncServiceStatus.Synchronizing) {
                AlertUtils.showOrganizationSynchronizingAlert(new AlertDialog.Builder(requireActivity()));
            } else {
                SettingsFragment.this.showAccountPicker(Account.getActiveAccount().getContexts());
            }
        } else if (preference instanceof SyncModePreference) {
            dialogFragment = SyncModeIntegerPreference.Companion.newInstance(preference.getKey());
        } else if (preference instanceof SortModePreference) {
            dialogFragment = SortModeIntegerPreference.Companion.newInstance(preference.getKey());
        } else if (preference instanceof PhotoQualityPreference) {
            dialogFragment = PhotoQualityIntegerPreference.Companion.newInstance(preference.getKey());
        } else if (preference instanceof VideoQualityPreference) {
            dialogFragment = VideoQualityFragmentCompat.Companion.newInstance(preference.getKey());
        }

        if (dialogFragment != null) {
            // PreferenceDialogFragmentCompat finds its preference through the target fragment, so
            // the target must be this fragment.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), null);
        }
    }

    /**
     * The list and the listener are passed through static properties on the picker's companion,
     * not through the intent.
     */
    private void showAccountPicker(ArrayList<Account> accountList) {
        SelectOrganizationActivity.Companion.setOrganizationList(accountList);
        SelectOrganizationActivity.Companion.setSelectOrganizationViewListener(mDateFieldDialogListener);

        Intent intent = new Intent(getActivity(), SelectOrganizationActivity.class);
        intent.setData(intent.getData());
        startActivity(intent);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A transparent divider of zero height removes the separator lines between rows.
        this.setDivider(new ColorDrawable(Color.TRANSPARENT));
        this.setDividerHeight(0);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();

        // Version taps return before the reset below, so only consecutive taps add up: four
        // version taps, a tap on any other row, then one more version tap leave the count at 1.
        if (KEY_ABOUT_VERSION.equals(key)) {
            touchCount = touchCount + 1;
            this.onVersionSelected();

            return true;
        }

        touchCount = 0;

        if (KEY_ACCOUNT_USERNAME.equals(key)) {
            // Opens the password dialog with CONFIRM_ACCESS_DIALOG_ID; its answer comes back in
            // confirmClickListener.
            customAlertDialog.show(mContext.getString(R.string.confirm_access), mContext.getString(R.string.confirm_access_text), true, DialogId.CONFIRM_ACCESS_DIALOG_ID, mContext.getString(R.string.confirm_btn_title), mContext.getString(R.string.cancel));

            return true;
        }

        if ("map:layers".equals(key)) {
            Intent intent = new Intent(getActivity(), MapLayersActivity.class);
            this.activityMapLauncherLauncher.launch(intent);

            return true;
        }

        if (KEY_DATA_RESET_CACHE.equals(key)) {
            this.onResetRecordsCacheSelected();

            return true;
        }

        if (KEY_CLEAR_SYNCHRONIZED_FILES.equals(key)) {
            this.onClearLocalMediaSelected();

            return true;
        }

        if (KEY_ACCOUNT_LOG_OUT.equals(key)) {
            this.onLogOutSelected();

            return true;
        }

        if (KEY_ABOUT_SUPPORT.equals(key)) {
            this.onContactSupportSelected();

            return true;
        }

        if (KEY_ABOUT_TERMS.equals(key)) {
            this.onTermsOfServiceSelected();

            return true;
        }

        if (KEY_ACKNOWLEDGEMENTS.equals(key)) {
            this.onOssLicensesSelected();
            return true;
        }

        if (KEY_ABOUT_TOOLS.equals(key)) {
            Intent intent = new Intent(getActivity(), ToolsActivity.class);
            this.activityToolsLauncher.launch(intent);
            return true;
        }

        if (KEY_DATA_RESET_STICKY_VALUES.equals(key)) {
            this.onResetStickyDefaultsSelected();
            return true;
        }

        if (KEY_EXPERIMENTAL_FEATURES.equals(key)) {
            this.toggleExperimentalFeature();
            return true;
        }

        // Anything not handled above falls back to the default handling.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The changed key is ignored; every summary is rebuilt on each change.
        reloadSummaries();
    }

    /**
     * Turns the organization and logout rows on or off together; both must be in the inflated
     * hierarchy.
     */
    public void toggleAccountSettings(boolean enabled) {
        this.findPreference(KEY_ACCOUNT_ORGANIZATION).setEnabled(enabled);
        this.findPreference(KEY_ACCOUNT_LOG_OUT).setEnabled(enabled);
    }

    private void setActivitiesLauncher() {

        // The code passed to each launcher only chooses behaviour in the callback: only the
        // launcher built with 113 acts on a result, and the other three ignore theirs.
        this.activityMapLauncherLauncher = this.getActivityLauncher(119);
        this.activityLicensesLauncher = this.getActivityLauncher(120);
        this.activityToolsLauncher = this.getActivityLauncher(118);
        this.activityProfileLauncher = this.getActivityLauncher(113);
    }

    private ActivityResultLauncher<Intent> getActivityLauncher(int requestCode) {
        // The callback captures requestCode, and it acts only on RESULT_OK with a non-null intent;
        // for the profile launcher, a returned account extra is handed to the ViewModel.
        return this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Intent data = result.getData();
                if (requestCode == 113) {
                    if (data.getParcelableExtra(ARG_ACCOUNT) != null) {
                        this.settingsViewModel.updateAccount((Account) data.getParcelableExtra(ARG_ACCOUNT));
                    }
                }
            }
        });
    }

    private void toggleExperimentalFeature() {
        // By the time this runs the switch has already flipped itself, so isChecked gives the new
        // state.
        if (this.mExperimentalFeaturesSwitchPref.isChecked()) {
            this.mAboutCategory.addPreference(this.mExperimentalFeaturesSwitchPref);
            this.mExperimentalFeaturesSwitchPref.setChecked(true);
        } else {
            // Turning the switch off removes the row and clears the stored flag, so init leaves it
            // out next time; only five more version taps bring it back.
            this.mAboutCategory.removePreference(this.mExperimentalFeaturesSwitchPref);
            this.mExperimentalFeaturesSwitchPref.setChecked(false);
            UserSettings.setIsExperimentalFeatureActive(this.mContext, false);
            Toast.makeText(getActivity(), R.string.hidden_feature_disabled, Toast.LENGTH_SHORT).show();
        }

        touchCount = 0;
    }

    private void onVersionSelected() {
        // Only a count of exactly five does anything, and both branches reset it, so the count
        // never goes above five: the fifth tap turns the feature on if it is off, or shows a
        // notice if it is already on.
        if (touchCount == 5 && !UserSettings.isExperimentalFeatureActive(this.mContext)) {
            Toast.makeText(getActivity(), R.string.hidden_feature_activated, Toast.LENGTH_SHORT).show();

            UserSettings.setIsExperimentalFeatureActive(this.mContext, true);
            this.mAboutCategory.addPreference(this.mExperimentalFeaturesSwitchPref);
            this.mExperimentalFeaturesSwitchPref.setChecked(true);
            touchCount = 0;
        } else if (touchCount == 5 && UserSettings.isExperimentalFeatureActive(this.mContext)) {
            Toast.makeText(getActivity(), R.string.issus_is_active, Toast.LENGTH_SHORT).show();
            touchCount = 0;
        }
    }

    private void reloadSummaries() {
        FragmentActivity context = getActivity();
        String summary;

        // Summaries need resources and an attached activity, so nothing is done once the fragment
        // is detached.
        if (context == null || !isAdded()) return;

        // show multiple selected map layers
        Preference preference = findPreference("map:layers");

        // The map layers summary is built from the number of active layers, not from their names.
        preference.setSummary(this.settingsViewModel.getSummary(getResources(), "map:layers", UserSettings.getActiveMapLayers(context).size()));

        // show sort order
        summary = getString(this.settingsViewModel.getStringSort(UserSettings.getSortingMode(context)));

        preference = findPreference("list:sort_by");
        preference.setSummary(summary);

        // Each sync row turns its stored mode into a string resource through the same ViewModel
        // mapping.
        summary = getString(this.settingsViewModel.getStringSync(UserSettings.getPhotosSyncMode(context)));

        preference = findPreference("sync:photos");
        preference.setSummary(summary);

        summary = getString(this.settingsViewModel.getStringSync(UserSettings.getVideosSyncMode(context)));

        preference = findPreference("sync:videos");
        preference.setSummary(summary);

        summary = getString(this.settingsViewModel.getStringSync(UserSettings.getAudioFilesSyncMode(context)));

        preference = findPreference("sync:audio_files");
        preference.setSummary(summary);

        summary = getString(this.settingsViewModel.getStringSync(UserSettings.getSignaturesSyncMode(context)));

        preference = findPreference("sync:signatures");
        preference.setSummary(summary);

        summary = getString(this.settingsViewModel.getStringSync(UserSettings.getRecordAttachmentsSyncMode(context)));

        preference = findPreference("sync:record_attachments");
        preference.setSummary(summary);

        summary = this.settingsViewModel.getSummary(getResources(), "videos:quality", UserSettings.getVideoCaptureQuality(context));

        preference = findPreference("videos:quality");
        preference.setSummary(summary);

        summary = getString(this.settingsViewModel.getStringPhotoQuality(UserSettings.getPhotoCaptureQuality(context)));

        preference = findPreference("photos:quality");
        preference.setSummary(summary);

        if (this.settingsViewModel.getCurrentAccount().getValue() != null) {
            Preference mProfilePreference = findPreference(KEY_ACCOUNT_USERNAME);

            // The default icon is set first and stays if the image load fails, because
            // profileTarget's failure callback does nothing.
            mProfilePreference.setIcon(R.drawable.ic_person_dark);
            mProfilePreference.setSummary(this.settingsViewModel.getCurrentAccount().getValue().getUserEmailAddress());
            // The image arrives later through profileTarget, which replaces the icon only if the
            // fragment is still added.
            this.settingsViewModel.doTransformationImage(this.settingsViewModel.getCurrentAccount().getValue(), this.profileTarget);
        }

        Preference mOrganizationPreference = findPreference(KEY_ACCOUNT_ORGANIZATION);
        mOrganizationPreference.setIcon(R.drawable.organization_default);
        mOrganizationPreference.setSummary(this.settingsViewModel.getCurrentAccount().getValue().getContextName());
        // The image comes from mAccount, the arguments' account, while the summary above uses the
        // ViewModel's current account.
        this.settingsViewModel.setOrganizationImage(mAccount, this.organizationTarget);

        Preference versionPreference = findPreference(KEY_ABOUT_VERSION);
        versionPreference.setTitle(R.string.release_version_label);
        // The version row is the one counted by onPreferenceTreeClick to reveal the experimental
        // switch.
        versionPreference.setSummary(ApplicationUtils.getFormattedVersionString(context));

    }

    private void onResetRecordsCacheSelected() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.reset_records_cache);
        builder.setMessage(R.string.reset_records_cache_confirmation);
        // Only a positive button is set, so dismissing the dialog leaves the cache untouched.
        builder.setPositiveButton(R.string.reset_records_cache, (dialog, id) -> this.onResetRecordsCacheConfirmed());

        builder.show();
    }

    private void onResetRecordsCacheConfirmed() {
        loadingDialog.dismiss();
        // The dialog is dismissed first and then given the deleting message.
        loadingDialog.setMessage(mContext.getString(R.string.deleting_records_progress_title));

        // The task gets this fragment, the current account's row ID and the main dispatcher; it is
        // kept in a field so onResume can check its status.
        this.mResetRecordsCacheTask = new ResetRecordsCacheTask(this, this.settingsViewModel.getCurrentAccount().getValue().getRowID(), Dispatchers.getMain());
        this.mResetRecordsCacheTask.execute();

        // Reset all the record download dates so they will be re-downloaded
        UserSettings.resetRecordDownloadDates(getActivity());
    }

    /**
     * Called when a cleanup task has finished. Dismisses the loading dialog and starts the
     * garbage cleanup service.
     */
    protected void onCleanupTaskFinished() {
        // Calling getActivity is not guarded here, so this expects the fragment to still be
        // attached when the task finishes.
        loadingDialog.dismiss();

        // Start the cleanup service to free up space
        new GarbageCleanupService().start(getActivity());
    }

    private void onContactSupportSelected() {
        // Sends a plain-text share intent with a fixed recipient and subject to any app that
        // handles ACTION_SEND.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Product Support");
        startActivity(intent);
    }

    private void onTermsOfServiceSelected() {
        // Opens the terms page in whichever app handles ACTION_VIEW for that address.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/terms"));
        startActivity(browserIntent);
    }

    private void onOssLicensesSelected() {
        Intent intent = new Intent(getActivity().getApplicationContext(), OssLicensesMenuActivity.class);
        intent.putExtra("title", getString(R.string.open_source_licenses));
        // Launched through a launcher whose callback ignores the result.
        this.activityLicensesLauncher.launch(intent);
    }

    private void onLogOutSelected() {
        // Logging out happens only through the dialog's positive button.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.logout_confirmation_title);
        builder.setMessage(R.string.logout_confirmation_message);
        builder.setPositiveButton(R.string.logout_title, (dialog, id) -> this.onLogOutConfirmed());
        builder.show();
    }

    private void onLogOutConfirmed() {
        FragmentActivity context = getActivity();

        // The active account is cleared first, then the contexts of the ViewModel's current
        // account.
        Account.setActiveAccount(context, null);

        this.settingsViewModel.getCurrentAccount().getValue().clearAllContexts();

        Intent intent = new Intent(context, LaunchActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task, so Back cannot return to this screen after
        // logging out.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        // The host activity is finished as well, since the new task replaces it.
        this.requireActivity().finish();
    }

    private void onResetStickyDefaultsSelected() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.settings_title_clear_sticky_values);
        builder.setMessage(R.string.settings_summary_clear_sticky_values_confirmation);
        builder.setPositiveButton(R.string.settings_title_clear_sticky_values, (dialog, id) -> this.onResetStickyDefaultsConfirmed());
        builder.show();
    }

    private void onResetStickyDefaultsConfirmed() {
        // Resets the sticky defaults of the current account's forms, then confirms with a toast.
        Form.resetStickyDefaults(this.settingsViewModel.getCurrentAccount().getValue());
        Toast.makeText(getActivity(), R.string.settings_clear_sticky_values_success, Toast.LENGTH_SHORT).show();
    }

    private void onClearLocalMediaSelected() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.clear_synchronized_files);
        builder.setMessage(R.string.clear_synchronized_files_confirmation);
        // As with the cache reset, only the positive button starts the work.
        builder.setPositiveButton(R.string.clear_files, (dialog, id) -> onClearLocalMediaConfirmed());

        builder.show();
    }

    private void onClearLocalMediaConfirmed() {
        loadingDialog.dismiss();
        loadingDialog.setMessage(mContext.getString(R.string.clearing_media_progress_title));

        // Kept in a field so onResume can see it is still running and set its progress message
        // again.
        this.mClearLocalMediaTask = new ClearLocalMediaTask(this, this.settingsViewModel.getCurrentAccount().getValue().getRowID(), Dispatchers.getMain());
        this.mClearLocalMediaTask.execute();
    }

    private void init() {
        PreferenceManager manager = this.getPreferenceManager();
        // The file name must be set before inflation, so the rows read and write this account's
        // own preferences file, opened in private mode.
        manager.setSharedPreferencesName(UserSettings.getAccountPreferencesName(this.settingsViewModel.getCurrentAccount().getValue()));
        manager.setSharedPreferencesMode(Context.MODE_PRIVATE);

        this.setPreferencesFromResource(R.xml.settings, rootKey);
        // Only the old app.SettingsFragment handles the unsynced records row, so this tab hides it.
        this.findPreference("records:unsynced").setVisible(false);

        // The switch is kept in a field because once removed from the category, findPreference can
        // no longer find it, and later taps must add it back.
        SwitchPreference itemSwitcher = (SwitchPreference) this.findPreference(KEY_EXPERIMENTAL_FEATURES);

        this.mAboutCategory = (PreferenceCategory) this.findPreference(KEY_ABOUT_CATEGORY);

        this.mExperimentalFeaturesSwitchPref = itemSwitcher;

        // The switch is shown only while the stored experimental flag is on.
        if (UserSettings.isExperimentalFeatureActive(this.mContext)) {
            this.mAboutCategory.addPreference(itemSwitcher);
        } else {
            this.mAboutCategory.removePreference(itemSwitcher);
        }

        itemSwitcher.setChecked(UserSettings.isExperimentalFeatureActive(this.mContext));
    }

    /**
     * Held in a field because Picasso keeps Targets only weakly, so without this reference the
     * load could finish with nobody to call.
     */
    private Target profileTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The load may finish after the fragment is detached, when getResources would fail, so
            // the icon is set only while added.
            if (SettingsFragment.this.isAdded()) {
                SettingsFragment.this.findPreference(KEY_ACCOUNT_USERNAME).setIcon(new BitmapDrawable(getResources(), bitmap));
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Held in a field for the same reason as profileTarget, and sets the organization row's icon
     * the same way.
     */
    private Target organizationTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (SettingsFragment.this.isAdded()) {
                SettingsFragment.this.findPreference(KEY_ACCOUNT_ORGANIZATION).setIcon(new BitmapDrawable(getResources(), bitmap));
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };


    @Override
    public void confirmClickListener(int id, String message) {
        // 1: password entered for access confirmation, 2: retry after invalid credentials
        if (id == DialogId.CONFIRM_ACCESS_DIALOG_ID) {
            // The entered text is sent as the password along with the client info; the outcome
            // arrives through the observer in setObserve.
            this.loadingDialog.setMessage(mContext.getString(R.string.loading));
            this.settingsViewModel.doAuthenticationUser(message, ClientInfoUtils.getClientInfo(mContext));
        } else if (id == DialogId.INVALID_CREDENTIALS_DIALOG_ID) {
            // Confirming the invalid-credentials dialog reopens the password dialog, so the user
            // can retry as often as they like; other dialog ids are ignored.
            this.customAlertDialog.show(mContext.getString(R.string.confirm_access), mContext.getString(R.string.confirm_access_text), true, DialogId.CONFIRM_ACCESS_DIALOG_ID, mContext.getString(R.string.confirm_btn_title), getString(R.string.cancel));
        }
    }

    private void setObserve() {

        // Observed with the fragment as owner, so results come only while it is started and stop
        // when it is destroyed.
        this.settingsViewModel.getAuthenticationResult().observe(this, result -> {
            this.loadingDialog.dismiss();
            // Boolean.TRUE.equals counts a null result as failure; success opens the profile
            // editor through the launcher whose result updates the account.
            if (Boolean.TRUE.equals(result)) {
                Intent intent = new Intent(getActivity(), ProfileEditorActivity.class);

                this.activityProfileLauncher.launch(intent);
            } else {
                this.customAlertDialog.show(mContext.getString(R.string.invalid_credentials_title), mContext.getString(R.string.invalid_credentials_text), false, DialogId.INVALID_CREDENTIALS_DIALOG_ID, mContext.getString(R.string.try_againt), getString(R.string.cancel));
            }
        });
    }

    @Override
    public void onAccountChanged(Account account) {
        // A null account from the picker is ignored, and the ViewModel keeps its current one.
        if (account != null) {
            this.settingsViewModel.changeAccount(account);
        }
    }
}
