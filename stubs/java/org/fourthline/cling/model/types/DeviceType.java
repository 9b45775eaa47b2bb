package org.fourthline.cling.model.types;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.model.types.DeviceType (not served): the type a
 * search may be narrowed to. The code only ever passes null (search all), so nothing of it is
 * called.
 */
public class DeviceType {
}
