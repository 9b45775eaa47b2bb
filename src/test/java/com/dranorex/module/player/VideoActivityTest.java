package com.dranorex.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.dalroro.module.player.bean.MediaModel;
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap;

import com.alibaba.fastjson.JSONObject;
import com.dranorex.module.player.view.SubtitleViewModel;
import com.dranorex.module.player.viewmodel.PlayListViewModel;
import com.evmeto.module.player.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The player screen's panels, opened as a user does, on a local MP4 with a subtitle file beside it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class VideoActivityTest {

    private VideoActivity player;
    private ActivityController<VideoActivity> controller;

    /** Opens the test clip as the app's player provider does. */
    private VideoActivity open() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "movies");
        dir.mkdirs();
        for (String name : new String[]{"clip.mp4", "clip.srt"}) {
            try (InputStream in = getClass().getResourceAsStream("/media/" + name)) {
                Files.copy(in, new File(dir, name).toPath());
            }
        }
        return play(10);
    }

    /** Starts the player on the copied clip as the app's player provider does, for some ticks. */
    private VideoActivity play(int ticks) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new PlayerProvider().startPlayerActivity(app, new File(app.getExternalFilesDir(null), "movies/clip.mp4").getPath(), null);
        controller = Robolectric.buildActivity(VideoActivity.class, shadowOf(app).getNextStartedActivity());
        player = controller.setup().get();
        run(ticks);
        return player;
    }

    /** The engine ticks on its own timer thread, posting to the main looper. */
    private static void run(int ticks) throws Exception {
        for (int i = 0; i < ticks; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
    }

    private static EvlaRexWrap engine() {
        return PlayListViewModel.INSTANCE.getEvlaRex();
    }

    private void click(int id) throws Exception {
        player.findViewById(id).performClick();
        run(2);
    }

    /** Clicks the row or button showing this text. */
    private static void click(View root, String text) throws Exception {
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        run(2);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theMorePanelOpensFromTheTopBarAndASpeedOptionSetsTheEngineSpeed() throws Exception {
        open();
        click(R.id.video_top_more);
        assertTrue(player.findViewById(R.id.player_more_contain_view).isShown());
        assertTrue(find(player.findViewById(R.id.player_more_contain_view), "视频信息") != null);
        player.findViewById(R.id.player_more_layout).performClick();
        click(R.id.player_controller_speed);
        click(player.findViewById(R.id.player_speed_contain_view), "1.5倍");
        assertEquals(1.5f, engine().getPlaySpeed(), 0f);
        assertEquals("1.5X", ShadowToast.getTextOfLatestToast());
    }

    /** Remote keys to a window, as its input stage delivers them: to the focused view, the activity, then focus moves. */
    private static void keys(View window, int... codes) throws Exception {
        Object root = window.getViewRootImpl();
        ReflectionHelpers.callInstanceMethod(root, "windowFocusChanged", ClassParameter.from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(root, "ensureTouchMode", ClassParameter.from(boolean.class, false));
        for (int code : codes) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                ReflectionHelpers.callInstanceMethod(root, "dispatchKeyFromIme", ClassParameter.from(KeyEvent.class, new KeyEvent(action, code)));
            }
            run(2);
        }
    }

    @Test
    @Config(qualifiers = "+television")
    public void onATvTheRemoteReachesTheTopBarAndPicksInItsPanels() throws Exception {
        open();
        run(15);
        View window = player.getWindow().getDecorView();
        // the seek bar, UP to the top bar (音轨), RIGHT to 更多; in its panel 视频信息 is below and right of the first tool
        keys(window, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing() && find(info.getWindow().getDecorView(), "320 x 240") != null);
        keys(info.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
        // the seek bar, DOWN to the repeat mode, RIGHT past 播放列表 to 倍速; its panel starts on 1.0倍
        keys(window, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1.5f, engine().getPlaySpeed(), 0f);
        assertTrue(player.findViewById(R.id.video_seek_bar).isFocused());
        // paused, a key later the controller is still shown 6 s on
        engine().pausePlay(true);
        keys(window, KeyEvent.KEYCODE_DPAD_DOWN);
        run(40);
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_controller_view).getVisibility());
        // a second clip in the play list (DOWN left the focus on the repeat mode, RIGHT is 播放列表): RIGHT from its row
        // reaches that row's 删除, not the wider playing row's
        MediaModel other = new MediaModel();
        other.setPath("/clip2.mp4");
        PlayListViewModel.INSTANCE.getPlayList().add(other);
        keys(window, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        RecyclerView rows = player.findViewById(R.id.player_play_list);
        assertEquals(rows.getChildAt(1).findViewById(R.id.play_item_delete), window.findFocus());
        // BACK closes it; from the clip's start, CENTER on the seek bar plays again and the controller hides 4 s on
        engine().seek(0, false);
        keys(window, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER);
        run(30);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.player_controller_view).getVisibility());
    }

    @Test
    @Config(qualifiers = "+television")
    public void aClipOpenedAgainResumesWhereASeekWhilePausedLeftIt() throws Exception {
        open();
        View window = player.getWindow().getDecorView();
        // CENTER on the seek bar pauses, three RIGHTs seek 1.2 s on, still paused; BACK BACK leaves
        keys(window, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        int sought = ((SeekBar) player.findViewById(R.id.video_seek_bar)).getProgress();
        keys(window, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        play(3);
        long resumed = engine().getPosition();
        assertTrue(resumed + " after a seek to " + sought, resumed >= sought && resumed < sought + 1000);
    }

    @Test
    public void aClipPausedByTheUserStaysPausedWhenTheScreenIsLeftAndComeBackTo() throws Exception {
        open();
        engine().pausePlay(true);
        controller.pause().stop().restart().start().resume();
        run(2);
        assertEquals(EvlaRexWrap.STATE_PAUSED, engine().getPlayState());
    }

    @Test
    public void anM3uEntryGivesItsChannelItsTvgNameAndLogo() throws Exception {
        File m3u = File.createTempFile("channels", ".m3u");
        Files.write(m3u.toPath(), "#EXTM3U\n#EXTINF:-1 tvg-name=\"News\" tvg-logo=\"logo.png\",\nhttp://example.com/news.m3u8\n".getBytes());
        JSONObject channel = new PlayerProvider().parseM3u(m3u.getPath()).getJSONObject(0);
        assertEquals("News", channel.getString("name"));
        assertEquals("logo.png", channel.getString("logo"));
    }

    @Test
    public void theSubtitlePanelListsTheFileBesideTheVideoAndChoosingItLoadsItOnce() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "movies");
        dir.mkdirs();
        // a poster beside the clip, with the same base name, is not a subtitle
        new File(dir, "clip.jpg").createNewFile();
        open();
        int[] loads = {0};
        new ViewModelProvider(player).get(SubtitleViewModel.class).getSubtitlePath().observeForever(path -> {
            if (++loads[0] > 10) throw new AssertionError("the subtitle file is loaded again and again");
        });
        click(R.id.video_top_subtitle);
        RecyclerView list = player.findViewById(R.id.player_subtitle_list);
        assertEquals(2, list.getAdapter().getItemCount());
        String srt = engine().getSubtitleList().subtitles[0];
        assertTrue(srt.endsWith("clip.srt"));
        click(list, "不显示");
        loads[0] = 0;
        click(list, srt);
        assertEquals(0, engine().getSubtitleList().mainIndex);
        assertTrue(loads[0] <= 1);
    }

    /** The engine's play states as the player's views are told them. */
    private List<Integer> playStates() {
        List<Integer> states = new ArrayList<>();
        new ViewModelProvider(player).get(PlayerStateViewModel.class).getPlayState().observeForever(states::add);
        return states;
    }

    @Test
    public void aBookmarkAddedIsListedAndJumpingToItSeeks() throws Exception {
        open();
        click(R.id.video_top_more);
        click(player.findViewById(R.id.player_more_contain_view), "书签");
        click(R.id.video_bookmark_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.video_player_bookmark_dialog_edit_text)).setText("片头");
        dialog.findViewById(R.id.video_player_bookmark_dialog_ok).performClick();
        // the player's window has the focus again once the dialog is gone
        player.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        run(2);
        click(player.findViewById(R.id.player_bookmark_view), "1");
        RecyclerView list = player.findViewById(R.id.player_bookmark_recycler_view);
        assertTrue(list.isShown());
        assertEquals(1, list.getAdapter().getItemCount());
        // near the end the clip would end within a second; the jump takes it back to the mark
        List<Integer> states = playStates();
        engine().seek(7900, false);
        click(list, "片头");
        run(5);
        assertFalse(states.contains(EvlaRexWrap.STATE_ENDED));
    }

    /** A finger on the player at x, y, moved by dy, held for holdMs, then lifted. */
    private void touch(float x, float y, float dy, long holdMs) throws Exception {
        View view = player.findViewById(R.id.player_gesture_view);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        run(2);
    }

    @Test
    public void aSwipeUpOnTheRightHalfRaisesTheVolumeAndALongPressWhilePausedKeepsTheSpeed() throws Exception {
        open();
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        touch(720, 400, -270, 0);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        engine().setPlaySpeed(1.5f);
        engine().pausePlay(true);
        run(1);
        touch(480, 270, 0, 1000);
        assertEquals(1.5f, engine().getPlaySpeed(), 0f);
    }

    @Test
    public void dpadRightOnTheFocusedSeekBarSeeks() throws Exception {
        open();
        // a remote leaves touch mode; the controller hides after 3 s
        player.getWindow().getDecorView().requestFocusFromTouch();
        run(15);
        List<Integer> states = playStates();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        run(1);
        assertTrue(player.findViewById(R.id.video_seek_bar).isFocused());
        // each press moves the thumb by a twentieth of the 8 s clip: to its end, some 4 s ahead
        for (int i = 0; i < 25; i++) {
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        run(2);
        assertTrue(states.contains(EvlaRexWrap.STATE_ENDED));
    }
}
