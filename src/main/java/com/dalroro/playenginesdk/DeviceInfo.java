/*
 * Holds a device name and IP address and carries them through a Parcel. writeToParcel writes name
 * then ip, and the private Parcel constructor reads them back in that order, so the two must
 * change together. CREATOR rebuilds instances from a Parcel and allocates arrays. Both fields are
 * public and can also be changed directly or through the setters.
 */
package com.dalroro.playenginesdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

public class DeviceInfo implements Parcelable {
    public static PatchRedirect patch$Redirect;
    /**
     * Parcelable types need this public static CREATOR to be read back from a Parcel.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator() {
        public static PatchRedirect patch$Redirect;

        @Override
        public DeviceInfo[] newArray(int size) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(size)}, this,
                    patch$Redirect, false, 7773, new Class[]{Integer.TYPE}, DeviceInfo[].class);
            if (result.isSupport) {
                return (DeviceInfo[]) result.result;
            }
            // Slots of the new array start as null.
            return new DeviceInfo[size];
        }

        @Override
        public DeviceInfo createFromParcel(Parcel p) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{p}, this, patch$Redirect,
                    false, 7772, new Class[]{Parcel.class}, DeviceInfo.class);
            if (result.isSupport) {
                return (DeviceInfo) result.result;
            }
            return new DeviceInfo(p);
        }
    };
    public String name;
    public String ip;

    public DeviceInfo(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    /**
     * Reads the two strings in writeToParcel's order; a null written there comes back as null.
     */
    private DeviceInfo(Parcel p) {
        this.name = p.readString();
        this.ip = p.readString();
    }

    public int describeContents() {
        // 0 means the parcelled form holds no file descriptors.
        return 0;
    }

    public String getIp() {
        return this.ip;
    }

    public String getName() {
        return this.name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void writeToParcel(Parcel p, int flags) {
        if (PatchProxy.proxy(new Object[]{p, new Integer(flags)}, this, patch$Redirect, false, 7775,
                new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // Name first, then ip, matching the Parcel constructor.
        p.writeString(this.name);
        p.writeString(this.ip);
    }
}
