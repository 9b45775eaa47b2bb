package com.evmeto.lib.huskar.core;

/**
 * One patched class: the app class whose PatchRedirect field is set, and the patch class whose
 * instance is put there.
 */
public class PatchClassInfo {
    public String patchedClassName;
    public String patchClassName;

    public PatchClassInfo(String patchedClassName, String patchClassName) {
        this.patchedClassName = patchedClassName;
        this.patchClassName = patchClassName;
    }
}
