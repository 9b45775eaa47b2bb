/*
 * Hosts a web page in a WebView and wires it to the app's toolbar, error screen, login state and
 * video fullscreen. onCreate reads the intent extras (the fullscreen flag, then the URL and
 * title), inflates the layout, binds the views, configures the WebView and finally loads
 * getLoadUrl(). Subclasses supply the URL and may override hooks for title source, progress bar,
 * toolbar buttons, page-loaded and right-button behaviour. The inner WebViewClient subclasses
 * toggle the error layout through pageError and record pageUrl and currentUrl, which onBackPressed
 * then uses to choose between going back in history and finishing. The chrome client drives the
 * progress bar and title, and enters or leaves video fullscreen through showCustomView and
 * hideCustomView, which share customView, fullscreenHolder and customViewCallback.
 */
package tv.douyu.view.activity.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evmeto.bridge.ModuleBridge;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYNetUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.lib.utils.handler.DYIMagicHandler;
import com.evmeto.lib.webviewclient.BasicWebViewClient;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.module.h5.R;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.sdk.user.callback.DefaultUserStateInterface;
import com.orhanobut.logger.MasterLog;

import tv.douyu.lib.ui.webview.DYBaseWebViewClient;
import tv.douyu.lib.ui.webview.ProgressWebView;
import tv.douyu.model.bean.SetRightItemBean;
import tv.douyu.utils.SslErrorDialogHelper;
import tv.douyu.utils.WebUtils;
import tv.douyu.utils.WebviewOverrideUrlUtil;

/**
 * 基础的 WebView Activity
 */
public abstract class AbstractDYWebActivity extends SoraActivity implements View.OnClickListener, DYIMagicHandler {

    /**
     * Log tag used when the alternative client logs each URL it is asked to override.
     */
    public static final String TAG = "AbstractWebActivity";
 
    /**
     * Created first in initView, before any client is attached, because both WebViewClient
     * subclasses hand SSL errors to it.
     */
    public SslErrorDialogHelper sslErrorHelper;

    // 是否支持 js 交互 true 为支持，默认 false
    public boolean jsRefresh;
    // 登录后是否刷新页面，由页面设置
    public boolean refreshOnLogin;
    /**
     * Registered at the end of onCreate and removed in onDestroy; it reloads only when the user
     * has just logged in and the page has set refreshOnLogin.
     */
    public final DefaultUserStateInterface loginListener = new DefaultUserStateInterface() {
        @Override
        public void onLogin(boolean isLogin) {
            if (isLogin && refreshOnLogin) {
                refreshPage();
            }
        }
    };

    public RelativeLayout mainLayout;
    /**
     * Bound in bindViews and dereferenced without null checks by most methods, so it must exist
     * once initView has run.
     */
    public ProgressWebView webView;
    /**
     * Stays null in fullscreen mode, because initToolbarViews returns early; this is why most
     * later uses check it for null.
     */
    public TextView rightButton2;
    public TextView errorTipView;
    /**
     * Dim overlay shown while the more-popup is open and hidden again by the popup's dismiss
     * listener.
     */
    public View grayLayout;
    public View moreButton;

    public View refreshButton;
    public View closeButton;
    public View errorLayout;

    /**
     * Left null when the loaded URL selects the alternative client in configureWebView.
     */
    public DYBaseWebViewClient webViewClient;

    /**
     * Set by DYWebViewClient when it rewrites an error redirect; onBackPressed finishes instead of
     * going back when pageUrl ends with it.
     */
    public String itemId;
    /**
     * Last URL given to DYWebViewClient.shouldOverrideUrlLoading that was not one of its four
     * error addresses, possibly rewritten there.
     */
    public String currentUrl;
    /**
     * True after updateTitle received non-empty text; onClick then calls the page's
     * appRightButtonClick function instead of onRightButtonClick.
     */
    public boolean rightButtonJs;
    /**
     * The pageUrl at the last goBack. If the next back press finds the same pageUrl, the activity
     * finishes rather than going back again.
     */
    public String lastBackUrl;

    public String title;
    /**
     * Overwritten by readUrlExtra with the "url" extra, so it is null when the intent lacks that
     * extra.
     */
    public String url = "";
    /**
     * Updated only by DYWebViewClient.onPageStarted; with the alternative client it keeps its
     * empty initial value.
     */
    public String pageUrl = "";
    /**
     * Set true by both clients when a page finishes; nothing in this class sets it back to false.
     */
    public boolean pageFinished = false;
    // 是否全屏模式
    public boolean fullscreenMode = false;
    /**
     * Key of the boolean intent extra read in parseIntentExtras.
     */
    public  static  String fullscreenExtraKey = "fullscreen";
    /**
     * Holds the result of the last DYNetUtils.isNetworkAvailable check in showErrorView; true
     * selects the generic error tip, false the no-network tip.
     */
    public boolean networkError = true;
    /**
     * True from the moment an error view is shown until the next page starts loading.
     */
    public boolean pageError;
    /**
     * Set in configureWebView when DYEnvConfig.isDebug is on; it also turns on debug mode in
     * BasicWebViewClient.
     */
    public boolean debugMode = false;
    /**
     * Replaced by updateRightButtons for the "share" and "more" actions; showMoreDialog reads its
     * hideShare and hideRefresh flags.
     */
    public SetRightItemBean rightItemBean;
    // video全屏
    public FrameLayout fullscreenHolder;
    /**
     * Non-null while an HTML element is shown fullscreen; showCustomView rejects a second request
     * while it is set.
     */
    public View customView;
    /**
     * Callback from the chrome client; hideCustomView invokes it to tell the page the custom view
     * is gone.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * One shared match-parent parameter object, used both for the custom view inside the holder
     * and for the holder inside the decor view.
     */
    public static final FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);


    /**
     * When backEventListener is set, it takes over the whole back-press handling, including the JS
     * and history paths.
     */
    public interface OnBackEventListener {
        void onBack();
    }

    public OnBackEventListener backEventListener;


    /**
     * Hook called first in parseIntentExtras, before the fullscreen flag is read and before
     * getLoadUrl is first called, so a subclass can read its own extras here.
     */
    public void prepareExtras() {}

  //region DetachedMethods

    /**
     * 根据传递的参数加载相应的url
     *
     * @return url
     */
    public abstract String getLoadUrl();

    /**
     * Activity 的 Title 是否来自 Html
     *
     * @return true 标题来自与 Html
     */
    public boolean isTitleFromPage() {
        return false;
    }

    /**
     * 是否可以显示 ProgressBar
     *
     * @return true 可以显示
     */
    public boolean isProgressBarEnabled() {
        return true;
    }
    // 是否显示刷新按钮
    public boolean isRefreshVisible(){
        // Read by bindViews and updateTitle to decide whether the refresh icon may show when no
        // right-hand text button is used.
        return false;
    }
    public boolean isRightTextVisible(){
        // Checked first in bindViews; when true it wins over the more and refresh settings.
        return false;
    }
    public boolean isMoreVisible(){
        return false;
    }
    /**
     * 页面加载完成的回调
     */
    public void onPageLoaded() {
    }

    /**
     * 右按钮点击事件
     */
    public void onRightButtonClick() {
    }

    /**
     * View 改变的回调
     * true 全屏
     * false 非全屏状态
     */
    public void onFullscreenChanged(boolean isFullscreen) {
    }

  //endregion


    /**
     * 延迟清除webView的历史
     */
    public void clearHistoryDelayed() {
        // Posting to the WebView runs clearHistory on its UI thread after 2000 ms; webView must
        // still be alive at that time.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        }, 2000);
    }

    public void closeActivity() {
        finish();
    }

    public String getUrl() {
        return url;
    }

  //region DefaultBehaviours

    @Override
    public void setupToolbarLayout(int layoutRes) {
        // In fullscreen mode no toolbar layout is set up, so the toolbar view fields below stay
        // null.
        if (fullscreenMode) return;
        super.setupToolbarLayout(layoutRes);
    }

    @Override
    public void initToolbarViews() {

        // Skipped in fullscreen mode. Otherwise all five views are looked up and dereferenced at
        // once, so the toolbar layout must contain every one of these ids; their clicks all go to
        // onClick.
        if (fullscreenMode) return;
        super.initToolbarViews();
        rightButton2 = (TextView) findViewById(R.id.btn_right);
        refreshButton = findViewById(R.id.image_refresh);
        closeButton = findViewById(R.id.btn_close);
        moreButton = findViewById(R.id.image_more);
        grayLayout = findViewById(R.id.gray_layout);

        rightButton2.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    private void initView() {
        // Order matters: the URL extra and the views must exist before configureWebView, which
        // uses webView and starts the first load.
        sslErrorHelper = new SslErrorDialogHelper();
        readUrlExtra();
        bindViews();
        configureWebView();
    }

    /**
     * 直接传递 url地址,需要调用此方法来获取
     */
    public void readUrlExtra() {
       // Fills url from the "url" extra; subclasses may build getLoadUrl from it or from other
       // extras.
       url = getIntent().getStringExtra("url");
    }

    public String getTitleExtra() {
        return getIntent().getStringExtra("title");
    }

    @SuppressLint("WrongViewCast")
    private void bindViews() {
        // The title extra may be null or empty; in that case the app name string is shown instead.
        title = getTitleExtra();

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        webView = (ProgressWebView) findViewById(R.id.webView);
        errorLayout = findViewById(R.id.error_layout);

        if (toolbar != null) {
            setTitleText(TextUtils.isEmpty(title) ? getString(R.string.app_config_name) : title);
        }

        // Button visibility at start-up: right text wins, the more icon needs both isMoreVisible
        // and isRefreshVisible, and otherwise refresh follows isRefreshVisible. Example: right
        // text off, more on, refresh off falls through to the last branch and hides both the more
        // and refresh icons.
        if(!fullscreenMode){
            if(isRightTextVisible()){
                rightButton2.setVisibility(View.VISIBLE);
            }else if(isMoreVisible()&&isRefreshVisible()){
                moreButton.setVisibility(View.VISIBLE);
            }else{
                if(moreButton != null){
                    moreButton.setVisibility(View.GONE);
                }
                if(refreshButton != null) {
                    refreshButton.setVisibility(isRefreshVisible() ? View.VISIBLE : View.GONE);
                }
            }
        }

        // Hidden once here; onProgressChanged also checks isProgressBarEnabled, so the bar never
        // reappears.
        if (!isProgressBarEnabled()) {
            webView.getProgressbar().setVisibility(View.GONE);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void configureWebView() {
        // In debug builds caching is disabled and both the WebView cache and BasicWebViewClient's
        // cache are cleared before the first load.
        if (DYEnvConfig.isDebug) {
            debugMode = true;
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearCache(true);
            BasicWebViewClient.clearCache(getApplicationContext());
        }
        webView.setDownloadListener(createDownloadListener());
        webView.getSettings().setSavePassword(false);

        // getLoadUrl is evaluated again here and at the load below. A URL containing this host
        // substring gets the alternative client, which has no redirect rewriting, no pageUrl
        // tracking and no delegation to WebviewOverrideUrlUtil.
        if (!TextUtils.isEmpty(getLoadUrl()) && getLoadUrl().contains("ctrip.com")) {
            webView.setWebViewClient(new CtripWebViewClient());
        } else {
            webViewClient = createWebViewClient();
            if (debugMode) {
                BasicWebViewClient.enableDebugMode();
            }
            webView.setWebViewClient(webViewClient);
        }


        webView.setWebChromeClient(createChromeClient());
        // The bridge is exposed to page JavaScript under ModuleBridge.NAME, and is added before
        // the load so that the first page can already reach it.
        webView.addJavascriptInterface(new ModuleBridge(this, webView), ModuleBridge.NAME);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are enabled per WebView only on Lollipop and later, where this
            // API exists.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // The load comes last so that every client, listener and bridge is in place before the
        // first navigation.
        WebUtils.loadUrl(webView, getLoadUrl());
    }


    public void refreshPage() {
        // Pages that opted into JS refresh get their setViewRefresh function called; otherwise
        // reloadPage, which subclasses may override, is used.
        if (jsRefresh) {
            webView.loadUrl("javascript:window.setViewRefresh()");
        } else {
            reloadPage();
        }
    }

    @Override
    public  void onBackPressed() {
        // Back handling runs in this order: custom listener, then the page's setLocalBack
        // function, then WebView history, then finish. Example: pageUrl A with lastBackUrl null
        // goes back and stores A. If pageUrl is still A on the next press, the activity finishes.
        // With the alternative client pageUrl stays "", so the second press always finishes.
        if (backEventListener != null) {
            backEventListener.onBack();
        } else {
            if (jsRefresh) {
                webView.loadUrl("javascript:window.setLocalBack()");
            } else {
                if (webView.canGoBack()) {
                    // 页面地址以商品id结尾，或与上次回退的地址相同时，直接关闭
                    boolean itemByWeb = !TextUtils.isEmpty(itemId) && pageUrl.endsWith(itemId);
                    if (!TextUtils.equals(pageUrl, lastBackUrl) && itemByWeb == false) {
                        lastBackUrl = pageUrl;

                        webView.goBack();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the toolbar clicks registered in initToolbarViews. Once setRightButton
        // installs its own listener on the right button, the btn_right branch no longer receives
        // that button's clicks.
        int id = v.getId();
        if (id == R.id.image_refresh) {
            refreshPage();
        } else if (id == R.id.btn_right) {
            if (rightButtonJs) {
                String buttonCallback = "javascript:appRightButtonClick()";
                WebUtils.loadJavascript(webView, buttonCallback);
            } else {
                onRightButtonClick();
            }
        } else if (id == R.id.btn_close) {
            finish();
        } else if (id == R.id.image_more) {
            showMoreDialog(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so that fullscreenMode is known when the toolbar methods
        // above consult it.
        parseIntentExtras();

        try {
            // Inflating the layout can throw when a WebView cannot be created. A message
            // containing "webview" shows a toast; either way the activity finishes before initView
            // and before the login listener is registered.
            setContentView(R.layout.activity_web);
        } catch (Exception e) {
            WebLog.error(e.getMessage());
            if (e.getMessage() != null && e.getMessage().contains("webview")) {
                ToastUtils.showToast(getString(R.string.h5_webview_missing));
            }
            finish();
            return;
        }

        initView();
        UserKit.addUserStateListener(loginListener);
    }

    @Override
    public void onDestroy() {
        // The listener is removed first. The layout is emptied, which detaches the WebView, before
        // release. Any exception is caught so that super.onDestroy always runs; the null checks
        // cover the case where setContentView failed.
        UserKit.removeUserStateListener(loginListener);

        try {
            if (mainLayout != null) {
                mainLayout.removeAllViews();
            }

            if (webView != null) {
                webView.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * 解析Intent中的参数
     */
    public void parseIntentExtras() {
        prepareExtras();
        // The extra sets the initial value, and the URL can only switch fullscreen on. Example:
        // "...?ifl=1" forces fullscreen, while "ifl=0" or a missing parameter keeps the extra's
        // value.
        fullscreenMode = getIntent().getBooleanExtra(fullscreenExtraKey, false);
        if (isFullscreenUrl(getLoadUrl())) {
            fullscreenMode = true;
        }
    }

    /**
     * 当前url 是否全屏
     *
     * @param url
     * @return true 全屏
     */
    private boolean isFullscreenUrl(String url) {
        // Any exception from parsing or query lookup yields false. Examples are a null URL or an
        // opaque URI, on which getQueryParameter throws.
        boolean isFullScreen = false;
        try {
            Uri uri = Uri.parse(url);
            isFullScreen = "1".equals(uri.getQueryParameter("ifl"));
        } catch (Exception e) {
            isFullScreen = false;
        }
        return isFullScreen;
    }

    
    /**
     * Shows either the WebView or the error layout. The tip view is looked up lazily once and
     * cached, and the network check on each display picks which message it shows.
     */
    private void showErrorView(boolean isErrorVisible) {
        if (webView != null) {
            webView.setVisibility(isErrorVisible ? View.GONE : View.VISIBLE);
        }
        if (errorLayout != null) {
            if (isErrorVisible) {
                errorLayout.setVisibility(View.VISIBLE);

                if (errorTipView == null) {
                    errorTipView = (TextView) errorLayout.findViewById(R.id.empty_view_error_tip_tv);
                }

                networkError = DYNetUtils.isNetworkAvailable();
                if (errorTipView != null) {
                    errorTipView.setText(networkError ? R.string.empty_view_114_tip : R.string.empty_view_network_is_unavailable);
                }

            } else {
                errorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike setTitleIfAllowed, this applies the title even in fullscreen mode.
     */
    public void setTitleText2(String newTitle) {
        setTitleText(newTitle);
    }

    /**
     * actionLayout may be absent; any exception while colouring it is only logged.
     */
    public void setTitleBgColor(int colorValue) {
        try {
            if (actionLayout != null) {
                actionLayout.setBackgroundColor(colorValue);
            }
        } catch (Exception e) {
            MasterLog.g("wangwu-", "setTitleBgColor parseColor error : " + e.getMessage());
        }
    }

    /**
     * 重新加载Url,子类可以重载此方法
     */
    public void reloadPage() {
        // Default full reload used by refreshPage when the page has not opted into JS refresh.
        webView.reload();
    }


    /**
     * Despite the parameter name, this sets the right-hand toolbar button. It is posted to the UI
     * thread so that callers on other threads can use it. Empty text hides the button, turns off
     * JS click routing and shows refresh if allowed; non-empty text shows the button, routes its
     * clicks to page JS and hides refresh.
     */
    private void updateTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(title)) {
                    rightButtonJs = false;
                    setRightButtonText("");
                    if (rightButton2 != null) {
                        rightButton2.setVisibility(View.GONE);
                    }
                    if(isRefreshVisible()) {
                        if (refreshButton != null) {
                            refreshButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    rightButtonJs = true;
                    setRightButtonText(title);
                    if (rightButton2 != null) {
                        rightButton2.setVisibility(View.VISIBLE);
                    }
                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 设置右边按钮文本
     *
     * @param text
     */
    public void setRightButtonText(String text) {
        // No-op in fullscreen mode, where the button was never bound.
        if (rightButton2 != null) {
            rightButton2.setText(text);
        }
    }

    /**
     * 创建WebChromeClient
     */
    public DYWebChromeClient createChromeClient() {
        // Factory hook; subclasses can return their own DYWebChromeClient to extend progress,
        // title or fullscreen handling.
        return new DYWebChromeClient();
    }

    /**
     * 创建WebViewClient
     *
     * @return DYWebViewClient
     */
    public DYWebViewClient createWebViewClient() {
        // Used only when the load URL does not select the alternative client in configureWebView.
        return new DYWebViewClient();
    }

    /**
     * 创建DownloadListener
     *
     * @return DYWebViewDownLoadListener
     */
    public DownloadListener createDownloadListener() {
        return new DYWebViewDownLoadListener();
    }

    private void setFullscreenFlag(boolean isFullscreen) {
        // Only FLAG_FULLSCREEN is in the mask. Passing false sets the flag and passing true clears
        // it; showCustomView passes false and hideCustomView passes true.
        int bits = isFullscreen ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(bits, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Puts the page's fullscreen element in a black holder on top of the decor view, hides the
     * WebView and forces landscape. The fields set here are undone by hideCustomView.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        //noinspection ConstantConditions
        getWindow().getDecorView();

        // The cast relies on the window's decor view being a FrameLayout.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenHolder = new FullscreenHolder(AbstractDYWebActivity.this);
        fullscreenHolder.addView(view, fullscreenLayoutParams);
        decor.addView(fullscreenHolder, fullscreenLayoutParams);
        customView = view;
        setFullscreenFlag(false);
        customViewCallback = callback;
        webView.setVisibility(View.GONE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * No-op when nothing is shown. The fields are cleared before the callback runs, and
     * orientation is forced to portrait rather than restored to its earlier value.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setFullscreenFlag(true);

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenHolder);
        fullscreenHolder = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Chrome client that logs console output, drives the progress bar, forwards titles and routes
     * fullscreen video to the outer activity.
     */
    public class DYWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Only error, warning and log levels are logged, each together with the load URL and
            // line number; other levels are skipped.
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR
                    || consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING
                    || consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
                String msg = "Console:loadUrl:" + getLoadUrl() + " at line:" + consoleMessage.lineNumber() + " msg:" + consoleMessage.message();
                WebLog.log(msg);
            }
            return super.onConsoleMessage(consoleMessage);
        }


        @Override
        public void onProgressChanged(WebView view, final int newProgress) {
            // At 100 the bar is filled and then hidden after 500 ms. Any lower value makes it
            // visible again. Example: a new navigation after a hidden bar reports 10, so the bar
            // reappears at 10.
            if (isProgressBarEnabled()) {
                final ProgressBar progressbar = webView.getProgressbar();
                if (newProgress == 100) {
                    progressbar.setProgress(newProgress);
                    progressbar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressbar.setVisibility(View.GONE);
                        }
                    }, 500);
                } else {
                    if (progressbar.getVisibility() == View.GONE)
                        progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Page titles are applied only when the subclass opts in, and setTitleIfAllowed
            // further blocks them in fullscreen mode.
            if (isTitleFromPage()) {
                setTitleIfAllowed(title);
            }
        }


        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // The static dispatch helpers reach the outer activity's private fullscreen methods.
            dispatchShowCustomView(AbstractDYWebActivity.this, view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            dispatchHideCustomView(AbstractDYWebActivity.this);

        }
    }
    public static void dispatchShowCustomView(AbstractDYWebActivity webActivity, View view, WebChromeClient.CustomViewCallback callback) {
        webActivity.showCustomView(view, callback);
    }
    public static void dispatchHideCustomView(AbstractDYWebActivity webActivity) {
        webActivity.hideCustomView();
    }
    /**
     * Black container for fullscreen elements. Returning true from onTouchEvent consumes touches
     * that reach it, so they do not fall through to views beneath it in the decor view.
     */
    public static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }
    /**
     * 设置界面Title
     *
     * @param title Title
     */
    public void setTitleIfAllowed(String title) {
        // Skipped in fullscreen mode because no toolbar was set up.
        if (!fullscreenMode) setTitleText(title);
    }

  //endregion

    public class DYWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to whatever app handles ACTION_VIEW for the URL; if none
            // exists, the error is only logged. The other parameters are not used.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                WebLog.error(e.getMessage());
            }
        }
    }

    public class DYWebViewClient extends DYBaseWebViewClient {
        /**
         * Shows the error layout and marks the page as failed; onPageStarted clears both.
         */
        private void showErrorState() {
            dispatchShowErrorView(AbstractDYWebActivity.this, true);
            pageError = true;
        }

        /**
         * Four fixed addresses, the http and https forms of two pages, that this client treats as
         * error redirects.
         */
        private static final String STAND_ER_URL_0 = "http://h5.m.taobao.com/channel/act/mobile/standrad.html";
        private static final String STAND_ER_URL_1 = "https://h5.m.taobao.com/channel/act/mobile/standrad.html";
        private static final String STAND_ER_URL_2 = "http://www.taobao.com/home/error.php";
        private static final String STAND_ER_URL_3 = "https://www.taobao.com/home/error.php";

        @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An error redirect is never loaded. With no currentUrl it is simply blocked;
            // otherwise currentUrl is loaded instead unless it equals the redirect. Any other URL
            // becomes currentUrl and is offered to WebviewOverrideUrlUtil before the base client.
            if (url.equals(STAND_ER_URL_0) || url.equals(STAND_ER_URL_1) || url.equals(STAND_ER_URL_3) || url.equals(STAND_ER_URL_2)) {
                //说明目前获取到的url是错误的
                if (currentUrl == null) {
                    return true;
                }
                String cUrl = Uri.parse(currentUrl).getPath();
                // A path like "/i12345.htm" (length 11) gives substring(2, 7) = "12345", which
                // becomes itemId and a fixed item URL carrying that id. "/i.htm" yields an empty
                // id and is left unchanged.
                if (cUrl != null && !cUrl.startsWith("/item") && cUrl.startsWith("/i") && cUrl.endsWith(".htm")) {
                    //以 i开头，id后缀的，转换为item,id
                    String id = cUrl.substring(2, cUrl.length() - 4);
                    if (!TextUtils.isEmpty(id)) {
                        itemId = id;
                        currentUrl = "https://item.taobao.com/item.htm?id=" + itemId;
                    }
                }
                if (currentUrl.equals(url)) {
                    return true;
                } else {
                    view.loadUrl(currentUrl);
                }
                return true;
            } else {
                currentUrl = url;
            }

            // A true result means the utility consumed the URL, so the WebView does not load it.
            boolean isHandle = WebviewOverrideUrlUtil.handleUrl(view.getContext(), view, url);
            if (!isHandle) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return isHandle;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The URL recorded here feeds onBackPressed and the API 23+ error log. The error view
            // is cleared on every start, so a previous failure does not persist.
            pageUrl = url;
            dispatchShowErrorView(AbstractDYWebActivity.this, false);
            pageError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The close button appears only when there is history to go back through, since back
            // then navigates instead of finishing.
            pageFinished = true;

            onPageLoaded();

            boolean goBack = view.canGoBack();
            if (goBack) {
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (closeButton != null) {
                    closeButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            //(M or Later)
            if (Build.VERSION.SDK_INT >= 23) {
                return;
            }
            String msg = "onReceivedError:loadUrl:" + getLoadUrl() + " failingUrl" + failingUrl + " errorCode:" + errorCode + " msg:" + description;
            WebLog.log(msg);
            showErrorState();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            // Only main-frame failures show the error screen; failures of sub-resources such as
            // images or scripts leave the page visible.
            if (Build.VERSION.SDK_INT >= 23 && request.isForMainFrame()) {
                String msg = "onReceivedError:loadUrl:" + getLoadUrl() + "currentUrl:" + getPageUrl(AbstractDYWebActivity.this) + " errorCode:" + error.getErrorCode() + " msg:" + error.getDescription();
                WebLog.log(msg);
                showErrorState();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            sslErrorHelper.handleSslError(view, handler, error);
        }
    }

    /**
     * Simpler client for the URL matched in configureWebView. It neither tracks pageUrl nor
     * rewrites redirects, and its error handler has no API-level check.
     */
    public class CtripWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            dispatchShowErrorView(AbstractDYWebActivity.this, false);
            pageError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished = true;

            onPageLoaded();

            boolean goBack = view.canGoBack();
            if (goBack) {
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (closeButton != null) {
                    closeButton.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dispatchShowErrorView(AbstractDYWebActivity.this, true);
            pageError = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            sslErrorHelper.handleSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MasterLog.g(TAG, "url: "+url);
            // URLs with this scheme prefix are sent to an external app through ACTION_VIEW, with a
            // toast if launching fails. It returns true in both cases so that the WebView never
            // tries to load the scheme itself.
            if (url.startsWith("ctrip://wireless")) {
                Intent intent = null;
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast("未安装携程或版本不支持");
                }
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }


    /**
     * Switches which right-hand icon shows, on the UI thread. "share" shows only more and hides
     * the refresh row in its popup. "refresh" shows only refresh. "more" shows only more with
     * default popup rows. "none" hides all. Any other value changes nothing. rightItemBean is
     * replaced only for share and more.
     */
    public void updateRightButtons(final String action, final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("share".equals(action)) {
                    if(rightButton2!=null){
                        rightButton2.setVisibility(View.GONE);
                    }
                    if(refreshButton!=null) {
                        refreshButton.setVisibility(View.GONE);
                    }
                    if(moreButton!=null) {
                        moreButton.setVisibility(View.VISIBLE);
                    }
                    rightItemBean=new SetRightItemBean();
                    rightItemBean.hideRefresh=true;//默认屏蔽掉刷新按钮
                } else if ("refresh".equals(action)) {
                    if(rightButton2!=null){
                        rightButton2.setVisibility(View.GONE);
                    }
                    if(moreButton!=null) {
                        moreButton.setVisibility(View.GONE);
                    }
                    if(refreshButton!=null) {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                } else if ("more".equals(action)) {
                    if(rightButton2!=null){
                        rightButton2.setVisibility(View.GONE);
                    }
                    if(refreshButton!=null) {
                        refreshButton.setVisibility(View.GONE);
                    }
                    if(moreButton!=null) {
                        moreButton.setVisibility(View.VISIBLE);
                    }
                    rightItemBean=new SetRightItemBean();
                } else if ("none".equals(action)) {
                    if(rightButton2!=null){
                        rightButton2.setVisibility(View.GONE);
                    }
                    if(refreshButton!=null) {
                        refreshButton.setVisibility(View.GONE);
                    }
                    if(moreButton!=null) {
                        moreButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * updateTitle is posted and runs later, but the listener is installed immediately. A non-null
     * listener replaces the activity's own click handler on the button; a null listener leaves the
     * existing handler in place.
     */
    public void setRightButton(String text, final View.OnClickListener listener) {
        updateTitle(text);
        if (listener != null && rightButton2 != null) {
            rightButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                }
            });
        }
    }


    public void showMoreDialog(View view) {

        // Rows are hidden according to rightItemBean; the shared divider is hidden as soon as
        // either row is hidden.
        final View contentView = LayoutInflater.from(asFragmentActivity()).inflate(R.layout.popup_h5_show_more, null);
        SetRightItemBean itemBean= rightItemBean;
        if(itemBean!=null){
            if(itemBean.hideShare){
                contentView.findViewById(R.id.share).setVisibility(View.GONE);
                contentView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            if(itemBean.hideRefresh){
                contentView.findViewById(R.id.refresh).setVisibility(View.GONE);
                contentView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
        }
        // Focusable popup. The background drawable together with outside-touchable lets a tap
        // outside dismiss it.
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Both views are measured unconstrained to get widths before layout. The x offset
        // right-aligns the popup under the anchor and the y offset lifts it by 6 dp. Example: a 48
        // px anchor and a 300 px popup give x = -252.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.showAsDropDown(view, view.getMeasuredWidth()-contentView.getMeasuredWidth(), -DYDensityUtils.dpToPx(6.0f));
        // The overlay is hidden in the dismiss listener, so every way of closing the popup removes
        // it.
        grayLayout.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshPage();
                popupWindow.dismiss();
            }
        });
        // The share row only closes the popup.
        contentView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                grayLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Static entry point that lets the inner clients call the private showErrorView.
     */
    public static void dispatchShowErrorView(AbstractDYWebActivity webActivity, boolean show) {
        webActivity.showErrorView(show);

    }
    /**
     * Read by DYWebViewClient when logging main-frame errors.
     */
    public static String getPageUrl(AbstractDYWebActivity webActivity) {
        return webActivity.pageUrl;
    }
}
