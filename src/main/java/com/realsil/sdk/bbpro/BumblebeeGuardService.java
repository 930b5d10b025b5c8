/*
 * Foreground service that binds to BumblebeeService as soon as it is created, and starts that
 * service again in the foreground if the connection drops. On connect, it calls onFinishBind
 * through the Bumblebee remote interface. Clients that bind here get a ForegroundBinder whose
 * setGuardState puts this service in the foreground under a caller-given notification id.
 * onStartCommand does the same with id 1111. onDestroy releases the binding before the base class
 * teardown.
 */
package com.realsil.sdk.bbpro;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import bumblebee.Bumblebee;
import bumblebee.GuardService;

import com.realsil.sdk.bbpro.internal.BaseService;
import com.realsil.sdk.core.logger.ZLogger;

import androidx.core.content.ContextCompat;

public class BumblebeeGuardService extends BaseService {

    public ServiceConnection guardConnection;

    @Override
    public String getChannelId() {
        return "BumblebeeGuardService";
    }

    @Override
    public String getChannelName() {
        return "BumblebeeGuardService";
    }

    @Override
    public int getNotificationId() {
        return 1111;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is created on the first bind, and that same instance is returned to every
        // later client.
        if (binder == null) {
            binder = new ForegroundBinder();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // BIND_AUTO_CREATE creates BumblebeeService if it is not already running, so creating the
        // guard also brings up its peer.
        bindGuardService();
    }

    @Override
    public void onDestroy() {
        if (guardConnection != null) {
            // The field is cleared after unbinding so the same connection is not unbound a second
            // time.
            unbindService(guardConnection);
            guardConnection = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request builds the notification again and re-enters the foreground under id
        // 1111 before the base class handles the command.
        Notification notification = buildNotification(context);
        startForeground(getNotificationId(), notification);
        return super.onStartCommand(intent, flags, startId);
    }

    public final void bindGuardService() {
        guardConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ZLogger.d("guard: " + name.getClassName());
                Bumblebee bumblebeeService = Bumblebee.BumblebeeStub.asInterface(service);
                try {
                    // A RemoteException here is only printed; restarting a dead service is left to
                    // onServiceDisconnected.
                    bumblebeeService.onFinishBind();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // 服务进程被异常终止时重新启动服务
                ZLogger.d("disconnected, restart BumblebeeService");
                Intent innerIntent = new Intent(BumblebeeService.BUMBLEBEE_SERVICE_NAME);
                innerIntent = getExplicitIntent(getApplicationContext(), innerIntent);
                // The binding stays registered, so onServiceConnected runs again and calls onFinishBind
                // once the service is back.
                ContextCompat.startForegroundService(context, innerIntent);
            }
        };
        Intent guardServiceIntent  = new Intent(BumblebeeService.BUMBLEBEE_SERVICE_NAME);
        // The action-name intent is passed through getExplicitIntent before bindService, and the
        // restart path in onServiceDisconnected builds its intent the same way.
        guardServiceIntent  = getExplicitIntent(getApplicationContext(), guardServiceIntent);
        bindService(guardServiceIntent , guardConnection, Context.BIND_AUTO_CREATE);
    }

    public class ForegroundBinder extends GuardService.GuardServiceStub {
        @Override
        public void setGuardState(int notificationId) {
            // The caller picks the notification id, so it can differ from the 1111 used by
            // onStartCommand.
            ZLogger.d("startForeground:" + notificationId);
            //将Notification传入startForeground，显示到通知栏
            startForeground(notificationId, buildNotification(context));
        }
    }
}
