/*
 * One instance serves the process. bindCastService makes the UPnP service, whose registry listener
 * fills the renderer list, and the last unbindCastService shuts it down. Each action builds an
 * invocation for the selected renderer and checks that it can be sent. It then runs through the
 * control point, and its outcome is posted to the matching listener. Queries follow the same path,
 * with a reader that turns the answer's outputs into an info object. Callers bind before searching
 * or acting, choose a renderer through setDevice or cast, and register action callbacks to hear
 * how actions ended.
 */
package com.android.lh.dlna.dmc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.lh.dlna.dmc.control.ICastInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.registry.RegistryListener;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;

/**
 * The cast controller (DLNA media controller): finds renderers through a UPnP service's control
 * point, keeps the selected one and sends it AVTransport and RenderingControl actions, reporting
 * each outcome to the registered listeners on the main thread.
 */
public class DLNACastManager {
    private static final String TAG = "DLNACastManager";
    /**
     * Service types named by every invocation: transport actions go to AV_TRANSPORT, while volume
     * and mute go to RENDERING_CONTROL.
     */
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile DLNACastManager sInstance;

    /**
     * Every listener call that starts in a registry or action callback is posted through this
     * handler to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists, so listeners can be added or removed while a notification loop runs;
     * each loop walks a snapshot.
     */
    private final List<OnDeviceRegistryListener> deviceListeners = new CopyOnWriteArrayList<>();
    /** Renderers found by the last search. */
    private final List<Device<?, ?, ?>> devices = new CopyOnWriteArrayList<>();
    /** Local media servers added to the registry. */
    private final List<Device<?, ?, ?>> mediaServers = new CopyOnWriteArrayList<>();
    /** How many callers hold the cast service bound; searching needs at least one. */
    private int bindCount;
    /** The UPnP service while the cast service is bound. */
    private UpnpServiceImpl upnpService;
    /**
     * The selected renderer, which every transport and rendering action targets. It is null until
     * setDevice or cast is given a device.
     */
    private Device<?, ?, ?> device;

    /**
     * One listener for each action kind, replaced all together by registerActionCallbacks. When a
     * listener is null, that action's outcome is only logged.
     */
    private ICastInterface.CastEventListener castListener;
    private ICastInterface.StopEventListener stopListener;
    private ICastInterface.SeekToEventListener seekToListener;
    private ICastInterface.PauseEventListener pauseListener;
    private ICastInterface.PlayEventListener playListener;
    private ICastInterface.SubscriptionListener subscriptionListener;

    public static DLNACastManager getInstance() {
        // Checked once without the lock for speed, then again inside it, so two threads racing
        // here make only one instance.
        if (sInstance == null) {
            synchronized (DLNACastManager.class) {
                if (sInstance == null) {
                    sInstance = new DLNACastManager();
                }
            }
        }
        return sInstance;
    }

    /** Renderers that answer a search, reported to the device listeners on the main thread. */
    private final RegistryListener registryListener = new RegistryListener() {
        @Override
        public void remoteDeviceAdded(Device<?, ?, ?> found) {
            // Posted, so the list change and the listener calls run on the main thread, in the
            // order the registry reported them.
            mainHandler.post(() -> {
                devices.add(found);
                for (OnDeviceRegistryListener listener : deviceListeners) {
                    listener.onDeviceAdded(found);
                }
            });
        }

        @Override
        public void remoteDeviceUpdated(Device<?, ?, ?> found) {
            mainHandler.post(() -> {
                // An update for a renderer not in the list, such as one cleared by a newer search,
                // is reported as an add. Listeners therefore hear of a renderer before any update
                // to it.
                if (!devices.contains(found)) {
                    devices.add(found);
                    for (OnDeviceRegistryListener listener : deviceListeners) {
                        listener.onDeviceAdded(found);
                    }
                    return;
                }
                for (OnDeviceRegistryListener listener : deviceListeners) {
                    listener.onDeviceUpdated(found);
                }
            });
        }

        @Override
        public void remoteDeviceRemoved(Device<?, ?, ?> found) {
            mainHandler.post(() -> {
                // Listeners hear onDeviceRemoved even for a renderer the list no longer held.
                devices.remove(found);
                for (OnDeviceRegistryListener listener : deviceListeners) {
                    listener.onDeviceRemoved(found);
                }
            });
        }
    };

    // ---- cast service ----

    public synchronized void bindCastService(Context context) {
        // Counts every bind, but only the first makes the service; later binds share it. After two
        // binds and one unbind the service keeps running.
        bindCount++;
        Log.d(TAG, "bindCastService, bound " + bindCount);
        if (upnpService == null) {
            upnpService = new UpnpServiceImpl(registryListener);
        }
    }

    /**
     * When the last caller unbinds, the control point is gone and the renderers it found are
     * forgotten.
     */
    public synchronized void unbindCastService(Context context) {
        // An unbind with no matching bind is ignored, so the count never goes below zero.
        if (bindCount == 0) {
            return;
        }
        bindCount--;
        Log.d(TAG, "unbindCastService, bound " + bindCount);
        if (bindCount == 0) {
            // The renderers are cleared before shutdown. Here listeners hear onDeviceRemoved on
            // the unbinding thread, not through the main handler.
            removeAllDevices();
            upnpService.shutdown();
            upnpService = null;
        }
    }

    // ---- discovery ----

    /**
     * A listener first hears of the renderers already found, then of each one added, updated or
     * removed.
     */
    public void registerDeviceListener(OnDeviceRegistryListener listener) {
        // A null listener, or one already in the list, is ignored, so no listener is ever notified
        // twice for the same event.
        if (listener == null || deviceListeners.contains(listener)) {
            return;
        }
        deviceListeners.add(listener);
        // The replay of renderers already found runs on the caller's thread.
        for (Device<?, ?, ?> found : devices) {
            listener.onDeviceAdded(found);
        }
    }

    public void unregisterListener(OnDeviceRegistryListener listener) {
        deviceListeners.remove(listener);
    }

    /**
     * Searches for renderers for maxSeconds; the renderers found by an earlier search are removed
     * first. Only a search of all devices (type null) is made.
     */
    public void search(DeviceType type, int maxSeconds) {
        // The field is read once into a local, because the last unbind sets it to null; the value
        // checked is the value used.
        UpnpServiceImpl service = upnpService;
        if (service == null) {
            Log.w(TAG, "search: cast service not bound");
            return;
        }
        removeAllDevices();
        service.getControlPoint().search(maxSeconds);
    }

    private void removeAllDevices() {
        // Removing while looping is allowed on a copy-on-write list: the loop walks a snapshot, so
        // each renderer present at the start is removed and reported exactly once.
        for (Device<?, ?, ?> found : devices) {
            devices.remove(found);
            for (OnDeviceRegistryListener listener : deviceListeners) {
                listener.onDeviceRemoved(found);
            }
        }
    }

    // ---- local media servers ----

    public void addMediaServer(Device<?, ?, ?> server) {
        // Null and a server already in the list (by equals) are ignored.
        if (server != null && !mediaServers.contains(server)) {
            mediaServers.add(server);
            Log.d(TAG, "addMediaServer " + server);
        }
    }

    public void removeMediaServer(Device<?, ?, ?> server) {
        // remove returns true only when the server was in the list, so only real removals are
        // logged.
        if (mediaServers.remove(server)) {
            Log.d(TAG, "removeMediaServer " + server);
        }
    }

    // ---- selected renderer ----

    public void setDevice(Device<?, ?, ?> device) {
        // Setting null clears the selection, and later actions then fail with "no device
        // selected".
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
     * selected one. Success carries the URL cast.
     */
    public void cast(Device<?, ?, ?> device, CastObject castObject) {
        // A null device keeps the current selection. For example, cast(null, obj) after
        // setDevice(d) casts to d.
        if (device != null) {
            this.device = device;
        }
        // A null castObject sends a null URL, and a success then reports null.
        String url = castObject == null ? null : castObject.url;
        ActionInvocation invocation = transport("SetAVTransportURI");
        invocation.setInput("CurrentURI", url);
        // The metadata is empty, so only the URI describes the media.
        invocation.setInput("CurrentURIMetaData", "");
        execute(invocation, "cast " + url, castListener, url);
    }

    public void play() {
        ActionInvocation invocation = transport("Play");
        // Speed "1" asks the renderer to play at normal speed.
        invocation.setInput("Speed", "1");
        execute(invocation, "play", playListener, null);
    }

    public void pause() {
        execute(transport("Pause"), "pause", pauseListener, null);
    }

    public void stop() {
        execute(transport("Stop"), "stop", stopListener, null);
    }

    /**
     * @param position milliseconds
     */
    public void seekTo(long position) {
        ActionInvocation invocation = transport("Seek");
        invocation.setInput("Unit", "REL_TIME");
        // The target is built from whole seconds, so the part below a second is dropped: 90500 ms
        // becomes 90 s. The listener still gets the position in milliseconds.
        invocation.setInput("Target", ModelUtil.toTimeString(position / 1000));
        execute(invocation, "seekTo " + position, seekToListener, position);
    }

    public void setVolume(int volume) {
        ActionInvocation invocation = rendering("SetVolume");
        invocation.setInput("DesiredVolume", volume);
        // No listener is passed, so volume and mute outcomes are only logged.
        execute(invocation, "setVolume " + volume, null, null);
    }

    public void setMute(boolean mute) {
        ActionInvocation invocation = rendering("SetMute");
        invocation.setInput("DesiredMute", mute);
        execute(invocation, "setMute " + mute, null, null);
    }

    // ---- queries ----

    public void getTransportInfo(Device<?, ?, ?> device, ICastInterface.GetInfoListener<TransportInfo> listener) {
        // Queries the device given, not the selected one. A state name that TransportState lacks,
        // including "null" for a missing output, makes valueOf throw IllegalArgumentException,
        // which query reports as an error.
        query(new ActionInvocation(device, AV_TRANSPORT, "GetTransportInfo"), listener, answer ->
                new TransportInfo(TransportState.valueOf(String.valueOf(answer.getOutput("CurrentTransportState")))));
    }

    public void getPositionInfo(Device<?, ?, ?> device, ICastInterface.GetInfoListener<PositionInfo> listener) {
        // Each output is read through String.valueOf, so a missing one becomes the text "null"
        // rather than null.
        query(new ActionInvocation(device, AV_TRANSPORT, "GetPositionInfo"), listener, answer ->
                new PositionInfo(String.valueOf(answer.getOutput("TrackDuration")),
                        String.valueOf(answer.getOutput("RelTime")), String.valueOf(answer.getOutput("AbsTime"))));
    }

    /**
     * An AVTransport action of the selected device's first instance.
     */
    private ActionInvocation transport(String action) {
        ActionInvocation invocation = new ActionInvocation(device, AV_TRANSPORT, action);
        // InstanceID 0 addresses the renderer's first instance.
        invocation.setInput("InstanceID", 0);
        return invocation;
    }

    /**
     * A RenderingControl action on the selected device's master channel.
     */
    private ActionInvocation rendering(String action) {
        ActionInvocation invocation = new ActionInvocation(device, RENDERING_CONTROL, action);
        invocation.setInput("InstanceID", 0);
        invocation.setInput("Channel", "Master");
        return invocation;
    }

    /**
     * Why an action can't be sent at all, or null when it can.
     */
    private String unsendable(ActionInvocation invocation) {
        // Checked before sending, so an action with no device, or sent while the service is
        // unbound, reaches the listener's failure path and is never handed to a control point.
        if (invocation.getDevice() == null) {
            return "no device selected";
        }
        return upnpService == null ? "cast service not bound" : null;
    }

    private <T> void execute(ActionInvocation invocation, String action, ICastInterface.EventListener<T> listener,
                             T result) {
        String reason = unsendable(invocation);
        if (reason != null) {
            fail(listener, action, reason);
            return;
        }
        upnpService.getControlPoint().execute(new ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation answer) {
                Log.d(TAG, action + " done");
                if (listener != null) {
                    // Success reports the value the caller passed (the URL, the position or null),
                    // not anything read from the answer.
                    mainHandler.post(() -> listener.onSuccess(result));
                }
            }

            @Override
            public void failure(ActionInvocation answer, String defaultMsg) {
                // fail posts to the main thread itself, so failures arrive on the main thread just
                // as successes do.
                fail(listener, action, defaultMsg);
            }
        });
    }

    private <T> void query(ActionInvocation invocation, ICastInterface.GetInfoListener<T> listener,
                           Answer<T> read) {
        String reason = unsendable(invocation);
        if (reason != null) {
            answer(listener, null, reason);
            return;
        }
        // Query invocations are built directly rather than through transport, so InstanceID 0 is
        // added here.
        invocation.setInput("InstanceID", 0);
        upnpService.getControlPoint().execute(new ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation answer) {
                try {
                    // Only an IllegalArgumentException from the reader becomes an error, with the
                    // action name in front of its message, for example "GetTransportInfo: ...".
                    answer(listener, read.from(answer), null);
                } catch (IllegalArgumentException e) {
                    answer(listener, null, invocation.getActionName() + ": " + e.getMessage());
                }
            }

            @Override
            public void failure(ActionInvocation answer, String defaultMsg) {
                answer(listener, null, defaultMsg);
            }
        });
    }

    /**
     * Turns the answer of a successful query into the info object that query reports.
     */
    private interface Answer<T> {
        T from(ActionInvocation answer);
    }

    private void fail(ICastInterface.EventListener<?> listener, String action, String reason) {
        // For example, "pause failed: no device selected".
        String message = action + " failed: " + reason;
        Log.w(TAG, message);
        if (listener != null) {
            mainHandler.post(() -> listener.onFailed(message));
        }
    }

    /**
     * A success passes the info with a null message; a failure passes null info with the message.
     */
    private <T> void answer(ICastInterface.GetInfoListener<T> listener, T info, String errMsg) {
        if (listener != null) {
            mainHandler.post(() -> listener.onGetInfoResult(info, errMsg));
        }
    }
}
