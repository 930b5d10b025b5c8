/*
 * Checks what RealtekApplication sets up at start-up under Robolectric: the settings stores,
 * device facts that reach the log even before the SDK context is set, foreground tracking across
 * started activities, toasts from worker threads shown on the main thread, and an uncaught
 * exception handler that passes exceptions on to the handler installed before it.
 */
package com.realsil.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.core.utility.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.config.AppPref;
import app.ui.settings.RtkSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RealtekApplicationTest {

    @Test
    public void startSetsUpTheSettingsStores() {
        // Robolectric builds the manifest's application class, so its onCreate has already run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof RealtekApplication);
        assertNotNull(AppPref.getInstance());
        assertNotNull(RtkSettings.getInstance());
        // a first run asks for the privacy consent
        assertTrue(AppPref.getInstance().isPrivacyEnabled());
    }

    @Test
    public void deviceFactsLoggedBeforeTheSdkIsSetUpReachTheLog() {
        // as at a fresh start: the SDK is not set up yet
        ReflectionHelpers.setStaticField(RtkCore.class, "sContext", null);
        // With debug logging off as well, the SDK_INT line must still reach the log under the
        // ZLogger tag.
        RtkCore.DEBUG = false;
        ShadowLog.reset();
        // Calling onCreate again runs start-up from that reset state.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(ShadowLog.getLogsForTag("ZLogger").stream().anyMatch(log -> log.msg.startsWith("SDK_INT: ")));
    }

    @Test
    public void foregroundFollowsStartedActivities() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The app stays in the foreground while at least one activity is started; it turns false
        // only after the last one stops.
        assertTrue(RealtekApplication.Companion.isForeground());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertTrue(RealtekApplication.Companion.isForeground());
        second.pause().stop();
        assertFalse(RealtekApplication.Companion.isForeground());
    }

    @Test
    public void toastFromAnotherThreadIsShownOnTheMainThread() throws Exception {
        Thread worker = new Thread(() -> DialogUtils.getInstance().showToast("boom"));
        worker.start();
        worker.join();
        // The worker only posts the toast; idling the main looper shows it.
        ShadowLooper.idleMainLooper();
        assertEquals("boom", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void uncaughtExceptionGoesOnToTheEarlierDefaultHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new CopyOnWriteArrayList<>();
        // Installed before onCreate, so the application's handler sees it as the earlier handler
        // and hands exceptions on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            RuntimeEnvironment.getApplication().onCreate();
            RuntimeException boom = new RuntimeException("boom");
            Thread worker = new Thread(() -> {
                throw boom;
            });
            worker.start();
            worker.join();
            // The exception reaches the earlier handler exactly once.
            assertEquals(List.of(boom), seen);
        } finally {
            // Restored so later tests keep the runner's own handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
