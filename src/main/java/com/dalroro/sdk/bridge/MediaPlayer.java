/*
 * Static bridge handlers that drive audio playback through the shared MediaManager.INSTANCE, each
 * call naming a track by the mediaId string sent from the front end. applyAudio checks the request
 * and builds the playback parameters, while playAudio, pauseAudio and releaseAudio forward only
 * the id. currentMediaId reads back the id the manager reports. A missing required value ends in
 * callback.onError with ERROR_PARAMS_NOT_FOUND, and the success paths other than currentMediaId
 * send nothing to the callback.
 */
package com.dalroro.sdk.bridge;

import android.content.Context;
import android.text.TextUtils;

import cn.dalroro.sdk.media.MediaManager;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;

import java.util.Map;

/**
 * 多媒体处理
 */
public class MediaPlayer extends BridgeHandler {
    /**
     * 准备音频，url以http开头时按网络地址处理，否则按raw资源名处理
     */
    public static void applyAudio(Context context, Map params, DYBridgeCallback callback) {
        String mediaId = (String) params.get("mediaId");
        String url = (String) params.get("url");
        // These casts throw ClassCastException if the front end sends another type, such as the
        // string "true" instead of a boolean.
        Boolean autoPlay = (Boolean) params.get("autoPlay");
        Boolean repeat = (Boolean) params.get("repeat");

        // All four values are required, and an empty string counts as missing just like null.
        if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(url) || autoPlay == null || repeat == null) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
        } else {
            MediaManager.MediaParams param = new MediaManager.MediaParams();
            param.setAutoPlay(autoPlay);
            param.setLooping(repeat);
            // Any value beginning with http, including https addresses, is treated as a network
            // address; a name such as bgm_click is looked up as a raw resource instead.
            if (url.startsWith("http")) {
                param.setUrl(url);
            } else {
                // 按raw资源名查找资源id
                param.setResId(context.getResources().getIdentifier(url, "raw", context.getPackageName()));
            }
            MediaManager.INSTANCE.play(context, mediaId, param);
        }

    }

    /**
     * 播放指定音频
     */
    public static void playAudio(Context context, Map params, DYBridgeCallback callback) {
        String mediaId = (String) params.get("mediaId");

        if (TextUtils.isEmpty(mediaId)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
        } else {
            MediaManager.INSTANCE.resume(mediaId);
        }
    }

    /**
     * 暂停指定音频
     */
    public static void pauseAudio(Context context, Map params, DYBridgeCallback callback) {
        String mediaId = (String) params.get("mediaId");

        if (TextUtils.isEmpty(mediaId)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
        } else {
            MediaManager.INSTANCE.pause(mediaId);
        }
    }

    /**
     * 释放指定音频
     */
    public static void releaseAudio(Context context, Map params, DYBridgeCallback callback) {
        String mediaId = (String) params.get("mediaId");

        if (TextUtils.isEmpty(mediaId)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
        } else {
            MediaManager.INSTANCE.release(mediaId);
        }
    }

    /**
     * 获取当前音频的mediaId
     */
    public static void currentMediaId(Context context, Map params, DYBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        // The callback receives an object of the form {"data": id}.
        jsonObject.put("data", MediaManager.INSTANCE.getMediaId());

        callback.onResult(jsonObject);
    }

}
