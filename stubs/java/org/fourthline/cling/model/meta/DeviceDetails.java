package org.fourthline.cling.model.meta;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.model.meta.DeviceDetails (not served): only the
 * friendly name the code shows.
 */
public class DeviceDetails {

    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
