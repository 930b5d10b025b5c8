/*
 * Initializes the crash reporting SDK so that only the main process uploads reports. The current
 * process name is read from /proc/<pid>/cmdline and compared with the package name.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CrashReportHelper {
    public static void initCrashReport(Context context, String packageName, String appid) {
        final String myPackageName = context.getPackageName();
        final String processName = getProcessName(android.os.Process.myPid());

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Uploading stays enabled when the process name can't be read (null) or when it equals the
        // package name.
        strategy.setUploadProcess(processName == null || processName.equals(myPackageName));
        CrashReport.initCrashReport(context, appid, false, strategy);
    }

    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content. trim() then strips the NUL characters because they are below the space
            // character.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
