/*
 * Singleton facade that forwards device discovery to DLNACastManager: bind the cast service,
 * register a listener, search, choose a device with setDevice, then unregister and unbind.
 */
package com.android.lh.dlna.dmc;

import android.content.Context;

import org.fourthline.cling.model.meta.Device;

public class DmcSearchDevice {
    public static DmcSearchDevice mDmcSearchDevice;

    public static DmcSearchDevice getInstance() {

        if (mDmcSearchDevice == null) {
            // Locks on DmcManager.class, the same monitor that DmcManager.getInstance uses.
            synchronized (DmcManager.class) {
                if (mDmcSearchDevice == null) {
                    mDmcSearchDevice = new DmcSearchDevice();
                }
            }
        }
        return mDmcSearchDevice;
    }

    public void setDevice(Device device) {

        DLNACastManager.getInstance().setDevice(device);
    }

    /**
     * 绑定服务
     */
    public void bindServer(Context context) {
        DLNACastManager.getInstance().bindCastService(context);
    }

    /**
     * 注册监听，获取刷新的设备
     */
    public void setRegistryListener(OnDeviceRegistryListener listener) {
        DLNACastManager.getInstance().registerDeviceListener(listener);
    }

    /**
     * 解绑服务
     */
    public void unbindServer(Context context) {
        DLNACastManager.getInstance().unbindCastService(context);
    }

    public void unregisterListener(OnDeviceRegistryListener listener) {
        DLNACastManager.getInstance().unregisterListener(listener);
    }

    /**
     * 搜索设备
     *
     * @param spaceTime 间隔时间
     */
    public void search(int spaceTime) {

        // Passes null as the first argument and the interval unchanged; DLNACastManager decides
        // what null selects.
        DLNACastManager.getInstance().search(null, spaceTime);
    }


}
