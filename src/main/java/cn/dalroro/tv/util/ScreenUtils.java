/*
 * Rescales the app's display metrics so that the shorter screen side spans a requested number of
 * dp, and measures a view's left or top offset from the screen root or from a chosen ancestor.
 * Every public method first passes its arguments to PatchProxy with patchRedirect and returns the
 * proxy's result when isSupport is set; only otherwise does it run its own logic. The offset
 * getters delegate in a chain: getAbsoluteLeft calls getLeftOffset with a null parent, which
 * starts the recursive computeLeftOffset with first set to true, and the top methods mirror this.
 */
package cn.dalroro.tv.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

/**
 * 调整屏幕的密度, 使得指定的宽度是按照 sw dp 来进行适配
 */
public class ScreenUtils {
    public static PatchRedirect patchRedirect;

    /**
     * @param context
     * @param sw 指定swdp
     */
    public static void adjustDensity(Context context, int sw) {
        // When the proxy reports isSupport, the density adjustment is skipped entirely.
        if (PatchProxy.proxy(new Object[]{context, new Integer(sw)}, null, patchRedirect, true, 2359, new Class[]{Context.class, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        Configuration configuration = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Taking the minimum picks the short side, so portrait and landscape give the same result.
        int sWidth = Math.min(dm.widthPixels, dm.heightPixels);
        float density = sWidth / (float) sw;
        // Example: a 1920x1080 screen with density 2.0 and sw 360 gives density 1080/360 = 3.0 and
        // delta 2.0/3.0 ≈ 0.667.
        float delta = dm.density / density;
        Log.d("FAKE", "sw=" + sw + ", sWidth = " + sWidth + ", density=" + density + ", delta=" + delta);
        // Ratios within about 12% of 1 leave the metrics untouched; 0.667 is outside that band, so
        // the metrics are rescaled.
        if (delta > 1.12f || delta < 0.88f) {
            // Dividing by delta makes dm.density equal the computed density, for example 2.0 /
            // 0.667 = 3.0, while densityDpi 320 becomes 480.
            dm.density = dm.density / delta;
            dm.densityDpi = (int) (dm.densityDpi / delta);
            dm.scaledDensity = dm.scaledDensity / delta;
            // The dp sizes are multiplied by delta so that dp times density still equals the pixel
            // count, for example smallestScreenWidthDp 540 becomes 360; the int casts truncate.
            configuration.screenHeightDp = (int) (configuration.screenHeightDp * delta);
            configuration.screenWidthDp = (int) (configuration.screenWidthDp * delta);
            configuration.smallestScreenWidthDp = (int) (configuration.smallestScreenWidthDp * delta);
            Log.d("FAKE", "swdp=" + configuration.smallestScreenWidthDp + "dp, density=" + dm.density);
            context.getResources().updateConfiguration(configuration, dm);
        }
    }
    /**
     * 获取某个view距离屏幕左边的距离
     */
    public static int getAbsoluteLeft(View v) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{v}, null, patchRedirect, true, 2353, new Class[]{View.class}, Integer.TYPE);
        if (result.isSupport) {
            return ((Integer) result.result).intValue();
        }
        return getLeftOffset(v, null);
    }

    /**
     * 计算某个view距离指定的父亲的左边距离(以调用者为中心)
     */
    public static int getLeftOffset(View v, View parent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{v, parent}, null, patchRedirect, true, 2354, new Class[]{View.class, View.class}, Integer.TYPE);
        if (result.isSupport) {
            return ((Integer) result.result).intValue();
        }
        return computeLeftOffset(v, parent, true);
    }

    /**
     * The first flag is true only for the starting view; each recursive call passes false so that
     * every ancestor's scrollX is subtracted.
     */
    public static int computeLeftOffset(View v, View parent, boolean first) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{v, parent, new Byte(first ? (byte) 1 : (byte) 0)}, null, patchRedirect, true, 2355, new Class[]{View.class, View.class, Boolean.TYPE}, Integer.TYPE);
        if (result.isSupport) {
            return ((Integer) result.result).intValue();
        }
        ViewParent viewParent = v.getParent();
        // Recursion stops at the given parent, or at the top of the hierarchy where getParent is
        // not a View; with a null parent or a non-ancestor parent, it runs to the root.
        if (!(viewParent instanceof View) || viewParent == parent) {
            return (int) (((float) (v.getLeft() - (first ? 0 : v.getScrollX()))) + v.getTranslationX());
        }
        // the starting view's own scroll is not subtracted, only its ancestors'
        return (int) (v.getLeft() + v.getTranslationX() - (first ? 0 : v.getScrollX()) + computeLeftOffset((View) viewParent, parent, false));
    }

    /**
     * 获取某个view距离屏幕顶端的距离
     */
    public static int getAbsoluteTop(View v) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{v}, null, patchRedirect, true, 2356, new Class[]{View.class}, Integer.TYPE);
        if (result.isSupport) {
            return ((Integer) result.result).intValue();
        }
        return getTopOffset(v, null);
    }

    /**
     * 获取某个view距离指定的父亲的顶端距离(以调用者为中心)
     */
    public static int getTopOffset(View v, View parent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{v, parent}, null, patchRedirect, true, 2357, new Class[]{View.class, View.class}, Integer.TYPE);
        if (result.isSupport) {
            return ((Integer) result.result).intValue();
        }
        return computeTopOffset(v, parent, true);
    }

    /**
     * Uses the same recursion as computeLeftOffset, applied to getTop, getTranslationY and
     * getScrollY.
     */
    public static int computeTopOffset(View v, View parent, boolean first) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{v, parent, new Byte(first ? (byte) 1 : (byte) 0)}, null, patchRedirect, true, 2358, new Class[]{View.class, View.class, Boolean.TYPE}, Integer.TYPE);
        if (result.isSupport) {
            return ((Integer) result.result).intValue();
        }
        ViewParent viewParent = v.getParent();
        // Stops at the given parent or at the first ancestor that is not a View, as in the
        // left-offset case.
        if (!(viewParent instanceof View) || viewParent == parent) {
            return (int) (((float) (v.getTop() - (first ? 0 : v.getScrollY()))) + v.getTranslationY());
        }
        // the starting view's own scroll is not subtracted, only its ancestors'
        return (int) (v.getTop() + v.getTranslationY() - (first ? 0 : v.getScrollY()) + computeTopOffset((View) viewParent, parent, false));
    }
}
