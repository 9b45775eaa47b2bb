package com.evmeto.lib.huskar.core;

import com.evmeto.lib.huskar.base.PatchRedirect;

/**
 * Called first by every patchable method. With no redirect installed in the method's class, or
 * one that doesn't support the method, isSupport is false and the method's own body runs.
 */
public class PatchProxy {

    /**
     * The redirect names a method by its number; an instance method's receiver is passed after
     * its arguments.
     */
    public static PatchProxyResult proxy(Object[] args, Object current, PatchRedirect redirect, boolean isStatic,
                                         int methodNumber, Class[] paramTypes, Class returnType) {
        PatchProxyResult result = new PatchProxyResult();
        if (redirect == null) {
            return result;
        }
        String methodName = String.valueOf(methodNumber);
        Object[] params = args;
        if (!isStatic) {
            params = new Object[args.length + 1];
            System.arraycopy(args, 0, params, 0, args.length);
            params[args.length] = current;
        }
        if (redirect.isSupport(methodName, params)) {
            result.isSupport = true;
            result.result = redirect.accessDispatch(methodName, params);
        }
        return result;
    }
}
