/*
 * Robolectric stand-in for libevlarex's analytics sink behind com.dalroro.playenginesdk.EventDot:
 * the engine would queue each event for its dot server, which can't be had; events are logged.
 */
package cn.dalroro.stellartv.shadows;

import com.dalroro.playenginesdk.EventDot;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EventDot.class)
public class ShadowEventDot {
    @Implementation
    protected static void nativeAddEvent(String cat, String action, String label) {
        android.util.Log.i("EventDot", cat + " " + action + " " + label);
    }
}
