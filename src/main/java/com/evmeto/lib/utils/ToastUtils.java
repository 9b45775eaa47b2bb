/*
 * The four one-argument methods all give the same short toast at the default bottom position
 * through the three-argument showToast. That method checks its input and builds the toast inside a
 * Runnable. The Runnable runs at once on the main thread and is posted to the main looper from any
 * other thread.
 */
package com.evmeto.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Toasts on the application context. Callable from any thread: the toast is shown on the main
 * thread.
 */
public class ToastUtils {

    public static void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    public static void showShortToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    public static void show(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    public static void showText(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     * @param gravity  Gravity.TOP, Gravity.CENTER or Gravity.BOTTOM
     */
    public static void showToast(final CharSequence text, final int duration, final int gravity) {
        // Empty text, or no application set yet, gives no toast and no error.
        if (text == null || text.length() == 0 || DYEnvConfig.application == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(DYEnvConfig.application, text, duration);
                // Bottom keeps the system's own position and offset, so only other gravities are
                // set, with zero offsets.
                if (gravity != Gravity.BOTTOM) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
