package com.evmeto.bridge;

/**
 * Base of the bridge handler classes; it only puts the error codes at hand to them without a
 * prefix. A page reaches a handler through {@link ModuleBridge}, which finds its class by module
 * name in its json config and calls its public static method(Context, Map params,
 * DYBridgeCallback callback) by name.
 */
public class BridgeHandler {

    public static final int ERROR_UNKNOWN = DYBridgeCallback.ERROR_UNKNOWN;

    public static final int ERROR_PARAMS_NOT_FOUND = DYBridgeCallback.ERROR_PARAMS_NOT_FOUND;
}
