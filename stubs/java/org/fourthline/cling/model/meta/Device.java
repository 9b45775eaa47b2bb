package org.fourthline.cling.model.meta;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.model.meta.Device (the UPnP library isn't
 * served): a device's identity and details, the members the code calls. Cling's device types,
 * icons and services are left out; the constructor is reduced to what is held.
 */
public class Device<DI extends DeviceIdentity, D, S> {

    private final DI identity;
    private final DeviceDetails details;

    public Device(DI identity, DeviceDetails details) {
        this.identity = identity;
        this.details = details;
    }

    public DI getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") Identity: " + identity + ", Name: "
                + (details == null ? null : details.getFriendlyName());
    }
}
