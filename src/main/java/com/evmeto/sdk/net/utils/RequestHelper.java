package com.evmeto.sdk.net.utils;

import android.os.Handler;
import android.os.Looper;

import com.evmeto.sdk.net.ServiceGenerator;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP helpers.
 */
public class RequestHelper {

    public interface RequestCallBack {

        void onSuccess(String data);

        void onFailure();
    }

    /**
     * Follows a short link's redirects and reports, on the main thread, the URL they end at; a
     * malformed link, a failed request or an error status reports onFailure.
     */
    public static void resolveRedirectUrl(String shortUrl, RequestCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        HttpUrl url = HttpUrl.parse(shortUrl);
        if (url == null) {
            main.post(callBack::onFailure);
            return;
        }
        ServiceGenerator.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(callBack::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String longUrl = response.request().url().toString();
                boolean ok = response.isSuccessful();
                response.close();
                main.post(() -> {
                    if (ok) {
                        callBack.onSuccess(longUrl);
                    } else {
                        callBack.onFailure();
                    }
                });
            }
        });
    }
}
