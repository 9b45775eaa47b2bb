/*
 * Fetches a URL synchronously with one shared OkHttpClient, passing the body stream to an
 * OnDownloadListener's onSuccess or any exception to its onFailure. onSuccess runs inside the same
 * try, so an exception it throws is also delivered to onFailure.
 */
package com.evmeto.tribe.lib.mp4.load.download;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    public static PatchRedirect patchRedirect;
    /**
     * A single instance is created eagerly, so every caller shares the one client and its
     * connections.
     */
    public static final DownloadUtil instance = new DownloadUtil();
    public final OkHttpClient client = new OkHttpClient();

    public static DownloadUtil getInstance() {
        return instance;
    }

    public void download(String url, OnDownloadListener downloadListener) {
        if (PatchProxy.proxy(new Object[]{url, downloadListener}, this, patchRedirect, false, 810, new Class[]{String.class, OnDownloadListener.class}, Void.TYPE).isSupport) {
            return;
        }
        try {
            // A null or malformed URL throws here and reaches onFailure too.
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // Only successful responses go to onSuccess; error statuses and exceptions reach
            // onFailure.
            Response response = client.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // The stream stays open only until the finally block closes the response, so
                // onSuccess must read it fully before it returns.
                InputStream inputStream = response.body().byteStream();
                downloadListener.onSuccess(inputStream);
            } finally {
                // Closing here releases the connection whether onSuccess returns normally or
                // throws.
                response.close();
            }
        } catch (Exception e) {
            downloadListener.onFailure(e);
        }
    }

    public interface OnDownloadListener {
        public static PatchRedirect patchRedirect = null;

        void onSuccess(InputStream in);

        void onFailure(Exception e);
    }
}
