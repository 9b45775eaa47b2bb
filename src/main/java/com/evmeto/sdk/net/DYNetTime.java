package com.evmeto.sdk.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The servers' clock, as the offset of the last server Date header seen from the device's clock.
 * Until a server has answered, it is the device's clock.
 */
public class DYNetTime {

    private static volatile long offset;

    public static long getServerTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    static void setServerTime(long serverTimeMillis) {
        offset = serverTimeMillis - System.currentTimeMillis();
    }

    /**
     * Asks the API host for its time (any answer carries it); when nothing answers the offset
     * stays as it was.
     */
    public static void sync() {
        Request request = new Request.Builder().url(DYHostAPI.stellarApiUrl + "/").head().build();
        ServiceGenerator.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
