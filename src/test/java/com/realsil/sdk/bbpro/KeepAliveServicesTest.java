/*
 * Starts BumblebeeGuardService and JobHandlerService directly and checks what each leaves behind.
 * The guard runs in the foreground, keeps a binding to the link service, and lets a bound client
 * change its notification id. The job service schedules a periodic, charging-only, persisted job
 * under the start id it was given, and starts BumblebeeService when that job runs.
 */
package com.realsil.sdk.bbpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import bumblebee.GuardService;

/** The services that keep the earbuds link alive, once started. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveServicesTest {

    @Test
    public void guardServiceStaysForegroundBoundToTheLinkService() {
        Application app = RuntimeEnvironment.getApplication();
        BumblebeeGuardService guard = Robolectric.buildService(BumblebeeGuardService.class)
                .create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        // 1111 is the foreground notification id both services show until a client changes it.
        assertEquals(1111, shadowOf(guard).getLastForegroundNotificationId());
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(guard.guardConnection));
        // a client moves the guard's notification
        GuardService binder = (GuardService) guard.onBind(new Intent());
        binder.setGuardState(7);
        // The value given to setGuardState becomes the new foreground notification id.
        assertEquals(7, shadowOf(guard).getLastForegroundNotificationId());
    }

    @Test
    public void jobServiceSchedulesAJobThatStartsTheLinkService() {
        Application app = RuntimeEnvironment.getApplication();
        JobHandlerService jobs = Robolectric.buildService(JobHandlerService.class)
                .create().startCommand(0, 3).get();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is looked up by 3, the start id passed to startCommand.
        JobInfo job = scheduler.getPendingJob(3);
        assertTrue(job.isPeriodic() && job.isRequireCharging() && job.isPersisted());
        assertEquals(1111, shadowOf(jobs).getLastForegroundNotificationId());

        // Clearing first makes getNextStartedService return the start made by onStartJob rather
        // than an earlier one.
        shadowOf(app).clearStartedServices();
        jobs.onStartJob(null);
        assertEquals(BumblebeeService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
