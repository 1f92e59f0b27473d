// Stand-in for the continuous audio recorder (com.github.lassana:continuous-audiorecorder is not served), on MediaRecorder.
package com.github.lassana.recorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records AAC audio into one MPEG-4 file that can be paused and started again. Each start records a new part in
 * the cache folder; each pause stops that part and appends it to the record file, so the file is complete and
 * playable after every pause. The work runs off the main thread and the listeners are called on it.
 */
public class AudioRecorder {
    public interface OnStartListener {
        void onStarted();

        void onException(Exception e);
    }

    public interface OnPauseListener {
        void onPaused(String activeRecordFileName);

        void onException(Exception e);
    }

    private final Context mContext;
    private final String mRecordFileName;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private MediaRecorder mMediaRecorder;
    private File mPartFile;
    private volatile boolean mRecording;
    private volatile long mStartedAt;
    private volatile long mRecordedLength;

    public AudioRecorder(Context context, String recordFileName) {
        mContext = context.getApplicationContext();
        mRecordFileName = recordFileName;
    }

    public String getRecordFileName() {
        return mRecordFileName;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /** True once something was recorded and the recorder is not running now. */
    public boolean isPaused() {
        return !mRecording && mRecordedLength > 0;
    }

    /** The recorded time in milliseconds, over all parts. */
    public long getRecordingLength() {
        return mRecordedLength + (mRecording ? SystemClock.elapsedRealtime() - mStartedAt : 0);
    }

    /** The loudest level since the last call while recording (0 to 32767), else 0. */
    public int getMaxAmplitude() {
        MediaRecorder recorder = mMediaRecorder;
        try {
            return mRecording && recorder != null ? recorder.getMaxAmplitude() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void start(final OnStartListener listener) {
        mExecutor.execute(() -> {
            try {
                if (!mRecording) {
                    mPartFile = File.createTempFile("audio-part", ".m4a", mContext.getCacheDir());
                    MediaRecorder recorder = new MediaRecorder();
                    try {
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        recorder.setAudioSamplingRate(44100);
                        recorder.setAudioEncodingBitRate(96000);
                        recorder.setOutputFile(mPartFile.getPath());
                        recorder.prepare();
                        recorder.start();
                    } catch (IOException | RuntimeException e) {
                        recorder.release();
                        mPartFile.delete();
                        throw e;
                    }
                    mMediaRecorder = recorder;
                    mStartedAt = SystemClock.elapsedRealtime();
                    mRecording = true;
                }
                mMainHandler.post(listener::onStarted);
            } catch (Exception e) {
                mMainHandler.post(() -> listener.onException(e));
            }
        });
    }

    public void pause(final OnPauseListener listener) {
        mExecutor.execute(() -> {
            try {
                if (mRecording) {
                    long part = SystemClock.elapsedRealtime() - mStartedAt;
                    mRecording = false;
                    try {
                        mMediaRecorder.stop();
                    } catch (RuntimeException e) {
                        // Nothing usable was recorded in this part.
                        mPartFile.delete();
                        throw e;
                    } finally {
                        mMediaRecorder.release();
                        mMediaRecorder = null;
                    }
                    mRecordedLength += part;
                    appendPart();
                }
                mMainHandler.post(() -> listener.onPaused(mRecordFileName));
            } catch (Exception e) {
                mMainHandler.post(() -> listener.onException(e));
            }
        });
    }

    private void appendPart() throws IOException {
        File target = new File(mRecordFileName);
        try {
            if (!target.exists() || target.length() == 0) {
                if (!mPartFile.renameTo(target))
                    concat(new File[]{mPartFile}, target);
                return;
            }
            File merged = new File(mRecordFileName + ".merge");
            concat(new File[]{target, mPartFile}, merged);
            if (!merged.renameTo(target))
                throw new IOException("Cannot replace " + target);
        } finally {
            mPartFile.delete();
        }
    }

    /** Copies the audio samples of the inputs, one after the other, into one MPEG-4 output. */
    private static void concat(File[] inputs, File output) throws IOException {
        MediaMuxer muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        long offset = 0;
        try {
            for (File input : inputs) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(input.getPath());
                    extractor.selectTrack(0);
                    MediaFormat format = extractor.getTrackFormat(0);
                    if (track < 0) {
                        track = muxer.addTrack(format);
                        muxer.start();
                    }
                    // AAC frames hold 1024 samples: the next part starts one frame after this one's last.
                    long frame = 1024L * 1000000L / format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    long end = offset;
                    int size;
                    while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                        int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        info.set(0, size, offset + extractor.getSampleTime(), flags);
                        muxer.writeSampleData(track, buffer, info);
                        end = info.presentationTimeUs + frame;
                        extractor.advance();
                    }
                    offset = end;
                } finally {
                    extractor.release();
                }
            }
            muxer.stop();
        } finally {
            muxer.release();
        }
    }
}
