package tv.douyu.lib.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.evmeto.lib.utils.DYDensityUtils;

/**
 * A WebView with a thin loading progress bar along its top edge.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressbar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("deprecation")
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setMax(100);
        addView(progressbar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DYDensityUtils.dpToPx(3), 0, 0));
        // The pages' own scripts and the javascript: calls the app makes need JavaScript.
        getSettings().setJavaScriptEnabled(true);
    }

    public ProgressBar getProgressbar() {
        return progressbar;
    }

    /**
     * Stops loading and frees the WebView; it is not used afterwards.
     */
    public void release() {
        stopLoading();
        removeAllViews();
        destroy();
    }
}
