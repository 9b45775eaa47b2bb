package com.tencent.mars.xlog;

import android.os.Process;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for Tencent Mars xlog's com.tencent.mars.xlog.Xlog (a native library that can't be had):
 * the members DYLog calls. Lines at or above the configured level go to android.util.Log when the
 * console log is open, and are appended, as plain text (no compression, no encryption with the
 * pubkey), to the day's file <logdir>/<nameprefix>_<yyyyMMdd>.xlog, as xlog names it. The lines are
 * buffered, as in xlog's asynchronous mode, until appenderFlush or appenderClose.
 */
public class Xlog implements Log.LogImp {

    public static class XLogConfig {
        public int level;
        public int mode;
        public String logdir;
        public String nameprefix;
        public String pubkey;
        public int compressmode;
        public int compresslevel;
        public String cachedir;
        public int cachedays;
    }

    private static final String LEVELS = "VDIWEF";

    private static boolean consoleLogOpen;
    private static XLogConfig config;
    private static Writer writer;
    private static String writerDay;

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }

    /**
     * Opens the appender: the log folder is made, and the file is opened at the first line.
     */
    public static synchronized void appenderOpen(XLogConfig logConfig) {
        closeWriter();
        config = logConfig;
        new File(logConfig.logdir).mkdirs();
    }

    @Override
    public void logWrite(int level, String tag, String log) {
        synchronized (Xlog.class) {
            if (config == null || level < config.level) {
                return;
            }
            if (consoleLogOpen) {
                Log.toAndroidLog(level, tag, log);
            }
            Date now = new Date();
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
            try {
                if (writer == null || !day.equals(writerDay)) {
                    closeWriter();
                    File file = new File(config.logdir, config.nameprefix + "_" + day + ".xlog");
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
                    writerDay = day;
                }
                writer.write("[" + LEVELS.charAt(level) + "][" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                        + "][" + Process.myPid() + ", " + Thread.currentThread().getId() + "][" + tag + "]" + log + "\n");
            } catch (IOException e) {
                android.util.Log.e("Xlog", "log file write failed", e);
            }
        }
    }

    /**
     * Writes the buffered lines to the file; sync or not, the lines are on disk when this returns.
     */
    @Override
    public void appenderFlush(boolean isSync) {
        synchronized (Xlog.class) {
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException e) {
                    android.util.Log.e("Xlog", "log file flush failed", e);
                }
            }
        }
    }

    /**
     * Flushes and closes the file; this Xlog writes nothing more until appenderOpen.
     */
    @Override
    public void appenderClose() {
        synchronized (Xlog.class) {
            closeWriter();
            config = null;
        }
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                android.util.Log.e("Xlog", "log file close failed", e);
            }
            writer = null;
        }
    }
}
