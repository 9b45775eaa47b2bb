package tv.douyu.utils;

import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Loading pages and scripts into a WebView.
 */
public class WebUtils {

    /**
     * Loads url; an empty url loads nothing.
     */
    public static void loadUrl(WebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Runs a "javascript:..." call in the page, without reloading it.
     */
    public static void loadJavascript(WebView webView, String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            return;
        }
        String js = script.startsWith("javascript:") ? script.substring("javascript:".length()) : script;
        webView.evaluateJavascript(js, null);
    }
}
