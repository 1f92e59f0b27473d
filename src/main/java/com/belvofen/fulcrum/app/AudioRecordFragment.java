/*
 * Records audio for one attachment, optionally with a position track, and returns the file paths
 * to the hosting activity. onCreate reuses an AudioRecorder from AudioRecorderManager for the
 * attachment id, or creates one, so a recording outlives the fragment's view. The action button
 * toggles between starting and pausing. Done pauses the recorder and then returns RESULT_OK with
 * the audio path and the track path, or returns RESULT_CANCELED if nothing was recorded. onStop
 * pauses any active recording, and after a back press it deletes the files.
 */
package com.belvofen.fulcrum.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.github.lassana.recorder.AudioRecorder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.attachment.audio.Audio;
import com.belvofen.fulcrum.model.field.attachment.audio.AudioRecorderManager;
import com.belvofen.fulcrum.model.positiontrack.PositionTrackRecorder;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.PermissionsUtils;
import com.belvofen.fulcrum.widget.CountUpTextView;
import com.belvofen.fulcrum.widget.VisualizerFrameLayout;

import java.io.File;

public class AudioRecordFragment extends FulcrumFragment {
    public static final String ARG_ATTACHMENT_ID = "fulcrum:arg:attachment_id";
    public static final String ARG_TRACK_ENABLED = "fulcrum:arg:track_enabled";

    /**
     * Built with a null track file when tracking is disabled, so getTrackFile is only used behind
     * mTrackEnabled.
     */
    private PositionTrackRecorder mPositionTrackRecorder;
    private AudioRecorder mAudioRecorder;
    /**
     * This non-cancelable indeterminate dialog covers the asynchronous start and pause calls.
     */
    private ProgressDialog mProgressDialog;
    private File mAudioFile;
    private VisualizerFrameLayout mVisualizerFrameLayout;
    private FloatingActionButton mActionButton;
    private CountUpTextView mClockTV;
    private boolean mTrackEnabled;
    /**
     * Set by the activity's back press. It tells onStop to delete the files instead of keeping
     * them.
     */
    private boolean mOnBackPressed;

    public static AudioRecordFragment getInstance(final String attachmentID, boolean trackEnabled) {
        Bundle bundle = new Bundle();
        AudioRecordFragment frg = new AudioRecordFragment();
        bundle.putString(ARG_ATTACHMENT_ID, attachmentID);
        bundle.putBoolean(ARG_TRACK_ENABLED, trackEnabled);
        frg.setArguments(bundle);
        // so fragment is not destroyed on activity rotation
        frg.setRetainInstance(true);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity context = getActivity();
        Bundle bundle = getArguments();
        String attachmentID = bundle.getString(ARG_ATTACHMENT_ID);
        mTrackEnabled = bundle.getBoolean(ARG_TRACK_ENABLED, false);
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mPositionTrackRecorder = mTrackEnabled ? new PositionTrackRecorder(context, Audio.generateTrackFile(context, attachmentID)) :
                new PositionTrackRecorder(context, null);
        // Looking the recorder up by attachment id reattaches an existing recording instead of
        // starting a new file.
        if (AudioRecorderManager.INSTANCE.has(attachmentID))
            mAudioRecorder = AudioRecorderManager.INSTANCE.get(attachmentID);
        else
            mAudioRecorder = AudioRecorderManager.INSTANCE.create(context, attachmentID, Audio.generateAudioFile(context, attachmentID, "audio/m4a").getPath());
        // Whichever branch ran, the audio path comes from the recorder itself.
        mAudioFile = new File(mAudioRecorder.getRecordFileName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View v = inflater.inflate(R.layout.fragment_audio_record, container, false);
        mClockTV = v.findViewById(R.id.clock);
        mVisualizerFrameLayout = v.findViewById(R.id.visualizer);
        mActionButton = v.findViewById(R.id.action_button);
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the visualizer is set up once, after the first
                // layout, when the view height is known.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mVisualizerFrameLayout.initialize(mAudioRecorder, v.getHeight(), 50);
                if (mAudioRecorder.isRecording())
                    startUI();
            }
        });
        // Restores the UI from the recorder. Recording shows the elapsed time with the button
        // selected, paused shows the elapsed time with it unselected, and a fresh recorder shows
        // zero.
        if (mAudioRecorder.isRecording()) {
            mClockTV.setRuntime(mAudioRecorder.getRecordingLength());
            mActionButton.setSelected(true);
        } else if (mAudioRecorder.isPaused()) {
            mClockTV.setRuntime(mAudioRecorder.getRecordingLength());
            mActionButton.setSelected(false);
        } else {
            mClockTV.setRuntime(0L);
            mActionButton.setSelected(false);
        }
        mActionButton.setOnClickListener(v1 -> onActionButtonClick());
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_audio_record, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // When something has been recorded, the result is sent only after pause completes, so
            // the file is finished first. With nothing recorded, the activity returns cancelled.
            if (mAudioRecorder.isRecording() || mAudioRecorder.getRecordingLength() > 0) {
                stopUI();
                mProgressDialog.setMessage(getString(R.string.stopping));
                mProgressDialog.show();
                mPositionTrackRecorder.stopRecording();
                mAudioRecorder.pause(new AudioRecorder.OnPauseListener() {
                    @Override
                    public void onPaused(String s) {
                        mProgressDialog.dismiss();
                        performPositiveResult();
                    }

                    @Override
                    public void onException(Exception ex) {
                        mProgressDialog.dismiss();
                        // On failure the activity stays open, and the toast appears only if the
                        // fragment is still visible.
                        if (isVisible())
                            Toast.makeText(getActivity(), String.format(getString(R.string.error_saving_audio), ex.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                    }
                });
            } else performNegativeResult();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same mask as the activity. If it is not yet granted, the activity's permission
        // callback calls startLocationListening instead.
        int permissions = mTrackEnabled ? 96 : 32;
        if (isAdded() && PermissionsUtils.checkPermissions(getContext(), permissions))
            mPositionTrackRecorder.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses a live recording. After a back press the files are deleted once the pause
        // completes or fails; otherwise the button is unselected to show the paused state.
        if (mAudioRecorder.isRecording()) {
            stopUI();
            mPositionTrackRecorder.stopRecording();
            mAudioRecorder.pause(new AudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String s) {
                    if (mOnBackPressed)
                        cleanupFiles();
                    else
                        mActionButton.setSelected(false);
                }

                @Override
                public void onException(Exception ex) {
                    if (mOnBackPressed)
                        cleanupFiles();
                    else if (isVisible())
                        mActionButton.setSelected(false);
                }
            });
        } else if (mOnBackPressed)
            cleanupFiles();
        // Listening stops on every stop and is restarted by onResume.
        mPositionTrackRecorder.stopListening();
    }

    public void onBackPressed() {
        mOnBackPressed = true;
    }

    /**
     * This method re-starts listening for currently recording track
     * when permission is granted
     */
    public void startLocationListening() {
        mPositionTrackRecorder.startListening();
    }

    private void onActionButtonClick() {
        if (mAudioRecorder.isRecording()) {
            stopUI();
            mActionButton.setSelected(false);
            mPositionTrackRecorder.stopRecording();
            mProgressDialog.setMessage(getString(R.string.stopping));
            mProgressDialog.show();
            mAudioRecorder.pause(new AudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String s) {
                    mProgressDialog.dismiss();
                }

                @Override
                public void onException(Exception ex) {
                    mProgressDialog.dismiss();
                }
            });
        }
        else {
            mProgressDialog.setMessage(getString(R.string.starting));
            mProgressDialog.show();
            // The position track starts only after the recorder confirms it has started, so the
            // track begins with the audio.
            mAudioRecorder.start(new AudioRecorder.OnStartListener() {
                @Override
                public void onStarted() {
                    mPositionTrackRecorder.startRecording();
                    startUI();
                    mProgressDialog.dismiss();
                }

                @Override
                public void onException(Exception ex) {
                    mProgressDialog.dismiss();
                }
            });
            mActionButton.setSelected(true);
        }
    }

    private void startUI() {
        mClockTV.start();
        mVisualizerFrameLayout.start();
    }

    private void stopUI() {
        mClockTV.stop();
        mVisualizerFrameLayout.stop();
    }

    private void performPositiveResult() {
        Intent data = new Intent();
        data.putExtra(AudioRecordActivity.EXTRA_AUDIO_PATH, mAudioFile.getPath());
        if (mTrackEnabled)
            data.putExtra(AudioRecordActivity.EXTRA_TRACK_PATH, mPositionTrackRecorder.getTrackFile().getAbsolutePath());
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    private void performNegativeResult() {
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    private void cleanupFiles() {
        // Removes the audio file and, when tracking is enabled, the track file.
        FileUtils.delete(mAudioFile);
        if (mTrackEnabled)
            FileUtils.delete(mPositionTrackRecorder.getTrackFile());
    }
}
