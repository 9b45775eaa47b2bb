/*
 * Reports screen on, screen off and user-unlock transitions to one ScreenStateListener.
 * startListening stores the listener and registers the inner receiver with the context for the
 * three broadcast actions. It then reports the current screen state from PowerManager right away,
 * so the listener does not have to wait for the next broadcast. The receiver is an inner class
 * that reads the outer stateListener, so broadcasts go to whichever listener was stored last.
 * stopListening unregisters the receiver instance created in the constructor.
 */
package com.dranorex.module.player.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

/**
 * <b>Description:</b> 屏幕状态广播接受
 */
public class ScreenListener {

    public static PatchRedirect patch;

    /**
     * Created once in the constructor, so registering and unregistering always use the same
     * instance.
     */
    public ScreenBroadcastReceiver receiver;

    public ScreenStateListener stateListener;

    public Context context;

    public ScreenListener(Context context) {
        this.context = context;
        receiver = new ScreenBroadcastReceiver();
    }

    public void startListening(ScreenStateListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, patch, false, 4653, new Class[]{ScreenStateListener.class}, Void.TYPE).isSupport) {
            return;
        }
        stateListener = listener;

        registerListener();

        dispatchScreenState();
    }

    public void stopListening() {
        if (PatchProxy.proxy(new Object[0], this, patch, false, 4655, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Android throws IllegalArgumentException if the receiver is not currently registered, so
        // this must follow startListening and run at most once per registration.
        context.unregisterReceiver(receiver);
    }

    private void registerListener() {
        if (PatchProxy.proxy(new Object[0], this, patch, false, 4656, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // ACTION_USER_PRESENT is sent after the keyguard is dismissed, separately from screen on.
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    private void dispatchScreenState() {
        if (PatchProxy.proxy(new Object[0], this, patch, false, 4654, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // isScreenOn gives only on or off, so this initial report never calls onUserPresent.
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (manager.isScreenOn()) {
            if (stateListener != null) {
                stateListener.onScreenOn();
            }
        } else {
            if (stateListener != null) {
                stateListener.onScreenOff();
            }
        }
    }

    public class ScreenBroadcastReceiver extends BroadcastReceiver {

        public static PatchRedirect patch;

        /**
         * Action string of the most recent broadcast; null until the first one arrives.
         */
        public String lastAction = null;

        private ScreenBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PatchProxy.proxy(new Object[]{context, intent}, this, patch, false, 4769, new Class[]{Context.class, Intent.class}, Void.TYPE).isSupport) {
                return;
            }
            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                stateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                stateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                stateListener.onUserPresent();
            }
        }
    }

    /**
     * Broadcast callbacks run on the main thread, because registerReceiver is called without a
     * Handler.
     */
    public interface ScreenStateListener {
        public static PatchRedirect patch = null;
        public void onScreenOn();
        public void onUserPresent();
        public void onScreenOff();
    }
}
