/*
 * Reaches H5WebActivity the way a user would, by clicking the first ClickableSpan in the consent
 * dialog's protocol text. It then calls the JavaScript interface registered as ModuleBridge
 * directly, as a page script would. Each call passes a module, a method, JSON params and a
 * callback id. The answer is read as the last JavaScript the WebView evaluated,
 * ModuleBridgeCallback.onResult or onError with that id. Storage, Widget's action sheet,
 * MediaPlayer audio through MediaManager, WebView refresh on login and Search's schemeJump are
 * covered.
 */
package cn.dalroro.university.lib.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cn.dalroro.sdk.media.MediaManager;
import cn.dalroro.university.lib.launch.home.HomeActivity;
import cn.dalroro.university.sdk.launch.R;

import com.dranorex.module.player.VideoActivity;
import com.evmeto.bridge.ModuleBridge;
import com.evmeto.sdk.user.UserProxy;
import com.evmeto.sdk.user.callback.UserStateInterface;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import tv.douyu.view.activity.webview.H5WebActivity;

/** A page's calls through the interface on the web screen that the consent's 《隐私政策》 link opens. */
@RunWith(RobolectricTestRunner.class)
public class ModuleBridgeTest extends AppStart {

    /**
     * Shadow of the web screen's WebView; it holds the registered interfaces and the evaluated
     * scripts.
     */
    private ShadowWebView page;
    /**
     * Kept open so anAdJumpWithARouteGoesByTheRoute can accept it later, with the web screen above
     * it.
     */
    private Dialog consent;

    @Before
    public void openWebScreen() {
        consent = startLauncher(launcherIntent());
        TextView text = consent.findViewById(R.id.protocol_content);
        Spanned spanned = (Spanned) text.getText();
        // Clicks the first link span; with no spans the array is empty and this throws.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        // The intent the span started is run as H5WebActivity, and its webView field is read
        // straight off the activity.
        page = shadowOf(start(H5WebActivity.class, nextStarted()).webView);
    }

    /**
     * Answers the last script evaluated so far; a call that evaluates nothing leaves the previous
     * call's answer in place.
     */
    private String call(String module, String method, String params, String callbackId) {
        ((ModuleBridge) page.getJavascriptInterface("ModuleBridge")).call(module, method, params, callbackId);
        settle();
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void storageSetThenGetAnswersTheValue() {
        // A set answers with null data; a get of the same key answers the stored value inside an
        // object.
        assertEquals("ModuleBridgeCallback.onResult(\"1\",null)", call("Storage", "set", "{\"key\":\"k\",\"value\":\"v\"}", "1"));
        assertEquals("ModuleBridgeCallback.onResult(\"2\",{\"value\":\"v\"})", call("Storage", "get", "{\"key\":\"k\"}", "2"));
    }

    @Test
    public void anUnknownMethodAnswersTheError() {
        // Storage has no clear method, so the answer is an onError with code -10003 and that
        // message.
        assertEquals("ModuleBridgeCallback.onError(\"3\",-10003,\"无效路径，请检查ModuleBridge中的json配置\")",
                call("Storage", "clear", "{}", "3"));
    }

    @Test
    public void anActionSheetPickAnswersOnceAndOnlyADismissalAnswersCancel() {
        // The first sheet is answered by picking item 1, giving action b at index 1; the second is
        // closed with the negative button, giving the label 取消 and index -1.
        call("Widget", "showActionSheet", "{\"actions\":[\"a\",\"b\"]}", "4");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        assertEquals("ModuleBridgeCallback.onResult(\"4\",{\"action\":\"b\",\"index\":1})", page.getLastEvaluatedJavascript());

        call("Widget", "showActionSheet", "{\"actions\":[\"a\",\"b\"]}", "5");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("ModuleBridgeCallback.onResult(\"5\",{\"action\":\"取消\",\"index\":-1})", page.getLastEvaluatedJavascript());
    }

    @Test
    public void aServedMp3PlaysAndPausesAndAnUnreachableOneLeavesMediaManagerRunning() throws Exception {
        // Port 0 lets the system pick a free port; /a.mp3 answers with exactly three bytes, the
        // text ID3.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.mp3", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("ID3".getBytes());
            exchange.close();
        });
        server.start();
        // autoPlay and repeat are set; the same JSON is sent again after the server stops.
        String apply = "{\"mediaId\":\"m\",\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/a.mp3\",\"autoPlay\":true,\"repeat\":true}";
        // MediaManager works on its own HandlerThread, read from a static field by reflection; its
        // looper is idled apart from the main one.
        HandlerThread audio = ReflectionHelpers.getStaticField(MediaManager.class, "handlerThread");
        try {
            call("MediaPlayer", "applyAudio", apply, "6");
            fade(audio.getLooper());
            call("MediaPlayer", "pauseAudio", "{\"mediaId\":\"m\"}", "7");
            fade(audio.getLooper());
            // The player is also a static MediaManager field; after pause it must be prepared and
            // in the PAUSED state.
            ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getStaticField(MediaManager.class, "player"));
            assertTrue(player.isPrepared());
            assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        } finally {
            server.stop(0);
        }
        // the same URL, no longer served: the player's IOException is caught and MediaManager's thread runs on
        call("MediaPlayer", "applyAudio", apply, "8");
        fade(audio.getLooper());
        // The thread must still be alive, and the player field null, after the failed apply.
        assertTrue(audio.isAlive());
        assertNull(ReflectionHelpers.getStaticField(MediaManager.class, "player"));
    }

    @Test
    public void aPageThatAskedToBeRefreshedOnLoginIsReloadedWhenTheUserLogsIn() {
        // Turns the refresh on, then tells every listener in UserProxy's list that the visitor
        // state changed to false; the page must have been reloaded exactly once.
        call("WebView", "setRefreshOnLogin", "{\"refresh\":true}", "9");
        // a login, as UserProxy tells its listeners of one
        for (UserStateInterface listener : UserProxy.getUserStateList()) {
            listener.onVisitorChanged(false);
        }
        assertEquals(1, page.getReloadInvocations());
    }

    @Test
    public void anAdJumpWithARouteGoesByTheRoute() {
        // the consent under the page accepted, Home open
        start(HomeActivity.class, accept(consent));
        // The jump URL carries route=openVideo and a path, and the player must be started with
        // that path as its url extra.
        call("Search", "schemeJump", "{\"jumpUrl\":\"ad://x/jump?route=openVideo&path=/sdcard/Movies/clip.mp4\"}", "10");
        // the player starts 2 s after the route is taken
        settle();
        settle();
        settle();
        Intent player = nextStarted();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("/sdcard/Movies/clip.mp4", player.getStringExtra("url"));
    }

    /** Moves the clock on in MediaManager's 50 ms fade steps, letting its thread take each. */
    private static void fade(Looper audio) {
        // Twenty rounds of 50 ms cover 1 s of clock; each round first runs what is queued on the
        // audio thread, then moves the main clock on.
        for (int i = 0; i < 20; i++) {
            shadowOf(audio).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
