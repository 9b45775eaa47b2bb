/*
 * Robolectric stand-in for the native player engine libevlarex behind
 * com.dalroro.playenginesdk.EvlaRex (the renderer can't be had). It draws no pixels, but answers as
 * the engine does, through EvlaRex's own callbacks (onEvlaRexEvent, onLoadSubtitleCallback,
 * onDownloadSubtitleCallback, onVideoThumbnailData), called by reflection:
 * - play opens the path from the next timer tick on (the engine opens asynchronously; a network
 *   source is read on a worker thread): onOpenResult, then onVideoHeader (or onOnlyAudioMode),
 *   onAudioTracks, onBuffering/onBuffered. Local files, http(s) URLs (webdav arrives as http(s)
 *   with the user and password in it) and smb:// files are read (MediaProbe); a source that can't
 *   be reached, another scheme, or a readable file that is neither an MP4/MOV family file nor named
 *   as another media kind gives onOpenResult 0 and onPlayingFailed;
 * - the duration, picture size, frame rate and tracks are read from MP4/MOV family files; other
 *   media kinds, opened by their name, get one 1920x1080 video track (none for audio) and one
 *   stereo track, and a fixed known duration per path, DEFAULT_DURATION_MS unless one was set with
 *   setKnownDuration; what the file doesn't tell (pixel format, bits per pixel, an unknown frame
 *   rate) is left out: -1, 0 and 0;
 * - each tick of EvlaRex's UI timer moves the position by the elapsed (Robolectric) clock times the
 *   play speed while playing, reports onPlayingProgress every PROGRESS_INTERVAL_MS and
 *   onPlayingEnded once at the end; seek, pause, speed, the start time and a frame step (one frame
 *   of the frame rate) act on that position; a frame step and a seek while paused report it at once;
 * - subtitles: files beside a local video named as the video less its extension, then "." and a
 *   subtitle extension (a language tag may come between), plus the files given to
 *   loadSubtitleFromFile(s), each loaded once; a download finds none (no subtitle server here).
 */
package cn.dalroro.stellartv.shadows;

import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;

import com.dalroro.playenginesdk.EvlaRex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@Implements(EvlaRex.class)
public class ShadowEvlaRex {
    public static final long DEFAULT_DURATION_MS = 10 * 60 * 1000L;
    public static final long PROGRESS_INTERVAL_MS = 500L;
    private static final String[] SUBTITLE_EXT = {"srt", "ass", "ssa", "vtt", "sub", "smi"};
    private static final AtomicLong HANDLES = new AtomicLong(0x1000);
    /** Known durations of paths that can't be read, kept for the life of the process. */
    private static final Map<String, Long> KNOWN_DURATIONS = new HashMap<>();

    @RealObject
    private EvlaRex real;

    private String path;
    /** The open under way, from play until its result has been told; stop drops it. */
    private Opening opening;
    private boolean opened;
    private boolean ended;
    private boolean paused;
    private long durationMs;
    private long basePosition;
    private long baseClock;
    private long lastReport = -PROGRESS_INTERVAL_MS;
    private long startTime;
    private float speed = 1f;
    private float fps;
    private final List<MediaProbe.Track> audioTracks = new ArrayList<>();
    private int currentAudio;
    private final List<String> subtitles = new ArrayList<>();
    private int mainSubtitle = -1;
    private int secondSubtitle = -1;

    /** Sets the duration the engine reports for a path it can't read (a network stream, say). */
    public static synchronized void setKnownDuration(String path, long durationMs) {
        KNOWN_DURATIONS.put(path, durationMs);
    }

    static synchronized long knownDuration(String path) {
        Long d = KNOWN_DURATIONS.get(path);
        if (d == null) {
            d = DEFAULT_DURATION_MS;
            KNOWN_DURATIONS.put(path, d);
        }
        return d;
    }

    @Implementation
    protected long nativeNewEvlaRex() {
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected long nativeDestroyEvlaRex(long handle) {
        nativeStop(handle);
        return 0;
    }

    /** A source being read; done is set once probe holds what was read (null: it can't be opened). */
    private static final class Opening {
        final String path;
        boolean started;
        volatile boolean done;
        MediaProbe probe;

        Opening(String path) {
            this.path = path;
        }
    }

    @Implementation
    protected void nativePlay(long handle, String path, Surface surface) {
        this.path = path;
        opening = new Opening(path);
        opened = false;
        ended = false;
        paused = false;
        durationMs = 0;
        basePosition = 0;
        audioTracks.clear();
        subtitles.clear();
        mainSubtitle = -1;
        secondSubtitle = -1;
    }

    @Implementation
    protected void nativeSetPlayStartTime(long handle, long timestamp) {
        startTime = Math.max(0, timestamp);
    }

    @Implementation
    protected void nativeTimerRoutine(long handle) {
        Opening o = opening;
        if (o != null) {
            if (!o.started) {
                o.started = true;
                Runnable read = () -> {
                    o.probe = probe(o.path);
                    o.done = true;
                };
                if (localFile(o.path) != null) {
                    read.run();
                } else {
                    new Thread(read, "evlarex-open").start();
                }
            }
            if (o.done) {
                opening = null;
                open(o.probe);
            }
            return;
        }
        if (!opened || ended) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long pos = position();
        if (durationMs > 0 && pos >= durationMs) {
            ended = true;
            basePosition = durationMs;
            baseClock = now;
            event("onPlayingProgress", progress(durationMs));
            event("onPlayingEnded", "");
            return;
        }
        if (!paused && now - lastReport >= PROGRESS_INTERVAL_MS) {
            lastReport = now;
            event("onPlayingProgress", progress(pos));
        }
    }

    /**
     * What the engine reads from path, or null when it can't open it: a source it can't reach, a
     * scheme it doesn't play, or a readable file that is no media.
     */
    static MediaProbe probe(String path) {
        File local = localFile(path);
        String scheme = local != null ? "file" : Uri.parse(path).getScheme().toLowerCase(Locale.ROOT);
        try (MediaProbe.Source source = local != null ? MediaProbe.fileSource(local)
                : scheme.equals("http") || scheme.equals("https") ? MediaProbe.httpSource(path)
                : scheme.equals("smb") ? MediaProbe.smbSource(path) : null) {
            if (source == null) {
                return null;
            }
            MediaProbe probe = MediaProbe.read(source);
            String name = local != null ? local.getName() : String.valueOf(Uri.parse(path).getPath());
            return !probe.tracks.isEmpty() || MediaProbe.isUnprobedMediaName(name) ? probe : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void open(MediaProbe probe) {
        File local = localFile(path);
        if (probe == null) {
            event("onOpenResult", "{\"result\":0}");
            event("onPlayingFailed", "");
            return;
        }
        durationMs = probe.durationMs >= 0 ? probe.durationMs : knownDuration(path);
        MediaProbe.Track video = null;
        for (MediaProbe.Track t : probe.tracks) {
            if (t.video && video == null) {
                video = t;
            } else if (!t.video) {
                audioTracks.add(t);
            }
        }
        boolean audioOnly = MediaProbe.isAudioName(path) || (!probe.tracks.isEmpty() && video == null);
        if (probe.tracks.isEmpty()) {
            // nothing read from the file: one video track of the common size unless the name says
            // audio, and one stereo audio track
            if (!audioOnly) {
                video = new MediaProbe.Track();
                video.video = true;
                video.width = 1920;
                video.height = 1080;
            }
            MediaProbe.Track a = new MediaProbe.Track();
            a.channels = 2;
            a.sampleRate = 48000;
            audioTracks.add(a);
        }
        if (local != null) {
            findSubtitlesBeside(local);
        }
        fps = video == null ? 0 : video.fps;
        opened = true;
        basePosition = Math.min(startTime, durationMs);
        startTime = 0;
        baseClock = SystemClock.uptimeMillis();
        lastReport = -PROGRESS_INTERVAL_MS;
        event("onOpenResult", "{\"result\":1}");
        if (audioOnly) {
            event("onOnlyAudioMode", "");
        } else {
            event("onVideoHeader", header(video));
        }
        if (!audioTracks.isEmpty()) {
            currentAudio = 0;
            event("onAudioTracks", audioTracksJson());
        }
        event("onBuffering", "");
        event("onBuffered", "");
    }

    private static File localFile(String path) {
        if (path == null) {
            return new File("");
        }
        if (path.startsWith("file://")) {
            return new File(Uri.parse(path).getPath());
        }
        if (path.startsWith("/")) {
            return new File(path);
        }
        if (path.matches("^[A-Za-z][A-Za-z0-9+.-]*://.*")) {
            return null;
        }
        return new File(path);
    }

    private void findSubtitlesBeside(File media) {
        File dir = media.getParentFile();
        String name = media.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String n = f.getName();
            String lower = n.toLowerCase(Locale.ROOT);
            if (!f.isFile() || !n.startsWith(base + ".")) {
                continue;
            }
            for (String ext : SUBTITLE_EXT) {
                if (lower.endsWith("." + ext)) {
                    subtitles.add(f.getAbsolutePath());
                    break;
                }
            }
        }
        if (!subtitles.isEmpty()) {
            mainSubtitle = 0;
        }
    }

    private long position() {
        if (!opened) {
            return basePosition;
        }
        if (paused || ended) {
            return basePosition;
        }
        long elapsed = SystemClock.uptimeMillis() - baseClock;
        long pos = basePosition + (long) (elapsed * speed);
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    private void rebase() {
        basePosition = position();
        baseClock = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void nativePausePlay(long handle, boolean pause) {
        rebase();
        paused = pause;
    }

    @Implementation
    protected void nativeSeek(long handle, long timestamp, boolean immediate) {
        long target = Math.max(0, durationMs > 0 ? Math.min(timestamp, durationMs) : timestamp);
        if (!opened) {
            startTime = target;
            return;
        }
        basePosition = target;
        baseClock = SystemClock.uptimeMillis();
        ended = false;
        lastReport = -PROGRESS_INTERVAL_MS;
        if (paused) {
            // paused, the engine shows the sought frame and reports its position at once
            event("onPlayingProgress", progress(target));
        }
    }

    @Implementation
    protected void NativeRequireNextVideoFrame(long handle) {
        stepFrame(1);
    }

    @Implementation
    protected void NativeRequirePreviousVideoFrame(long handle) {
        stepFrame(-1);
    }

    /** Moves the position one frame on or back (none when the frame rate is unknown) and reports it. */
    private void stepFrame(int frames) {
        if (!opened || fps <= 0) {
            return;
        }
        rebase();
        long pos = Math.max(0, basePosition + Math.round(frames * 1000 / fps));
        basePosition = durationMs > 0 ? Math.min(pos, durationMs) : pos;
        ended = false;
        lastReport = baseClock;
        event("onPlayingProgress", progress(basePosition));
    }

    @Implementation
    protected void nativeSetPlaySpeed(long handle, float speed) {
        rebase();
        this.speed = speed > 0 ? speed : 1f;
    }

    @Implementation
    protected void nativeStop(long handle) {
        opening = null;
        opened = false;
        paused = false;
        basePosition = 0;
    }

    @Implementation
    protected long nativeGetVideoTimeLength(long handle) {
        return opened ? durationMs : 0;
    }

    @Implementation
    protected void nativeSwitchAudioTrack(long handle, int index, String description) {
        if (index < 0 || index >= audioTracks.size()) {
            return;
        }
        currentAudio = index;
        try {
            event("onAudioTrackSelected", audioTrackJson(audioTracks.get(index), index).toString());
        } catch (JSONException e) {
            // not reached: only numbers and strings are put
        }
    }

    @Implementation
    protected EvlaRex.SubtitleList nativeGetSubtitleList(long handle) {
        if (subtitles.isEmpty()) {
            return null;
        }
        EvlaRex.SubtitleList list = new EvlaRex.SubtitleList();
        list.subtitles = subtitles.toArray(new String[0]);
        list.mainIndex = mainSubtitle;
        list.secondIndex = secondSubtitle;
        return list;
    }

    @Implementation
    protected void nativeSwitchSubtitleTrack(long handle, int index, boolean useSecond) {
        int i = index >= 0 && index < subtitles.size() ? index : -1;
        if (useSecond) {
            secondSubtitle = i;
        } else {
            mainSubtitle = i;
        }
    }

    @Implementation
    protected void nativeLoadSubtitleFromFile(long handle, String file, boolean useSecond) {
        if (subtitles.contains(file)) {
            // already loaded: nothing changes and nothing is reported
            return;
        }
        boolean ok = loadSubtitle(file, useSecond);
        ReflectionHelpers.callInstanceMethod(real, "onLoadSubtitleCallback",
                ClassParameter.from(boolean.class, ok),
                ClassParameter.from(String.class, file),
                ClassParameter.from(String.class, file == null ? null : new File(file).getName()));
    }

    @Implementation
    protected void nativeLoadSubtitleFromFiles(long handle, String[] files) {
        for (String file : files) {
            nativeLoadSubtitleFromFile(handle, file, false);
        }
    }

    private boolean loadSubtitle(String file, boolean useSecond) {
        if (file == null) {
            return false;
        }
        File local = localFile(file);
        if (local != null && !(local.isFile() && local.canRead())) {
            return false;
        }
        int index = subtitles.indexOf(file);
        if (index < 0) {
            subtitles.add(file);
            index = subtitles.size() - 1;
        }
        if (useSecond) {
            secondSubtitle = index;
        } else {
            mainSubtitle = index;
        }
        return true;
    }

    @Implementation
    protected void nativeDownloadSubtitle(long handle, String savePath) {
        // no subtitle server can be reached here: the search finds nothing
        ReflectionHelpers.callInstanceMethod(real, "onDownloadSubtitleCallback",
                ClassParameter.from(String.class, path),
                ClassParameter.from(String[].class, new String[0]));
    }

    @Implementation
    protected void nativeRequestVideoThumbnail(long handle, int timestamp, int width, int height, boolean keypoint) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // a renderer without pixels: the frame is black
        int[] data = new int[width * height];
        java.util.Arrays.fill(data, 0xff000000);
        ReflectionHelpers.callInstanceMethod(real, "onVideoThumbnailData",
                ClassParameter.from(int[].class, data),
                ClassParameter.from(int.class, timestamp),
                ClassParameter.from(int.class, width),
                ClassParameter.from(int.class, height));
    }

    @Implementation
    protected static String NativeCodecNameFromId(int id) {
        switch (id) {
            case 2: return "mpeg2video";
            case 12: return "mpeg4";
            case 27: return "h264";
            case 139: return "vp8";
            case 167: return "vp9";
            case 173: return "hevc";
            case 226: return "av1";
            case 65536: return "pcm_s16le";
            case 86017: return "mp3";
            case 86018: return "aac";
            case 86019: return "ac3";
            case 86020: return "dts";
            case 86021: return "vorbis";
            case 86028: return "flac";
            case 86056: return "eac3";
            case 86076: return "opus";
            default: return "unknown_codec";
        }
    }

    @Implementation
    protected static String NativePixelFormatName(int id) {
        switch (id) {
            case 0: return "yuv420p";
            case 4: return "yuv422p";
            case 5: return "yuv444p";
            case 23: return "nv12";
            case 24: return "nv21";
            default: return "unknown";
        }
    }

    @Implementation
    protected static String NativeChannelLayoutName(int id) {
        switch (id) {
            case 0x4: return "mono";
            case 0x3: return "stereo";
            case 0xB: return "3.0";
            case 0x33: return "quad";
            case 0x37: return "5.0";
            case 0x3F: return "5.1";
            case 0x60F: return "5.1(side)";
            case 0x63F: return "7.1";
            default: return Integer.bitCount(id) + " channels";
        }
    }

    @Implementation
    protected static String NativeEnglishFullname(String ansi) {
        String name = new Locale(ansi).getDisplayLanguage(Locale.ENGLISH);
        return name == null || name.isEmpty() ? ansi : name;
    }

    private void event(String method, String param) {
        ReflectionHelpers.callInstanceMethod(real, "onEvlaRexEvent",
                ClassParameter.from(String.class, method),
                ClassParameter.from(String.class, param));
    }

    private String progress(long pos) {
        return "{\"curPts\":" + pos + ",\"duration\":" + durationMs + "}";
    }

    private static String header(MediaProbe.Track v) {
        try {
            return new JSONObject()
                    .put("width", v.width)
                    .put("height", v.height)
                    .put("fps", v.fps)
                    .put("bpp", 0)
                    .put("pixFormat", -1)
                    .put("codecId", v.codecId)
                    .put("rotation", 0)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private String audioTracksJson() {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < audioTracks.size(); i++) {
                array.put(audioTrackJson(audioTracks.get(i), i).put("curTrack", currentAudio));
            }
        } catch (JSONException e) {
            // not reached: only numbers and strings are put
        }
        return array.toString();
    }

    private static JSONObject audioTrackJson(MediaProbe.Track a, int index) throws JSONException {
        return new JSONObject()
                .put("channelLayout", a.channels == 1 ? 0x4 : a.channels == 6 ? 0x3F : a.channels == 8 ? 0x63F : 0x3)
                .put("channels", a.channels)
                .put("codeRate", 0)
                .put("codecId", a.codecId)
                .put("sampleRate", a.sampleRate)
                .put("streamIdx", index)
                .put("language", a.language)
                .put("title", "");
    }
}
