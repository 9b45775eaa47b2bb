package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.registry.RegistryListener (not served): what is
 * heard of the remote devices that answer a search. Cling's registry argument and its discovery,
 * local-device and shutdown events are left out.
 */
public interface RegistryListener {

    void remoteDeviceAdded(Device<?, ?, ?> device);

    void remoteDeviceUpdated(Device<?, ?, ?> device);

    void remoteDeviceRemoved(Device<?, ?, ?> device);
}
