/*
 * Plays media through Home's Net tab and the player activity, driving both through
 * ActivityController lifecycles: Home is paused and stopped while the player runs and brought back
 * afterwards. play types a URL, clicks the open button, builds VideoActivity from the intent Home
 * started, and runs until a condition on PlayListViewModel's player holds. run and step advance
 * the main looper in 50 ms steps while sleeping 20 ms of real time per step. One test checks the
 * History row, its percentage and the resume point; the other checks that a closed port fails and
 * that a served MP4 reports 320x240 and 8000 ms.
 */
package cn.dalroro.university.lib.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dalroro.module.home.view.HistoryListViewHolder;
import cn.dalroro.university.lib.launch.home.HomeActivity;
import cn.dalroro.university.sdk.launch.R;
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap;

import com.dranorex.module.player.VideoActivity;
import com.dranorex.module.player.viewmodel.PlayListViewModel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Playing from Home's Net tab (an 8 s 320x240 MP4), as the engine's stand-in reads it; History and resuming. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppStart {

    /**
     * Each test's files live in a folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aVideoPlayedPartlyEntersHistoryWithItsPercentageAndReopeningResumesThere() throws Exception {
        File clip = folder.newFile("clip.mp4");
        try (InputStream in = getClass().getResourceAsStream("/media/clip.mp4")) {
            // REPLACE_EXISTING is needed because newFile has already created the empty target,
            // which a plain copy would refuse.
            Files.copy(in, clip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, accept()).setup();
        settle();
        // Waits for the video header to be read, then plays on for 2000 ms before going back.
        play(home, clip.getPath(), () -> PlayListViewModel.INSTANCE.getEvlaRex().getVideoHeader() != null, 2000);

        // Index 2 is the History tab.
        tab(home.get(), 2);
        RecyclerView list = home.get().findViewById(R.id.history_list);
        assertEquals(1, list.getAdapter().getItemCount());
        HistoryListViewHolder row = (HistoryListViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("clip.mp4", row.getNameView().getText().toString());
        // matches() requires the whole record text to be 已看, digits and %, not just to contain
        // them.
        Matcher seen = Pattern.compile("已看(\\d+)%").matcher(row.getRecordView().getText());
        assertTrue(seen.matches());
        // 2000 of 8000 ms is 25%; the lower bound of 12% (960 ms) leaves room for progress not yet
        // reported at the moment back is pressed.
        long percent = Long.parseLong(seen.group(1));
        // 2 s of 8 s played; progress is reported every 500 ms
        assertTrue("played 2 s of 8 s: " + percent, percent >= 12 && percent <= 25);

        // Clicking the row starts the player for that entry, read back with nextStarted.
        row.itemView.performClick();
        ActivityController<VideoActivity> again = Robolectric.buildActivity(VideoActivity.class, nextStarted()).setup();
        EvlaRexWrap player = PlayListViewModel.INSTANCE.getEvlaRex();
        // Waits, up to 500 steps, for the position to pass zero, then runs 200 ms more.
        run(() -> player.getPosition() > 0, 200);
        // played time p% of 8000 ms, so 80 * p ms up to 80 ms more; resumed there and played on a little
        assertTrue("resumed at " + player.getPosition(), player.getPosition() >= percent * 80 && player.getPosition() < percent * 80 + 800);
        // Both controllers are taken to destroyed before the test ends.
        again.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void anUnservedUrlFailsToPlayAndAServedMp4OpensWithItsSize() throws Exception {
        int closedPort;
        // The port comes from a socket opened and closed at once, so nothing listens there when
        // the player connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Turning the resource URL into a File needs the test resources to be on disk, not inside
        // a jar.
        byte[] mp4 = Files.readAllBytes(new File(getClass().getResource("/media/clip.mp4").toURI()).toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the whole clip with its exact length; the handler reads no request
        // headers.
        server.createContext("/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, mp4.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mp4);
            }
        });
        server.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, accept()).setup();
        settle();
        try {
            // The unreachable URL has to end with the 文件播放失败 toast; 0 ms means play returns as
            // soon as it appears.
            play(home, "http://127.0.0.1:" + closedPort + "/clip.mp4", () -> "文件播放失败".equals(ShadowToast.getTextOfLatestToast()), 0);

            // Answers false until the header arrives, then asserts size and length; a mismatch
            // fails inside the wait loop.
            play(home, "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4", () -> {
                EvlaRexWrap player = PlayListViewModel.INSTANCE.getEvlaRex();
                assertNotNull(player);
                if (player.getVideoHeader() == null) return false;
                assertEquals(320, player.getVideoHeader().width);
                assertEquals(240, player.getVideoHeader().height);
                assertEquals(8000, player.getVideoTimeLength());
                return true;
            }, 0);
        } finally {
            server.stop(0);
            home.pause().stop().destroy();
        }
    }

    /**
     * Clicks the tab at index and settles; in this class, 1 is the Net tab and 2 is History.
     */
    private static void tab(HomeActivity home, int index) {
        View tab = ((android.view.ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(index);
        tab.performClick();
        settle();
    }

    /**
     * Types url in the Net tab and clicks 播放; in the player that opens, runs until the player
     * shows what is awaited, then for ms more, and goes back to Home.
     */
    private static void play(ActivityController<HomeActivity> home, String url, BooleanSupplier awaited, long ms) throws Exception {
        tab(home.get(), 1);
        ((EditText) home.get().findViewById(R.id.net_url_input)).setText(url);
        TextView open = home.get().findViewById(R.id.btn_open_net_url);
        assertEquals("播放", open.getText().toString());
        open.performClick();
        Intent started = nextStarted();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        // Home is paused and stopped before the player is set up, as when another activity covers
        // it.
        home.pause().stop();
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, started).setup();
        run(awaited, ms);
        // Back goes through the player's own handling before its controller is taken to destroyed.
        video.get().onBackPressed();
        video.pause().stop().destroy();
        // Home is brought back through restart, start and resume, then settled.
        home.restart().start().resume();
        settle();
    }

    /**
     * Runs the main looper until done holds, then for ms more of its clock: the engine's timer
     * posts a tick every 10 ms of real time, and each step moves the clock 50 ms.
     */
    private static void run(BooleanSupplier done, long ms) throws InterruptedException {
        // At most 500 steps, 25 s of looper clock, before timed out fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            step();
        }
        // ms is rounded up to whole 50 ms steps: 2000 gives 40 steps, 1 gives one, 0 gives none.
        for (long t = 0; t < ms; t += 50) {
            step();
        }
    }

    private static void step() throws InterruptedException {
        // The real sleep gives threads outside the looper, such as network reads, time to move on
        // between steps.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
