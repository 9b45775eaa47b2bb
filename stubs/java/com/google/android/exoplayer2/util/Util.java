/*
 * Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.util.Util (com.google.android.exoplayer:exoplayer is not
 * served): getUserAgent, which gives "<name>/<versionName> (Linux;Android <release>) ExoPlayerLib/<version>" as 2.x does.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.10.4";
    }
}
