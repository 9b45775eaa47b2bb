package tv.douyu.lib.ui.webview;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;

/**
 * Start-up task run in every process. From Android P on, WebViews of two processes may not
 * share one data directory, so each process other than the main one gets its own, before any
 * WebView is made there.
 */
@AppInit(initKey = "webview_init")
public class WebViewInit implements IAppInit {

    @Override
    public void init(Application application) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String processName = Application.getProcessName();
        if (!TextUtils.isEmpty(processName) && !TextUtils.equals(processName, application.getPackageName())) {
            WebView.setDataDirectorySuffix(processName);
        }
    }
}
