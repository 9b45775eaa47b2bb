package org.fourthline.cling.controlpoint;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Device;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.controlpoint.ControlPoint (not served), part of
 * the UpnpServiceImpl stand-in: with no UPnP network here, a search is sent to no one and nothing
 * answers it, and an action can't reach its device, so it fails with that reason.
 */
public class ControlPoint {
    private static final String TAG = "ControlPoint";

    public void search(int mxSeconds) {
        Log.i(TAG, "search for " + mxSeconds + " s: no UPnP network here, nothing answers");
    }

    public void execute(ActionCallback callback) {
        ActionInvocation invocation = callback.getActionInvocation();
        Device<?, ?, ?> device = invocation.getDevice();
        String name = device.getDetails() == null ? String.valueOf(device.getIdentity())
                : device.getDetails().getFriendlyName();
        Log.w(TAG, "not sent: " + invocation);
        callback.failure(invocation, "cannot reach " + name + ": no UPnP network here");
    }
}
