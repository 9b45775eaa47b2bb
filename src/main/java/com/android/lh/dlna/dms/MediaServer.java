/*
 * Serves local files over a small HTTP server on PORT, and carries the UPnP Device that stands for
 * this server. start opens the listening socket and a daemon accept thread, which gives each
 * connection its own thread running serve. stop closes the socket, and that ends the accept loop.
 * serve reads one request and maps its decoded path to a file that must pass
 * TVStorageManager.isInside. It then answers 200, 206, 404 or 416.
 */
package com.android.lh.dlna.dms;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.dalroro.api.browser.utils.TVStorageManager;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.types.UDN;

/**
 * The local media server (DLNA DMS): a UPnP device of this phone or TV under which local files are
 * offered to renderers at getBaseUrl() + the file's form-encoded path less its leading '/', those
 * on the storage volumes alone. Its HTTP server answers GET and HEAD, with one byte range when
 * asked, so renderers can seek.
 */
public class MediaServer {
    private static final String TAG = "MediaServer";
    /** Port the media server's HTTP server listens on. */
    public static final int PORT = 8192;

    /**
     * Matches "bytes=first-last" with either end empty. A list of ranges such as "bytes=0-1,5-6"
     * does not match, so the whole file is sent.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final Device<DeviceIdentity, ?, ?> device;
    private final Context context;
    private ServerSocket serverSocket;

    public MediaServer(Context context) {
        this.context = context;
        // The same UDN every time on the same model, so renderers see one server.
        UUID uuid = UUID.nameUUIDFromBytes(("MediaServer " + Build.MODEL).getBytes(StandardCharsets.UTF_8));
        device = new Device<>(new DeviceIdentity(new UDN(uuid.toString())),
                new DeviceDetails("Media Server (" + Build.MODEL + ")"));
    }

    public synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        try {
            ServerSocket socket = new ServerSocket(PORT);
            // The field is set only after the bind succeeds, so a failed start leaves it null and
            // start can be called again.
            serverSocket = socket;
            Thread accept = new Thread(() -> {
                // The loop uses the local socket, not the field. Once stop closes it, accept
                // throws and the loop ends at the next check.
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        new Thread(() -> serve(client), TAG).start();
                    } catch (IOException e) {
                        Log.d(TAG, "accept ended: " + e);
                    }
                }
            }, TAG);
            // As a daemon thread, it does not keep the process alive by itself.
            accept.setDaemon(true);
            accept.start();
            Log.i(TAG, "serving files at " + getBaseUrl());
        } catch (IOException e) {
            Log.w(TAG, "cannot listen on port " + PORT + ": " + e);
        }
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
        Log.i(TAG, "stop");
    }

    /**
     * Answers one request: the file whose path is the request's decoded path, whole or the range
     * asked for.
     */
    private void serve(Socket client) {
        try (Socket socket = client; OutputStream out = socket.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            // A connection that closes at once gives a null line. That becomes "null", splits into
            // one part and ends as a 404.
            String[] request = String.valueOf(in.readLine()).split(" ");
            String range = null;
            // Headers are read up to the empty line that ends them. The Range name matches without
            // regard to case, and a later Range line replaces an earlier one.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.regionMatches(true, 0, "Range:", 0, 6)) {
                    range = line.substring(6).trim();
                }
            }
            // The path is an absolute file path, so "/storage/emulated/0/a%20b.mp4" opens
            // "/storage/emulated/0/a b.mp4". URLDecoder also turns '+' into a space.
            File file = request.length < 2 ? null : new File(URLDecoder.decode(request[1], "UTF-8"));
            // Only the device's shared storage is offered, never the app's own files.
            if (file == null || !file.isFile() || !TVStorageManager.isInside(context, file)) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            long length = file.length();
            long first = 0;
            long last = length - 1;
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            boolean partial = matcher != null && matcher.matches();
            // For a 1000-byte file, "bytes=-100" gives 900-999, "bytes=500-" gives 500-999 and
            // "bytes=0-2000" is cut to 0-999. A missing or unmatched header leaves 0-999 and sends
            // a 200.
            if (partial) {
                if (matcher.group(1).isEmpty()) {
                    first = Math.max(0, length - Long.parseLong(matcher.group(2)));
                } else {
                    first = Long.parseLong(matcher.group(1));
                    if (!matcher.group(2).isEmpty()) {
                        last = Math.min(last, Long.parseLong(matcher.group(2)));
                    }
                }
            }
            // A start at or past the end, such as "bytes=1000-" on 1000 bytes, gets 416 with the
            // full length.
            if (partial && first >= length) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            String head = (partial ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + first + "-" + last + "/" + length
                    : "HTTP/1.1 200 OK") + "\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                    + "\r\nContent-Length: " + Math.max(0, last - first + 1) + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            // HEAD gets the same headers as GET, Content-Length included, but no body.
            if ("HEAD".equals(request[0])) {
                return;
            }
            try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
                data.seek(first);
                byte[] buffer = new byte[64 * 1024];
                // Each read copies at most 64 KiB. The int cast cannot overflow because the count
                // is capped at the buffer size, and a file that ends early stops the copy.
                for (long left = last - first + 1; left > 0; ) {
                    int read = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    left -= read;
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.d(TAG, "request ended: " + e);
        }
    }

    public Device<DeviceIdentity, ?, ?> getDevice() {
        return device;
    }

    /**
     * "http://address:port/", the address being this host's first site-local IPv4 address, which
     * renderers on the local network can reach (127.0.0.1 when it has none).
     */
    public String getBaseUrl() {
        // The address is looked up on each call, so the URL follows the host's current network.
        return "http://" + localAddress() + ":" + PORT + "/";
    }

    private static String localAddress() {
        try {
            // Collections.list turns a null from getNetworkInterfaces into the
            // NullPointerException caught below.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Site-local means 10/8, 172.16/12 or 192.168/16, and the first such address
                    // found is used.
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            Log.w(TAG, "no network address: " + e);
        }
        return "127.0.0.1";
    }
}
