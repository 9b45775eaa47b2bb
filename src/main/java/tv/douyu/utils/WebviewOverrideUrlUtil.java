package tv.douyu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.orhanobut.logger.MasterLog;

/**
 * Decides which links a web page may not load itself: links to other apps (tel:, mailto:,
 * intent:, app schemes) are handed to the system.
 */
public class WebviewOverrideUrlUtil {

    public static final String TAG = "WebviewOverrideUrlUtil";

    /**
     * @return true when the url was handled here and the WebView must not load it
     */
    public static boolean handleUrl(Context context, WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript")) {
            return false;
        }
        try {
            Intent intent = scheme.equals("intent")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A page may only open what a browser could: no named component.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // No app takes the link: the page stays as it is.
            MasterLog.g(TAG, "no app for " + url + ": " + e.getMessage());
        }
        return true;
    }
}
