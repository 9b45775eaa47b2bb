/*
 * Lazily creates one shared loader. It either sets a drawable resource on a view, or decodes a
 * bitmap on a new background thread per call and posts the outcome to the main thread. decode
 * picks the source by the URL's scheme: http and https go through one shared OkHttpClient, content
 * and android.resource go through the content resolver, and anything else is decoded as a file
 * path.
 */
package com.evmeto.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evmeto.lib.image.view.DYImageView;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images into DYImageViews, and bitmaps for callers that use them themselves.
 */
public class DYImageLoader {

    /**
     * Told the outcome of loadBitmap on the main thread: the bitmap or an error, then complete.
     */
    public interface OnBitmapListener {
        void onBitmapLoaded(Bitmap bitmap);

        void error();

        void complete();
    }

    /**
     * Made on the first http or https decode, under the class lock, and reused by every later one.
     */
    private static OkHttpClient httpClient;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DYImageLoader instance;

    public static DYImageLoader getInstance() {
        if (instance == null) {
            synchronized (DYImageLoader.class) {
                if (instance == null) {
                    instance = new DYImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Shows a drawable resource; a null view is skipped.
     */
    public void loadImage(Context context, DYImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Loads the bitmap at url (http/https, content:, file: or a plain file path) off the main
     * thread; anything that can't be read or decoded is an error.
     */
    public void loadBitmap(final Context context, final String url, final OnBitmapListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(context, url);
                } catch (Exception e) {
                    // Any exception from decode, whether network or I/O, becomes a null bitmap and
                    // is reported as error.
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener still lets the decode run but receives no callbacks.
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onBitmapLoaded(result);
                        } else {
                            listener.error();
                        }
                        // complete follows both onBitmapLoaded and error, so it runs once per load
                        // with a listener.
                        listener.complete();
                    }
                });
            }
        }, "DYImageLoader").start();
    }

    private static Bitmap decode(Context context, String url) throws Exception {
        // A null or empty url gives null, which loadBitmap reports as error.
        if (url == null || url.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            synchronized (DYImageLoader.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
            }
            try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-success status gives null, and decodeStream also returns null for data it
                // can't decode.
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                return BitmapFactory.decodeStream(response.body().byteStream());
            }
        }
        if ("content".equalsIgnoreCase(scheme) || "android.resource".equalsIgnoreCase(scheme)) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return in == null ? null : BitmapFactory.decodeStream(in);
            }
        }
        String path = "file".equalsIgnoreCase(scheme) ? uri.getPath() : url;
        return BitmapFactory.decodeFile(path);
    }
}
