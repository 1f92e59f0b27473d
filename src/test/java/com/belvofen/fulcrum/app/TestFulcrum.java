package com.belvofen.fulcrum.app;

import android.provider.Settings;

import java.lang.reflect.Field;

import com.belvofen.fulcrum.model.Account;
import com.squareup.leakcanary.internal.LeakCanaryInternals;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * Robolectric makes this in place of Fulcrum (the Test- prefix), one per test, all in one process;
 * LeakCanary may be installed once a process, so each test starts without the last one's watcher. Robolectric's
 * device has no Android ID, which a real one always has: the host gives it one. Each test's device starts signed
 * out, so the account cached by the last test goes too, and the database (and its search index) opened
 * by the last test is let go. A device starts the manifest's providers with the app;
 * Robolectric only on first use, so Picasso's (which hands Picasso.get() its context) is started here.
 */
public class TestFulcrum extends Fulcrum {
    @Override
    public void onCreate() {
        try {
            for (final String singleton : new String[] { "PersistentStore.sSharedInstance", "SearchIndex.sInstance" }) {
                final String[] name = singleton.split("\\.");
                final Field field = Class.forName("com.belvofen.fulcrum.data." + name[0]).getDeclaredField(name[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        LeakCanaryInternals.installedRefWatcher = null;
        Account.setActiveAccount(this, null);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }
}
