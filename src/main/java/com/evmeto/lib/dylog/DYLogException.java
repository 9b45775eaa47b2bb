package com.evmeto.lib.dylog;

/**
 * Thrown by DYLog.init when it is called with a context that is not an Application or with an
 * init callback that lacks the did or the app key.
 */
public class DYLogException extends RuntimeException {

    public DYLogException(String message) {
        super(message);
    }
}
