/*
 * Keeps the time in two parts: mRuntime, the total run so far, and mStartedAt, the elapsedRealtime
 * reading when the current run began. While running, a posted Runnable shows their sum and reposts
 * itself every second. stop folds the current run into mRuntime and shows the new total. Pending
 * ticks are removed when the view leaves its window.
 */
package com.belvofen.fulcrum.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows a running time as m:ss. setRuntime sets the time already run; start counts up from it
 * once a second until stop.
 */
public class CountUpTextView extends AppCompatTextView {

    private static final long TICK_MILLIS = 1000;

    private long mRuntime;
    private long mStartedAt;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is read from the clock rather than counted in ticks, so late ticks do
            // not make the display drift.
            show(mRuntime + SystemClock.elapsedRealtime() - mStartedAt);
            postDelayed(this, TICK_MILLIS);
        }
    };

    public CountUpTextView(Context context) {
        this(context, null);
    }

    public CountUpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        show(0);
    }

    /**
     * In milliseconds.
     */
    public void setRuntime(long runtime) {
        mRuntime = runtime;
        // Resetting the start point means a running count continues from the new runtime instead
        // of adding time from before the call.
        mStartedAt = SystemClock.elapsedRealtime();
        show(runtime);
    }

    public void start() {
        // A second start would post a second tick loop and move the start point, so it is ignored.
        if (mRunning)
            return;
        mRunning = true;
        mStartedAt = SystemClock.elapsedRealtime();
        post(mTick);
    }

    public void stop() {
        if (!mRunning)
            return;
        mRunning = false;
        removeCallbacks(mTick);
        mRuntime += SystemClock.elapsedRealtime() - mStartedAt;
        show(mRuntime);
    }

    private void show(long millis) {
        long seconds = millis / 1000;
        // Seconds are truncated and minutes are not capped: 125,400 ms shows 2:05 and 3,725,000 ms
        // shows 62:05. Locale.US keeps the digits ASCII.
        setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
