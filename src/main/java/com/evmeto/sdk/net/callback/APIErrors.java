package com.evmeto.sdk.net.callback;

import com.evmeto.sdk.net.ServerException;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

/**
 * Turns what a service Observable fails with into the code and message its subscribers get.
 */
class APIErrors {

    /** Nothing answered (no network, or nothing listening at the host). */
    static final int CODE_NETWORK = -1;
    /** The answer could not be read. */
    static final int CODE_PARSE = -2;

    static int code(Throwable e) {
        if (e instanceof ServerException) {
            return ((ServerException) e).code;
        }
        if (e instanceof HttpException) {
            return ((HttpException) e).code();
        }
        return e instanceof IOException ? CODE_NETWORK : CODE_PARSE;
    }

    static String message(Throwable e) {
        if (e instanceof ServerException) {
            return e.getMessage();
        }
        if (e instanceof HttpException) {
            return "服务器错误(" + ((HttpException) e).code() + ")";
        }
        return e instanceof IOException ? "网络连接失败" : "数据解析失败";
    }
}
