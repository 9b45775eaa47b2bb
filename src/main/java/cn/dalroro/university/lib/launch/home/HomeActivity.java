/*
 * Home screen that hosts one HomeFragment and routes activity and permission results to whichever
 * home item LaunchConfig marks as current. onCreate sets isActive, applies SVGA options, adds the
 * fragment, handles an external-link intent, starts an update check, posts a home event to the
 * LaunchEventModel kept by LaunchStoreOwner.INSTANCE and passes the device UUID to Sdk.resetDid.
 * onNewIntent swaps in the new intent so later external links take the same path. Back never
 * finishes the activity: a focus-trapping fragment swallows it, or else a dialog appears whose
 * confirm kills the process. Most methods first ask PatchProxy and skip their body when it answers
 * isSupport.
 */
package cn.dalroro.university.lib.launch.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.dalroro.tv.dialog.CommonDialog;
import cn.dalroro.tv.fragment.BaseFragment;
import cn.dalroro.university.lib.launch.ExternalLaunchDispatcher;
import cn.dalroro.university.lib.launch.HomeItem;
import cn.dalroro.university.lib.launch.LaunchConfig;
import cn.dalroro.university.lib.launch.LaunchEventModel;
import cn.dalroro.university.lib.launch.LaunchStoreOwner;
import cn.dalroro.university.lib.launch.update.AppVersionManager;
import cn.dalroro.university.sdk.launch.R;

import com.dalroro.playenginesdk.Sdk;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.svga.util.SVGAConfig;
import com.evmeto.lib.utils.DYFileUtils;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.module.base.SoraActivity;
import com.orhanobut.logger.MasterLog;

import java.io.File;
import java.util.ArrayList;

public class HomeActivity extends SoraActivity {
    public static PatchRedirect patchRedirect;
    /**
     * Set in onCreate; activity and permission results go to getCurrentFragment's result, not to
     * this field.
     */
    public HomeFragment homeFragment;

    /**
     * Static, so all instances share it: true from the start of any onCreate, false after any
     * onDestroy.
     */
    public static boolean isActive;

    /**
     * Same rule as TribeLauncherActivity.launch: a context that is not an Activity needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 3346, new Class[]{Context.class},
                Void.TYPE).isSupport) {
            return;
        }
        Intent ld = new Intent(context, HomeActivity.class);
        if (!(context instanceof Activity)) {
            ld.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(ld);
    }

    @Override
    public void initToolbarViews() {

    }

    @Override
    public void setupToolbarLayout(int orientation) {

    }

    @Override
    public void onBackPressed() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3347, new Class[0],
                Void.TYPE).isSupport) {
            return;
        }

        // super.onBackPressed is never called, so the default finish on Back happens on no path
        // here.
        Fragment fragment = getCurrentFragment();
        // A BaseFragment that reports a focus trap swallows Back entirely, and no dialog opens.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).isFocusTrapped()) {
            return;
        }

        // Otherwise a confirmation dialog with an empty body is built and shown each time Back
        // reaches this point.
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitleText("确认退出恒星播放器TV吗？");
        commonDialog.setContentText("");
        commonDialog.setEventCallBack(new CommonDialog.EventCallBack() {
            public static PatchRedirect patchRedirect;

            @Override
            public void positiveEvent() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3289,
                        new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                // Confirming kills the whole app process rather than finishing the activity, so
                // onDestroy and the other lifecycle callbacks do not run.
                Process.killProcess(Process.myPid());
            }

            // Cancel adds no action of its own.
            @Override
            public void negativeEvent() {

            }
        });
        commonDialog.show();
    }

    /**
     * Picks the home item at LaunchConfig's current index; an index at or past the list size
     * returns null, for example index 3 with three items. The item's fragment is returned as is,
     * and both callers check it for null before forwarding.
     */
    private Fragment getCurrentFragment() {
        Class[] clsArr = new Class[0];
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3348, clsArr, Fragment.class);
        if (result.isSupport) {
            return (Fragment) result.result;
        }
        int currentIndex = LaunchConfig.INSTANCE.getCurrentIndex();
        ArrayList<HomeItem> homeItems = LaunchConfig.INSTANCE.getHomeItems();
        if (currentIndex < homeItems.size()) {
            return homeItems.get(currentIndex).getFragment();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Class[] clsArr = new Class[3];
        clsArr[0] = Integer.TYPE;
        clsArr[1] = Integer.TYPE;
        clsArr[2] = Intent.class;
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), data}, this, patchRedirect, false, 3350, clsArr, Void.TYPE).isSupport) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        // super runs first, then the same result is passed straight on to the current tab's
        // fragment; with no current fragment, only the activity's own handling happens.
        Fragment fragmentNew = getCurrentFragment();
        if (fragmentNew != null) {
            // 主动分发给当前 Fragment
            fragmentNew.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Class[] clsArr = new Class[3];
        clsArr[0] = Integer.TYPE;
        clsArr[1] = String[].class;
        clsArr[2] = int[].class;
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(requestCode), permissions, grantResults}, this, patchRedirect, false, 3349, clsArr, Void.TYPE).isSupport) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Same order as onActivityResult: the activity's own handling runs first, then the current
        // fragment gets the result.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            // 主动分发给当前 Fragment
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        Class[] clsArr = new Class[1];
        clsArr[0] = Bundle.class;
        if (PatchProxy.proxy(new Object[]{bundle}, this, patchRedirect, false, 3351, clsArr, Void.TYPE).isSupport) {
            return;
        }
        MasterLog.d("AppTrack", "homeActivity onCreate");
        // Set before super.onCreate, so the flag is already true while the base class sets up.
        isActive = true;
        // Passing 0 for both animations turns off the transition into this screen.
        overridePendingTransition(0, 0);
        super.onCreate(bundle);
        // SVGA options are set before setContentView and before the fragment is added, so they are
        // already in place when those are created.
        initSvgaConfig();

        setContentView(R.layout.activity_home);

        setSlideBackEnabled(false);

        DYStatusBarUtil.setStatusBarStyle(getWindow(), true);

        homeFragment = HomeFragment.newInstance();
        // commit() only schedules the transaction, so the fragment is not yet attached when
        // handleExternalIntent and the calls after it run.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_home, this.homeFragment).commit();
        handleExternalIntent();
        // 更新版本
        AppVersionManager.getInstance().checkVersion(this, true);
        // Posted after the fragment, the external-link handling and the update check have been
        // started; observers of the shared LaunchEventModel receive the value 8.
        dispatchHomeEvent();

        // 同步did
        if (!DYUUIDUtils.getUuid().equals("10000000000000000000000000001511")) {
            // Runs only when the current UUID differs from the fixed string compared above;
            // getUuid is read twice, once for the check and once for this call.
            Sdk.resetDid(DYUUIDUtils.getUuid());
        }
    }

    private void dispatchHomeEvent() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3359, new Class[0],
                Void.TYPE).isSupport) {
            return;
        }
        new ViewModelProvider(LaunchStoreOwner.INSTANCE).get(LaunchEventModel.class).getHomeEvent().setValue(8);
    }

    private void initSvgaConfig() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3352, new Class[0],
                Void.TYPE).isSupport) {
            return;
        }
        // DownLoaderClassName holds a class name as a string, so renaming or removing that class
        // is not caught at compile time. The debug flag is copied from DYEnvConfig again on each
        // onCreate.
        SVGAConfig.isDebug = DYEnvConfig.isDebug;
        SVGAConfig.DownLoaderClassName = "tv.douyu.misc.helper.SVGAOKHttpDownloader";
        // The path is the app cache dir followed by ".SVGA" and a trailing separator, for example
        // "<cache>/.SVGA/" on Android.
        SVGAConfig.SVGACacheDir = DYFileUtils.getCacheDir() + File.separator + ".SVGA" + File.separator;
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3354, new Class[0],
                Void.TYPE).isSupport) {
            return;
        }
        // Cleared before super.onDestroy, so the flag is already false while the base class tears
        // down.
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onEnterAnimationComplete() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3355, new Class[0],
                Void.TYPE).isSupport) {
            return;
        }
        super.onEnterAnimationComplete();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The three key overrides add only the PatchProxy hook; when no patch applies, they return
        // whatever the base class returns.
        Class[] clsArr = new Class[2];
        clsArr[0] = Integer.TYPE;
        clsArr[1] = KeyEvent.class;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(keyCode), keyEvent}, this, patchRedirect, false, 3356, clsArr, Boolean.TYPE);
        if (result.isSupport) {
            return ((Boolean) result.result).booleanValue();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        Class[] clsArr = new Class[2];
        clsArr[0] = Integer.TYPE;
        clsArr[1] = KeyEvent.class;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(keyCode), keyEvent}, this, patchRedirect, false, 3357, clsArr, Boolean.TYPE);
        if (result.isSupport) {
            return ((Boolean) result.result).booleanValue();
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        Class[] clsArr = new Class[1];
        clsArr[0] = KeyEvent.class;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{keyEvent}, this, patchRedirect, false, 3358, clsArr, Boolean.TYPE);
        if (result.isSupport) {
            return ((Boolean) result.result).booleanValue();
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    private void handleExternalIntent() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3360, new Class[0],
                Void.TYPE).isSupport) {
            return;
        }
        Intent intent = getIntent();
        // A null intent leaves nothing to handle.
        if (intent == null) {
            return;
        }
        // Only intents whose key_intent_form_external extra is true are handled. With
        // key_external_dispather also true, the data URI goes to a new ExternalLaunchDispatcher
        // with false as the second argument, where TribeLauncherActivity.showUniversityPage passes
        // true.
        boolean isFromExternal = intent.getBooleanExtra("key_intent_form_external", false);
        if (isFromExternal) {
            boolean isDispatchLive = intent.getBooleanExtra("key_external_dispather", false);
            if (isDispatchLive) {
                // 统一分发外链处理
                new ExternalLaunchDispatcher().dispatchUri(this, false, intent.getDataString());
            } else {
                // 外链的跳转目标选项
                intent.getIntExtra("key_external", 0);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Class[] clsArr = new Class[1];
        clsArr[0] = Intent.class;
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 3353, clsArr, Void.TYPE).isSupport) {
            return;
        }
        super.onNewIntent(intent);
        // setIntent must come before handleExternalIntent, which reads getIntent(); without it,
        // the intent from the first launch would be handled again instead of the new one.
        setIntent(intent);
        handleExternalIntent();
    }
}
