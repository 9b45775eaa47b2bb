package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.RegistryListener;

/**
 * Stand-in for Cling 2.1.2's UPnP stack, org.fourthline.cling.UpnpServiceImpl (Cling isn't
 * served). It is the part a UPnP network would answer, and there is none here: no UPnP stack runs
 * and no peer answers, so its control point's searches find nothing (the listeners hear of no
 * device) and every action sent to a device fails with the reason. The listeners are the channel
 * through which devices that answer a search would be reported.
 */
public class UpnpServiceImpl {

    private final ControlPoint controlPoint = new ControlPoint();

    public UpnpServiceImpl(RegistryListener... listeners) {
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public void shutdown() {
    }
}
