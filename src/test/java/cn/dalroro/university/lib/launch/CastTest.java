/*
 * Tests the cast features on top of AppStart, which resets static state as a new process would and
 * accepts the consent before home opens. The first test registers one real renderer service
 * instance as the binder for its component name, so the switch's start, bind, stop and unbind can
 * be checked against that same instance. The second plays a bundled clip in the player, feeds the
 * cast dialog one renderer, picks it, and looks for the failure in the log.
 */
package cn.dalroro.university.lib.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.dalroro.tv.widget.TabLayout;
import cn.dalroro.university.lib.launch.home.HomeActivity;
import cn.dalroro.university.sdk.launch.R;
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap;
import cn.obmetix.stellarplayer.wrap.StellarPlayerManager;

import com.android.lh.dlna.dmc.DmcManager;
import com.android.lh.dlna.dmr.DLNARendererService;
import com.dranorex.module.player.VideoActivity;
import com.dranorex.module.player.dialog.PlayerDMSDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.types.UDN;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Casting: the TV's renderer switch on the Cast tab, and casting the playing video from the player. */
@RunWith(RobolectricTestRunner.class)
public class CastTest extends AppStart {

    @Test
    public void theSwitchRunsTheRendererForThePlayerAndTurningItOffStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName renderer = new ComponentName(app, DLNARendererService.class);
        // the host's part: a bound service hands over its binder
        DLNARendererService service = Robolectric.buildService(DLNARendererService.class).create().get();
        // Registering the instance's own binder is what lets assertSame below compare the
        // manager's service with this exact object.
        shadowOf(app).setComponentNameAndServiceForBindService(renderer, service.onBind(null));
        HomeActivity home = acceptAndOpenHome();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Child 3 is the fourth tab.
        tabs.getChildAt(3).performClick();
        settle();
        // getNextStartedService consumes the intent, so it is checked once here.
        assertEquals(renderer, shadowOf(app).getNextStartedService().getComponent());
        assertSame(service, StellarPlayerManager.INSTANCE.getDlnaRendererService());

        home.findViewById(R.id.switch_group).performClick();
        assertNull(StellarPlayerManager.INSTANCE.getDlnaRendererService());
        assertEquals(renderer, shadowOf(app).getNextStoppedService().getComponent());
        // Exactly one connection is unbound by turning the switch off.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void pickingARendererCastsThePlayingVideoAndHearsWhyItFailed() throws Exception {
        // Only the consent is wanted here; the intent the launcher would start is dropped and the
        // player is started directly instead.
        accept();
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (InputStream in = getClass().getResourceAsStream("/media/clip.mp4")) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        VideoActivity player = start(VideoActivity.class, new Intent().putExtra("url", video.getPath()));
        // The manager keys players by the activity's hashCode as a string.
        EvlaRexWrap playing = StellarPlayerManager.INSTANCE.getPlayer(String.valueOf(player.hashCode()));
        assertEquals(video.getPath(), playing.getMediaPath());

        // as the more panel's 投屏 entry opens it
        PlayerDMSDialog dialog = new PlayerDMSDialog(player, playing);
        dialog.show();
        settle();
        // a renderer answering the search, as the controller reports it
        dialog.onDeviceAdded(new Device<>(new DeviceIdentity(new UDN("renderer-1")), new DeviceDetails("客厅电视")));
        settle();
        RecyclerView list = dialog.findViewById(R.id.video_dms_recycler_view);
        // The renderer added above is the only device, so it is row 0.
        View row = list.getChildAt(0);
        row.performClick();
        settle();

        // The path without its leading slash, URL-encoded, for example /data/clip.mp4 gives
        // data%2Fclip.mp4.
        String castPath = URLEncoder.encode(video.getPath().substring(1), "utf-8");
        boolean heard = false;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(DmcManager.class.getName())) {
            // Any one matching log line is enough, since the flag is OR-ed across all of them.
            heard |= log.msg.startsWith("Cast onFailed: cast http://") && log.msg.contains(castPath)
                    && log.msg.endsWith("cannot reach 客厅电视: no UPnP network here");
        }
        assertTrue(heard);
        dialog.dismiss();
    }
}
