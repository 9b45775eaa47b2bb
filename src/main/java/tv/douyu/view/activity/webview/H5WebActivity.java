package tv.douyu.view.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shows one web page, with the web action bar unless it is started fullscreen.
 */
public class H5WebActivity extends AbstractDYWebActivity {

    /**
     * Opens url under the page's own title.
     */
    public static void start(Context context, String url) {
        start(context, null, url, false);
    }

    /**
     * @param title      shown in the action bar; when empty the page's own title is shown
     * @param fullscreen true opens the page without the action bar (as does "ifl=1" in the url)
     */
    public static void start(Context context, String title, String url, boolean fullscreen) {
        Intent intent = new Intent(context, H5WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra(fullscreenExtraKey, fullscreen);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The url is read here because getLoadUrl is called before the views are set up.
     */
    @Override
    public void prepareExtras() {
        readUrlExtra();
    }

    @Override
    public String getLoadUrl() {
        return url;
    }

    @Override
    public boolean isTitleFromPage() {
        return TextUtils.isEmpty(getTitleExtra());
    }
}
