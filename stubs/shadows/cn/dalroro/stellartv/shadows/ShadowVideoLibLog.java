/*
 * Robolectric stand-in for the native log sink of com.evlarex.videolib.Log (libAudioPlayer /
 * libevlarex): the engine's log lines go to android.util.Log.
 */
package cn.dalroro.stellartv.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.evlarex.videolib.Log.class)
public class ShadowVideoLibLog {
    @Implementation
    protected static void LogInfo(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    @Implementation
    protected static void LogError(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
