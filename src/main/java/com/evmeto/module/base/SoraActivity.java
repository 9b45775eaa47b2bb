/*
 * Base activity for screens that need a shared toolbar, status-bar setup, swipe-back gestures, a
 * main-thread Handler and page analytics. onCreate registers the activity with DYActivityManager.
 * Unless launchBypass is set or requiresLaunchCheck returns false, it then calls the static jump
 * listener and finishes at once. setContentView(int) drives the toolbar path: onContentViewReady,
 * then initStatusBar, then (unless hasCustomToolbar) setupToolbarLayout wraps the layout with a
 * ToolBarHelper and initToolbarViews binds the action-bar views, which applyBlackTheme may
 * recolor. Lifecycle callbacks write step logs, and pause/resume report page end/start on a
 * background worker.
 */
package com.evmeto.module.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.lib.utils.workmanager.DYWorkManager;
import com.evmeto.lib.utils.workmanager.NamedRunnable;
import com.evmeto.module.base.event.ActivityEvent;
import com.evmeto.module.base.manager.DYActivityManager;
import com.evmeto.module.base.swipe.SwipeBackHelper;
import com.evmeto.module.base.utils.FontScaleUtil;
import com.evmeto.module.base.utils.ToolBarHelper;
import com.evmeto.sdk.activity.R;
import com.orhanobut.logger.MasterLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 标准 activity 实现，已实现功能有：
 * </p>
 * <ul>
 * <li>加入 Toolbar 和 StatusBar 的适配</li>
 * <li>标准的 Title 标题</li>
 * <li>集成 SWipeBackHelper</li>
 * <li>主线程 Handler</li>
 * <li>页面访问统计</li>
 * <li>加入监控行为</li>
 * <li>加入 Context 获取便捷方法</li>
 * </ul>
 * */
public abstract class SoraActivity extends AppCompatActivity implements SwipeBackHelper.SlideBackManager {

    /**
     * Callback that the launch check in onCreate calls before finishing, so the app can send the
     * user to its launch screen; registered through setJumpToLaunchListener.
     */
    public interface IJumpToLaunchListener {

        PatchRedirect patchRedirect = null;

        void onJumpToLaunch(Context context);
    }

    public static PatchRedirect patchRedirect;

    public static final String PATH_KEY = "path";

    public static final String LOG_TAG = "SoraActivity";

    public ToolBarHelper toolBarHelper;

    public View actionBarView;
    public Toolbar toolbar;
    public LinearLayout actionLayout;

    public TextView titleView;// 标题
    public ImageView backButton;// 返回按钮
    public ImageView backIcon2;

    public TextView rightButton;// 右上标签
    public CheckBox rightCheckBox;// 右上checkbox
    public ImageView rightImage;// 右上按钮
    public ImageView rightImage2;// 右上按钮
    public View rightView;

    /**
     * Set true in onStop and false in onStart; read through isStopped.
     */
    public boolean stopped;
    public boolean initialized = false;

    /**
     * Created on the first getHandler call on the main looper; onDestroy removes all of its
     * pending callbacks and messages.
     */
    public Handler handler = null;
    /**
     * Created lazily by the first touch event in dispatchTouchEvent and released in onDestroy.
     */
    public SwipeBackHelper swipeBackHelper;
    /**
     * Returned by isSlideBackEnabled for the swipe-back helper; true by default.
     */
    public boolean slideBackEnabled = true;

    /**
     * Static, so one listener serves every instance; while it is null the launch check only
     * finishes the activity.
     */
    public static IJumpToLaunchListener jumpToLaunchListener;

    /**
     * Static switch shared by all instances: while false, every activity whose requiresLaunchCheck
     * returns true is finished in onCreate.
     */
    public static boolean launchBypass = false;

    public static void setJumpToLaunchListener(IJumpToLaunchListener jumpToLaunchListener) {
        SoraActivity.jumpToLaunchListener = jumpToLaunchListener;
    }

    public void setSlideBackEnabled(boolean slideBackEnabled) {
        this.slideBackEnabled = slideBackEnabled;
    }

    @Override
    public Activity getSlideActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public FragmentActivity asFragmentActivity() {
        return this;
    }

    /**
     * Subclasses return false to skip the launch check in onCreate.
     */
    public boolean requiresLaunchCheck() {
        return true;
    }

    /**
     * Dark toolbar styling in applyBlackTheme needs this to return true and API 23 or later, as
     * checked by shouldApplyDarkTheme.
     */
    public boolean supportsStatusBarTint() {
        return false;
    }

    /**
     * Returning true makes setContentView(int) skip setupToolbarLayout and initToolbarViews, so
     * the toolbar fields stay null.
     */
    public boolean hasCustomToolbar() {
        return false;
    }

    /**
     * Hook run after every setContentView overload; in the layout-ID version it runs before
     * status-bar and toolbar setup.
     */
    public void onContentViewReady() {

    }

    /**
     * Needs toolbar, which setupToolbarLayout sets, and expects the inflated action bar to hold
     * these IDs, because the back button and title view are used without null checks.
     */
    public void initToolbarViews() {
        actionLayout = (LinearLayout) toolbar.findViewById(R.id.action_layout);

        // Top padding equal to the status-bar height keeps action-bar content below the status bar
        // on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            actionLayout.setPadding(0, DYStatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        }

        backButton = (ImageView) toolbar.findViewById(R.id.btn_back);
        titleView = (TextView) toolbar.findViewById(R.id.txt_title);
        rightButton = (TextView) toolbar.findViewById(R.id.btn_right);
        rightImage = (ImageView) toolbar.findViewById(R.id.image_right);
        rightImage2 = (ImageView) toolbar.findViewById(R.id.image_right2);
        rightCheckBox = (CheckBox) toolbar.findViewById(R.id.checkBox_right);

        rightView = toolbar.findViewById(R.id.right_view);

        backButton.setOnClickListener(new View.OnClickListener() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, patchRedirect, false, 6282, new Class[]{View.class}, Void.TYPE).isSupport) {
                    return;
                }
                // The back button behaves the same as the system back key.
                onBackPressed();
            }
        });
        // Starts from the activity's own title; setTitleText can change it later.
        titleView.setText(getTitle());
        getToolbarHeight();
        applyBlackTheme();
    }

    /**
     * Switches the toolbar to dark icons and text on a white background when shouldApplyDarkTheme
     * allows it. Optional controls are looked up across the whole window and changed only when
     * found with the expected view type, so layouts without them are skipped.
     */
    public void applyBlackTheme() {
        if (!shouldApplyDarkTheme()) {
            return;
        }

        if (backButton != null) {
            backButton.setImageResource(R.drawable.cm_back_black_selector);
        }

        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(R.color.cm_fc05));
        }

        if (rightButton != null) {
            rightButton.setTextColor(getResources().getColor(R.color.cm_fc05));
        }

        if (rightImage != null) {
            rightImage.setImageResource(R.drawable.cm_refresh_black_pressed);
        }

        if (rightImage2 != null) {
            rightImage2.setImageResource(R.drawable.cm_refresh_black_pressed);
        }

        View view;

        view = findViewById(R.id.image_refresh);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(R.drawable.cm_refresh_black_selector);
        }

        view = findViewById(R.id.btn_close);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(getResources().getColor(R.color.cm_fc05));
        }

        view = findViewById(R.id.back_label);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(getResources().getColor(R.color.cm_fc05));
        }

        view = findViewById(R.id.image_more);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(R.drawable.cm_more_black_selector);
        }

        view = findViewById(R.id.btn_manager_follow);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(getResources().getColor(R.color.cm_fc05));
        }

        // Dark status-bar icons contrast with the white action layout set next.
        DYStatusBarUtil.setLightStatusBar(getWindow(), true);

        actionLayout.setBackgroundColor(getResources().getColor(android.R.color.white));

        // The close control may be text or an image depending on the layout; the instanceof checks
        // mean only the matching form is restyled.
        view = findViewById(R.id.btn_close);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(R.drawable.cm_close_black_selector);
        }
    }

    /**
     * Does nothing until a toolbar exists, and looks up the title view itself if initToolbarViews
     * has not bound it yet.
     */
    public void setTitleText(String title) {
        if (toolbar == null) return;
        if (titleView == null) {
            titleView = (TextView) toolbar.findViewById(R.id.txt_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public boolean shouldApplyDarkTheme() {
        return supportsStatusBarTint() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Runs the analytics calls on DYWorkManager's worker rather than the caller's thread. The page
     * name is the concrete class name, so each subclass is counted separately; called from onPause
     * to pair with tracePageStart.
     */
    public void tracePageEnd() {
        DYWorkManager.getInstance(DYEnvConfig.application).submit(new NamedRunnable("traceEnd") {
            public static PatchRedirect patchRedirect;

            @Override
            public void execute() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 6284, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                MobclickAgent.onPageEnd(SoraActivity.this.getClass() == null ? "" : SoraActivity.this.getClass().getName());
                MobclickAgent.onPause(SoraActivity.this);
            }
        });
    }

    /**
     * Counterpart of tracePageEnd, submitted from onResume; each start is matched by the end sent
     * from the next onPause.
     */
    public void tracePageStart() {
        DYWorkManager.getInstance(DYEnvConfig.application).submit(new NamedRunnable("traceStart") {
            public static PatchRedirect patchRedirect;

            @Override
            public void execute() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 6283, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                MobclickAgent.onPageStart(SoraActivity.this.getClass() == null ? "" : SoraActivity.this.getClass().getName());
                MobclickAgent.onResume(SoraActivity.this);
            }
        });
    }

    /**
     * The swipe-back helper sees each event first, and only events it does not consume reach
     * normal dispatch. An exception from either step is caught and logged, and the event is then
     * reported as not handled (false).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (swipeBackHelper == null) {
            swipeBackHelper = new SwipeBackHelper(this);
        }
        boolean event = false;
        try {
            if (swipeBackHelper.processTouchEvent(motionEvent)) {
                return true;
            }

            if (super.dispatchTouchEvent(motionEvent)) {
                return true;
            }
            event = false;
        } catch (Exception e) {
            MasterLog.g("SoraActivity", "IllegalArgumentException 错误被活捉了！");
        }
        return event;
    }

    /**
     * Removes the activity from the manager before finishing; onDestroy removes it again.
     */
    @Override
    public void finish() {
        DYActivityManager.getInstance().removeActivity(this);
        super.finish();
    }

    /**
     * Every resource lookup, including the colors used in applyBlackTheme, passes through
     * FontScaleUtil.applyFontScale.
     */
    @Override
    public Resources getResources() {
        return FontScaleUtil.applyFontScale(this, super.getResources());
    }

    /**
     * ToolBarHelper builds a view that combines the toolbar with layoutId, and that view replaces
     * the current content. It goes through the View overload of setContentView, so the toolbar
     * setup is not entered again. The web layout gets its own action-bar variant.
     */
    public void setupToolbarLayout(int layoutId) {
        toolBarHelper = new ToolBarHelper(this, layoutId);
        toolbar = toolBarHelper.getToolbar();
        setContentView(toolBarHelper.getContentView());
        setSupportActionBar(toolbar);
        if (layoutId == R.layout.activity_web) {
            inflateWebActionBar(toolbar);
        } else {
            inflateActionBar(toolbar);
        }
    }

    @Override
    public boolean isSlideBackEnabled() {
        return slideBackEnabled;
    }

    @Override
    public boolean canBeSlideBack() {
        return true;
    }

    /**
     * Lazily creates one main-looper Handler per activity; work posted to it is dropped in
     * onDestroy.
     */
    public Handler getHandler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration comes first, so the finish() in the launch check removes the activity again
        // through the finish override.
        DYActivityManager.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);

        // With launchBypass false and no override, the listener is told and the activity finishes.
        // Only this method returns early, so a subclass's onCreate carries on after super.onCreate
        // and can test isDestroyedOrFinishing.
        if (requiresLaunchCheck() && !launchBypass) {
            IJumpToLaunchListener listener = jumpToLaunchListener;
            if (listener != null) {
                listener.onJumpToLaunch(this);
            }
            // An exception while finishing is logged; the stack trace is printed only in debug
            // builds.
            try {
                StepLog.logMessage(LOG_TAG, "activity has been finished");
                finish();
            } catch (Exception e) {
                if (DYEnvConfig.isDebug) {
                    e.printStackTrace();
                }
                StepLog.logMessage("launcher", e.getMessage());
            }
            return;
        }

        StepLog.logBuilder(PATH_KEY, StepLog.keyValueBuilder("===onCreate", getClass().getName()));
    }

    /**
     * Clears pending Handler work and releases the swipe helper so neither is left running after
     * destruction.
     */
    @Override
    public void onDestroy() {
        DYActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (swipeBackHelper != null) {
            swipeBackHelper.release();
        }
        StepLog.logBuilder("path", StepLog.keyValueBuilder("===onDestroy", getClass().getName()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home/up item acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        tracePageEnd();
        StepLog.logBuilder("path", StepLog.keyValueBuilder("===onPause", getClass().getName()));
    }

    @Override
    public void onResume() {
        super.onResume();
        tracePageStart();
        StepLog.logBuilder("path", StepLog.keyValueBuilder("===onResume", getClass().getName()));
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        StepLog.logBuilder("path", StepLog.keyValueBuilder("===onStart", getClass().getName()));
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        StepLog.logBuilder("path", StepLog.keyValueBuilder("===onStop", getClass().getName()));
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onActivityEvent(ActivityEvent event) {
    }

    /**
     * Status-bar height plus a 45 dp action bar. Example: a 72 px status bar at density 3 gives 72
     * + 135 = 207 px. Before KitKat a fixed 168 is used in place of the status-bar height.
     */
    public int getToolbarHeight() {
        int k;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            k = DYStatusBarUtil.getStatusBarHeight(getContext());
        } else {
            k = 168;
        }
        return k + DYDensityUtils.dpToPx(45);
    }

    /**
     * True once the activity is destroyed or finishing, for example right after the launch check
     * in onCreate.
     */
    public boolean isDestroyedOrFinishing() {
        return isDestroyed() || isFinishing();
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * onContentViewReady runs here against the plain layout and runs again when setupToolbarLayout
     * installs the wrapped view through the View overload.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentViewReady();
        initStatusBar();
        if (!hasCustomToolbar()) {
            setupToolbarLayout(layoutResID);
            initToolbarViews();
        }
    }

    /**
     * Closes any open toolbar popups, inflates the standard action bar into the toolbar, and
     * removes the default content insets so the custom view spans the full width.
     */
    public void inflateActionBar(Toolbar toolbar) {
        toolbar.dismissPopupMenus();
        actionBarView = getLayoutInflater().inflate(R.layout.view_action_bar, toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Same steps as inflateActionBar, but with the web-page action bar that setupToolbarLayout
     * picks for activity_web.
     */
    public void inflateWebActionBar(Toolbar toolbar) {
        toolbar.dismissPopupMenus();
        actionBarView = getLayoutInflater().inflate(R.layout.view_action_bar_webview, toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    public void initStatusBar() {
        DYStatusBarUtil.setupStatusBar(this);
    }

    /**
     * The View overloads only run the hook; no status-bar or toolbar setup happens for them.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentViewReady();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onContentViewReady();
    }
}
