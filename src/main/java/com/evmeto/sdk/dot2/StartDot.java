/*
 * Reports fixed app lifecycle and location events through DYPointManager, each with a pooled
 * DotExt carrying one extra field. SessionObserver calls the app-out report on background and the
 * app-in report on a foreground after the session expired.
 */
package com.evmeto.sdk.dot2;

/**
 * Desc： 开机打点类
 */
public class StartDot {

    /**
     * app启动
     */
    public static void reportAppStart() {
        DotExt dotExt = DotExt.obtain();
        // Each lifecycle report marks its "el" field as system, while the location report uses
        // "ev" instead.
        dotExt.putExt("el", "system");
        DYPointManager.getInstance().reportDot("app.start.start", dotExt);
    }

    /**
     * app切到后台
     */
    public static void reportPlayerOut() {
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("el", "system");
        DYPointManager.getInstance().reportDot("app.out.out.player-1009", dotExt);
    }

    /**
     * 进入app
     */
    public static void reportPlayerIn() {
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("el", "system");
        DYPointManager.getInstance().reportDot("app.in.in.player-0111", dotExt);
    }

    /**
     * 定位选择成功上报
     */
    public static void reportLocationChoose(String coordinate) {
        DotExt dotExt = DotExt.obtain();
        // The coordinate string goes into "ev" unchanged, with no check that it is non-null.
        dotExt.putExt("ev", coordinate);
        DYPointManager.getInstance().reportDot("app.choose.choose_location_succ", dotExt);
    }
}
