/*
 * Part of the Robolectric stand-in for the native player engine (libevlarex): reads what a media
 * file itself says, for ShadowEvlaRex. MP4/MOV/3GP/M4A files are read box by box (mvhd duration,
 * per track tkhd size, hdlr kind, mdhd language, stsd codec, channels and sample rate). Anything
 * else gives what can be known without decoding: whether the file exists and its kind by name.
 */
package cn.dalroro.stellartv.shadows;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class MediaProbe {
    static final class Track {
        boolean video;
        int width;
        int height;
        int codecId;
        int channels;
        int sampleRate;
        String language = "und";
    }

    /** Duration in milliseconds, or -1 when the file does not say. */
    long durationMs = -1;
    final List<Track> tracks = new ArrayList<>();

    private static final String[] AUDIO_EXT = {"mp3", "aac", "m4a", "flac", "wav", "ogg", "ape", "wma", "amr", "opus"};

    static boolean isAudioName(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        for (String ext : AUDIO_EXT) {
            if (p.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    /** Reads a local file; an unreadable or unknown file gives a probe with no duration and no tracks. */
    static MediaProbe read(File file) {
        MediaProbe probe = new MediaProbe();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            probe.walk(in, 0, in.length(), null);
        } catch (IOException | RuntimeException e) {
            // not an ISO media file, or cut short: keep what was read
        }
        return probe;
    }

    private void walk(RandomAccessFile in, long start, long end, Track track) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            byte[] t = new byte[4];
            in.readFully(t);
            String type = new String(t, StandardCharsets.ISO_8859_1);
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end) {
                return;
            }
            long body = pos + header;
            switch (type) {
                case "moov":
                case "mdia":
                case "minf":
                case "stbl":
                    walk(in, body, pos + size, track);
                    break;
                case "trak": {
                    Track tr = new Track();
                    walk(in, body, pos + size, tr);
                    if (tr.video || tr.channels > 0) {
                        tracks.add(tr);
                    }
                    break;
                }
                case "mvhd": {
                    in.seek(body);
                    int version = in.readUnsignedByte();
                    in.skipBytes(3);
                    long timescale;
                    long duration;
                    if (version == 1) {
                        in.skipBytes(16);
                        timescale = in.readInt() & 0xffffffffL;
                        duration = in.readLong();
                    } else {
                        in.skipBytes(8);
                        timescale = in.readInt() & 0xffffffffL;
                        duration = in.readInt() & 0xffffffffL;
                    }
                    if (timescale > 0) {
                        durationMs = duration * 1000 / timescale;
                    }
                    break;
                }
                case "tkhd":
                    if (track != null) {
                        in.seek(body);
                        int version = in.readUnsignedByte();
                        in.seek(body + (version == 1 ? 88 : 76));
                        track.width = in.readInt() >>> 16;
                        track.height = in.readInt() >>> 16;
                    }
                    break;
                case "mdhd":
                    if (track != null) {
                        in.seek(body);
                        int version = in.readUnsignedByte();
                        in.seek(body + (version == 1 ? 32 : 20));
                        int lang = in.readUnsignedShort();
                        char[] c = {(char) (((lang >> 10) & 31) + 0x60), (char) (((lang >> 5) & 31) + 0x60), (char) ((lang & 31) + 0x60)};
                        track.language = new String(c);
                    }
                    break;
                case "hdlr":
                    if (track != null) {
                        in.seek(body + 8);
                        byte[] h = new byte[4];
                        in.readFully(h);
                        track.video = "vide".equals(new String(h, StandardCharsets.ISO_8859_1));
                    }
                    break;
                case "stsd":
                    if (track != null) {
                        in.seek(body + 8 + 4);
                        byte[] f = new byte[4];
                        in.readFully(f);
                        track.codecId = codecId(new String(f, StandardCharsets.ISO_8859_1));
                        if (!track.video) {
                            // sample entry: 8 header, 6 reserved, 2 index, 8 reserved, then channels, size, 4, rate
                            in.seek(body + 8 + 8 + 16);
                            track.channels = in.readUnsignedShort();
                            in.skipBytes(6);
                            track.sampleRate = in.readInt() >>> 16;
                        }
                    }
                    break;
                default:
                    break;
            }
            pos += size;
        }
    }

    /** FFmpeg's AVCodecID for an ISO sample entry name; 0 (AV_CODEC_ID_NONE) when unknown. */
    static int codecId(String fourcc) {
        switch (fourcc) {
            case "avc1":
            case "avc3":
                return 27;
            case "hvc1":
            case "hev1":
                return 173;
            case "mp4v":
                return 12;
            case "vp09":
                return 167;
            case "av01":
                return 226;
            case "mp4a":
                return 86018;
            case ".mp3":
                return 86017;
            case "ac-3":
                return 86019;
            case "ec-3":
                return 86056;
            case "Opus":
                return 86076;
            case "fLaC":
                return 86028;
            default:
                return 0;
        }
    }
}
