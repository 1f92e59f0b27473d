/*
 * Records a video with the legacy Camera and MediaRecorder APIs. It can also record audio and a
 * position track, and it returns the file paths and the duration to the hosting activity. onCreate
 * reads the arguments, picks the output file, the camera ID and a capture profile. Once
 * permissions check out, onResume opens the camera, starts the preview and starts location
 * listening, while the surface callbacks attach the preview and set its orientation. The shutter
 * toggles between starting the MediaRecorder and committing the result, and a back press during
 * recording stops and deletes the output. The camera must be unlocked for the MediaRecorder and
 * relocked when the recorder is released.
 */
package com.belvofen.fulcrum.app;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.model.field.attachment.video.Video;
import com.belvofen.fulcrum.model.positiontrack.PositionTrackRecorder;
import com.belvofen.fulcrum.util.CameraUtils;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.PermissionsUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SurfaceHolder.Callback so the preview surface's create, change and destroy events
 * drive when the preview is attached, reconfigured and stopped.
 */
public class VideoCaptureFragment extends FulcrumFragment implements SurfaceHolder.Callback {

    private static final String DEBUG_TAG = "VideoCaptureFragment";

    /**
     * Argument keys read in onCreate; audio and track flags default to true when absent, and a
     * null quality falls back to the user setting.
     */
    public static final String ARG_ATTACHMENT_ID = "fulcrum:arg:attachment_id";
    public static final String ARG_AUDIO_ENABLED = "fulcrum:arg:audio_enabled";
    public static final String ARG_TRACK_ENABLED = "fulcrum:arg:track_enabled";
    public static final String ARG_VIDEO_QUALITY = "fulcrum:arg:video_quality";

    /**
     * Saved camera ID, so a recreated fragment reopens the same camera instead of the rear
     * default.
     */
    private static final String STATE_CAMERA_ID = "fulcrum:state:camera_id";

    /**
     * -1 means no camera chosen yet; onCreate replaces any negative value with the rear camera ID.
     */
    private int mCameraID = -1;
    private Camera mCamera;
    /**
     * Chosen once in onCreate; its frame size sizes the preview, and its rates and sizes configure
     * the MediaRecorder.
     */
    private CamcorderProfile mCaptureProfile;

    private File mVideoFile;
    private String mOverrideQuality;
    private boolean mAudioEnabled;
    private boolean mTrackEnabled;
    /**
     * Set in onCreate whether or not tracking is on (with a null file when off), so onPause and
     * setupFragment can call it unconditionally; its device rotation also feeds the recording
     * orientation hint.
     */
    private PositionTrackRecorder mPositionTrackRecorder;

    // Display elements
    private SurfaceView mPreview;
    private SurfaceHolder mHolder;

    private Button mShutterButton;
    private TextView mDurationLabel;
    private Handler mDurationUpdateHandler;
    /**
     * The Timer ticks on its own thread, so each tick goes through mDurationUpdateHandler to reach
     * the label.
     */
    private Timer mDurationUpdateTimer;
    private String mZeroTime;
    /**
     * True only between a successful MediaRecorder.start and stopRecordingVideo; commitRecording
     * and onBackPressed do nothing while it is false.
     */
    private boolean mRecording;
    private MediaRecorder mMediaRecorder;
    /**
     * elapsedRealtime at recorder start; the label and the returned duration are both measured
     * from it.
     */
    private long mStartTime;

    public static VideoCaptureFragment getInstance(String attachmentId, boolean audioEnabled, boolean trackEnabled, String videoQuality) {

        Bundle arguments = new Bundle();
        VideoCaptureFragment fragment = new VideoCaptureFragment();
        arguments.putString(ARG_ATTACHMENT_ID, attachmentId);
        arguments.putBoolean(ARG_AUDIO_ENABLED, audioEnabled);
        arguments.putBoolean(ARG_TRACK_ENABLED, trackEnabled);
        arguments.putString(ARG_VIDEO_QUALITY, videoQuality);
        fragment.setArguments(arguments);
        // A retained fragment keeps its fields across configuration changes, so an in-progress
        // recording and its recorder survive rotation while only the view is rebuilt.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        String attachmentID = arguments.getString(ARG_ATTACHMENT_ID);
        mAudioEnabled = arguments.getBoolean(ARG_AUDIO_ENABLED, true);
        mTrackEnabled = arguments.getBoolean(ARG_TRACK_ENABLED, true);
        mOverrideQuality = arguments.getString(ARG_VIDEO_QUALITY);

        if (savedInstanceState != null)
            mCameraID = savedInstanceState.getInt(STATE_CAMERA_ID, -1);

        FragmentActivity activity = getActivity();
        // The output file is fixed here from the attachment ID; the recorder writes to it, commit
        // returns its path and a back press deletes it.
        mVideoFile = Video.generateVideoFile(activity, attachmentID, "video/mp4");

        if (mCameraID < 0)
            mCameraID = CameraUtils.getRearCameraID();
        // Fallback chain: requested quality, then QUALITY_HIGH, then QUALITY_LOW, with a toast on
        // either fallback. For example "2160p" on a camera lacking that profile uses QUALITY_HIGH,
        // and having no profile at all throws.
        int quality = this.getVideoQuality();
        if (CamcorderProfile.hasProfile(mCameraID, quality)) {
            mCaptureProfile = CamcorderProfile.get(mCameraID, quality);
        } else if (CamcorderProfile.hasProfile(mCameraID, CamcorderProfile.QUALITY_HIGH)) {
            mCaptureProfile = CamcorderProfile.get(mCameraID, CamcorderProfile.QUALITY_HIGH);
            Toast.makeText(activity, R.string.camcorder_profile_not_found, Toast.LENGTH_LONG).show();
        } else if (CamcorderProfile.hasProfile(mCameraID, CamcorderProfile.QUALITY_LOW)) {
            mCaptureProfile = CamcorderProfile.get(mCameraID, CamcorderProfile.QUALITY_LOW);
            Toast.makeText(activity, R.string.camcorder_profile_not_found, Toast.LENGTH_LONG).show();
        } else
            throw new IllegalStateException("No capture profile found for camera: " + mCameraID + " -- quality from settings: " + quality);

        // With tracking off the recorder gets a null file; getTrackFile is only read when
        // mTrackEnabled is set.
        if (mTrackEnabled)
            mPositionTrackRecorder = new PositionTrackRecorder(activity, Video.generateTrackFile(activity, attachmentID));
        else
            mPositionTrackRecorder = new PositionTrackRecorder(activity, null);

        // A Handler built without a Looper binds to the calling thread's looper, here the one
        // onCreate runs on, so posted label updates run there.
        mDurationUpdateHandler = new Handler();
        mZeroTime = getString(R.string.zero_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video_capture, container, false);

        mPreview = (SurfaceView) rootView.findViewById(R.id.camera_preview);
        SurfaceHolder holder = mPreview.getHolder();
        // deprecated setting, but required on Android versions prior to 3.0
        //noinspection deprecation
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registers this fragment for the surface lifecycle callbacks below.
        holder.addCallback(VideoCaptureFragment.this);

        mShutterButton = (Button) rootView.findViewById(R.id.shutter);
        mShutterButton.setOnClickListener((View v) -> {
            onShutterButtonClicked();
        });

        mDurationLabel = (TextView) rootView.findViewById(R.id.duration);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putInt(STATE_CAMERA_ID, mCameraID);
    }

    @Override
    public void onResume() {

        super.onResume();

        // only set up if the user has granted the required permissions
        // permission flags: 16 for the camera, plus 64 when a position track is recorded
        int requestedPermissions = 16;
        if (mTrackEnabled)
            requestedPermissions |= 64;
        // Without the permissions the camera is never opened here; the preview and recording
        // methods then return early on their null camera checks.
        if (isAdded() && PermissionsUtils.checkPermissions(this.getContext(), requestedPermissions))
            setupFragment();
    }

    @Override
    public void onPause() {

        super.onPause();

        // The camera is released on every pause; setupFragment reopens it on the next resume.
        stopCameraPreview();
        releaseCamera();

        mPositionTrackRecorder.stopListening();
    }

    @Override
    public void onDestroyView() {

        // stop label updates; setupFragment restarts them while a recording is running
        this.stopUpdatingDuration();
        // Clears label updates already queued on the handler, which would otherwise run after
        // mDurationLabel is nulled below.
        mDurationUpdateHandler.removeCallbacksAndMessages(null);

        // release view references
        mPreview = null;
        mShutterButton = null;
        mDurationLabel = null;

        // call super
        super.onDestroyView();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // The Surface has been created, now tell the camera where to draw the preview.
        FulcrumLogger.log(DEBUG_TAG, "surfaceCreated");
        // The holder is kept because startCameraPreview passes mHolder to the camera; if the
        // camera is not open yet, the preview is attached when it later starts.
        mHolder = holder;
        if (mCamera == null)
            return;
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            FulcrumLogger.log(e);
            FulcrumLogger.log(DEBUG_TAG, "Error Setting Camera Preview Display", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        FulcrumLogger.log(DEBUG_TAG, "surfaceChanged");

        if (mCamera == null)
            return;

        // stop preview before making changes
        stopCameraPreview();

        // Parameters are changed only while the preview is stopped, then restarted below.
        Camera.Parameters params = mCamera.getParameters();

        CameraUtils.setOptimalPreviewSize(params, mCaptureProfile, height);

        // set the display orientation
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraID, info);
        // Maps the display rotation constant to degrees; an unknown value leaves 0.
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // two different ways, depending on if this is the front camera or back
        int result;
        // Back camera with sensor orientation 90 and display at 90 gives (90-90+360)%360 = 0.
        // Front camera with orientation 270 at rotation 0 gives 270, then the mirror flip
        // (360-270)%360 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            result = (info.orientation + degrees) % 360;
        else
            result = (info.orientation - degrees + 360) % 360;
        // flip around if front camera
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            result = (360 - result) % 360;
        mCamera.setDisplayOrientation(result);

        mCamera.setParameters(params);

        // Lastly, start the preview again
        startCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        FulcrumLogger.log(DEBUG_TAG, "surfaceDestroyed");
        if (mCamera == null)
            return;
        // Only the preview is stopped; the camera stays open until onPause releases it.
        stopCameraPreview();
    }

    public void onBackPressed() {

        // Without an active recording a back press is ignored here.
        if (!mRecording)
            return;

        // Interrupt the current recording that is taking place
        this.stopRecordingVideo();
        if (mTrackEnabled)
            mPositionTrackRecorder.stopRecording();

        // Cleanup/delete the output file
        FileUtils.delete(mVideoFile);
        // The track file is deleted only when tracking was on, since it is null otherwise.
        if (mTrackEnabled)
            FileUtils.delete(mPositionTrackRecorder.getTrackFile());
    }

    /**
     * Opens the camera, starts the preview and position listening; if a recording carried on
     * across a rebuilt view, the duration timer stopped in onDestroyView is restarted.
     */
    public void setupFragment() {

        obtainCamera();
        startCameraPreview();
        mPositionTrackRecorder.startListening();
        if (mRecording)
            startUpdatingDuration();
    }

    /**
     * Only the exact strings "2160p", "1080p", "720p" and "480p" map to profiles; null or any
     * other value uses the user's capture quality setting.
     */
    private int getVideoQuality() {

        if (mOverrideQuality != null) {
            if (mOverrideQuality.equals("2160p"))
                return CamcorderProfile.QUALITY_2160P;
            if (mOverrideQuality.equals("1080p"))
                return CamcorderProfile.QUALITY_1080P;
            if (mOverrideQuality.equals("720p"))
                return CamcorderProfile.QUALITY_720P;
            if (mOverrideQuality.equals("480p"))
                return CamcorderProfile.QUALITY_480P;
        }
        return UserSettings.getVideoCaptureQuality(this.getContext());
    }

    private void onShutterButtonClicked() {

        // Recording toggles on each tap; committing also finishes the activity, so the icon reset
        // matters mainly if the stop path returns early.
        if (mRecording) {
            commitRecording();
            mShutterButton.setBackgroundResource(R.drawable.btn_record_video);
        } else {
            startRecordingVideo();
            if (mTrackEnabled)
                mPositionTrackRecorder.startRecording();
            mShutterButton.setBackgroundResource(R.drawable.btn_record_stop);
        }
    }

    private void obtainCamera() {

        FulcrumLogger.log(DEBUG_TAG, "obtainCamera");

        // Open the selected camera if its ID is in range
        if (mCameraID < 0 || mCameraID > Camera.getNumberOfCameras())
            return;
        // Opens the camera; it stays held until releaseCamera, which onPause calls.
        mCamera = Camera.open(mCameraID);

        Camera.Parameters cameraParams = mCamera.getParameters();

        // Each feature is enabled only when supported; a null mode list is treated as unsupported.
        if (cameraParams.isVideoStabilizationSupported())
            cameraParams.setVideoStabilization(true);

        List<String> focusModes = cameraParams.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        List<String> flashModes = cameraParams.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO))
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);

        // The changed parameters take effect only once written back to the camera.
        mCamera.setParameters(cameraParams);
    }

    private void startCameraPreview() {

        FulcrumLogger.log(DEBUG_TAG, "startCameraPreview");

        if (mCamera == null)
            return;

        // Any failure releases the camera, so later calls see a null camera and do nothing until
        // setupFragment reopens it.
        try {
            mCamera.startPreview();
            mCamera.setPreviewDisplay(mHolder);
        } catch (Exception e) {
            FulcrumLogger.log(e);
            FulcrumLogger.log(DEBUG_TAG, "Error Starting Camera Preview", e);
            this.releaseCamera();
        }
    }

    private void stopCameraPreview() {

        FulcrumLogger.log(DEBUG_TAG, "stopCameraPreview");

        if (mCamera == null)
            return;

        try {
            // A failure here also releases the camera rather than leaving it in an unknown state.
            mCamera.stopPreview();
        } catch (Exception e) {
            FulcrumLogger.log(e);
            FulcrumLogger.log(DEBUG_TAG, "Error Stopping Camera Preview", e);
            this.releaseCamera();
        }
    }

    private void startRecordingVideo() {

        // Recording needs an open camera; without one the tap only flips the button icon.
        if (mCamera == null)
            return;

        int cameraId = mCameraID;

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int result;

        // Orientation hint from the sensor orientation and the device rotation. Back camera 90
        // with a rotation value of 90 gives (90+90)%360 = 180; front camera 270 with 90 gives
        // (270-90+360)%360 = 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation - mPositionTrackRecorder.getDeviceRotation() + 360) % 360;
        } else {  // back-facing
            result = (info.orientation + mPositionTrackRecorder.getDeviceRotation()) % 360;
        }

        // step 1: unlock and set the camera to use
        mCamera.unlock();

        // step 2: instantiate the media recorder, and assign the camera
        mMediaRecorder = new MediaRecorder();

        // try to set the orientation hint. This won't rotate video.
        try {
            // A rejected hint is only logged; recording proceeds without it.
            mMediaRecorder.setOrientationHint(result);
        } catch (RuntimeException e) {
            FulcrumLogger.log(e);
            FulcrumLogger.log(DEBUG_TAG, "Failed to set orientation hint!");
        }

        // The camera was unlocked above so the recorder can take it over; releaseMediaRecorder
        // locks it again.
        mMediaRecorder.setCamera(mCamera);

        // step 2b: enable audio here if mAudioEnabled is set
        if (mAudioEnabled)
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

        // step 3: set the video source and apply the capture profile settings
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        CamcorderProfile profile = mCaptureProfile;

        // MediaRecorder requires this order: sources, then output format, then encoders and their
        // settings, then output file and prepare.
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);

        // step 4: set audio encoder if audio is enabled
        if (mAudioEnabled) {
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Audio settings come from the same profile as the video, so they match the chosen
            // quality.
            mMediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
            mMediaRecorder.setAudioChannels(profile.audioChannels);
            mMediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
        }

        // step 5: set output file
        mMediaRecorder.setOutputFile(this.getVideoPath());

        // step 6: prepare, then start the MediaRecorder
        try {
            // prepare must precede start; the start time is taken right after start so the
            // duration excludes setup.
            mMediaRecorder.prepare();
            mMediaRecorder.start();

            mStartTime = SystemClock.elapsedRealtime();

            // inform the user that recording has started
            mRecording = true;
            mDurationLabel.setText(mZeroTime);
            mDurationLabel.setVisibility(View.VISIBLE);
            this.startUpdatingDuration();
        } catch (IOException | IllegalStateException e) {
            FulcrumLogger.log(e);
            FulcrumLogger.log(DEBUG_TAG, "Failed to record media", e);
            releaseMediaRecorder();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void commitRecording() {

        // Guards against committing when nothing is being recorded.
        if (!mRecording)
            return;

        // Interrupt the current recording that is taking place
        this.stopRecordingVideo();
        if (mTrackEnabled)
            mPositionTrackRecorder.stopRecording();

        // return the paths via the result intent extras to the hosting activity
        Intent result = new Intent();
        // These extra keys form the result contract read by the hosting activity.
        result.putExtra("fulcrum:extra:video_path", this.getVideoPath());
        if (mTrackEnabled)
            result.putExtra("fulcrum:extra:track_path", mPositionTrackRecorder.getTrackFile().getAbsolutePath());
        // the video duration is also returned here
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        result.putExtra("fulcrum:extra:video_duration", duration);
        FragmentActivity activity = getActivity();
        // Returns RESULT_OK with the extras and closes the host, ending capture.
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    private void stopRecordingVideo() {

        try {
            // MediaRecorder.stop throws a RuntimeException when stopped too soon or with no data;
            // the finally block resets state and releases the recorder either way.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            FulcrumLogger.log(e);
            FulcrumLogger.log(DEBUG_TAG, "Error Stopping Recording", e);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            mRecording = false;
            this.stopUpdatingDuration();
            mDurationLabel.setVisibility(View.GONE);
            releaseMediaRecorder();
        }
    }

    private void releaseMediaRecorder() {

        FulcrumLogger.log(DEBUG_TAG, "releaseMediaRecorder");

        // reset then release frees the recorder, and relocking takes the camera back from it so
        // the preview can use it again.
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
        }

        // Lock camera for later use i.e taking it back from MediaRecorder
        if (mCamera != null)
            mCamera.lock();
    }

    private void releaseCamera() {

        FulcrumLogger.log(DEBUG_TAG, "releaseCamera");

        if (mCamera != null) {
            // Nulling the field makes every later camera method return early until obtainCamera
            // runs again.
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

    private void startUpdatingDuration() {

        // Cancels any running timer first so only one updates the label; the first tick comes
        // after 1 s, since recording start already shows zero time.
        this.stopUpdatingDuration();
        mDurationUpdateTimer = new Timer();
        mDurationUpdateTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // Posted to the handler because TimerTask runs on the timer thread, and views must
                // be touched on the thread that owns them.
                mDurationUpdateHandler.post(() -> {
                    VideoCaptureFragment.this.updateDurationLabel();
                });
            }
        }, 1000, 1000);
    }

    private void updateDurationLabel() {

        long duration = SystemClock.elapsedRealtime() - mStartTime;
        // formatElapsedTime takes seconds, so 65,500 ms becomes 65 s and shows as "01:05".
        mDurationLabel.setText(DateUtils.formatElapsedTime(duration / 1000));
    }

    private void stopUpdatingDuration() {

        // Safe to call repeatedly; a null timer means nothing is running.
        if (mDurationUpdateTimer != null) {
            mDurationUpdateTimer.cancel();
            mDurationUpdateTimer = null;
        }
    }

    private String getVideoPath() {

        // Absolute path of the file fixed in onCreate, used both as the recorder output and the
        // returned extra.
        return mVideoFile.getAbsolutePath();
    }
}
