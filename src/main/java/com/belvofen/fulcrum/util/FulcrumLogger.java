/*
 * Static logging helpers that all write through android.util.Log. Three static fields hold the
 * state: the debug flag gates debug messages, and the account and form texts are added to every
 * log(Throwable) entry. Call initialize once at startup, then set the account and form as they
 * change. Events and errors are written whatever the flag says.
 */
package com.belvofen.fulcrum.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.Locale;

/**
 * Writes to the Android log. Errors are always logged, with the active account and form; debug
 * messages only in a debuggable build (or before initialize is called). User events are logged
 * at info level.
 */
public class FulcrumLogger {

    private static final String TAG = "Fulcrum";

    /**
     * Starts true so that debug output written before initialize is not lost.
     */
    private static boolean sDebug = true;
    private static String sActiveAccount;
    private static String sActiveForm;

    public static void initialize(Context context) {
        // FLAG_DEBUGGABLE is one bit of the flags word, tested with a mask.
        sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Account and form are taken as Object so that this leaf class does not depend on the model;
     * their text form is kept for error logs.
     */
    public static void setActiveAccount(Object account) {
        // The text is captured now through toString. Later changes to the object do not show in
        // the logs until it is set again.
        sActiveAccount = account != null ? String.valueOf(account) : null;
    }

    public static void setActiveForm(Object form) {
        sActiveForm = form != null ? String.valueOf(form) : null;
    }

    public static void log(Throwable throwable) {
        // Unset values print as "null".
        Log.e(TAG, String.format("Error (account: %s, form: %s)", sActiveAccount, sActiveForm), throwable);
    }

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(Class<?> source, String message) {
        // The class's simple name becomes the tag, for example "FileUtils".
        log(source.getSimpleName(), message);
    }

    /**
     * The message is a String.format pattern only when arguments are given.
     */
    public static void log(String tag, String message, Object... args) {
        if (sDebug) {
            // Without arguments the message is written as it is, so a '%' in it is never read as a
            // pattern. Locale.US makes formatted numbers use a dot as the decimal point.
            Log.d(tag, args == null || args.length == 0 ? String.valueOf(message) : String.format(Locale.US, message, args));
        }
    }

    public static void log(String tag, String message, Throwable throwable) {
        // Always logged at error level, and without the account and form.
        Log.e(tag, message, throwable);
    }

    public static void logLogin() {
        event("login");
    }

    public static void logSignUp() {
        event("sign up");
    }

    public static void logSignUpStep1() {
        event("sign up step 1");
    }

    public static void logSignUpStep2() {
        event("sign up step 2");
    }

    public static void logGateEntered() {
        event("gate entered");
    }

    public static void logGatePassed() {
        event("gate passed");
    }

    public static void logGateLogOut() {
        event("gate log out");
    }

    public static void logGateSyncAttempt() {
        event("gate sync attempt");
    }

    public static void onBoardingLogin() {
        event("onboarding login");
    }

    public static void onBoardingSignUp() {
        event("onboarding sign up");
    }

    public static void onBoardingTutorialStart() {
        event("onboarding tutorial start");
    }

    public static void onBoardingSkipTutorial() {
        event("onboarding skip tutorial");
    }

    private static void event(String name) {
        // All events go under the one tag, prefixed with "Event: ".
        Log.i(TAG, "Event: " + name);
    }
}
