/*
 * Downloads a task on a shared okhttp client. It writes into the task's temp file, then renames
 * that file onto the target once the whole body is read. If the temp file already holds bytes, the
 * request asks for the rest with a Range header; a 206 answer is appended, and any other success
 * rewrites the file from zero. The task carries its running call and a canceled flag. cancel sets
 * the flag and enqueue clears it, so the listener hears no error after a cancel.
 */
package com.evmeto.sdk.download;

import android.content.Context;

import com.evmeto.sdk.download.listener.SimpleDYDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The download SDK: downloads files over HTTP (okhttp), resuming a task's partial file with a
 * Range request.
 */
public class DYDownload {

    private static DYDownload instance;

    private final OkHttpClient client;

    private DYDownload() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Sets up the SDK (its HTTP client) at start-up.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DYDownload();
        }
    }

    public static synchronized DYDownload with() {
        // The constructor ignores the context, so with() builds the instance on demand even when
        // init never ran.
        init(null);
        return instance;
    }

    /**
     * Starts the task in the background; the listener hears its progress, then completed or error.
     */
    public void enqueue(DYDownloadTask task, SimpleDYDownloadListener listener) {
        // Cleared so that a task canceled earlier can be enqueued again and report its errors.
        task.canceled = false;
        File parent = task.target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Bytes kept from an earlier run; length() is 0 when the temp file doesn't exist.
        long held = task.tempFile.length();
        Request.Builder request = new Request.Builder().url(task.url);
        if (held > 0) {
            request.header("Range", "bytes=" + held + "-");
        }
        final long start = System.currentTimeMillis();
        Call call = client.newCall(request.build());
        task.call = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancel makes okhttp fail the call, and the flag keeps that failure from
                // reaching the listener as an error.
                if (!task.canceled) {
                    listener.error(task, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Only a 206 means the server honoured the Range header. On a 200 the whole
                    // file comes again, so the temp file is truncated and counting restarts at 0.
                    boolean append = response.code() == 206;
                    long sofar = append ? held : 0;
                    // An unknown length (-1) leaves total at -1, and then no progress is reported.
                    // Example: 1000 bytes held plus a 206 of 4000 gives a total of 5000, so the
                    // first progress call is above 20.
                    long total = body.contentLength() < 0 ? -1 : sofar + body.contentLength();
                    long fetched = 0;
                    try (InputStream in = body.byteStream();
                         OutputStream out = new FileOutputStream(task.tempFile, append)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            sofar += n;
                            fetched += n;
                            if (total > 0) {
                                listener.progress(task, sofar * 100f / total, sofar);
                            }
                        }
                    }
                    // Removes any earlier target so the rename puts this file in its place; from
                    // here until the rename, getFile returns null.
                    task.target.delete();
                    if (!task.tempFile.renameTo(task.target)) {
                        throw new IOException("cannot write " + task.target);
                    }
                    // Whole seconds, at least 1. For example, 5,000,000 bytes fetched in 2.5 s
                    // counts as 2 s, giving 2,500,000 bytes per second. Only bytes fetched in this
                    // run count, not resumed ones.
                    long seconds = Math.max(1, (System.currentTimeMillis() - start) / 1000);
                    listener.completed(task, fetched / seconds);
                } catch (Exception e) {
                    if (!task.canceled) {
                        listener.error(task, e);
                    }
                }
            }
        });
    }

    /**
     * Stops the task's running download, keeping the partial file; its listener hears nothing more.
     */
    public void cancel(DYDownloadTask task) {
        // Set before the call is canceled, so the failure the cancel causes is already suppressed
        // when the callback checks the flag.
        task.canceled = true;
        Call call = task.call;
        if (call != null) {
            call.cancel();
        }
    }
}
