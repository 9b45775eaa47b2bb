/*
 * Turns raw device tilt angles from OrientationEventListener into requested screen orientations
 * for one OrientationChangeListener. Each reading is snapped to 0, 90, 180 or 270 degrees, or to
 * -1 between those bands. A reading is then dropped if any registered block listener vetoes it or
 * the system auto-rotate setting is off. Only a change from lastRotation is reported, and
 * lastRotation is updated only for readings that pass both checks, so a rotation held back while
 * blocked is reported once unblocked if it still differs.
 */
package com.dranorex.module.player.manager;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Description:</b> 横竖屏检测
 */
public class OrientationDetector extends OrientationEventListener {

    public static PatchRedirect patch;

    public static final String TAG = "OrientationDetector";

    /**
     * Receives portrait or landscape requests; while null, rotation changes are still tracked in
     * lastRotation but not reported.
     */
    public OrientationChangeListener orientationListener;
    /**
     * Veto sources consulted on every angle reading; duplicates are allowed because ArrayList.add
     * does not check, and remove drops only the first match.
     */
    public List<OnBlockListener> blockListeners;

    public Context context;

    /**
     * Last snapped rotation that passed the checks; it starts at 0, so a first portrait reading
     * produces no callback.
     */
    public int lastRotation;

    public OrientationDetector(Context context) {
        super(context);
        this.context = context;
        this.blockListeners = new ArrayList<>();
    }

    public void addBlockListener(OnBlockListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, patch, false, 4496, new Class[]{OnBlockListener.class}, Void.TYPE).isSupport) {
            return;
        }
        blockListeners.add(listener);
    }

    public void removeBlockListener(OnBlockListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, patch, false, 4497, new Class[]{OnBlockListener.class}, Void.TYPE).isSupport) {
            return;
        }
        blockListeners.remove(listener);
    }

    /**
     * Returns true as soon as any block listener returns true and skips the rest; an empty list
     * means not blocked.
     */
    private boolean isBlocked() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patch, false, 4498, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupport) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        boolean blocked = false;
        for (OnBlockListener listener : blockListeners) {
            if (blocked = listener.shouldBlock()) {
                break;
            }
        }
        return blocked;
    }

    /**
     * Reads the system accelerometer-rotation setting, where 0 means auto-rotate is off; if the
     * setting cannot be read, rotation is treated as unlocked.
     */
    public static boolean isRotationLocked(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, patch, true, 4499, new Class[]{Context.class}, Boolean.TYPE);
        if (proxyResult.isSupport) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setOrientationChangeListener(OrientationChangeListener listener) {
        this.orientationListener = listener;
    }

    public void clearOrientationChangeListener() {
        this.orientationListener = null;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (PatchProxy.proxy(new Object[]{orientation}, this, patch, false, 4495, new Class[]{Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        int newRotation = -1;
        // OrientationEventListener reports -1 when the device lies flat and no angle is known.
        if (orientation == -1) {
            return;
        }
        // Readings within 10 degrees of 0 snap to portrait; the others snap only inside 20-degree
        // windows around 90, 180 and 270, so 45 stays -1 while 85 becomes 90.
        if (orientation <= 350 && orientation >= 10) {
            if (orientation > 80 && orientation < 100) {
                newRotation = 90;
            } else if (orientation > 170 && orientation < 190) {
                newRotation = 180;
            } else if (orientation > 260 && orientation < 280) {
                newRotation = 270;
            }
        } else {
            newRotation = 0;
        }
        if (isBlocked() || isRotationLocked(context)) {
            return;
        }
        // A result of -1 or 180 differs from 0 and is stored without any callback, so turning back
        // to 0 afterwards reports portrait again.
        if (newRotation != lastRotation) {
            if (orientationListener != null) {
                if (newRotation == 0) {
                    orientationListener.onRequestedOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (newRotation == 90) {
                    orientationListener.onRequestedOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (newRotation == 270) {
                    orientationListener.onRequestedOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            lastRotation = newRotation;
        }
    }

    /**
     * Returning true makes the detector ignore the current reading entirely, leaving lastRotation
     * unchanged.
     */
    public interface OnBlockListener {
        public static PatchRedirect patch = null;

        boolean shouldBlock();
    }

    /**
     * Receives ActivityInfo SCREEN_ORIENTATION constants: portrait, landscape or reverse
     * landscape.
     */
    public interface OrientationChangeListener {
        public static PatchRedirect patch = null;

        void onRequestedOrientationChanged(int requestedOrientation);
    }
}
