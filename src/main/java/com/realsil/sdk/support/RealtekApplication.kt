/*
 * Sets up the process when the app starts: it logs a device report, installs a global
 * uncaught-exception handler, starts tracking whether any activity is visible, and then calls
 * SdkInitializer. Foreground tracking counts activities between onStart and onStop. When the count
 * moves across zero it calls the open hooks onEnterForeground and onEnterBackground, which
 * subclasses can override. The resulting flag is kept in the companion object, so one value serves
 * the whole process and isForeground reads it.
 */
package com.realsil.sdk.support

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView

import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.core.utility.DialogUtils

import java.io.File
import java.util.Arrays
import java.util.Locale

import root.RootChecker

import setup.SdkInitializer

open class RealtekApplication : Application() {

    /**
     * Number of started activities not yet stopped; a positive value means the app counts as
     * foreground.
     */
    private var activityCount = 0

    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        // Example: the first start moves the count 0→1 while the flag is false, so
        // onEnterForeground runs once and the flag turns true; a second start 1→2 finds the flag
        // set and calls no hook.
        override fun onActivityStarted(activity: Activity) {
            activityCount++
            if (activityCount > 0) {
                if (!isForeground()) {
                    onEnterForeground()
                }
                setForeground(true)
            } else {
                if (isForeground()) {
                    onEnterBackground()
                }
                setForeground(false)
            }
        }

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        // Example: the last stop moves the count 1→0 while the flag is true, so onEnterBackground
        // runs and the flag turns false.
        override fun onActivityStopped(activity: Activity) {
            activityCount--
            if (activityCount > 0) {
                if (!isForeground()) {
                    onEnterForeground()
                }
                setForeground(true)
            } else {
                if (isForeground()) {
                    onEnterBackground()
                }
                setForeground(false)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Builds the multi-line report logged at startup and again on a crash, including the file
     * names found in the native library folder.
     */
    private fun buildDeviceInfo(): String {
        val sb = StringBuilder()
        sb.append(
            java.lang.String.format(
                Locale.US,
                "SDK_INT: %d\nDevice name: %s\nAndroid Version:%s\nManufacture: %s\nModel: %s ",
                Build.VERSION.SDK_INT,
                Build.DEVICE,
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                Build.MODEL
            )
        )

        // SUPPORTED_ABIS exists from API 21; older releases only offer the single CPU_ABI field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sb.append("\nsupportedABIS: " + Arrays.toString(Build.SUPPORTED_ABIS))
        } else {
            sb.append("\ncupABI: " + Build.CPU_ABI)
        }
        sb.append("\nisRooted:" + RootChecker.isDeviceRooted())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Available from API 26 and can return null when no WebView provider is installed, in
            // which case no version line is added.
            val currWebViewPackageInfo = WebView.getCurrentWebViewPackage()
            if (null != currWebViewPackageInfo) {
                sb.append("\nWebView version: " + currWebViewPackageInfo.versionName)
            }
        }

        val nativeLibraryDir = applicationInfo.nativeLibraryDir
        sb.append("\nnativeLibraryDir=$nativeLibraryDir")
        val folder = File(nativeLibraryDir)
        // listFiles returns null when the folder is missing or unreadable; then no file names are
        // appended.
        val files: Array<File>? = folder.listFiles()
        files?.let {
            for (file in files) {
                sb.append("\n\t" + file.name)
            }
        }
        return sb.toString()
    }

    override fun onCreate() {
        super.onCreate()

        ZLogger.d( buildDeviceInfo())
        // Logs the error, shows a toast only when the exception has a non-empty message, and then
        // hands it on to the previously set default handler, which ends the process.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            ex.printStackTrace()
            ZLogger.e("UncaughtException: $ex")
            // Repeats the device report so it appears next to the crash in the log.
            ZLogger.d( buildDeviceInfo())
            if (!TextUtils.isEmpty(ex.message)) {
                DialogUtils.getInstance().showToast(ex.message)
            }
            defaultHandler?.uncaughtException(thread, ex)
        }

        // Registered before SDK initialization, so activities started from then on are counted.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)

        SdkInitializer.initialize(this, true)
    }

    /**
     * Runs only on a transition into background, not on every stop.
     */
    open fun onEnterBackground() {
        ZLogger.v("onEnterBankground")
    }

    /**
     * Runs only on a transition into foreground, not on every start.
     */
    open fun onEnterForeground() {
        ZLogger.v("onEnterFrontground")
    }


    override fun onTerminate() {
        super.onTerminate()
        ZLogger.d("onTerminate")

        // Android does not call onTerminate on production devices, so there the callbacks normally
        // stay registered for the life of the process.
        unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    override fun onLowMemory() {
        ZLogger.v("onLowMemory")
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        ZLogger.d("onTrimMemory, level=$level")
        super.onTrimMemory(level)
    }

    companion object {
        /**
         * Process-wide flag, false until the first activity starts.
         */
        private var foreground: Boolean = false

        /**
         * Returns the name of the first running process whose pid matches, or null when the list
         * is null or nothing matches; recent Android versions list only the caller's own
         * processes.
         */
        fun getProcessName(context: Context, pid: Int): String? {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningApps = am.runningAppProcesses ?: return null
            for (procInfo in runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName
                }
            }
            return null
        }

        fun isForeground(): Boolean {
            return foreground
        }

        /**
         * Private, so only the lifecycle callbacks change the flag.
         */
        private fun setForeground(foreground: Boolean) {
            this.foreground = foreground
        }
    }
}
