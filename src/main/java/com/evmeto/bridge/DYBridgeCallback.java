package com.evmeto.bridge;

/**
 * The answer of a bridge method to the hosting page: one result, or an error code with a message.
 */
public interface DYBridgeCallback {

    /** An unexpected failure, or the user cancelled. */
    int ERROR_UNKNOWN = -10000;

    /** A required parameter is missing; the message names it. */
    int ERROR_PARAMS_NOT_FOUND = -10002;

    /** The call is not valid here (for example an unknown path). */
    int ERROR_ACTIVE_INTERVAL = -10003;

    /**
     * @param result the answer (a JSON object, a map, or null when there is nothing to tell)
     */
    void onResult(Object result);

    void onError(int code, String msg);
}
