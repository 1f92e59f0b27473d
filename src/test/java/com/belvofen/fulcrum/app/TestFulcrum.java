package com.belvofen.fulcrum.app;

import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.belvofen.fulcrum.model.Account;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * Robolectric makes this in place of Fulcrum (the Test- prefix), one per test, all in one process;
 * LeakCanary may be installed once a process, so each test starts without the last one's watcher. Robolectric's
 * device has no Android ID, which a real one always has: the host gives it one. Each test's device starts signed
 * out, so the account cached by the last test goes too, and so do FileProvider's roots (the last test's folders).
 */
public class TestFulcrum extends Fulcrum {
    @Override
    public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        Account.setActiveAccount(this, null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
