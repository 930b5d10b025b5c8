/*
 * A polling helper that alternates real sleeps with runs of Robolectric's main looper. This lets
 * work posted from background threads run on the main looper while the test waits.
 */
package host;

import static org.junit.Assert.fail;

import android.os.SystemClock;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The tests' wait for what the app's threads and the earbuds stand-in do in real time. */
public final class Waits {
    private Waits() {
    }

    /** Lets the main looper and the app's threads run until the condition holds (at most 30 s). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, because the threads being waited for run in real
        // time. Past 30 s, fail throws and ends the wait.
        long end = System.currentTimeMillis() + 30000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            SystemClock.sleep(0);
            try {
                // A real 10 ms sleep gives the other threads time to run before the looper is
                // idled again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        // what the condition released may still post to the main looper
        for (int i = 0; i < 20; i++) {
            // After the condition holds, the helper sleeps and idles about 200 ms more (20 rounds
            // of 10 ms), even when the condition held at once.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
