/*
 * Launch screen that drives start-up. onCreate posts the launch intent to the shared
 * LaunchEventModel, stops a repeat launch while other activities are open, then sets the layout
 * and hands itself to LauncherPresenter.init. The ILauncherView methods below are reachable by
 * that presenter through the call; they show the privacy dialog, post an open-install event,
 * dispatch external links or move on to the guide or home screen after a short delay. Events
 * travel through the LaunchEventModel kept by LaunchStoreOwner.INSTANCE, and the static flags
 * initialized and sLaunched are shared by every instance in the process. Most methods first offer
 * the call to PatchProxy and return early with its result when it answers isSupport.
 */
package cn.dalroro.university.lib.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import cn.dalroro.university.lib.launch.guide.GuidePageActivity;
import cn.dalroro.university.lib.launch.home.HomeActivity;
import cn.dalroro.university.lib.launch.home.PersonalInfoProtectionDialog;
import cn.dalroro.university.sdk.launch.R;

import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYPermissionUtils;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.module.base.manager.DYActivityManager;
import com.evmeto.module.base.mvp.MvpActivity;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.tribe.lib.util.DYSystemUiUtils;
import com.evmeto.tribe.lib.util.EncodingUtils;
import com.orhanobut.logger.MasterLog;

import java.io.InputStream;

public class TribeLauncherActivity extends MvpActivity implements ILauncherView {
    /**
     * Static handle given to every PatchProxy.proxy call in this class;
     * TribeSplashLauncherActivity declares its own field of the same name, which hides this one
     * rather than replacing it.
     */
    public static PatchRedirect patchRedirect;
    /**
     * 是否已初始化过
     */
    public static boolean initialized;
    /**
     * 是否唯一启动
     */
    public static boolean sLaunched;

    /**
     * 外链分发
     */
    public ExternalLaunchDispatcher externalLaunchDispatcher;

    public static final int DEFAULT_REQUEST_CODE = 1;

    public static final String KEY_PERMISSION_DIALOG_SHOWED = "PERMISSION_DIALOG_SHOWED";
    /**
     * DYKV integer key for the guide: showMainPage writes 1 after opening GuidePageActivity, and
     * any other stored value lets the guide open again when LaunchConfig enables it.
     */
    public static final String KEY_GUIDE_SHOW = "guideShowKey";


    /**
     * Creates the dispatcher on first use and returns that same instance afterwards, unless
     * PatchProxy supplies one.
     */
    private ExternalLaunchDispatcher getExternalLaunchDispatcher() {
        // When PatchProxy answers isSupport, its result is returned as the dispatcher and the lazy
        // field is left untouched.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3225, new Class[0], ExternalLaunchDispatcher.class);
        if (result.isSupport) {
            return (ExternalLaunchDispatcher) result.result;
        }
        if (externalLaunchDispatcher == null) {
            externalLaunchDispatcher = new ExternalLaunchDispatcher();
        }
        return externalLaunchDispatcher;
    }

    /**
     * Sets the static initialized flag the first time it is called; later calls from this or any
     * other instance return without change.
     */
    private void setInitialized(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
    }

    /**
     * Called from onCreate and again after the storage permission answer, so the same launch
     * intent can be posted twice in one session.
     */
    private void dispatchOpenVideo() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3223, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Posts the video event with this activity and its launch intent to the shared
        // LaunchEventModel held by LaunchStoreOwner.INSTANCE, so observers of that store handle
        // it.
        new ViewModelProvider(LaunchStoreOwner.INSTANCE).get(LaunchEventModel.class).getOpenVideoEvent().setValue(new OpenVideoModel(this, getIntent()));
    }

    /**
     * 读取asset下的文件
     */
    private String readAssetText(AssetManager assetManager, String fileName) {
        Class[] clsArr = new Class[2];
        clsArr[0] = AssetManager.class;
        clsArr[1] = String.class;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{assetManager, fileName}, this, patchRedirect, false, 3235, clsArr, String.class);
        if (result.isSupport) {
            return (String) result.result;
        }
        String content = "";
        try {
            InputStream inputStream = assetManager.open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            content = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Static entry point for starting the launcher from any Context.
     */
    public static void launch(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 3221, new Class[]{Context.class}, Void.TYPE).isSupport) {
            return;
        }
        Intent ld = new Intent(context, TribeLauncherActivity.class);
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK; from an Activity the launcher joins that activity's task.
        if (!(context instanceof Activity)) {
            ld.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(ld);
    }

    //********************************补充Activity标准接口********************************//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, patchRedirect, false, 3222, new Class[]{Bundle.class}, Void.TYPE).isSupport) {
            return;
        }
        MasterLog.d("AppTrack", "TribeLauncherActivity onCreate");
        // Set before super.onCreate, so the flag is already true while the base class's onCreate
        // runs.
        SoraActivity.launchBypass = true;
        // The short-edges cutout mode exists only from API 28 (P), hence the version check; older
        // devices keep the default cutout behaviour. It is applied before super.onCreate and
        // setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 适配刘海屏，铺满到刘海
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onCreate(savedInstanceState);
        // Runs before the repeat-launch check below, so even an instance that finishes at once
        // still posts its intent as an open-video event.
        dispatchOpenVideo();
        // Both parts must hold for the launch to end here, with no layout or presenter init; with
        // sLaunched true but only one activity counted by DYActivityManager, the launch goes on as
        // if it were the first.
        if (sLaunched && DYActivityManager.getInstance().getActivityCount() > 1) {
            finish();
            return;
        }
        // Nothing in this class clears sLaunched, so it stays true for the rest of the process and
        // every later launch meets the check above.
        sLaunched = true;
        setContentView(R.layout.activity_launch);
        DYSystemUiUtils.setupSystemUi(this);
        StepLog.logMessage("LauncherPresenter", "onCreate");
        // Called before init, so the flag is already set when init runs; init is given this
        // activity as its ILauncherView.
        setInitialized(this);
        ((LauncherPresenter) getPresenter()).init(this);
    }

    @Override
    public void setupToolbarLayout(int position) {

    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3226, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 3224, new Class[]{Intent.class}, Void.TYPE).isSupport) {
            return;
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(requestCode), permissions, grantResults}, this, patchRedirect, false, 3228, new Class[]{Integer.TYPE, String[].class, int[].class}, Void.TYPE).isSupport) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code CODE_STORAGE re-runs presenter init; other codes only reach super.
        if (requestCode == DYPermissionUtils.CODE_STORAGE) {
            StepLog.logMessage("LauncherPresenter", "onRequestPermissionsResult ");
            // a video handed in before the answer is opened now
            dispatchOpenVideo();
            ((LauncherPresenter) getPresenter()).init(this);
        }
    }

    @Override
    public void initToolbarViews() {

    }

    @Override
    public void initView() {

    }

    @Override
    public int getTitleBarHeight() {
        return 0;
    }

    @Override
    public void showExternalPage() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3231, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Goes through getExternalLaunchDispatcher, so repeated calls share one dispatcher
        // instance.
        getExternalLaunchDispatcher().tryLaunchHome(this, true);
    }

    @Override
    public void showSplash() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3233, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Puts the current intent into an OpenInstallModel on the open-install event of the same
        // shared LaunchEventModel that dispatchOpenVideo uses; nothing is drawn by this method
        // itself.
        new ViewModelProvider(LaunchStoreOwner.INSTANCE).get(LaunchEventModel.class).getOpenInstallEvent().setValue(new OpenInstallModel(this, getIntent()));
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void close() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3234, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        finish();
    }

    @Override
    public void showPermissionDialog() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3232, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // A non-null dialog is shown and the flow waits for it: dismissing it in any way runs init
        // again so the presenter starts over. A null result goes straight on to handleIntent with
        // the launch intent.
        Dialog dialog = PersonalInfoProtectionDialog.createIfNotAccepted(this);
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public static PatchRedirect patchRedirect;

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (PatchProxy.proxy(new Object[]{dialog}, this, patchRedirect, false, 3311, new Class[]{DialogInterface.class}, Void.TYPE).isSupport) {
                        return;
                    }
                    ((LauncherPresenter) TribeLauncherActivity.this.getPresenter()).init(TribeLauncherActivity.this);
                }
            });
            dialog.show();
        } else {
            ((LauncherPresenter) getPresenter()).handleIntent(getIntent());
        }
    }

    @Override
    public void showMainPage() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3229, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        StepLog.logMessage("LauncherPresenter", "jumpToMainPage ");
        // The next screen opens 500 ms later on the activity's handler, not at once; the runnable
        // keeps a reference to this activity until it runs.
        getHandler().postDelayed(new Runnable() {
            public static PatchRedirect patchRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3312, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                // A video from another app has already handed the launch on to Home.
                if (isFinishing()) {
                    return;
                }
                // The guide opens only when the stored value is not 1 and LaunchConfig enables it.
                // For example, a first run with the guide enabled opens GuidePageActivity and
                // stores 1, so the next run goes to HomeActivity; with the guide disabled the key
                // is not written.
                if (DYKV.getInstance().getInt(KEY_GUIDE_SHOW) != 1 && LaunchConfig.INSTANCE.isGuideEnabled()) {
                    Intent gotoGuidePage = new Intent(TribeLauncherActivity.this, GuidePageActivity.class);
                    startActivity(gotoGuidePage);
                    DYKV.getInstance().putInt(KEY_GUIDE_SHOW, 1);
                } else {
                    HomeActivity.start(TribeLauncherActivity.this);
                }
                // Runs on both branches, so the launcher leaves the back stack and Back from the
                // guide or home screen does not return to it.
                finish();
            }
        }, 500L);
    }

    @Override

    public void showUniversityPage() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3230, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // A null intent ends the call with nothing dispatched.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // getDataString is null when the intent carries no data URI; the value is passed on as is
        // to a newly built dispatcher, not the cached one, with true as the second argument.
        String deeplinkUri = intent.getDataString();
        new ExternalLaunchDispatcher().dispatchUri(this, true, deeplinkUri);
    }

    @NonNull
    public LauncherPresenter createLauncherPresenter() {
        // Returns a new LauncherPresenter on each call unless PatchProxy supplies one.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3227, new Class[0], LauncherPresenter.class);
        if (result.isSupport) {
            return (LauncherPresenter) result.result;
        }
        return new LauncherPresenter();
    }

    @Override
    @NonNull
    public MvpPresenter createPresenter() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3227, new Class[0], MvpPresenter.class);
        if (result.isSupport) {
            return (MvpPresenter) result.result;
        }
        // This override of the MvpActivity factory returns a LauncherPresenter unless patched,
        // which is what the (LauncherPresenter) casts of getPresenter() above rely on.
        return createLauncherPresenter();
    }
}
