/*
 * Page start and finish each call the base class first and then log the URL under TAG, but only
 * while debugMode is on. The flag is static, so enabling it affects every instance of this client
 * and its subclasses.
 */
package com.evmeto.lib.webviewclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orhanobut.logger.MasterLog;

/**
 * The app's base WebViewClient. In debug mode it logs each page it starts and finishes.
 */
public class BasicWebViewClient extends WebViewClient {

    public static final String TAG = "BasicWebViewClient";

    public static boolean debugMode;

    public static void enableDebugMode() {
        debugMode = true;
    }

    /**
     * Deletes the WebView's cache databases.
     */
    public static void clearCache(Context context) {
        // Each call removes that database from the context's private storage; a database that does
        // not exist is skipped.
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (debugMode) {
            MasterLog.d(TAG, "onPageStarted: " + url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (debugMode) {
            MasterLog.d(TAG, "onPageFinished: " + url);
        }
    }
}
