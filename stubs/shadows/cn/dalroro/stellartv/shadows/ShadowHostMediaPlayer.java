/*
 * The host's media player (android.media.MediaPlayer) under Robolectric, as a device has it: its own
 * ShadowMediaPlayer plays only a source it was given media info for. This one reads each source as
 * the engine stand-in does (ShadowEvlaRex.probe): one that can be read plays with its duration (a
 * fixed one for a kind known by its name, such as MP3), and one that can't be read fails with the
 * player's IOException. Nothing is decoded; prepare, start, pause and release are logged.
 */
package cn.dalroro.stellartv.shadows;

import android.media.MediaPlayer;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@Implements(MediaPlayer.class)
public class ShadowHostMediaPlayer extends ShadowMediaPlayer {
    private static final String TAG = "MediaPlayer";
    private String path;

    @Override
    @Implementation
    protected void setDataSource(String path) throws IOException {
        this.path = path;
        MediaProbe probe = ShadowEvlaRex.probe(path);
        if (probe == null) {
            addException(DataSource.toDataSource(path), new IOException("can't read " + path));
        } else {
            long duration = probe.durationMs >= 0 ? probe.durationMs : ShadowEvlaRex.knownDuration(path);
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) duration, 0));
        }
        super.setDataSource(path);
    }

    @Override
    @Implementation
    protected void prepare() {
        super.prepare();
        Log.i(TAG, "prepare " + path + ": " + getDuration() + " ms");
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        Log.i(TAG, "start " + path);
    }

    @Override
    @Implementation
    protected void _pause() {
        super._pause();
        Log.i(TAG, "pause " + path + " at " + getCurrentPosition() + " ms");
    }

    @Override
    @Implementation
    protected void _release() {
        super._release();
        Log.i(TAG, "release " + path);
    }
}
