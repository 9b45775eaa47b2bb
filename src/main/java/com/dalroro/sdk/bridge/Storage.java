/*
 * Exposes bridge calls that keep string key-value pairs in one named DYKV store and save images to
 * device storage. set, get and remove all read the "key" entry first and report
 * ERROR_PARAMS_NOT_FOUND when it is empty. saveImg checks the storage permission first. It then
 * either loads an image through DYImageLoader and passes the bitmap to saveImageToGallery, or
 * decodes Base64 data on an io thread and writes it with DYFileUtils.saveBitmap. Successful saves
 * report back through the callback with a "path" field.
 */
package com.dalroro.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.dalroro.tribe.alert.CommonAlertDialog;
import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.utils.DYFileUtils;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYPermissionUtils;

import java.io.File;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Storage extends BridgeHandler {

    /**
     * The id of the shared store; set, get and remove all open the instance under this id, so they
     * see the same entries.
     */
    public static final String MMAP_ID = "storage_bridge_kv";

    public static void set(Context context, Map mapParam, DYBridgeCallback callback) {
        String key = (String) mapParam.get("key");
        if (TextUtils.isEmpty(key)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "key");
            return;
        }
        Object value = mapParam.get("value");

        DYKV kv = DYKV.getInstance(MMAP_ID);

        // Only String values are written: any other value, including null, leaves the stored entry
        // as it was, and onResult is still called below.
        if (value instanceof String) {
            kv.putString(key, (String) value);
        }
        callback.onResult(null);

    }

    public static void get(Context context, Map mapParam, DYBridgeCallback callback) {
        String key = (String) mapParam.get("key");
        if (TextUtils.isEmpty(key)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "key");
            return;
        }
        DYKV kv = DYKV.getInstance(MMAP_ID);
        JSONObject resultObj = new JSONObject();
        // The stored string goes back under the field name "value".
        resultObj.put("value", kv.getString(key));
        callback.onResult(resultObj);
    }

    public static void remove(Context context, Map mapParam, DYBridgeCallback callback) {
        String key = (String) mapParam.get("key");
        if (TextUtils.isEmpty(key)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "key");
            return;
        }
        DYKV.getInstance(MMAP_ID).remove(key);
        callback.onResult(null);
    }


    public static void saveImg(final Context context, Map mapParam, final DYBridgeCallback callback) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        if (!DYPermissionUtils.checkPermissions((Activity) context, DYPermissionUtils.CODE_STORAGE)) {
            CommonAlertDialog dialog = new CommonAlertDialog(context);
            dialog.setMessage("\u6ca1\u6709\u6743\u9650, \u4f60\u9700\u8981\u53bb\u8bbe\u7f6e\u4e2d\u5f00\u542f\u8bfb\u53d6\u624b\u673a\u5b58\u50a8\u6743\u9650.");
            dialog.setNegativeText("\u53d6\u6d88");
            dialog.setPositiveText("\u53bb\u8bbe\u7f6e");
            dialog.setEventCallBack(new CommonAlertDialog.EventCallBack() {
                @Override
                public void positiveEvent() {
                    // Opens the system application settings screen; the bridge callback is not
                    // invoked anywhere on this permission path.
                    context.startActivity(new Intent("android.settings.APPLICATION_SETTINGS"));
                }

                @Override
                public void negativeEvent() {
                }
            });
            dialog.show();
            return;
        }

        // The unboxing cast needs "type" to be an Integer. 0 treats img as a source for
        // DYImageLoader, 1 treats it as Base64 image data, and any other value returns without
        // calling the callback.
        int type = (int) mapParam.get("type");
        final String img = (String) mapParam.get("img");
        if (type == 0) {
            // The load uses the application context from DYEnvConfig rather than the caller's
            // context.
            DYImageLoader.getInstance().loadBitmap(DYEnvConfig.application, img, new DYImageLoader.OnBitmapListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    saveImageToGallery(DYEnvConfig.application, bitmap, callback);
                }

                @Override
                public void error() {
                    callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "");
                }

                @Override
                public void complete() {

                }
            });
        } else if (type == 1) {
            // This refers to the same object as callback and is used by the error action.
            final DYBridgeCallback errorCallback = callback;

            // Observable.just(true) only serves to run the decode and write on the io scheduler.
            // With RxJava 1, an exception thrown inside the first action is routed to the error
            // action below.
            Observable.just(true).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    byte[] decodedString = Base64.decode(img, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    if (decodedByte != null) {
                        // The file is named from the current time in milliseconds, giving a name
                        // of the form <millis>.png.
                        File file = DYFileUtils.saveBitmap(decodedByte, java.lang.System.currentTimeMillis() + ".png");
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("path", file.getAbsolutePath());
                        callback.onResult(resultObj);
                    } else {
                        callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "bitmap is null");
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    errorCallback.onError(DYBridgeCallback.ERROR_UNKNOWN, throwable.getMessage());
                }
            });
        }

    }

    /**
     * Writes the bitmap into DYFileUtils' save directory inside a map step and then notifies the
     * media scanner so the gallery picks the file up. The callback may be null, in which case the
     * save still happens silently.
     */
    public static void saveImageToGallery(final Context context, final Bitmap bitmap, final DYBridgeCallback callback) {
        Observable<String> observable = Observable.just(true).map(new Func1<Boolean, String>() {
            @Override
            public String call(Boolean aBoolean) {
                String fileName = java.lang.System.currentTimeMillis() + ".png";
                File appDir = new File(DYFileUtils.getSaveDirPath());

                File file = DYFileUtils.saveBitmapToDirectory(bitmap, appDir, fileName);
                // 最后通知图库更新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
                // This absolute path becomes the "path" field of the result.
                return file.getAbsolutePath();
            }
        });

        // subscribeOn moves the map step onto the io scheduler. Both actions run on that thread as
        // well, so the callback is reached off the main thread.
        observable.subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String path) {
                JSONObject resultObj = new JSONObject();
                resultObj.put("path", path);
                if (callback != null) {
                    callback.onResult(resultObj);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Stack traces are printed only in debug builds; the error message is forwarded
                // either way.
                if (DYEnvConfig.isDebug) {
                    throwable.printStackTrace();
                }
                if (callback != null) {
                    callback.onError(DYBridgeCallback.ERROR_UNKNOWN, throwable.getMessage());
                }
            }
        });
    }
}
