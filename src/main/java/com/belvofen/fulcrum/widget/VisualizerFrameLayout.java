/*
 * Samples the recorder's peak amplitude on the UI thread at a fixed interval and draws recent
 * samples as centered vertical bars, with the newest at the right edge. initialize must come
 * before start, because start does nothing without a recorder. start posts a Runnable that reposts
 * itself, and stop, or detaching from the window, removes it. The deque keeps only as many levels
 * as there are bar slots across the current width.
 */
package com.belvofen.fulcrum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.lassana.recorder.AudioRecorder;

import java.util.ArrayDeque;

/**
 * Draws the recorder's loudness as bars that scroll from right to left while it records: one bar
 * each update interval, as tall as the level allows within the given height.
 */
public class VisualizerFrameLayout extends FrameLayout {

    private static final float MAX_AMPLITUDE = 32767f;
    private static final int BAR_WIDTH_DP = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayDeque<Float> mLevels = new ArrayDeque<>();
    private AudioRecorder mRecorder;
    private int mMaxHeight;
    private int mIntervalMillis;
    private boolean mRunning;

    private final Runnable mSample = new Runnable() {
        @Override
        public void run() {
            // Dividing by MAX_AMPLITUDE turns the peak into a fraction of the full bar, so a peak
            // of 16384 becomes about 0.5.
            mLevels.addLast(mRecorder.getMaxAmplitude() / MAX_AMPLITUDE);
            // Each bar takes its own width plus an equal gap, so a 300-pixel view with 6-pixel
            // bars keeps 300 / 12 = 25 levels and drops older ones from the front. At least one
            // level is kept even before the view has a width.
            int bars = Math.max(1, getWidth() / (2 * barWidth()));
            while (mLevels.size() > bars)
                mLevels.removeFirst();
            invalidate();
            // Reposts itself after each sample; only removeCallbacks in stop ends the loop.
            postDelayed(this, mIntervalMillis);
        }
    };

    public VisualizerFrameLayout(Context context) {
        this(context, null);
    }

    public VisualizerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
    }

    public void initialize(AudioRecorder recorder, int maxHeight, int intervalMillis) {
        mRecorder = recorder;
        mMaxHeight = maxHeight;
        mIntervalMillis = intervalMillis;
    }

    public void start() {
        // The running flag keeps a second start from posting a second sampling loop, which would
        // double the sample rate.
        if (mRunning || mRecorder == null)
            return;
        mRunning = true;
        post(mSample);
    }

    public void stop() {
        mRunning = false;
        removeCallbacks(mSample);
    }

    private int barWidth() {
        // Converts the 3 dp bar width to pixels, e.g. 6 pixels at a density of 2.
        return Math.round(BAR_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int barWidth = barWidth();
        float centerY = getHeight() / 2f;
        // Bars never grow past the view's own height, even when maxHeight is larger.
        float maxBar = Math.min(mMaxHeight, getHeight());
        float x = getWidth() - barWidth;
        // Walks from newest to oldest and steps left by two bar widths each time, so the newest
        // sample sits flush with the right edge.
        for (java.util.Iterator<Float> it = mLevels.descendingIterator(); it.hasNext(); x -= 2 * barWidth) {
            // Extends half the bar above the center and half below: a level of 0.5 with maxBar 100
            // gives 25 each way. A silent sample still draws a bar 2 pixels tall because of the
            // minimum of 1.
            float half = Math.max(1f, it.next() * maxBar / 2);
            canvas.drawRect(x, centerY - half, x + barWidth, centerY + half, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach keeps the posted sampler from running after the view has left the
        // window.
        stop();
        super.onDetachedFromWindow();
    }
}
