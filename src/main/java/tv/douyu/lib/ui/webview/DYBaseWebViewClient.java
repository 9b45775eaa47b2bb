package tv.douyu.lib.ui.webview;

import com.evmeto.lib.webviewclient.BasicWebViewClient;

/**
 * The base WebViewClient of the app's web pages.
 */
public class DYBaseWebViewClient extends BasicWebViewClient {
}
