/*
 * Queues serialized dots in two in-memory lists, one plain and one encrypted, and posts the plain
 * one over HTTP in batches. addDot appends a dot; once at least BATCH_SIZE dots wait and no upload
 * is running, it sends the oldest 15, and each successful upload triggers the next check.
 * saveCache moves small queues into DYKV, restoreCache moves them back, and flush sends the stored
 * and queued dots together. Each queue has its own lock object and busy flag, and requests are
 * started on the main thread through handler.
 */
package com.evmeto.sdk.dot2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYLibUtilsConfig;
import com.evmeto.lib.utils.DYListUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.sdk.dot2.net.DotHttpUtils;
import com.evmeto.sdk.dot2.net.HttpCallback;
import com.orhanobut.logger.MasterLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打点流
 */
public class DotFlow {

    public static final String NEW_CACHE_KEY = "new_dot_cache";
    public static final String ENCRYPT_CACHE_KEY = "encrypt_dot_cache";
    public static final String VERSION = "1";
    public DotInit init;
    /**
     * Lists are synchronized, but the compound check-then-copy-then-remove steps still run under
     * lock.
     */
    public List<String> cache;
    public List<String> encryptCache;
    /**
     * A queue larger than this is neither written to DYKV by saveCache nor sent by flush.
     */
    public static final int MAX_CACHE_SIZE = 100;
    //一次最多发送15条
    public final int BATCH_SIZE = 15;

    /**
     * Set when a batch request is started and cleared in either callback; while set,
     * tryUploadCache and flush send nothing.
     */
    public boolean uploading = false;//明文是否正在上传
    public boolean encryptUploading = false;//密文是否正在上传
    public final Object lock = new Object();
    public final Object encryptLock = new Object();
    /**
     * Both uploadBatch and postDot hand DotHttpUtils.post to this main-looper handler instead of
     * calling it directly.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public DotFlow(@NonNull DotInit init) {
        this.init = init;
        this.cache = Collections.synchronizedList(new ArrayList<>());
        this.encryptCache = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Compares the device UUID with a fixed constant and with the value stored under
     * device_info_uuid_default in the device_info preferences. A match makes the upload paths keep
     * dots locally instead of sending them.
     */
    private boolean isTestDevice() {
        //测试手机UUID
        final String TEST_UUID = "10000000000000000000000000001511";
        String uuid = DYUUIDUtils.getUuid();
        SharedPreferences preferences = DYLibUtilsConfig.getContext().getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String newUuid = preferences.getString("device_info_uuid_default", "");
        return TextUtils.equals(uuid, TEST_UUID) || TextUtils.equals(uuid, newUuid);
    }

    /**
     * Returns null both for a missing or empty entry and for any parse failure, so callers cannot
     * tell the two apart.
     */
    private List<String> readCache(String key) {
        String cache = DYKV.getInstance().getString(key);
        if (TextUtils.isEmpty(cache)) {
            return null;
        }
        try {
            return JSON.parseArray(cache, String.class);
        } catch (Exception e) {
            return null;
        }
    }

    private void tryUploadCache() {
        synchronized (lock) {
            if (uploading) {
                return;
            }
            // With 14 dots queued, nothing is sent. With 20, the first 15 are taken and 5 stay for
            // the next call.
            if (!cache.isEmpty() && cache.size() >= BATCH_SIZE) {
                if (isTestDevice()) {
                    //测试设备不上传，累计达到200条时丢弃
                    if (cache.size() >= 200) {
                        ArrayList<String> copy = new ArrayList<>(cache.subList(0, Math.min(cache.size(), 200)));
                        cache.removeAll(copy);
                    }
                    return;
                }
                ArrayList<String> copy = new ArrayList<>(cache.subList(0, Math.min(cache.size(), BATCH_SIZE)));
                // removeAll matches by equality, so any other queued copy of a taken string leaves
                // the queue too.
                cache.removeAll(copy);
                // Runs while lock is held, so uploading is already true before another thread can
                // check it.
                uploadBatch(copy);
            }
        }
    }

    private void tryUploadEncryptCache() {
        synchronized (encryptLock) {
            if (encryptUploading) {
                return;
            }
            if (!encryptCache.isEmpty() && encryptCache.size() >= BATCH_SIZE) {
                if (isTestDevice()) {
                    //测试设备不上传，累计达到200条时丢弃
                    if (encryptCache.size() >= 200) {
                        ArrayList<String> copy = new ArrayList<>(encryptCache.subList(0, Math.min(encryptCache.size(), 200)));
                        encryptCache.removeAll(copy);
                    }
                    return;
                }
                ArrayList<String> copy = new ArrayList<>(encryptCache.subList(0, Math.min(encryptCache.size(), BATCH_SIZE)));
                encryptCache.removeAll(copy);
                uploadEncryptBatch(copy);
            }
        }
    }

    /**
     * 批量上传明文
     */
    public void uploadBatch(List<String> caches) {
        uploading = true;
        final Map<String, String> body = new HashMap<>();
        // "m" holds the dot list serialized as one JSON string, and "v" holds VERSION.
        body.put("m", JSON.toJSONString(caches));
        body.put("v", VERSION);

        final Map<String, String> headers = new HashMap<>();
        // Used only in log messages; the map itself is what gets posted.
        final String json = JSON.toJSONString(body);

        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFailure(int code, String msg) {
                init.log(DYPointManager.TAG, "upload onFailure: " + code + ", msg:" + msg + ",json:" + json);
                uploading = false;
            }

            @Override
            public void onSuccess(String content) {
                init.log(DYPointManager.TAG, "upload success: " + json);
                uploading = false;
                //数据发送成功后继续执行剩余打点数据发送
                triggerUpload(DotFlow.this);
                init.onUploadSuccess(content);
            }
        };
        // The request starts after this method returns, so the start-upload log below comes first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DotHttpUtils.post(init.getUploadUrl(), body, headers, callback);
            }
        });
        init.log(DYPointManager.TAG, "start upload: " + json);
    }

    public void uploadEncryptBatch(List<String> caches) {

    }

    /**
     * Lets the success callback rerun the private batch check on this flow.
     */
    public static void triggerUpload(DotFlow flow) {
        flow.tryUploadCache();
    }

    public static void setUploading(DotFlow flow, boolean value) {
        flow.uploading = value;
    }

    public static DotInit getInit(DotFlow flow) {
        return flow.init;
    }

    public void addDot(Dot dot) {
        synchronized (lock) {
            cache.add(dot.getDot());

        }
        // Called outside the synchronized block; tryUploadCache takes lock again itself.
        tryUploadCache();
    }

    public void addEncryptDot(Dot dot) {
        synchronized (encryptLock) {
            encryptCache.add(dot.getDot());
        }
        tryUploadEncryptCache();
    }

    /**
     * 单条上传
     */
    public void uploadDot(Dot dot) {
        // Sends this dot alone straight away, bypassing the queue and the uploading flag.
        postDot(dot, init.getUploadUrl());
    }


    /**
     * Uses the same body format as a batch, with a one-element "m" array. The result is only
     * logged, so a failed dot is not retried.
     */
    public void postDot(Dot dot, final String url) {
        final Map<String, String> body = new HashMap<>();
        String json = dot.getDot();
        List<String> items = new ArrayList<>();
        items.add(json);
        body.put("m", JSON.toJSONString(items));
        body.put("v", VERSION);

        final Map<String, String> headers = new HashMap<>();
        final String resultJson = JSON.toJSONString(body);

        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFailure(int code, String msg) {
                init.log(DYPointManager.TAG, "upload onFailure: " + code + ", msg:" + msg + ",json:" + resultJson);
            }

            @Override
            public void onSuccess(String content) {
                init.log(DYPointManager.TAG, "upload success: " + resultJson + ",url:" + url);
            }
        };
        handler.post(new Runnable() {
            @Override
            public void run() {
                DotHttpUtils.post(url, body, headers, callback);
            }
        });
        init.log(DYPointManager.TAG, "start upload: " + resultJson);
    }

    /**
     * 从本地磁盘恢复缓存
     */
    public void restoreCache() {
        // Restored dots are appended after anything already queued. The stored entry is blanked
        // under lock so that a second restore does not add them again.
        List<String> cache = readCache(NEW_CACHE_KEY);
        if (DYListUtils.isNotEmpty(cache) && this.cache != null) {
            synchronized (lock) {
                this.cache.addAll(cache);
                DYKV.getInstance().putString(NEW_CACHE_KEY, "");
            }
            tryUploadCache();
        }
        List<String> encryptCache = readCache(ENCRYPT_CACHE_KEY);
        if (DYListUtils.isNotEmpty(encryptCache) && this.encryptCache != null) {
            synchronized (encryptLock) {
                this.encryptCache.addAll(encryptCache);
                DYKV.getInstance().putString(ENCRYPT_CACHE_KEY, "");
            }
            tryUploadEncryptCache();
        }
    }

    /**
     * 将尚未发送的打点数据存储备份到硬盘上
     */
    public void saveCache() {
        {//存储备份明文打点数据
            synchronized (lock) {
                // Only a queue of 1 to 100 dots is saved; 101 dots stay in memory. The write
                // replaces whatever was stored before, and the queue is cleared only if
                // serializing and writing finish without throwing.
                if (cache != null && !cache.isEmpty() && cache.size() <= MAX_CACHE_SIZE) {
                    try {
                        final String json = JSON.toJSONString(cache);
                        DYKV.getInstance().putString(NEW_CACHE_KEY, json);
                        cache.clear();
                    } catch (Throwable e) {
                        MasterLog.i(e);
                    }
                }
            }
        }
        {//存储备份密文打点数据
            // Same size rule and clearing order as the plain queue above, applied to the encrypted
            // queue and its own key.
            if (encryptCache != null && !encryptCache.isEmpty() && encryptCache.size() <= MAX_CACHE_SIZE) {
                try {
                    String json = JSON.toJSONString(encryptCache);
                    DYKV.getInstance().putString(ENCRYPT_CACHE_KEY, json);
                    encryptCache.clear();
                } catch (Throwable e) {
                    MasterLog.i(e);
                }
            }
        }
    }

    /**
     * 上传剩余的明文数据和密文数据，并清空磁盘缓存
     */
    public void flush() {
        // Sends the stored dots, then the whole plain queue, as one batch regardless of BATCH_SIZE,
        // then clears both. Any return in this block also skips the encrypted queue below.
        synchronized (lock) {
            // An in-flight batch or an empty queue means nothing to send. A queue over 100 is left
            // for the 15-at-a-time path.
            if (uploading || cache.isEmpty()) {
                return;
            }
            if (cache.size() > MAX_CACHE_SIZE) {
                return;
            }
            if (isTestDevice()) {
                if (cache.size() >= 200) {
                    ArrayList<String> copy = new ArrayList<>(cache.subList(0, Math.min(cache.size(), 200)));
                    cache.removeAll(copy);
                }
                return;
            }
            List<String> batch = new ArrayList<>();
            // Stored dots go first so older dots stay ahead. For example, 30 stored plus 10 queued
            // leave as one 40-dot request. The queue and the stored entry are emptied as soon as
            // the request is started, not after it succeeds.
            List<String> stored = readCache(NEW_CACHE_KEY);
            if (stored != null) {
                batch.addAll(stored);
            }
            batch.addAll(cache);
            uploadBatch(batch);
            cache.clear();
            DYKV.getInstance().putString(NEW_CACHE_KEY, "");
        }

        synchronized (encryptLock) {
            if (encryptUploading || encryptCache.isEmpty()) {
                return;
            }
            if (encryptCache.size() > MAX_CACHE_SIZE) {
                return;
            }
            if (isTestDevice()) {
                if (encryptCache.size() >= 200) {
                    ArrayList<String> copy = new ArrayList<>(encryptCache.subList(0, Math.min(encryptCache.size(), 200)));
                    encryptCache.removeAll(copy);
                }
                return;
            }
            // A copy is passed, so clearing encryptCache right after does not empty the list just
            // handed over.
            uploadEncryptBatch(new ArrayList<>(encryptCache));
            encryptCache.clear();
            DYKV.getInstance().putString(ENCRYPT_CACHE_KEY, "");
        }
    }

}
