package com.evmeto.lib.huskar.core;

/**
 * What PatchProxy found: isSupport is true when a patch replaced the method, and result is then
 * what the patch returned.
 */
public class PatchProxyResult {

    public boolean isSupport;

    public Object result;
}
