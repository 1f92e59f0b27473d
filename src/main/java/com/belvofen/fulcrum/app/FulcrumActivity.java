/*
 * Base activity that writes a FulcrumLogger entry, tagged with the concrete subclass, for each
 * lifecycle, window and memory event it overrides, then delegates to AppCompatActivity. It also
 * keeps its own visibility flag, set in onResume and cleared in onPause, and its own destroyed
 * flag. It also offers a lookup of the fragment placed in the container view.
 */
package com.belvofen.fulcrum.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.R;
import com.belvofen.fulcrum.util.FulcrumLogger;

public abstract class FulcrumActivity extends AppCompatActivity {

    /**
     * Set only after super.onDestroy returns; isDestroyed reports this flag rather than the
     * framework's own state.
     */
    private boolean mDestroyed = false;
    /**
     * Per-instance flag; it does not touch the static visibility flag kept on Fulcrum.
     */
    private boolean mActivityVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logging comes before the super call, so the entry is written even if the superclass call
        // throws, and entries follow the order of the callbacks.
        logDebugEvent("onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logDebugEvent("onCreateOptionsMenu()");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        logDebugEvent("onStart()");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        logDebugEvent("onRestart()");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        logDebugEvent("onResume()");
        // Visibility is set before super.onResume, and cleared before super.onPause below, so
        // subclass overrides that call super first already see the updated flag.
        activityResumed();
        super.onResume();
    }

    @Override
    protected void onPause() {
        logDebugEvent("onPause()");
        activityPaused();
        super.onPause();
    }

    @Override
    protected void onStop() {
        logDebugEvent("onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        logDebugEvent("onDestroy()");
        super.onDestroy();
        // Set after super.onDestroy, so code running during the superclass teardown still gets
        // false from isDestroyed.
        mDestroyed = true;
    }

    @Override
    public void onLowMemory() {
        logDebugEvent("onLowMemory()");
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logDebugEvent("onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        logDebugEvent("onBackPressed()");
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logDebugEvent("onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logDebugEvent("onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        logDebugEvent("onAttachedToWindow()");
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        logDebugEvent("onDetachedFromWindow()");
        super.onDetachedFromWindow();
    }

    @Override
    public void recreate() {
        logDebugEvent("recreate()");
        super.recreate();
    }

    @Override
    public void onTrimMemory(int level) {
        logDebugEvent("onTrimMemory()");
        super.onTrimMemory(level);
    }

    @Override
    public boolean isDestroyed() {
        // Overrides the framework method, so every caller gets this class's flag.
        return mDestroyed;
    }

    public boolean isActivityVisible() {
        return mActivityVisible;
    }

    private void activityResumed() {
        mActivityVisible = true;
    }

    private void activityPaused() {
        mActivityVisible = false;
    }

    protected void logDebugEvent(String event) {
        // getClass returns the runtime subclass, so each entry names the concrete activity rather
        // than this base class.
        FulcrumLogger.log(getClass(), event);
    }

    protected Fragment getCurrentFragment() {
        // Returns the fragment currently attached to the container id, or null when nothing is
        // attached there.
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public interface OnBackPressedListener {

        boolean onBackPressed();

    }

}
