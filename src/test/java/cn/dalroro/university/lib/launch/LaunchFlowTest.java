package cn.dalroro.university.lib.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;

import cn.dalroro.university.lib.launch.home.HomeActivity;
import cn.dalroro.university.lib.launch.home.PersonalInfoProtectionDialog;
import cn.dalroro.university.sdk.launch.R;

import com.dranorex.AppInitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The start as the manifest's launcher runs it: consent first, then Home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest extends AppStart {

    @Test
    public void firstStartAsksForConsentAndStartsNothingElse() {
        Dialog dialog = startLauncher(launcherIntent());
        assertTrue(dialog instanceof PersonalInfoProtectionDialog);
        assertNull(nextStarted());
        assertFalse(AppInitManager.getInstance().firstStarted.get());
    }

    @Test
    public void acceptingRunsTheInitAndReachesHomeThenASecondStartGoesStraightOn() {
        assertEquals(HomeActivity.class.getName(), accept().getComponent().getClassName());
        assertTrue(AppInitManager.getInstance().firstStarted.get());

        assertNull(startLauncher(launcherIntent()));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void decliningEndsTheProcess() {
        startLauncher(launcherIntent()).findViewById(R.id.btn_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(AppInitManager.getInstance().firstStarted.get());
    }
}
