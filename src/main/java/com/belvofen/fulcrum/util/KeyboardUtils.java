/*
 * Hides the on-screen keyboard. Every path resolves a window token and hands it to hide, which
 * asks the InputMethodManager to close input for that window. hide skips the call when the service
 * or the token is missing.
 */
package com.belvofen.fulcrum.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the keyboard shown for the activity's focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view still gives the window's token, so the keyboard
            // can be hidden anyway.
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(activity, view);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context != null && view != null) {
            // getWindowToken is null for a view that is not attached to a window; hide then does
            // nothing.
            hide(context, view.getWindowToken());
        }
    }

    /**
     * A dialog has a window of its own, so the keyboard is hidden through the dialog's view when
     * there is one, and through the activity otherwise.
     */
    public static void hideDialogSoftKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        if (view != null) {
            hide(activity, view.getWindowToken());
        } else {
            // Without a dialog view, this falls back to the activity's focused view or decor view.
            hideSoftKeyboard(activity);
        }
    }

    private static void hide(Context context, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow has no effect unless the token belongs to the window that has
        // the input connection.
        if (manager != null && windowToken != null) {
            manager.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
