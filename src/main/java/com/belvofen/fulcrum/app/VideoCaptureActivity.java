/*
 * Shows a full-screen video capture fragment with the screen kept on, configured from intent
 * extras for attachment id, audio, track recording and video quality. onCreate builds a permission
 * bit mask and requests permissions. It finishes with a warning when no rear camera exists;
 * otherwise it adds the fragment once by tag, so recreation reuses it. When the permission result
 * arrives with every permission granted, the fragment is told to set itself up; any other outcome
 * finishes the activity.
 */
package com.belvofen.fulcrum.app;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.util.CameraUtils;
import com.belvofen.fulcrum.util.PermissionsUtils;

public class VideoCaptureActivity extends FulcrumActivity {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String EXTRA_PREFIX = "fulcrum:extra:";

    /**
     * All keys share one prefix. onCreate reads only the attachment id, audio, track and quality
     * extras.
     */
    public static final String EXTRA_ATTACHMENT_ID = EXTRA_PREFIX + "attachment_id";
    public static final String EXTRA_AUDIO_ENABLED = EXTRA_PREFIX + "audio_enabled";
    public static final String EXTRA_TRACK_ENABLED = EXTRA_PREFIX + "track_enabled";
    public static final String EXTRA_VIDEO_QUALITY = EXTRA_PREFIX + "video_quality";
    public static final String EXTRA_VIDEO_PATH = EXTRA_PREFIX + "video_path";
    public static final String EXTRA_VIDEO_DURATION = EXTRA_PREFIX + "video_duration";
    public static final String EXTRA_TRACK_PATH = EXTRA_PREFIX + "track_path";

    private static final String TAG_VIDEO_CAPTURE_FRAGMENT = "fulcrum:tag:video_capture";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ACTIVITY METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The launching intent must carry extras, since getExtras is dereferenced without a null
        // check.
        final Bundle extras = getIntent().getExtras();
        // Track recording and audio both default to enabled when the extra is absent.
        final boolean geoTrackEnabled = extras.getBoolean(EXTRA_TRACK_ENABLED, true);
        final boolean audioEnabled = extras.getBoolean(EXTRA_AUDIO_ENABLED, true);
        final String videoQuality = extras.getString(EXTRA_VIDEO_QUALITY);

        // Prompt user for permissions required for video recorder to function
        int mask = 0x10;
        // The base bit is always set, and audio, track recording and the gallery setting each add
        // one bit; audio alone gives 0x30.
        if (audioEnabled) {
            mask |= 0x20;
        }
        if (geoTrackEnabled) { mask |= 0x40; }
        if (UserSettings.isSaveVideosToGallery(this)) {
            mask |= 0x80;
        }
        PermissionsUtils.checkPermissionsAndRequest(this, mask);

        // A negative rear camera id means none was found, so the activity closes instead of adding
        // the fragment.
        if (CameraUtils.getRearCameraID() < 0) {
            Toast.makeText(this, R.string.missing_camera_warning, Toast.LENGTH_LONG).show();
            finish();
        } else {
            final FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(TAG_VIDEO_CAPTURE_FRAGMENT);
            // After recreation the fragment manager restores the fragment under its tag, so a new
            // one is added only when none is found.
            if (f == null) {
                f = VideoCaptureFragment.getInstance(extras.getString(EXTRA_ATTACHMENT_ID), audioEnabled, geoTrackEnabled, videoQuality);
                final FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(android.R.id.content, f, TAG_VIDEO_CAPTURE_FRAGMENT);
                transaction.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        final VideoCaptureFragment f = (VideoCaptureFragment) fm.findFragmentByTag(TAG_VIDEO_CAPTURE_FRAGMENT);
        // The fragment gets the back press before the default handling, which finishes the
        // activity.
        if (f != null) {
            f.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // True when the request code has any of the four bits used in onCreate set.
        final boolean expectingResult = ((requestCode & 0x10) == 0x10 ||
                (requestCode & 0x20) == 0x20 ||
                (requestCode & 0x40) == 0x40 ||
                (requestCode & 0x80) == 0x80);

        // An empty grantResults array, or any denied entry, falls through to finish below.
        if (expectingResult && grantResults.length > 0) {
            boolean allPermitted = true;
            for (int permission : grantResults) {
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    allPermitted = false;
                }
            }

            if (allPermitted) {
                final Fragment f = getCurrentFragment();
                // Setup runs only when all permissions were granted and the current fragment is
                // the capture fragment.
                if (f instanceof VideoCaptureFragment) {
                    ((VideoCaptureFragment) f).setupFragment();
                }
                return;
            }
        }

        // Finish activity since the required permissions were not granted
        finish();
        // The toast is shown after finish is called, so it appears over whatever screen comes
        // next.
        Toast.makeText(this, R.string.permissions_required, Toast.LENGTH_SHORT).show();
    }
}
