package com.android.lh.dlna.dms;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.types.UDN;

/**
 * The local media server (DLNA DMS): a UPnP device of this phone or TV under which local files are
 * offered to renderers at getBaseUrl() + the file's encoded path.
 *
 * No HTTP or UPnP server is run here: start and stop are only logged, and the files are not
 * served.
 */
public class MediaServer {
    private static final String TAG = "MediaServer";
    /** Port the media server's HTTP server listens on. */
    public static final int PORT = 8192;

    private final Device<DeviceIdentity, ?, ?> device;

    public MediaServer(Context context) {
        // The same UDN every time on the same model, so renderers see one server.
        UUID uuid = UUID.nameUUIDFromBytes(("MediaServer " + Build.MODEL).getBytes(StandardCharsets.UTF_8));
        device = new Device<>(new DeviceIdentity(new UDN(uuid.toString())),
                new DeviceDetails("Media Server (" + Build.MODEL + ")"));
    }

    public void start() {
        Log.i(TAG, "start " + getBaseUrl() + ": no HTTP server here, files are not served");
    }

    public void stop() {
        Log.i(TAG, "stop");
    }

    public Device<DeviceIdentity, ?, ?> getDevice() {
        return device;
    }

    /**
     * "http://address:port/", the address being this host's first site-local IPv4 address, which
     * renderers on the local network can reach (127.0.0.1 when it has none).
     */
    public String getBaseUrl() {
        return "http://" + localAddress() + ":" + PORT + "/";
    }

    private static String localAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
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
