/*
 * Runs jobs that go over the network against StandInServer, started in a temporary folder and
 * stopped after each test: update checks, a background update download, usage dots, feedback with
 * a log upload, and SMS sign-in. startServer can write a release description and a small APK for
 * the server to offer. Afterwards the server's folder is read for what it kept: dots.jsonl,
 * feedback.jsonl, logs and sms.log. await polls in real time, because the answers arrive on other
 * threads, and idles the main looper each round so callbacks posted to it run.
 */
package cn.dalroro.university.lib.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalroro.stellartv.server.StandInServer;
import cn.dalroro.university.lib.launch.home.HomeActivity;
import cn.dalroro.university.lib.launch.update.UpdateDialog;
import cn.dalroro.university.module.usercenter.authority.feedback.FeedbackActivity;

import com.evmeto.lib.utils.DYFileUtils;
import com.evmeto.lib.utils.DYMD5Utils;
import com.evmeto.sdk.dot2.DYPointManager;
import com.evmeto.sdk.user.UserInfoManager;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.processor.CaptchaLoginProcessor;
import com.evmeto.sdk.user.processor.LoginProcessor;
import com.evmeto.tribe.module.usercenter.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the app's servers, each through the app's own client against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends AppStart {

    /**
     * Holds the release files and the server's folder; each test gets a new one.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs after every test, failed ones included.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private File startServer(Integer releaseVersionCode) throws Exception {
        // No extra release lines.
        return startServer(releaseVersionCode, "");
    }

    /**
     * With a version code, writes a four-byte stellartv.apk and a release.properties naming it,
     * with versionName 1.1.0 and a changelog line, then appends releaseMore, such as silence=1.
     * With null, the server is started with no release.
     */
    private File startServer(Integer releaseVersionCode, String releaseMore) throws Exception {
        String release = null;
        if (releaseVersionCode != null) {
            // newFile and newFolder throw if the name already exists, so startServer can run only
            // once per test.
            Files.write(folder.newFile("stellartv.apk").toPath(), new byte[]{'P', 'K', 3, 4});
            File file = folder.newFile("release.properties");
            Files.write(file.toPath(), ("versionCode=" + releaseVersionCode + "\nversionName=1.1.0\nchangelog=修复播放卡顿\napk=stellartv.apk\n" + releaseMore).getBytes("UTF-8"));
            release = file.getPath();
        }
        File dir = folder.newFolder("server");
        StandInServer.start(dir, release, null);
        return dir;
    }

    /** Runs the main looper until done holds, while the answers come over the network. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s; the final assert then reports a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // null when no toast has been shown; otherwise the toast's view is read as a TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** The log zip the server keeps (not an attachment's). */
    private static File log(File logs) {
        // A missing logs directory counts as empty; the first file without -attach- in its name is
        // answered, or null if there is none.
        for (File file : logs.isDirectory() ? logs.listFiles() : new File[0]) {
            if (!file.getName().contains("-attach-")) return file;
        }
        return null;
    }

    private static View find(View view, String text) {
        // Depth-first search for a TextView whose whole text equals text; the first match in child
        // order is answered, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void homeChecksForUpdatesAndANewerReleaseShowsTheUpdateDialog() throws Exception {
        // Release 2 is above the version that the same-version test treats as current (1), so
        // Home's own check has to show the UpdateDialog, whose title joins versionName and
        // versionCode.
        startServer(2);
        acceptAndOpenHome();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "发现新版本 V1.1.0 (2)"));
        assertNotNull(find(dialog.getWindow().getDecorView(), "修复播放卡顿"));
        dialog.dismiss();
    }

    @Test
    public void aSilentReleaseIsDownloadedInTheBackgroundAndOfferedForInstallOnlyOnceItsMd5Matches() throws Exception {
        // The release carries silence=1, and the APK is expected to be downloaded without a
        // dialog.
        startServer(2, "silence=1\n");
        HomeActivity home = acceptAndOpenHome();
        // MD5 of the file the server offers; the download is compared with it.
        String md5 = DYMD5Utils.getFileMD5(new File(folder.getRoot(), "stellartv.apk"));
        File downloaded = new File(DYFileUtils.getDownloadDir(), "stellartv.apk");
        await(() -> md5.equals(DYMD5Utils.getFileMD5(downloaded)));
        // a download that came out wrong is refused: deleted and downloaded again, no install offered
        Files.write(downloaded.toPath(), new byte[]{'P', 'K'});
        find(home.getWindow().getDecorView(), "设置").performClick();
        settle();
        View check = find(home.getWindow().getDecorView(), "检查更新");
        // The first check has to replace the bad file and show no UpdateDialog; only the second,
        // with the right file in place, offers 立即安装.
        check.performClick();
        await(() -> md5.equals(DYMD5Utils.getFileMD5(downloaded)));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        check.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即安装"));
        // the launch layers move on once it is gone
        ShadowDialog.getLatestDialog().dismiss();
        settle();
    }

    @Test
    public void checkingForUpdatesInSettingsAgainstTheSameVersionToastsAlreadyLatest() throws Exception {
        startServer(1);
        HomeActivity home = acceptAndOpenHome();
        find(home.getWindow().getDecorView(), "设置").performClick();
        settle();
        find(home.getWindow().getDecorView(), "检查更新").performClick();
        await(() -> "当前已经是最新版本".equals(toast()));
    }

    @Test
    public void theStartDotGoesOutWithTheFirstUploadAndNoOutDotWhileTheAppStaysInView() throws Exception {
        // With a null release the server offers no update, so only the dots are left to check.
        File server = startServer(null);
        acceptAndOpenHome();
        // the launcher finishes once Home is up: the app stays in view, so no dot is stored
        started.remove(0).pause().stop().destroy();
        // a screen opened from Home and closed by BACK: Home comes back before it stops, as on Android
        ActivityController<?> home = started.get(0);
        // started lists the controllers in start order; after the launcher's removal, index 0 is
        // Home.
        home.pause();
        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
        home.stop();
        // Index 1 is the FeedbackActivity controller just started, taken out so its lifecycle is
        // driven by hand.
        ActivityController<?> closed = started.remove(1);
        feedback.onBackPressed();
        closed.pause();
        home.restart().resume();
        closed.stop().destroy();
        // flush sends what is stored; waiting for the flow's uploading flag to clear covers the
        // upload that follows.
        DYPointManager.getInstance().flush();
        await(() -> !DYPointManager.getInstance().flow.uploading);
        // dots.jsonl holds what the server received: the start dot must be there, and no dot whose
        // action begins with app.out.
        String dots = new String(Files.readAllBytes(new File(server, "dots.jsonl").toPath()));
        assertTrue(dots.contains("\"ac\":\"app.start.start\""));
        assertFalse(dots.contains("\"ac\":\"app.out"));
    }

    @Test
    public void feedbackTheServerFailsToKeepStaysOpen() throws Exception {
        // With feedback.jsonl made a directory, the server cannot write the feedback to it, so
        // saving fails and the screen must stay open.
        assertTrue(new File(startServer(null), "feedback.jsonl").mkdir());
        accept();
        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
        GridView grid = feedback.findViewById(R.id.feedback_gridview);
        // Clicking grid item 0 is what sends the feedback; a null view and id 0 are enough for
        // performItemClick.
        grid.performItemClick(null, 0, 0);
        await(() -> "保存失败".equals(toast()));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void feedbackIsKeptAndTheLogUploadArrivesWithItsZip() throws Exception {
        File server = startServer(null);
        accept();
        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
        GridView grid = feedback.findViewById(R.id.feedback_gridview);
        grid.performItemClick(null, 0, 0);
        await(() -> "反馈成功".equals(toast()));
        assertTrue(feedback.isFinishing());
        List<String> kept = Files.readAllLines(new File(server, "feedback.jsonl").toPath());
        assertTrue(kept.get(0).contains("\"content\":\"播放卡顿\""));
        File[] logs = new File[1];
        // The array lets the lambda hand out the file it found; polling goes on until the server
        // holds a log zip.
        await(() -> (logs[0] = log(new File(server, "logs"))) != null);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(logs[0]))) {
            // The zip must be readable and have at least one entry.
            assertNotNull(zip.getNextEntry());
        }
    }

    @Test
    public void smsSignInWithTheLoggedCodeSignsInAndUserInfoComesBack() throws Exception {
        File server = startServer(null);
        HomeActivity home = acceptAndOpenHome();
        // Area code and number; getPhone later answers them joined by a space.
        Map<String, String> phone = new HashMap<>();
        phone.put("areaCode", "86");
        phone.put("phone", "13800138000");
        // One-element arrays carry results out of the callbacks; the error callbacks throw so that
        // an error fails the test.
        boolean[] sent = {false};
        UserKit.loginWithCaptcha(home, phone, new CaptchaLoginProcessor.CaptchaCallback() {
            @Override
            public void onCaptchaSuccess() {
                sent[0] = true;
            }

            @Override
            public void onCaptchaError(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> sent[0]);
        // The code is taken as the last space-separated word of sms.log's first line.
        String sms = Files.readAllLines(new File(server, "sms.log").toPath()).get(0);
        Map<String, String> captcha = new HashMap<>();
        captcha.put("phoneCaptcha", sms.substring(sms.lastIndexOf(' ') + 1));
        LoginBean[] signedIn = {null};
        UserKit.login(home, captcha, new LoginProcessor.LoginCallback() {
            @Override
            public void onSuccess(LoginBean loginBean, Map<String, String> unionLoginParam) {
                signedIn[0] = loginBean;
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> signedIn[0] != null);
        // The signed-in state and the phone are read from UserInfoManager once the login has
        // answered.
        assertTrue(UserInfoManager.getInstance().isLoggedIn());
        assertEquals("86 13800138000", UserInfoManager.getInstance().getPhone());
    }
}
