// Stand-in for the core SDK's log recorder: while started, ZLogger's lines are appended to a dated file under
// the app's external files folder (log/), and files older than the retention days are deleted on start.
package com.realsil.sdk.core.logger;

import android.content.Context;

import com.realsil.sdk.core.RtkCore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class WriteLog {
    private static final WriteLog INSTANCE = new WriteLog();

    private Writer writer;
    private File file;
    private int retentionDays = -1;

    private WriteLog() {
    }

    public static WriteLog getInstance() {
        return INSTANCE;
    }

    /** Days a log file is kept; -1 keeps them all. */
    public void setRetentionDays(int days) {
        retentionDays = days;
    }

    public synchronized void startLog() {
        if (writer != null) {
            return;
        }
        Context context = RtkCore.getContext();
        if (context == null) {
            return;
        }
        File dir = new File(context.getExternalFilesDir(null), "log");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File[] old = dir.listFiles();
        if (old != null && retentionDays >= 0) {
            long limit = System.currentTimeMillis() - retentionDays * 24L * 3600 * 1000;
            for (File f : old) {
                if (f.lastModified() < limit) {
                    f.delete();
                }
            }
        }
        file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log");
        try {
            writer = new FileWriter(file, true);
        } catch (IOException e) {
            writer = null;
        }
    }

    public synchronized void stopLog() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    public synchronized void restartLog() {
        stopLog();
        startLog();
    }

    /** The file being written, or null when not recording. */
    public synchronized File getLogFile() {
        return writer == null ? null : file;
    }

    synchronized void write(int level, String msg) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + level + " " + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            stopLog();
        }
    }
}
