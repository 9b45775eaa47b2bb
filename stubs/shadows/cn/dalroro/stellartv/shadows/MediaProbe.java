/*
 * Part of the Robolectric stand-in for the native player engine (libevlarex): reads what a media
 * file itself says, for ShadowEvlaRex. MP4/MOV/3GP/M4A files are read box by box (mvhd duration,
 * per track tkhd size, hdlr kind, mdhd language and time scale, stsd codec, channels and sample
 * rate, stts frame rate). Anything else gives what can be known without decoding: its kind by
 * name. The bytes come from a local file, an http(s) URL through okhttp (a GET with a Range
 * header, which a server may ignore) or an smb:// file through jcifs-ng; nothing is decoded.
 */
package cn.dalroro.stellartv.shadows;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

final class MediaProbe {
    static final class Track {
        boolean video;
        int width;
        int height;
        int codecId;
        int channels;
        int sampleRate;
        String language = "und";
        long timescale;
        /** Frames per second from the sample table, 0 when it does not say. */
        float fps;
    }

    interface Reader {
        /** Reads up to len bytes at pos: the number read, -1 at the end. */
        int read(long pos, byte[] b, int off, int len) throws IOException;
    }

    /** The bytes of a source, read at a position; its length is -1 when the source does not say. */
    static final class Source implements Closeable {
        final Reader reader;
        final long length;
        private final Closeable file;

        Source(Reader reader, long length, Closeable file) {
            this.reader = reader;
            this.length = length;
            this.file = file;
        }

        @Override
        public void close() throws IOException {
            file.close();
        }
    }

    /** Duration in milliseconds, or -1 when the file does not say. */
    long durationMs = -1;
    final List<Track> tracks = new ArrayList<>();

    private static final String[] AUDIO_EXT = {"mp3", "aac", "m4a", "flac", "wav", "ogg", "ape", "wma", "amr", "opus"};
    /** Media kinds this probe can't read, which the engine opens by their name alone. */
    private static final String[] UNPROBED_MEDIA_EXT = {"mkv", "avi", "wmv", "flv", "ts", "m2ts", "mts", "webm",
            "mpg", "mpeg", "vob", "rm", "rmvb", "asf", "m3u8", "iso", "mp3", "aac", "flac", "wav", "ogg", "ape",
            "wma", "amr", "opus"};
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    static boolean isAudioName(String path) {
        return hasExtension(path, AUDIO_EXT);
    }

    static boolean isUnprobedMediaName(String name) {
        return hasExtension(name, UNPROBED_MEDIA_EXT);
    }

    private static boolean hasExtension(String path, String[] extensions) {
        String p = path.toLowerCase(Locale.ROOT);
        for (String ext : extensions) {
            if (p.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    /** Reads a source; one that is no ISO media file gives a probe with no duration and no tracks. */
    static MediaProbe read(Source source) {
        MediaProbe probe = new MediaProbe();
        try {
            long length = source.length;
            probe.walk(new Input(source), 0, length < 0 ? Long.MAX_VALUE : length, null);
        } catch (IOException | RuntimeException e) {
            // not an ISO media file, or cut short: keep what was read
        }
        return probe;
    }

    static Source fileSource(File file) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        return new Source((pos, b, off, len) -> {
            in.seek(pos);
            return in.read(b, off, len);
        }, in.length(), in);
    }

    /** An smb://[user[:password]@]host/share/path file, signed in as ShadowSamba does (as guest without a user). */
    static Source smbSource(String url) throws IOException {
        String rest = url.substring("smb://".length());
        int slash = rest.indexOf('/');
        int at = rest.lastIndexOf('@', slash < 0 ? rest.length() : slash);
        String user = at < 0 ? "" : rest.substring(0, at);
        int colon = user.indexOf(':');
        String password = colon < 0 ? "" : user.substring(colon + 1);
        try {
            SmbRandomAccessFile in = new SmbRandomAccessFile(new SmbFile("smb://" + rest.substring(at + 1),
                    ShadowSamba.newContext(colon < 0 ? user : user.substring(0, colon), password)), "r");
            return new Source((pos, b, off, len) -> {
                in.seek(pos);
                return in.read(b, off, len);
            }, in.length(), in::close);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** An http(s) URL, with the user and password it carries sent as basic credentials; connects at once. */
    static Source httpSource(String url) throws IOException {
        HttpSource http = new HttpSource(HttpUrl.get(url));
        http.connect(0);
        return new Source(http::read, http.length, http);
    }

    private static final class HttpSource implements Closeable {
        /** A jump ahead longer than this asks a server that takes ranges for a new range. */
        private static final long SKIP_LIMIT = 1 << 20;
        private final HttpUrl url;
        private Response response;
        private InputStream body;
        private long at;
        private long length = -1;
        private boolean ranges;

        HttpSource(HttpUrl url) {
            this.url = url;
        }

        void connect(long pos) throws IOException {
            close();
            Request.Builder request = new Request.Builder().url(url).header("Range", "bytes=" + pos + "-");
            if (!url.username().isEmpty()) {
                request.header("Authorization", Credentials.basic(url.username(), url.password()));
            }
            response = HTTP.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                close();
                throw new IOException("HTTP " + code);
            }
            ranges = response.code() == 206;
            at = ranges ? pos : 0;
            String range = response.header("Content-Range");
            if (length < 0) {
                length = range != null && range.contains("/") && !range.endsWith("*")
                        ? Long.parseLong(range.substring(range.lastIndexOf('/') + 1))
                        : response.body().contentLength();
            }
            body = response.body().byteStream();
        }

        int read(long pos, byte[] b, int off, int len) throws IOException {
            if (body == null || pos < at || (ranges && pos - at > SKIP_LIMIT)) {
                connect(pos);
            }
            while (at < pos) {
                long skipped = body.skip(pos - at);
                if (skipped <= 0) {
                    return -1;
                }
                at += skipped;
            }
            int n = body.read(b, off, len);
            if (n > 0) {
                at += n;
            }
            return n;
        }

        @Override
        public void close() {
            if (response != null) {
                response.close();
                response = null;
                body = null;
            }
        }
    }

    /** Big-endian reads at a moving position, through a buffer of the source's bytes. */
    private static final class Input {
        private final Source source;
        private final byte[] buffer = new byte[64 * 1024];
        private long bufferStart;
        private int bufferLength;
        private long pos;

        Input(Source source) {
            this.source = source;
        }

        void seek(long pos) {
            this.pos = pos;
        }

        void skipBytes(int n) {
            pos += n;
        }

        void readFully(byte[] b) throws IOException {
            for (int i = 0; i < b.length; ) {
                if (pos < bufferStart || pos >= bufferStart + bufferLength) {
                    bufferStart = pos;
                    bufferLength = Math.max(0, source.reader.read(pos, buffer, 0, buffer.length));
                    if (bufferLength == 0) {
                        throw new EOFException();
                    }
                }
                int n = (int) Math.min(b.length - i, bufferStart + bufferLength - pos);
                System.arraycopy(buffer, (int) (pos - bufferStart), b, i, n);
                i += n;
                pos += n;
            }
        }

        int readUnsignedByte() throws IOException {
            byte[] b = new byte[1];
            readFully(b);
            return b[0] & 0xff;
        }

        int readUnsignedShort() throws IOException {
            return readUnsignedByte() << 8 | readUnsignedByte();
        }

        int readInt() throws IOException {
            return readUnsignedShort() << 16 | readUnsignedShort();
        }

        long readLong() throws IOException {
            return (long) readInt() << 32 | (readInt() & 0xffffffffL);
        }
    }

    private void walk(Input in, long start, long end, Track track) throws IOException {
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
                        in.seek(body + (version == 1 ? 20 : 12));
                        track.timescale = in.readInt() & 0xffffffffL;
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
                case "stts":
                    if (track != null) {
                        // entries of (sample count, sample delta) in the track's time scale
                        in.seek(body + 4);
                        long entries = in.readInt() & 0xffffffffL;
                        long frames = 0;
                        long ticks = 0;
                        for (long i = 0; i < entries; i++) {
                            long count = in.readInt() & 0xffffffffL;
                            frames += count;
                            ticks += count * (in.readInt() & 0xffffffffL);
                        }
                        if (ticks > 0 && track.timescale > 0) {
                            track.fps = (float) ((double) frames * track.timescale / ticks);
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
