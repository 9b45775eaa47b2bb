/*
 * Wraps a native discovery object whose handle is created in the constructor and kept in mNative.
 * send, ping, start and stop forward to native code only when that handle is non-zero, so a zero
 * handle turns them into no-ops. onFoundIp logs each address passed to it. Each method first
 * consults PatchProxy and returns at once when it reports isSupport.
 */
package com.dalroro.playenginesdk;

import android.util.Log;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

public class DeviceDiscovery {
    public static PatchRedirect patch$Redirect;
    /**
     * Handle from nativeNew; 0 means there is no native object and the calls below do nothing.
     */
    public long mNative;

    public DeviceDiscovery() {
        mNative = nativeNew();
    }

    private void onFoundIp(String ip) {
        if (PatchProxy.proxy(new Object[]{ip}, this, patch$Redirect, false, 7771,
                new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.i("DeviceDiscovery", "ip:" + ip);
    }

    private native long nativeNew();

    private native void nativeSend(long nativePtr, String message);

    private native void nativeStart(long nativePtr);

    private native void nativeStop(long nativePtr);

    public void ping() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7770,
                new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // A ping is just the literal message "ping" sent through send, so the same zero-handle
        // check applies.
        send("ping");
    }

    public void send(String json) {
        if (PatchProxy.proxy(new Object[]{json}, this, patch$Redirect, false, 7769,
                new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        // The field is read once into a local, so the check and the native call use the same
        // value.
        long nativePtr = this.mNative;
        if (nativePtr != 0) {
            nativeSend(nativePtr, json);
        }
    }

    public void start() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7767,
                new Class[0], Void.TYPE).isSupport) {
            return;
        }
        long nativePtr = this.mNative;
        if (nativePtr != 0) {
            nativeStart(nativePtr);
        }
    }

    public void stop() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7768,
                new Class[0], Void.TYPE).isSupport) {
            return;
        }
        long nativePtr = this.mNative;
        if (nativePtr != 0) {
            nativeStop(nativePtr);
        }
    }
}
