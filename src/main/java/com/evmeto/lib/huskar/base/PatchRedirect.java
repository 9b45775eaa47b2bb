package com.evmeto.lib.huskar.base;

/**
 * A loaded patch's dispatcher. PatchExecutor installs one into a patched class's static
 * PatchRedirect field; PatchProxy asks it, by method number, whether it replaces a method.
 */
public interface PatchRedirect {

    boolean isSupport(String methodName, Object[] paramArrayOfObject);

    Object accessDispatch(String methodName, Object[] paramArrayOfObject);
}
