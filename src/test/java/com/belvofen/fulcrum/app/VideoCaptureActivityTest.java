/*
 * Drives a video field from the record editor to the capture screen and back. It does not record,
 * because there is no camera hardware. The editor's click queues the capture intent. A rear
 * camera, a recording profile and the needed permissions are registered before the capture screen
 * is built. A recording result is then handed back to the editor by hand.
 */
package com.belvofen.fulcrum.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.field.attachment.video.VideoValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureActivityTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    /** Recording needs the camera hardware; the screen opening on a rear camera and the editor taking its result can run here. */
    @Test
    public void videoFieldOpensTheCaptureScreenAndKeepsTheRecordedVideo() throws Exception
    {
        final Form form = Form.getForm(SyncedAccount.signIn("ben@fieldco.example", "Surveyor22"), "form-inspection");
        final RecordEditorActivity editor = Robolectric.buildActivity(RecordEditorActivity.class,
                RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null)).setup().get();
        // Runs the main-looper tasks that are still posted, so the form's field views exist before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The field view is tagged with its key "a116", the same key that later reads the value
        // from the record.
        editor.findViewById(R.id.field_container).findViewWithTag("a116").findViewById(R.id.media_create_new_btn).performClick();
        final Intent capture = shadowOf(editor).getNextStartedActivity();

        // Camera 0 is registered as facing back, so the capture screen finds a rear camera.
        final Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, rear);
        // Gives camera 0 a high-quality MPEG-4/H.264 profile: 1280×720 at 30 fps and a bit rate of
        // 1,000,000.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 1000000, 30, 1280, 720, 0, 0, 0, 0));
        // Granted before the build, so the screen's setup finds camera, audio and location already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final VideoCaptureActivity screen = Robolectric.buildActivity(VideoCaptureActivity.class, capture).setup().get();
        // The screen must not finish itself during setup, which it would do if it found no camera
        // or permission.
        assertFalse(screen.isFinishing());
        assertNotNull(screen.findViewById(R.id.shutter));

        final String key = capture.getStringExtra(VideoCaptureActivity.EXTRA_ATTACHMENT_ID);
        // The result path is the attachment ID plus ".mp4". The editor has to map it back to the
        // same ID.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(VideoCaptureActivity.EXTRA_VIDEO_PATH, key + ".mp4"));
        // The video value must hold a media item under the attachment ID that the capture intent
        // carried.
        assertNotNull(((VideoValue) editor.getRecord().getFormValue("a116")).getMediaItemValue(key));
    }
}
