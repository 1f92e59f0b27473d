/*
 * Hosts AudioRecordFragment under a toolbar titled with the field label passed in the intent. It
 * requests permissions with mask 96 when tracking is enabled (the default here) and 32 otherwise.
 * Back presses are forwarded to the fragment before the default handling, so the fragment knows to
 * discard its files when it stops. A permission result that grants everything restarts location
 * listening in the fragment. Any other result closes the activity with a toast.
 */
package com.belvofen.fulcrum.app;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.util.PermissionsUtils;

public class AudioRecordActivity extends FulcrumActivity {
    private static final String TAG_AUDIO_RECORD_FRAGMENT = "fulcrum:tag:audio_record";

    public static final String EXTRA_ATTACHMENT_ID = "fulcrum:extra:attachment_id";
    public static final String EXTRA_TRACK_ENABLED = "fulcrum:extra:track_enabled";
    public static final String EXTRA_FIELD_LABEL = "fulcrum:extra:field_label";
    public static final String EXTRA_AUDIO_PATH = "fulcrum:extra:audio_path";
    public static final String EXTRA_TRACK_PATH = "fulcrum:extra:track_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basic);
        // The extras are read without a null check, so callers must supply them.
        Bundle args = getIntent().getExtras();
        String label = args.getString(EXTRA_FIELD_LABEL);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(label);

        boolean trackEnabled = args.getBoolean(EXTRA_TRACK_ENABLED, true);
        PermissionsUtils.checkPermissionsAndRequest(this, trackEnabled ? 96 : 32);

        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(TAG_AUDIO_RECORD_FRAGMENT);
        // After recreation the existing fragment is found by tag and reused rather than added a
        // second time.
        if (fragment == null) {
            fragment = AudioRecordFragment.getInstance(args.getString(EXTRA_ATTACHMENT_ID), trackEnabled);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.container, fragment, TAG_AUDIO_RECORD_FRAGMENT);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        AudioRecordFragment fragment = (AudioRecordFragment) manager.findFragmentByTag(TAG_AUDIO_RECORD_FRAGMENT);
        // The flag is set before super finishes the activity, so the fragment's onStop deletes the
        // recorded files.
        if (fragment != null)
            fragment.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a request code with bit 32 or bit 64 set is handled. Any other code, an empty
        // result array or a denied permission finishes the activity.
        if (((requestCode & 32) == 32) || ((requestCode & 64) == 64)) {
            if (grantResults.length > 0) {
                boolean granted = true;
                for (int result : grantResults)
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    Fragment frg = getCurrentFragment();
                    if (frg instanceof AudioRecordFragment)
                        ((AudioRecordFragment) frg).startLocationListening();
                    return;
                }
            }
        }
        finish();
        Toast.makeText(this, R.string.permissions_required, Toast.LENGTH_SHORT).show();
    }
}
