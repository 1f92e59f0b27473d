package com.belvofen.fulcrum.app;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

/**
 * Robolectric makes this in place of Fulcrum (the Test- prefix), one per test, all in one process;
 * LeakCanary may be installed once a process, so each test starts without the last one's watcher.
 */
public class TestFulcrum extends Fulcrum {
    @Override
    public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        super.onCreate();
    }
}
