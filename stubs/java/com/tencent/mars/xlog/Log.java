package com.tencent.mars.xlog;

/**
 * Stand-in for Tencent Mars xlog's com.tencent.mars.xlog.Log (a native library that can't be had):
 * the log calls DYLog makes. Until setLogImp is called each line goes to android.util.Log; after it,
 * to the LogImp (Xlog), which applies its level and writes the line.
 */
public class Log {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;

    /**
     * Where the lines go once DYLog has opened the appender.
     */
    public interface LogImp {
        void logWrite(int level, String tag, String log);

        void appenderFlush(boolean isSync);

        void appenderClose();
    }

    private static volatile LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void appenderFlush(boolean isSync) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderFlush(isSync);
        }
    }

    /**
     * Flushes and closes the appender; later lines go to android.util.Log again.
     */
    public static void appenderClose() {
        LogImp imp = logImp;
        logImp = null;
        if (imp != null) {
            imp.appenderClose();
        }
    }

    public static void v(String tag, String msg) {
        write(LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(LEVEL_ERROR, tag, msg);
    }

    public static void f(String tag, String msg) {
        write(LEVEL_FATAL, tag, msg);
    }

    public static void v(String tag, String format, Object... obj) {
        write(LEVEL_VERBOSE, tag, format(format, obj));
    }

    public static void d(String tag, String format, Object... obj) {
        write(LEVEL_DEBUG, tag, format(format, obj));
    }

    public static void i(String tag, String format, Object... obj) {
        write(LEVEL_INFO, tag, format(format, obj));
    }

    public static void w(String tag, String format, Object... obj) {
        write(LEVEL_WARNING, tag, format(format, obj));
    }

    public static void e(String tag, String format, Object... obj) {
        write(LEVEL_ERROR, tag, format(format, obj));
    }

    public static void f(String tag, String format, Object... obj) {
        write(LEVEL_FATAL, tag, format(format, obj));
    }

    /**
     * As xlog does: the format filled with the arguments, or as it is when there are none.
     */
    private static String format(String format, Object... obj) {
        return obj == null || obj.length == 0 ? format : String.format(format, obj);
    }

    private static void write(int level, String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.logWrite(level, tag, msg);
        } else {
            toAndroidLog(level, tag, msg);
        }
    }

    /**
     * Hands one line to android.util.Log; fatal lines go out as errors.
     */
    static void toAndroidLog(int level, String tag, String msg) {
        int[] priorities = {android.util.Log.VERBOSE, android.util.Log.DEBUG, android.util.Log.INFO,
                android.util.Log.WARN, android.util.Log.ERROR, android.util.Log.ERROR};
        android.util.Log.println(priorities[level], tag, String.valueOf(msg));
    }
}
