/*
 * Hosts the settings screen for the active account and keeps its account options in step with
 * background synchronization. onCreate closes the screen at once when no account is active;
 * otherwise it adds a SettingsFragment under a fixed tag, which toggleAccountSettings later looks
 * up. The activity binds to SyncService in onStart and unbinds in onStop. While bound, it listens
 * for sync callbacks: account settings are disabled while a sync runs and enabled again when the
 * sync finishes or fails. When the fragment reports a different account, the activity may start a
 * sync and then returns to the dashboard.
 */
package com.belvofen.fulcrum.app;

import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.app.dashboard.DashboardActivity;
import com.belvofen.fulcrum.app.settings.UserSettings;

import java.util.HashMap;

public class SettingsActivity extends FulcrumActivity implements SettingsFragment.SettingsFragmentListener, SyncService.Listener {

  public static void start(Context context) {
    Intent intent = new Intent(context, SettingsActivity.class);

    context.startActivity(intent);
  }

  private static final String TAG_SETTINGS_FRAGMENT = "TAG_SETTINGS_FRAGMENT";

  /**
   * Set only between a successful bind and either onStop or a lost connection; null means no
   * listener is registered.
   */
  private SyncService mSyncService;
  private final ServiceConnection mSyncConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
      if (binder instanceof SyncService.SyncServiceBinder) {
        mSyncService = ((SyncService.SyncServiceBinder)binder).getService();
        mSyncService.addListener(SettingsActivity.this);

        // A sync may already be running when the bind completes, or may have ended while the
        // screen was stopped and unlistened, so set account settings now rather than wait for a
        // sync callback.
        toggleAccountSettings(!mSyncService.isSynchronizing());
      }
    }

    // Runs when the connection drops unexpectedly; the listener is removed so the service no
    // longer calls back into this activity.
    @Override
    public void onServiceDisconnected(ComponentName className) {
      if (mSyncService != null)
        mSyncService.removeListener(SettingsActivity.this);

      mSyncService = null;
    }

  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_basic);

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setVisibility(View.GONE);

    setTitle(R.string.menu_item_title_settings);

    Account account = Account.getActiveAccount(SettingsActivity.this);

    // Without an active account there is nothing to configure, so the screen closes before any
    // fragment is added.
    if (account == null) {
      finish();
      return;
    }

    FragmentManager fragmentManager = getFragmentManager();

    // The fragment is retained across recreation, so the copy found under the tag is reused
    // instead of adding a second one.
    SettingsFragment settingsFragment = (SettingsFragment)fragmentManager.findFragmentByTag(TAG_SETTINGS_FRAGMENT);

    if (settingsFragment == null) {
      settingsFragment = SettingsFragment.getInstance(account);

      fragmentManager.beginTransaction().replace(R.id.container, settingsFragment, TAG_SETTINGS_FRAGMENT).commit();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    SyncService.bind(this, mSyncConnection);
  }

  @Override
  protected void onStop() {
    super.onStop();

    // onServiceDisconnected is not called on a normal unbind, so the listener must be removed here
    // before unbinding.
    if (mSyncService != null) {
      mSyncService.removeListener(this);
      mSyncService = null;
    }

    unbindService(mSyncConnection);
  }

  @Override
  public void onAccountChanged(Account account) {
    // An account with no stored record download dates (a null or empty map) gets a sync started
    // before the screen is left.
    HashMap<String, Object> downloadDates = UserSettings.getLastRecordDownloadDates(this, account);
    if (downloadDates == null || downloadDates.size() < 1) {
      SyncService.synchronizeData(this, account);
    }

    Intent intent = new Intent(this, DashboardActivity.class);
    // CLEAR_TOP brings an existing dashboard to the front and removes the activities above it;
    // finish also closes this one.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    startActivity(intent);

    finish();
  }

  @Override
  public void onSyncFailed(String errorMessage) {
    toggleAccountSettings(true);
  }

  @Override
  public void onSyncFailed(Exception exception) {
    toggleAccountSettings(true);
  }

  @Override
  public void onSyncFinished() {
    toggleAccountSettings(true);
  }

  /**
   * Looks the fragment up by tag on each call, so calls made before it is added or after it is
   * gone do nothing.
   */
  private void toggleAccountSettings(boolean enable) {
    SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager().findFragmentByTag(TAG_SETTINGS_FRAGMENT);

    if (settingsFragment != null)
      settingsFragment.toggleAccountSettings(enable);
  }

}
