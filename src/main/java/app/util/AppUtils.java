/*
 * Static helpers that query the system package and activity managers. isLauncherPackage scans
 * every activity that answers a MAIN/LAUNCHER intent, and isAppInstalled treats
 * NameNotFoundException as "not installed". isServiceRunning compares class names against a capped
 * list of running services.
 */
package app.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.realsil.sdk.core.logger.ZLogger;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    private static final ComponentName HUAWEI_STARTUP_APP_CONTROL_COMPONENT_NAME = new ComponentName(
            "com.huawei.systemmanager",
            "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");

    /**
     * 判断 指定包名 的应用是否有桌面启动入口
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return true if the package has a launcher activity
     */
    public static boolean isLauncherPackage(Context context, String packageName) {
        // A null context or an empty package name gives false without querying the package
        // manager.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            // The activity's owning application package is compared, so any launcher activity of
            // that package is enough for true.
            if (packageName.equals(resolveInfo.activityInfo.applicationInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters; the returned PackageInfo is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        ArrayList<ActivityManager.RunningServiceInfo> runningServiceList = (ArrayList<ActivityManager.RunningServiceInfo>)
                manager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceList) {
            ZLogger.v("runningServiceInfo.service.getClassName()=" + runningServiceInfo.service.getClassName());
            // The comparison needs the exact fully qualified class name.
            if (runningServiceInfo.service.getClassName().equals(serviceName)) {
                return true;
            }
        }

        return false;
    }
}
