/*
 * Describes one Android patch with a name, version, md5, type, mock/withdrawn/applied flags and a
 * string map of extras. It is a plain mutable bean that can be shallow-copied with clone.
 */
package com.evmeto.lib.huskar.core;

import com.evmeto.lib.huskar.base.PatchRedirect;

import java.util.HashMap;
import java.util.Map;

public class AndroidPatch implements Cloneable {
    public boolean isAppliedSuccess;
    public String name;
    public String patchVersion;
    public boolean withdrawn;

    public static PatchRedirect patch$Redirect;
    public String md5;
    public int type;
    public boolean isMock;
    /**
     * This map is created with every object and is never null unless reassigned. getExt hands out
     * this same map, so callers edit it in place.
     */
    public Map<String, String> ext = new HashMap<>();

    public Map<String, String> getExt() {
        return this.ext;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getName() {
        return this.name;
    }

    public String getPatchVersion() {
        return this.patchVersion;
    }

    public int getType() {
        return this.type;
    }

    public boolean isAppliedSuccess() {
        return this.isAppliedSuccess;
    }

    public boolean isMock() {
        return this.isMock;
    }

    public boolean isWithdrawn() {
        return this.withdrawn;
    }

    public void setAppliedSuccess(boolean z) {
        this.isAppliedSuccess = z;
    }

    public void setMd5(String str) {
        this.md5 = str;
    }

    public void setMock(boolean z) {
        this.isMock = z;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setPatchVersion(String str) {
        this.patchVersion = str;
    }

    public void setType(int i) {
        this.type = i;
    }

    public void setWithdrawn(boolean z) {
        this.withdrawn = z;
    }

    /**
     * super.clone copies field references, so the clone and the original share one ext map. A put
     * on either is seen by both. Since the class implements Cloneable, Object.clone does not throw
     * here.
     */
    @Override
    public AndroidPatch clone() {
        try {
            return (AndroidPatch) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Returns the same constant class name for every instance, whatever its fields hold.
     */
    public String getPatchesInfoImplClassFullName() {
        return "com.evmeto.lib.huskar.PatchInfoImpl";
    }
}
