package tv.douyu.view.activity.webview;

import com.orhanobut.logger.MasterLog;

/**
 * The web pages' log: page errors and console messages.
 */
public class WebLog {

    public static final String TAG = "WebLog";

    public static void log(String msg) {
        MasterLog.d(TAG, msg);
    }

    public static void error(String msg) {
        MasterLog.g(TAG, msg);
    }
}
