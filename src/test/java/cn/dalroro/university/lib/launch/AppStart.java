package cn.dalroro.university.lib.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cn.dalroro.university.lib.launch.home.HomeActivity;
import cn.dalroro.university.sdk.launch.R;

import com.dranorex.AppInitManager;
import com.evmeto.lib.utils.DYPermissionUtils;
import com.evmeto.sdk.dot2.DYPointManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as its launcher does. Robolectric keeps static state from test to test: each test starts as a new process would. */
public abstract class AppStart {

    final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void newProcess() {
        AppInitManager manager = AppInitManager.getInstance();
        manager.firstStarted.set(false);
        manager.secondStarted.set(false);
        manager.thirdStarted.set(false);
        manager.initTask = null;
        manager.getLifecycleCallbacks().startedCount.set(0);
        DYPointManager.instance = null;
        TribeLauncherActivity.sLaunched = false;
        HomeActivity.isActive = false;
        LaunchConfig.INSTANCE.getHomeItems().clear();
        // the launch events, with no observers from an earlier test's start
        LaunchStoreOwner.INSTANCE.getViewModelStore().clear();
        // a device whose user has let the app read storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DYPermissionUtils.getPermissions(DYPermissionUtils.CODE_STORAGE));
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    /** Starts the launcher; returns the dialog it shows, or null. */
    Dialog startLauncher(Intent intent) {
        ShadowDialog.reset();
        start(TribeSplashLauncherActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), TribeSplashLauncherActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The first start: the consent accepted; returns the intent the launcher then starts. */
    Intent accept() {
        return accept(startLauncher(launcherIntent()));
    }

    /** The consent shown accepted; returns the intent the launcher then starts. */
    Intent accept(Dialog consent) {
        consent.findViewById(R.id.btn_ok).performClick();
        settle();
        TribeLauncherActivity.sLaunched = false;
        return nextStarted();
    }

    HomeActivity acceptAndOpenHome() {
        return start(HomeActivity.class, accept());
    }
}
