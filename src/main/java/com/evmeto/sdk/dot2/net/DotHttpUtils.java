package com.evmeto.sdk.dot2.net;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts dots to the dot server as an HTML form, without blocking the caller.
 */
public class DotHttpUtils {

    /**
     * The client the host supplies (DotInit.getOkHttpClient); a default one until it is set.
     */
    public static OkHttpClient client = new OkHttpClient();

    /**
     * Posts body as form fields with the given headers. A 2xx answer gives its body to onSuccess;
     * anything else, including a URL that can't be parsed, goes to onFailure.
     */
    public static void post(String url, Map<String, String> body, Map<String, String> headers, final HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : body.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        Request.Builder request = new Request.Builder().post(form.build());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }
        try {
            request.url(url);
        } catch (RuntimeException e) {
            callback.onFailure(-1, String.valueOf(e.getMessage()));
            return;
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String content;
                try (ResponseBody responseBody = response.body()) {
                    content = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    callback.onFailure(-1, String.valueOf(e.getMessage()));
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(content);
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }
        });
    }
}
