package cn.dalroro.university.lib.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import cn.dalroro.university.lib.launch.home.HomeActivity;
import cn.dalroro.university.lib.launch.home.PersonalInfoProtectionDialog;
import cn.dalroro.university.sdk.launch.R;

import com.dranorex.AppInitManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The start as the manifest's launcher runs it: consent first, then Home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Robolectric keeps static state from test to test: each test starts as a new process would. */
    @Before
    public void newProcess() {
        AppInitManager manager = AppInitManager.getInstance();
        manager.firstStarted.set(false);
        manager.secondStarted.set(false);
        manager.thirdStarted.set(false);
        manager.initTask = null;
        TribeLauncherActivity.sLaunched = false;
        LaunchConfig.INSTANCE.getHomeItems().clear();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, TribeSplashLauncherActivity.class);
    }

    private Dialog startAndGetDialog() {
        started.add(Robolectric.buildActivity(TribeSplashLauncherActivity.class, launch()).setup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartAsksForConsentAndStartsNothingElse() {
        Dialog dialog = startAndGetDialog();
        assertTrue(dialog instanceof PersonalInfoProtectionDialog);
        assertNull(nextStarted());
        assertFalse(AppInitManager.getInstance().firstStarted.get());
    }

    @Test
    public void acceptingRunsTheInitAndReachesHomeThenASecondStartGoesStraightOn() {
        startAndGetDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppInitManager.getInstance().firstStarted.get());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        TribeLauncherActivity.sLaunched = false;
        ShadowDialog.reset();
        assertNull(startAndGetDialog());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void decliningEndsTheProcess() {
        startAndGetDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(AppInitManager.getInstance().firstStarted.get());
    }
}
