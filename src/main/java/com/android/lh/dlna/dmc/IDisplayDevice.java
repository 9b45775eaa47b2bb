/*
 * Single-method contract that DmcManager implements to choose a cast target.
 */
package com.android.lh.dlna.dmc;

import org.fourthline.cling.model.meta.Device;

/**
 * 设置想要投屏的设备
 */
public interface IDisplayDevice {
    public void setCastDevice(Device<?, ?, ?> device);
}
