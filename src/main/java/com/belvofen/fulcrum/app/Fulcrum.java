/*
 * Application subclass that exposes itself through a static getInstance and gives static access to
 * the shared database and search index. On process start it deletes a stored file once, guarded by
 * a preference flag, and registers itself for activity lifecycle callbacks. It then skips all
 * other setup inside the LeakCanary analyzer process; otherwise it sets the shared instance and
 * initializes logging and Branch. A started-activity counter detects the app coming to the
 * foreground from the launch or overview screen. At that point it either logs out an active
 * account that has no token, or starts a data sync when auto sync after launch is enabled.
 */
package com.belvofen.fulcrum.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.belvofen.fulcrum.app.infrastructure.SyncServiceManager;
import com.belvofen.fulcrum.app.overview.OverviewRootActivity;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.data.PersistentStore;
import com.belvofen.fulcrum.data.SearchIndex;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.ApplicationUtils;
import com.belvofen.fulcrum.util.DeviceInfo;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.squareup.leakcanary.LeakCanary;

import io.branch.referral.Branch;

import java.io.File;
import java.util.List;

public class Fulcrum extends MultiDexApplication implements Application.ActivityLifecycleCallbacks
{
    /**
     * Count of currently started activities: incremented in onActivityStarted and decremented in
     * onActivityStopped, so reaching 1 after an increment means the first visible activity.
     */
    private int activityReferences = 0;
    /**
     * Records whether the last stopped activity stopped for a configuration change, so a
     * rotation's stop and start pair is not treated as a fresh return to the foreground.
     */
    private boolean isActivityChangingConfigurations = false;

    /**
     * Set only in onCreate after the analyzer check, so it is null before then and stays null in
     * the LeakCanary process.
     */
    private static Fulcrum sSharedInstance;
    /**
     * Built together with the application object, so getAppContainer never returns null.
     */
    private final AppContainer appContainer = new AppContainer(this);

    /**
     * Shared list handed between screens; the setter stores and the getter returns the same
     * reference without copying it.
     */
    private List<Location> mItemLocations;

    public static Fulcrum getInstance() {
        return sSharedInstance;
    }

    /**
     * Process-wide flag driven by the static activityResumed and activityPaused calls; it is
     * separate from FulcrumActivity's per-instance visibility flag.
     */
    private static boolean isActivityVisible;

    /**
     * Fetches the writable database through PersistentStore on every call and uses the shared
     * instance as its context, so it depends on onCreate having set that instance.
     */
    public static SQLiteDatabase getDatabase() {
        return PersistentStore.getInstance(Fulcrum.getInstance()).getWritableDatabase();
    }

    public static SearchIndex getSearchIndex() {
        Fulcrum application = Fulcrum.getInstance();
        SearchIndex index = null;
        // Returns null instead of calling SearchIndex when the shared instance is not yet set or
        // this is the analyzer process.
        if (application != null) {
            index = SearchIndex.getInstance(application);
        }
        return index;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // delete the stored zoom tables file once
        SharedPreferences preferences = getSharedPreferences("google_bug", MODE_PRIVATE);
        // After the first launch the key exists, so the deletion runs only while the preference
        // data lacks it.
        if (!preferences.contains("fixed")) {
            FileUtils.delete(new File(getFilesDir(), "ZoomTables.data"));
            preferences.edit().putBoolean("fixed", true).apply();
        }

        // Registration happens before the analyzer check, so it takes place in every process, the
        // LeakCanary one included.
        registerActivityLifecycleCallbacks(this);

        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        LeakCanary.install(this);
        // Assigned after the analyzer check, so getInstance keeps returning null in the analyzer
        // process.
        sSharedInstance = this;

        FulcrumLogger.initialize(this);

        // log an event so we can track the version start
        FulcrumLogger.log("Launching " + ApplicationUtils.getFormattedVersionString(this));

        // Initialize Branch
        Branch.enableLogging();
        Branch.getAutoInstance(this);

        // Enable HTTP connection keep-alive
        System.setProperty("http.keepAlive", "true");

    }

    public AppContainer getAppContainer() {
        return appContainer;
    }

    public List<Location> getItemLocations() {
        return mItemLocations;
    }

    public void setItemLocations(List<Location> mItemLocations) {
        this.mItemLocations = mItemLocations;
    }

    public static boolean isActivityVisible() {
        return isActivityVisible;
    }

    public static void activityResumed() {
        isActivityVisible = true;
    }

    public static void activityPaused() {
        isActivityVisible = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The foreground logic runs only for the first started activity, only if the previous stop
        // was not a configuration change, and only if that activity is the launch or overview
        // screen. For example, opening a second activity makes the count 2 and skips it, and a
        // rotation that restarts the only activity is skipped by the flag. The counter still
        // increments for every activity.
        if (++activityReferences == 1 && !isActivityChangingConfigurations && (activity instanceof LaunchActivity || activity instanceof OverviewRootActivity)) {
            // App enters foreground
            // Start the data sync service!
            Account account = Account.getActiveAccount(this);
            if(account != null) {
                // An active account without a token is cleared as the active account, its contexts
                // are cleared, and the launch screen is started fresh.
                if(account.getToken() == null) {
                    // Don't have access token
                    FulcrumLogger.log(getClass(), "Found an active account without an access token, logging the user out");
                    Account.setActiveAccount(this, null);

                    account.clearAllContexts();

                    Intent intent = LaunchActivity.newIntent(this);
                    // CLEAR_TASK together with NEW_TASK replaces the whole task with the launch
                    // screen; NEW_TASK is also required because the start comes from the
                    // application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                } else {
                    if (UserSettings.isAutoSyncPostLaunchEnabled(this)) {
                        SyncServiceManager syncServiceManager = getAppContainer().getSyncServiceManager();
                        // DeviceInfo.isOreo picks the foreground sync path; other devices use the
                        // plain synchronizeData call with the same account.
                        if (DeviceInfo.isOreo()) {
                            syncServiceManager.synchronizeDataInForeground(Account.getActiveAccount(this));
                        } else {
                            syncServiceManager.synchronizeData(Account.getActiveAccount(this));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --activityReferences;
        // Recording isChangingConfigurations here lets the next onActivityStarted tell a rotation
        // apart from a real return to the foreground.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
