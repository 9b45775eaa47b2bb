/*
 * Plain mutable holder for a Flutter update descriptor: version and grayscale strings, md5, and
 * force-update and success flags. Each field has one getter and setter, with no validation.
 */
package com.evmeto.lib.huskar.core;

import com.evmeto.lib.huskar.base.PatchRedirect;

public class FlutterPatch {
    public String flutterGrayscale;
    public String flutterVersion;
    public boolean forceUpdate;

    public static PatchRedirect patch$Redirect;
    public String md5;
    public boolean success;

    public String getFlutterGrayscale() {
        return this.flutterGrayscale;
    }

    public String getFlutterVersion() {
        return this.flutterVersion;
    }

    public String getMd5() {
        return this.md5;
    }

    public boolean isForceUpdate() {
        return this.forceUpdate;
    }

    /**
     * This is false until setSuccess(true) is called. Nothing here derives it from the other
     * fields.
     */
    public boolean isSuccess() {
        return this.success;
    }

    public void setFlutterGrayscale(String str) {
        this.flutterGrayscale = str;
    }

    public void setFlutterVersion(String str) {
        this.flutterVersion = str;
    }

    public void setForceUpdate(boolean z) {
        this.forceUpdate = z;
    }

    public void setMd5(String str) {
        this.md5 = str;
    }

    public void setSuccess(boolean z) {
        this.success = z;
    }
}
