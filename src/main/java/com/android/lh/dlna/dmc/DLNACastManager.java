package com.android.lh.dlna.dmc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.lh.dlna.dmc.control.ICastInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportInfo;

/**
 * The cast controller (DLNA media controller): finds renderers, keeps the selected one and sends
 * it playback actions, reporting each outcome to the registered listeners on the main thread.
 *
 * No UPnP stack runs here (Cling isn't served and there are no multicast peers): a search sends
 * nothing, so no renderer is ever found, and every action or query sent to a device fails with the
 * reason.
 */
public class DLNACastManager {
    private static final String TAG = "DLNACastManager";
    private static volatile DLNACastManager sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnDeviceRegistryListener> deviceListeners = new CopyOnWriteArrayList<>();
    /** Renderers found by the last search. */
    private final List<Device<?, ?, ?>> devices = new CopyOnWriteArrayList<>();
    /** Local media servers added to the registry. */
    private final List<Device<?, ?, ?>> mediaServers = new CopyOnWriteArrayList<>();
    /** How many callers hold the cast service bound; searching needs at least one. */
    private int bindCount;
    private Device<?, ?, ?> device;

    private ICastInterface.CastEventListener castListener;
    private ICastInterface.StopEventListener stopListener;
    private ICastInterface.SeekToEventListener seekToListener;
    private ICastInterface.PauseEventListener pauseListener;
    private ICastInterface.PlayEventListener playListener;
    private ICastInterface.SubscriptionListener subscriptionListener;

    public static DLNACastManager getInstance() {
        if (sInstance == null) {
            synchronized (DLNACastManager.class) {
                if (sInstance == null) {
                    sInstance = new DLNACastManager();
                }
            }
        }
        return sInstance;
    }

    // ---- cast service ----

    public synchronized void bindCastService(Context context) {
        bindCount++;
        Log.d(TAG, "bindCastService, bound " + bindCount);
    }

    /**
     * When the last caller unbinds, the control point is gone and the renderers it found are
     * forgotten.
     */
    public synchronized void unbindCastService(Context context) {
        if (bindCount == 0) {
            return;
        }
        bindCount--;
        Log.d(TAG, "unbindCastService, bound " + bindCount);
        if (bindCount == 0) {
            removeAllDevices();
        }
    }

    // ---- discovery ----

    /**
     * A listener first hears of the renderers already found, then of each one added, updated or
     * removed.
     */
    public void registerDeviceListener(OnDeviceRegistryListener listener) {
        if (listener == null || deviceListeners.contains(listener)) {
            return;
        }
        deviceListeners.add(listener);
        for (Device<?, ?, ?> found : devices) {
            listener.onDeviceAdded(found);
        }
    }

    public void unregisterListener(OnDeviceRegistryListener listener) {
        deviceListeners.remove(listener);
    }

    /**
     * Searches for renderers of the type (all when null) for maxSeconds. The renderers found by an
     * earlier search are removed first; none answers here, so listeners hear of no new one.
     */
    public void search(DeviceType type, int maxSeconds) {
        synchronized (this) {
            if (bindCount == 0) {
                Log.w(TAG, "search: cast service not bound");
                return;
            }
        }
        removeAllDevices();
        Log.i(TAG, "search " + (type == null ? "all" : type) + " for " + maxSeconds
                + " s: no UPnP network here, no renderer can answer");
    }

    private void removeAllDevices() {
        for (Device<?, ?, ?> found : devices) {
            devices.remove(found);
            for (OnDeviceRegistryListener listener : deviceListeners) {
                listener.onDeviceRemoved(found);
            }
        }
    }

    // ---- local media servers ----

    public void addMediaServer(Device<?, ?, ?> server) {
        if (server != null && !mediaServers.contains(server)) {
            mediaServers.add(server);
            Log.d(TAG, "addMediaServer " + server);
        }
    }

    public void removeMediaServer(Device<?, ?, ?> server) {
        if (mediaServers.remove(server)) {
            Log.d(TAG, "removeMediaServer " + server);
        }
    }

    // ---- selected renderer ----

    public void setDevice(Device<?, ?, ?> device) {
        this.device = device;
        Log.d(TAG, "setDevice " + device);
    }

    public Device<?, ?, ?> getDevice() {
        return device;
    }

    // ---- listeners ----

    public void registerActionCallbacks(ICastInterface.CastEventListener castListener,
                                        ICastInterface.StopEventListener stopListener,
                                        ICastInterface.SeekToEventListener seekToListener,
                                        ICastInterface.PauseEventListener pauseListener,
                                        ICastInterface.PlayEventListener playListener) {
        this.castListener = castListener;
        this.stopListener = stopListener;
        this.seekToListener = seekToListener;
        this.pauseListener = pauseListener;
        this.playListener = playListener;
    }

    public void unregisterActionCallbacks() {
        castListener = null;
        stopListener = null;
        seekToListener = null;
        pauseListener = null;
        playListener = null;
    }

    public void registerSubscriptionListener(ICastInterface.SubscriptionListener listener) {
        subscriptionListener = listener;
    }

    // ---- actions ----

    /**
     * Casts to the device given, or to the selected one when null; a device given becomes the
     * selected one.
     */
    public void cast(Device<?, ?, ?> device, CastObject castObject) {
        if (device != null) {
            this.device = device;
        }
        Log.d(TAG, "cast " + (castObject == null ? null : castObject.url));
        fail(castListener, "cast");
    }

    public void play() {
        fail(playListener, "play");
    }

    public void pause() {
        fail(pauseListener, "pause");
    }

    public void stop() {
        fail(stopListener, "stop");
    }

    /**
     * @param position milliseconds
     */
    public void seekTo(long position) {
        fail(seekToListener, "seekTo " + position);
    }

    public void setVolume(int volume) {
        Log.w(TAG, "setVolume " + volume + ": " + failure(device));
    }

    public void setMute(boolean mute) {
        Log.w(TAG, "setMute " + mute + ": " + failure(device));
    }

    // ---- queries ----

    public void getTransportInfo(Device<?, ?, ?> device, ICastInterface.GetInfoListener<TransportInfo> listener) {
        answer(listener, failure(device));
    }

    public void getPositionInfo(Device<?, ?, ?> device, ICastInterface.GetInfoListener<PositionInfo> listener) {
        answer(listener, failure(device));
    }

    /**
     * Why an action or query can't reach the device.
     */
    private String failure(Device<?, ?, ?> target) {
        if (target == null) {
            return "no device selected";
        }
        String name = target.getDetails() == null ? String.valueOf(target.getIdentity())
                : target.getDetails().getFriendlyName();
        return "cannot reach " + name + ": no UPnP network here";
    }

    private void fail(ICastInterface.EventListener<?> listener, String action) {
        String message = action + " failed: " + failure(device);
        Log.w(TAG, message);
        if (listener != null) {
            mainHandler.post(() -> listener.onFailed(message));
        }
    }

    private <T> void answer(ICastInterface.GetInfoListener<T> listener, String errMsg) {
        if (listener != null) {
            mainHandler.post(() -> listener.onGetInfoResult(null, errMsg));
        }
    }
}
