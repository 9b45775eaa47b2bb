/*
 * Exercises the launcher's first and later starts under Robolectric. On a first start only the
 * PersonalInfoProtectionDialog appears and AppInitManager's firstStarted flag stays false.
 * Accepting sets the flag and reaches HomeActivity, while declining kills the process. The last
 * test opens an MP4 on external storage with an ACTION_VIEW intent that the package manager
 * resolves, so the manifest's filter is what picks TribeSplashLauncherActivity. Started intents
 * are read back with nextStarted until it answers null.
 */
package cn.dalroro.university.lib.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import cn.dalroro.university.lib.launch.home.HomeActivity;
import cn.dalroro.university.lib.launch.home.PersonalInfoProtectionDialog;
import cn.dalroro.university.sdk.launch.R;

import com.dranorex.AppInitManager;
import com.dranorex.module.player.VideoActivity;
import com.evmeto.lib.utils.DYPermissionUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The start as the manifest's launcher runs it: consent first, then Home; a video file opened from another app. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest extends AppStart {

    @Test
    public void firstStartAsksForConsentAndStartsNothingElse() {
        // startLauncher answers the dialog shown, if any; nothing may be started, and the init
        // flag must stay false, before consent.
        Dialog dialog = startLauncher(launcherIntent());
        assertTrue(dialog instanceof PersonalInfoProtectionDialog);
        assertNull(nextStarted());
        assertFalse(AppInitManager.getInstance().firstStarted.get());
    }

    @Test
    public void acceptingRunsTheInitAndReachesHomeThenASecondStartGoesStraightOn() {
        // accept answers the intent started after consent. On the next launch no dialog is shown
        // (null), and with firstStarted already true, Home is started directly.
        assertEquals(HomeActivity.class.getName(), accept().getComponent().getClassName());
        assertTrue(AppInitManager.getInstance().firstStarted.get());

        assertNull(startLauncher(launcherIntent()));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void decliningEndsTheProcess() {
        // The cancel button on the consent dialog.
        startLauncher(launcherIntent()).findViewById(R.id.btn_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(AppInitManager.getInstance().firstStarted.get());
    }

    @Test
    public void aVideoFileOpenedFromAnotherAppPlaysOnceStorageIsAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The exact permission names the app asks for under CODE_STORAGE, so denying and granting
        // act on what it checks.
        String[] storage = DYPermissionUtils.getPermissions(DYPermissionUtils.CODE_STORAGE);
        // Denied at first, so the launcher has to request storage after consent.
        shadowOf(app).denyPermissions(storage);
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        // Files.copy throws FileAlreadyExistsException if clip.mp4 already exists at that path.
        Files.copy(getClass().getResourceAsStream("/media/clip.mp4"), clip.toPath());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/mp4").setPackage(app.getPackageName());
        // Setting the package limits resolution to this app's activities, so this fails if the
        // manifest stops taking video/mp4 file URIs with that activity.
        String taker = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(TribeSplashLauncherActivity.class.getName(), taker);

        TribeSplashLauncherActivity launcher = start(TribeSplashLauncherActivity.class, view.setClassName(app, taker));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        // after the consent, storage is asked for; the user allows it
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(DYPermissionUtils.CODE_STORAGE, request.requestCode);
        shadowOf(app).grantPermissions(storage);
        // The grant is delivered by calling the result method directly; the results array must
        // line up entry for entry with the names in storage.
        launcher.onRequestPermissionsResult(request.requestCode, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Three seconds of main-looper time cover the player's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // started last first: the player on the file's path, one Home, then the permission prompt
        Intent player = nextStarted();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(clip.getPath(), player.getStringExtra("url"));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());
        // The no-permission toast must not have appeared, although storage was denied at first.
        assertFalse(ShadowToast.showedToast("没有读取文件权限"));
    }
}
