/*
 * Sends one image file as a multipart form POST and reports back through an UploadCallback. A
 * missing file fails at once. Otherwise the file body is wrapped so that each write reports
 * progress, and the call is queued on the shared client. The reply is then read as a JSON envelope
 * whose error field chooses between onError and onSuccess. No state is kept beyond the single
 * instance; each upload carries its own callback.
 */
package com.evmeto.tribe.sdk.upload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.tribe.sdk.upload.bean.ImageUploadBean;
import com.evmeto.tribe.sdk.upload.callback.UploadCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Uploads files to the app's own server (DYHostAPI.stellarApiUrl) as multipart POSTs. The server
 * answers {"error": 0, "msg": "", "data": {"url": ...}}; when nothing listens the upload ends
 * quietly in onError.
 */
public class UploadManager {

    /** The upload path on the API host. */
    public static final String IMAGE_PATH = "/upload/image";

    /**
     * volatile, so that a thread that sees a non-null reference also sees a fully built object
     * under the double-checked lock.
     */
    private static volatile UploadManager instance;

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                // The second check stops two threads that both passed the first check from each
                // building an instance.
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the image at path as the form part "file"; the callback is told on OkHttp's thread.
     */
    public void uploadImage(String path, final UploadCallback<ImageUploadBean> callback) {
        File file = path == null ? null : new File(path);
        // A null path, a missing file or a directory fails here, on the caller's thread, before
        // any request exists; what is 0 because no server was asked.
        if (file == null || !file.isFile()) {
            callback.onError(-1, 0, "file not found: " + path);
            return;
        }
        String name = file.getName().toLowerCase();
        // The extension is compared in lower case, so "A.PNG" gives image/png, while "a.webp"
        // falls through to image/jpeg.
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        RequestBody fileBody = new ProgressBody(RequestBody.create(MediaType.parse(type), file), callback);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder().url(DYHostAPI.stellarApiUrl + IMAGE_PATH).post(body).build();
        ServiceGenerator.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(-1, 0, e.getMessage() == null ? "upload failed" : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads the whole body once; text is needed before the status check
                    // only to tell an empty body from a usable one.
                    String text = response.body() == null ? null : response.body().string();
                    if (!response.isSuccessful() || text == null) {
                        callback.onError(-1, response.code(), "upload failed: HTTP " + response.code());
                        return;
                    }
                    // A reply that is not a JSON object throws here or on the next line, which
                    // ends in the catch below with code -1.
                    JSONObject envelope = JSON.parseObject(text);
                    // getIntValue gives 0 for a missing field, so an envelope without "error"
                    // counts as success.
                    int error = envelope.getIntValue("error");
                    if (error != 0) {
                        callback.onError(error, response.code(), envelope.getString("msg"));
                        return;
                    }
                    callback.onSuccess(envelope.getObject("data", ImageUploadBean.class));
                } catch (Exception e) {
                    callback.onError(-1, response.code(), "bad answer: " + e.getMessage());
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early returns.
                    response.close();
                }
            }
        });
    }

    /** Tells the callback how many bytes of the file have been written to the request. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadCallback<?> callback;

        ProgressBody(RequestBody body, UploadCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Counting happens after the delegate accepted the bytes, and written adds up
                    // across chunks. For a 12288-byte file written as 8192 then 4096 bytes,
                    // progress is 8192/12288, then 12288/12288.
                    super.write(source, byteCount);
                    written += byteCount;
                    callback.onProgress(written, total);
                }
            });
            body.writeTo(counting);
            // The buffer holds the last bytes until flushed; without this the tail and its final
            // progress call would not reach the sink. Closing it instead would close OkHttp's
            // sink.
            counting.flush();
        }
    }
}
