/*
 * A shared base for the app's services. onCreate records the service as its own context, onBind
 * returns whatever binder a subclass put in mBinder, and the notification helpers build on a
 * low-importance channel named after the subclass. showNotification both builds the notification
 * and moves the service to the foreground, so a subclass calls it once it is ready to run there.
 */
package com.realsil.sdk.bbpro.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import java.util.List;

/**
 * Base of the app's foreground services: keeps the context and binder, and builds the foreground
 * notification on the subclass's channel.
 */
public class BaseService extends Service {
    /**
     * Both context fields point at the service itself after onCreate and are null before it.
     */
    public Context mContext;
    public Context context;
    /**
     * onBind returns only mBinder, so a subclass that sets only binder gets null from onBind.
     */
    public IBinder mBinder;
    public IBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        context = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The simple class name serves as both channel id and channel name, so each subclass gets its
     * own channel.
     */
    public String getChannelId() {
        return getClass().getSimpleName();
    }

    public String getChannelName() {
        return getClass().getSimpleName();
    }

    public int getNotificationId() {
        return 1;
    }

    public void showNotification(String ticker, String text, PendingIntent pendingIntent, int icon,
                                 int largeIcon) {
        Notification.Builder builder = newBuilder(this)
                .setTicker(ticker)
                .setContentTitle(ticker)
                .setContentText(text)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIcon))
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis());
        // Uses getNotificationId, 1 by default; calling again with the same id replaces the
        // foreground notification.
        startForeground(getNotificationId(), builder.build());
    }

    public Notification buildNotification(Context context) {
        return newBuilder(context).setSmallIcon(context.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis()).build();
    }

    /** Resolves an implicit service intent to the one service of this app that answers it. */
    public Intent getExplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // Returns null when no service or more than one service matches, so an ambiguous intent is
        // never made explicit.
        if (services == null || services.size() != 1) {
            return null;
        }
        ResolveInfo info = services.get(0);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        return explicitIntent;
    }

    private Notification.Builder newBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel that already exists does no harm and keeps the existing channel's
            // settings, so this can run for every notification.
            manager.createNotificationChannel(new NotificationChannel(getChannelId(), getChannelName(),
                    NotificationManager.IMPORTANCE_LOW));
            return new Notification.Builder(context, getChannelId());
        }
        return new Notification.Builder(context);
    }
}
