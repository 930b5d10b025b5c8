/*
 * Runs a JobService that puts itself in the foreground, schedules itself as a periodic persisted
 * job, and on each job callback starts the Bumblebee service through GarbeTraManager when a
 * running-process check fails to find it. onStartCommand sets up the notification channel, goes
 * foreground, trims the scheduler's pending queue and schedules the job. onStartJob and onStopJob
 * both perform the check.
 */
package com.realsil.sdk.bbpro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.realsil.sdk.core.logger.ZLogger;

import java.util.List;

@SuppressLint("NewApi")
public class JobHandlerService extends JobService {
    public JobScheduler mJobScheduler;

    /**
     * On O and later the builder uses getChannelId, matching the channel created in
     * onStartCommand. Before Jelly Bean a bare Notification is returned.
     */
    public Notification createNotification(Context context) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(getApplicationContext(), getChannelId());
            } else {
                builder = new Notification.Builder(getApplicationContext());
            }

            builder.setContentText("GuardService").setWhen(System.currentTimeMillis());
            notification = builder.build();
        } else {
            notification = new Notification();
        }
        return notification;
    }

    /**
     * 判断进程是否运行
     */
    public boolean isProcessRunning(String processName) {
        // Compares each running process name for exact equality and scans the whole list without
        // stopping at a match. It returns false when no ActivityManager is available.
        boolean result = false;

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return false;

        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info : appProcessInfoList) {
            System.out.println(info.processName);

            if (info.processName.equals(processName)) {
                result = true;
            }
        }

        return result;
    }

    public final void startGarbeTraService() {
        GarbeTraManager.getInstance(this).startService();
    }

    public String getChannelId() {
        return JobHandlerService.class.getSimpleName();
    }

    public String getChannelName() {
        return JobHandlerService.class.getSimpleName();
    }

    public int getNotificationId() {
        return 1111;
    }

    /**
     * 作为守护进程：设置前台运行通知，并定时调度JOB
     */
    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ZLogger.d("JobHandlerService  onStartCommand");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the channel must exist before startForeground posts to it. Both its
            // id and its name are this class's simple name, and it is created with
            // IMPORTANCE_NONE.
            NotificationChannel channel = new NotificationChannel(getChannelId(), getChannelName(), NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }

        startForeground(getNotificationId(), createNotification(this));//设置前台运行，不被回收

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

            List<JobInfo> allPendingJobs = mJobScheduler.getAllPendingJobs();
            // When more than 50 jobs are pending, all of them are cancelled before scheduling;
            // exactly 50 are kept.
            if ((allPendingJobs != null ? allPendingJobs.size() : 0) > 50) {
                mJobScheduler.cancelAll();
                ZLogger.d("job scheduled was above 50, cancelling all");
            }
            // The job id is this command's startId, so different start ids schedule separate jobs.
            JobInfo.Builder builder = new JobInfo.Builder(startId, new ComponentName(getPackageName(), JobHandlerService.class.getName()));

            // The charging and device-idle requirements below also apply, so a run happens only in
            // a period where all of them hold.
            builder.setPeriodic(300000);//每5分钟启动JOB
            builder.setRequiresCharging(true);//移动设备在充电时
            builder.setRequiresDeviceIdle(true);//移动设备已在空闲维护窗口时
            builder.setPersisted(true);//设备重启后JOB仍然有效

            int scheduled = mJobScheduler.schedule(builder.build());
            // JobScheduler.schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a
            // nonpositive result means scheduling failed.
            if (scheduled <= 0) {
                ZLogger.w("JobHandlerService  工作失败");
            } else {
                ZLogger.d("JobHandlerService  工作成功");
            }
        }

        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ZLogger.d("JobHandlerService  服务启动");
        if (!isProcessRunning(BumblebeeService.BUMBLEBEE_SERVICE_NAME)) {
            startGarbeTraService();
        }
        // Returning false tells the scheduler the work finished synchronously, so the job is not
        // held open.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (!isProcessRunning(BumblebeeService.BUMBLEBEE_SERVICE_NAME)) {
            startGarbeTraService();
        }
        // Returning true asks the scheduler to reschedule the stopped job under its backoff
        // policy.
        return true;
    }
}
