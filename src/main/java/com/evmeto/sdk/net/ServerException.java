package com.evmeto.sdk.net;

/**
 * The server answered with a non-zero "error" in its envelope.
 */
public class ServerException extends RuntimeException {

    public final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }
}
