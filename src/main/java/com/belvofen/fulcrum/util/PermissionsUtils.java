/*
 * Turns a bit mask of permission groups into Android permission names, checks which are granted,
 * and can request the missing ones. getPermissions decodes the mask and getMissingPermissions
 * filters out granted ones. The public methods either report the result or start a request. For
 * example, mask 82 (64 + 16 + 2) means location and camera, and bit 2 is ignored here.
 */
package com.belvofen.fulcrum.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission requests are bit masks, which callers also use as request codes: 16 camera, 32
 * audio, 64 location, 128 storage. The low bits (1 to 8) carry no permission; callers use them
 * to tell apart what to do once the permissions are granted.
 */
public class PermissionsUtils {

    private static final int CAMERA = 16;
    private static final int AUDIO = 32;
    private static final int LOCATION = 64;
    private static final int STORAGE = 128;

    /**
     * True when every permission of the mask is granted.
     */
    public static boolean checkPermissions(Context context, int mask) {
        // A null context always gives false. A mask with no known bits, or only storage on Android
        // 10 and later, gives an empty list and so true.
        return context != null && getMissingPermissions(context, mask).isEmpty();
    }

    /**
     * True when every permission of the mask is granted. Otherwise the missing ones are requested
     * with the mask as request code, so the answer comes to the activity's
     * onRequestPermissionsResult, and false is returned.
     */
    public static boolean checkPermissionsAndRequest(Activity activity, int mask) {
        if (activity == null) {
            return false;
        }
        List<String> missing = getMissingPermissions(activity, mask);
        if (missing.isEmpty()) {
            return true;
        }
        // The whole mask is passed back as the request code, including the low bits, so the result
        // handler can see which action to resume.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), mask);
        return false;
    }

    private static List<String> getMissingPermissions(Context context, int mask) {
        List<String> missing = new ArrayList<>();
        // Each permission is checked on its own, so a partly granted group asks only for what is
        // still missing.
        for (String permission : getPermissions(mask)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private static List<String> getPermissions(int mask) {
        List<String> permissions = new ArrayList<>();
        if ((mask & CAMERA) != 0) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if ((mask & AUDIO) != 0) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if ((mask & LOCATION) != 0) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // Both fine and coarse location are asked for, so the user can also grant only
            // approximate location; the check then still reports fine as missing.
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // From Android 10 the app's own folders, the media store and the pickers need no storage
        // permission, and from Android 13 it cannot be granted at all.
        if ((mask & STORAGE) != 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions;
    }
}
