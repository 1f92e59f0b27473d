/*
 * Polls a condition for up to 30 seconds. Before each check it drains Robolectric's paused main
 * looper, so callbacks posted by other threads run. If the condition never holds, the test fails
 * with "timed out".
 */
package com.belvofen.fulcrum;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper while background work (AsyncTasks, the sync service's thread) finishes, up to 30 s. */
public final class Await
{
    private Await()
    {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException
    {
        final long end = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            // The short sleep gives other threads time to post their results before the looper is
            // drained again.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so one that becomes true right at the
        // deadline still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
