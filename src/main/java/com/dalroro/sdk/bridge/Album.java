/*
 * Exposes the gallery album operations and image transfer to the bridge as static handlers, each
 * taking a Context, a parameter Map and a DYBridgeCallback. The album, asset and photo handlers
 * validate their parameters, convert incoming maps into typed objects with a fastjson round trip,
 * and pass them to the shared albumManager, whose IAlbumCallback is mapped to onResult(null) or
 * onError. uploadImage and getImage do their work on an RxJava IO thread and post every outcome
 * back to the main looper, so their callback runs on the main thread. getBase64StringFromFile is
 * the file reader behind getImage.
 */
package com.dalroro.sdk.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import cn.dalroro.api.browser.utils.TVStorageManager;
import cn.dalroro.gallery.album.AlbumManager;
import cn.dalroro.gallery.album.Asset;
import cn.dalroro.gallery.album.IAlbumCallback;
import cn.dalroro.gallery.album.IAlbumManager;
import cn.dalroro.gallery.album.IImageCallback;
import cn.dalroro.gallery.album.Photo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalroro.sdk.bridge.utils.MapUtils;
import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;
import com.evmeto.ybimagepicker.image_picker.ui.ImageGridActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Each handler that fails validation calls onError with ERROR_PARAMS_NOT_FOUND and returns before
 * albumManager is touched.
 */
public class Album extends BridgeHandler {
    /**
     * All handlers share this single static manager. Because it is public and not final,
     * reassigning it changes the target of every later call, including background work in
     * uploadImage, which reads it only when its IO task runs.
     */
    public static IAlbumManager albumManager = new AlbumManager();

    /**
     * 创建照片，并返回其数据
     */
    public static void createPhoto(Context context, Map map, DYBridgeCallback callback) {
        JSONObject result = new JSONObject();
        Photo photo = albumManager.takePhoto();
        // Serialising to a string and parsing it back turns the Photo bean into a JSONObject of
        // its serialised properties, which is placed under "photo".
        JSONObject json = JSON.parseObject(JSON.toJSONString(photo));
        result.put("photo", json);
        callback.onResult(result);
    }

    /**
     * 获取所有相册列表
     */
    public static void getAlbumList(Context context, Map map, DYBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // If the manager returns no albums, the loop does not run and the result is {"albums":
        // []}.
        Collection<cn.dalroro.gallery.album.Album> albums = albumManager.getAlbums();
        for (cn.dalroro.gallery.album.Album album : albums) {
            JSONObject json = JSON.parseObject(JSON.toJSONString(album));
            jsonArray.add(json);
        }
        jsonObject.put("albums", jsonArray);
        callback.onResult(jsonObject);
    }

    /**
     * Reads the "album" map, rejects it when it is null or empty, and passes the typed album to
     * albumManager.createAlbum. Success reports onResult(null) with no payload, and a manager
     * error is passed on with ERROR_UNKNOWN.
     */
    public static void updateAlbum(Context context, Map map, final DYBridgeCallback callback) {
        // The cast throws ClassCastException if "album" holds something other than a Map, for
        // example a string.
        Map albumNative = (Map) map.get("album");
        if (albumNative != null && !albumNative.isEmpty()) {
            // 先获取一次相册列表
            albumManager.getAlbums();

            JSONObject json = new JSONObject(albumNative);

            // Writing the map out as JSON and parsing it into the gallery Album class binds the
            // map's keys to that class's properties.
            cn.dalroro.gallery.album.Album album = JSON.parseObject(json.toJSONString(), cn.dalroro.gallery.album.Album.class);

            albumManager.createAlbum(album, new IAlbumCallback() {
                @Override
                public void onSuccess() {
                    callback.onResult(null);
                }

                @Override
                public void onError(@NotNull String error) {
                    callback.onError(DYBridgeCallback.ERROR_UNKNOWN, error);
                }
            });

        } else {
            // An empty map such as {} is rejected here just like a missing one.
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
        }
    }

    /**
     * Follows the same steps as updateAlbum: it validates "album", runs the fastjson conversion,
     * and routes the result through albumManager.refreshAlbum.
     */
    public static void addAlbum(Context context, Map map, final DYBridgeCallback callback) {
        Map albumNative = (Map) map.get("album");
        if (albumNative != null && !albumNative.isEmpty()) {
            // 先获取一次相册列表
            albumManager.getAlbums();

            JSONObject json = new JSONObject(albumNative);

            cn.dalroro.gallery.album.Album album = JSON.parseObject(json.toJSONString(), cn.dalroro.gallery.album.Album.class);

            albumManager.refreshAlbum(album, new IAlbumCallback() {
                @Override
                public void onSuccess() {
                    callback.onResult(null);
                }

                @Override
                public void onError(@NotNull String error) {
                    callback.onError(DYBridgeCallback.ERROR_UNKNOWN, error);
                }
            });

        } else {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
        }
    }

    /**
     * Requires a non-empty "albumKey" string and passes it to albumManager.loadPhoto. Both null
     * and "" fail TextUtils.isEmpty and are rejected.
     */
    public static void removeAlbum(Context context, Map map, final DYBridgeCallback callback) {
        // A non-string value under "albumKey" makes this cast throw ClassCastException before
        // validation runs.
        String albumKey = (String) map.get("albumKey");
        if (TextUtils.isEmpty(albumKey)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
            return;
        }

        // 先获取一次相册列表
        albumManager.getAlbums();

        albumManager.loadPhoto(albumKey, new IAlbumCallback() {
            @Override
            public void onSuccess() {
                callback.onResult(null);
            }

            @Override
            public void onError(@NotNull String error) {
                callback.onError(DYBridgeCallback.ERROR_UNKNOWN, error);
            }
        });

    }

    /**
     * Validates the "asset" map, converts it to Asset, and hands it to albumManager.saveAsset,
     * mapping the callback as the album handlers do.
     */
    public static void updateAsset(Context context, Map map, final DYBridgeCallback callback) {
        Map assetNative = (Map) map.get("asset");
        if (assetNative != null && !assetNative.isEmpty()) {
            // 先获取一次相册列表
            albumManager.getAlbums();

            JSONObject json = new JSONObject(assetNative);

            Asset asset = JSON.parseObject(json.toJSONString(), Asset.class);

            albumManager.saveAsset(asset, new IAlbumCallback() {
                @Override
                public void onSuccess() {
                    callback.onResult(null);
                }

                @Override
                public void onError(@NotNull String error) {
                    callback.onError(DYBridgeCallback.ERROR_UNKNOWN, error);
                }
            });

        } else {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
        }
    }

    /**
     * Both inputs are required. With {"asset": {...}, "albumKey": ""} the empty key fails the
     * check, and nothing is sent to the manager.
     */
    public static void addAsset(Context context, Map map, final DYBridgeCallback callback) {
        Map assetNative = (Map) map.get("asset");
        String albumKey = (String) map.get("albumKey");
        if (assetNative == null || assetNative.isEmpty() || TextUtils.isEmpty(albumKey)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
            return;
        }
        // 先获取一次相册列表
        albumManager.getAlbums();

        JSONObject json = new JSONObject(assetNative);

        Asset asset = JSON.parseObject(json.toJSONString(), Asset.class);

        // The converted asset and the album key are passed together to renameAsset.
        albumManager.renameAsset(asset, albumKey, new IAlbumCallback() {
            @Override
            public void onSuccess() {
                callback.onResult(null);
            }

            @Override
            public void onError(@NotNull String error) {
                callback.onError(DYBridgeCallback.ERROR_UNKNOWN, error);
            }
        });

    }

    /**
     * Requires a non-empty "assetKey" and passes it to albumManager.loadAlbum.
     */
    public static void removeAsset(Context context, Map map, final DYBridgeCallback callback) {
        String assetKey = (String) map.get("assetKey");
        if (TextUtils.isEmpty(assetKey)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
            return;
        }

        // 先获取一次相册列表
        albumManager.getAlbums();

        albumManager.loadAlbum(assetKey, new IAlbumCallback() {
            @Override
            public void onSuccess() {
                callback.onResult(null);
            }

            @Override
            public void onError(@NotNull String error) {
                callback.onError(DYBridgeCallback.ERROR_UNKNOWN, error);
            }
        });

    }

    /**
     * Validates the "photo" map, converts it to Photo, and hands it to albumManager.savePhoto.
     */
    public static void updatePhoto(Context context, Map map, final DYBridgeCallback callback) {
        Map photoNative = (Map) map.get("photo");
        if (photoNative != null && !photoNative.isEmpty()) {
            // 先获取一次相册列表
            albumManager.getAlbums();

            JSONObject json = new JSONObject(photoNative);

            Photo photo = JSON.parseObject(json.toJSONString(), Photo.class);

            albumManager.savePhoto(photo, new IAlbumCallback() {
                @Override
                public void onSuccess() {
                    callback.onResult(null);
                }

                @Override
                public void onError(@NotNull String error) {
                    callback.onError(DYBridgeCallback.ERROR_UNKNOWN, error);
                }
            });

        } else {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
        }
    }

    /**
     * Needs a non-empty "photo" map and a non-empty "assetKey". Either one missing fails the
     * single check below.
     */
    public static void addPhoto(Context context, Map map, final DYBridgeCallback callback) {
        Map photoNative = (Map) map.get("photo");
        String assetKey = (String) map.get("assetKey");
        if (photoNative == null || photoNative.isEmpty() || TextUtils.isEmpty(assetKey)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
            return;
        }
        // 先获取一次相册列表
        albumManager.getAlbums();

        JSONObject json = new JSONObject(photoNative);

        Photo photo = JSON.parseObject(json.toJSONString(), Photo.class);

        // The converted photo and the asset key are passed together to renamePhoto.
        albumManager.renamePhoto(photo, assetKey, new IAlbumCallback() {
            @Override
            public void onSuccess() {
                callback.onResult(null);
            }

            @Override
            public void onError(@NotNull String error) {
                callback.onError(DYBridgeCallback.ERROR_UNKNOWN, error);
            }
        });

    }

    /**
     * Requires a non-empty "photoKey" and passes it to albumManager.fetchAlbum.
     */
    public static void removePhoto(Context context, Map map, final DYBridgeCallback callback) {
        String photoKey = (String) map.get("photoKey");
        if (TextUtils.isEmpty(photoKey)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
            return;
        }

        // 先获取一次相册列表
        albumManager.getAlbums();

        albumManager.fetchAlbum(photoKey, new IAlbumCallback() {
            @Override
            public void onSuccess() {
                callback.onResult(null);
            }

            @Override
            public void onError(@NotNull String error) {
                callback.onError(DYBridgeCallback.ERROR_UNKNOWN, error);
            }
        });

    }

    /**
     * Accepts either a file "path" or Base64 image "data" and replies with {"url": result} from
     * the manager. The work runs on an IO thread, and every reply is posted to the main thread.
     */
    public static void uploadImage(Context context, Map map, final DYBridgeCallback callback) {
        final String data = (String) map.get("data");
        final String path = MapUtils.getString("path", map);
        // Only both being empty is rejected. If both are given, for example data "abc" and path
        // "/sdcard/a.png", the path branch wins and data is ignored.
        if (TextUtils.isEmpty(data) && TextUtils.isEmpty(path)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
            return;
        }

        // Holding a main-looper Handler lets callbacks that arrive on the IO thread, or on
        // whatever thread the manager uses, be delivered on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Map tempMap = map;
        // just(true) emits one item, and subscribeOn(Schedulers.io()) runs the first Action1 off
        // the caller's thread. An exception thrown inside it, such as one from Base64.decode, is
        // routed to the second Action1.
        Observable.just(true).subscribeOn(Schedulers.io()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // 有路径时处理路径对应的图片，否则解码 data 中的 Base64 图片
                if (!TextUtils.isEmpty(path)) {
                    // The manager is given the raw "path" value from the map and not the local
                    // path, so a non-string value there would fail this cast on the IO thread.
                    albumManager.loadImage((String) tempMap.get("path"), new IImageCallback() {
                        @Override
                        public void onComplete(@Nullable String result) {
                            // Posting keeps delivery on the main thread, whichever thread the
                            // manager's onComplete runs on.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("url", result);
                                    callback.onResult(jsonObject);
                                }
                            });
                        }

                        @Override
                        public void onError(@Nullable String error) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(DYBridgeCallback.ERROR_UNKNOWN, error);
                                }

                            });
                        }

                    });
                } else {
                    // Base64.decode throws IllegalArgumentException on malformed input, which ends
                    // up in the error Action1 with the exception's message.
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    // decodeByteArray returns null when the decoded bytes are not a recognised
                    // image, which leads to the "Bitmap is null" error below.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        albumManager.uploadImage(bitmap, new IImageCallback() {
                            @Override
                            public void onComplete(@NotNull String result) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("url", result);
                                        callback.onResult(jsonObject);
                                    }
                                });
                            }

                            @Override
                            public void onError(@NotNull String error) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(DYBridgeCallback.ERROR_UNKNOWN, error);

                                    }
                                });
                            }

                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "Bitmap is null");
                            }

                        });
                    }
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error action receives the Throwable as an Object, so it is cast to
                        // read its message.
                        callback.onError(DYBridgeCallback.ERROR_UNKNOWN, ((Throwable) o).getMessage());
                    }

                });
            }
        });
    }

    /**
     * Returns the image file at "url" as Base64 {"data": ...}. The file is read on an IO thread
     * and the reply is posted to the main thread.
     */
    public static void getImage(Context context, Map map, final DYBridgeCallback callback) {
        String url = (String) map.get("url");
        if (TextUtils.isEmpty(url)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
            return;
        }
        // Only a picture a user can pick is read: one on a storage volume or the picker's copy.
        if (!TVStorageManager.isInside(context, new File(url), ImageGridActivity.folder(context))) {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "Read image failed");
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        final String imgUrl = url;
        Observable.just(true).subscribeOn(Schedulers.io()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // 在后台线程读取文件，在主线程回传 Base64 数据
                final String base64String = getBase64StringFromFile(imgUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // null means the file could not be opened or, on the compress path, could
                        // not be decoded. It shares its message with the path rejection above.
                        if (base64String == null) {
                            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "Read image failed");
                            return;
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("data", base64String);
                        callback.onResult(jsonObject);
                    }
                });
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(DYBridgeCallback.ERROR_UNKNOWN, ((Throwable) o).getMessage());
                    }

                });
            }
        });

    }

    /**
     * Reads an image file and returns it Base64-encoded. GIFs, and all files when the picker has
     * compression disabled, are sent as raw bytes; otherwise the image is re-encoded as JPEG. It
     * returns null when the file cannot be opened or decoded.
     */
    public static String getBase64StringFromFile(String url) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The lower-casing makes "anim.GIF" count as a GIF and go to the raw branch, while
        // "photo.jpg" is recompressed only if canCompress() returns true.
        if (!url.toLowerCase().endsWith(".gif") && ImagePicker.getInstance().canCompress()) {
            // decodeFile returns null both for a missing file and for undecodable content, and
            // this branch reports both as null.
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            if (bitmap == null) return null;
            // getCompressScale() is passed as the JPEG quality argument, which Bitmap.compress
            // takes in the range 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, ImagePicker.getInstance().getCompressScale(), baos);
            // The JPEG bytes are already in baos, so the bitmap's pixel memory can be released at
            // once.
            bitmap.recycle();
        } else {
            InputStream in = null;
            try {
                in = new FileInputStream(new File(url));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            // The file is copied in 8192-byte chunks until read returns -1 at end of file.
            byte[] buffer = new byte[8192];
            int len;
            try {
                while ((len = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The bytes are taken before close. Closing a ByteArrayOutputStream has no effect, so the
        // later close cannot lose data.
        byte[] bytes = baos.toByteArray();
        try {
            baos.flush();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // NO_WRAP produces one line with no line breaks. Every 3 input bytes become 4 characters,
        // so a 3,000-byte file yields 4,000 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

}
