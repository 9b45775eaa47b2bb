package com.evmeto.bridge;

/**
 * Base of the bridge handler classes. A hosting page calls a handler's public static methods by
 * name, each taking (Context, Map params, DYBridgeCallback callback); the error codes are at hand
 * to them without a prefix.
 */
public class BridgeHandler {

    public static final int ERROR_UNKNOWN = DYBridgeCallback.ERROR_UNKNOWN;

    public static final int ERROR_PARAMS_NOT_FOUND = DYBridgeCallback.ERROR_PARAMS_NOT_FOUND;
}
