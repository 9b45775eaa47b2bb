/*
 * Static bridge endpoints that answer a script side through a DYBridgeCallback. Each takes a
 * Context and a parameter map, and ends by calling onResult or onError. They cover app and device
 * facts, window brightness and keep-screen-on, media volume, cache cleanup, and storage volumes.
 * For removable volumes that cannot be read directly, the handlers work in order. getRootPath
 * records such volumes in extraPaths. showFileList asks the user for a document-tree grant and
 * saves the granted tree URI in the "showFileList" key-value store, keyed by volume path.
 * getExtraPath, isExtraPath and getExtraFiles then read that store.
 */
package com.dalroro.sdk.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.documentfile.provider.DocumentFile;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalroro.sdk.bridge.utils.FileTypeUtil;
import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYActivityUtils;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYDeviceUtils;
import com.evmeto.lib.utils.DYFileUtils;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.lib.utils.workmanager.DYWorkManager;
import com.evmeto.lib.utils.workmanager.NamedRunnable;
import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.tribe.lib.util.DYNavigationBarUtils;
import com.evmeto.tribe.lib.util.MapUtils;
import com.evmeto.tribe.lib.util.TribeUtil;
import com.evmeto.tribe.lib.util.activitylauncher.ActivityLauncher;
import com.orhanobut.logger.MasterLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统相关桥
 */
public class System extends BridgeHandler {

    /**
     * Volume paths from the last getRootPath scan that need a document-tree grant; getRootPath
     * clears and refills it, and showFileList only starts the grant flow for paths found here, so
     * it is empty until getRootPath has run.
     */
    public static List<String> extraPaths = new ArrayList<>();

    /**
     * Sends the network-synced server clock in milliseconds as a decimal string, not as a number.
     */
    public static void serverTime(Context context, Map params, DYBridgeCallback callback) {
        JSONObject res = new JSONObject();
        res.put("serverTime", String.valueOf(DYNetTime.getServerTimeMillis()));
        callback.onResult(res);
    }

    /**
     * 获取设备信息
     */
    public static void getDeviceInfo(Context context, Map params, DYBridgeCallback callback) {
        // Fills a flat object with the device id and the brand, model and OS version reported by
        // DYDeviceUtils.
        JSONObject res = new JSONObject();
        res.put("uuid", DYUUIDUtils.getUuid());
        res.put("deviceType", DYDeviceUtils.getDeviceBrand());
        res.put("deviceVersion", DYDeviceUtils.getDeviceModel());
        res.put("systemVersion", DYDeviceUtils.getOSVersion());
        callback.onResult(res);
    }

    /**
     * Encodes the debug flag as the string "1" or "0" rather than a JSON boolean.
     */
    public static void isDebug(Context context, Map params, DYBridgeCallback callback) {
        JSONObject res = new JSONObject();
        res.put("isDebug", DYEnvConfig.isDebug ? "1" : "0");
        callback.onResult(res);
    }

    /**
     * Collects app identity fields into one object; appIcon is added only when the caller asks for
     * it.
     */
    public static void appInfo(Context context, Map params, DYBridgeCallback callback) {
        JSONObject res = new JSONObject();
        try {
            // The name is URL-encoded as UTF-8, so non-ASCII names arrive percent-escaped; if the
            // encoding were refused, the key would be left out and the rest still sent.
            res.put("appName", URLEncoder.encode(DYAppUtils.getAppName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        res.put("bundleID", DYAppUtils.getPackageName());
        res.put("did", DYUUIDUtils.getUuid());
        // Repeats the device id in Base64; NO_WRAP keeps the output on a single line, with no
        // trailing newline.
        res.put("base64Did", new String(android.util.Base64.encode(DYUUIDUtils.getUuid().getBytes(), android.util.Base64.NO_WRAP)));
        res.put("appVersion", DYAppUtils.getVersionName());
        res.put("appVersionCode", String.valueOf(DYAppUtils.getVersionCode()));
        // Read from the default key-value store and passed on as stored.
        res.put("flutterVersion", DYKV.getInstance().getString("loadFlutterVersion"));
        // needAppIcon must be a Boolean when present, because the cast would throw on any other
        // type; absent or false skips the icon, which is costly to decode and Base64-encode.
        if (params.get("needAppIcon") != null && (boolean) params.get("needAppIcon")) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tribe_app_icon);
            String appIcon = TribeUtil.bitmapToBase64(bitmap);
            res.put("appIcon", appIcon);
        }
        callback.onResult(res);
    }

    /**
     * Launches another installed app by package name and reports failure as an error, not as a
     * result flag.
     */
    public static void openApp(Context context, Map params, DYBridgeCallback callback) {
        String packageName = (String) params.get("package");
        if (TextUtils.isEmpty(packageName)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "package");
            return;
        }
        // A version code of -999 is the sentinel the installed check compares against; any other
        // value counts as present.
        int version = DYAppUtils.getAppVersionCode(packageName);
        if (version != -999) {
            PackageManager packageManager = context.getPackageManager();
            // An installed package can still have no launcher entry, so a null intent is reported
            // with the same "app not install" error.
            Intent openApp = packageManager.getLaunchIntentForPackage(packageName);
            if (openApp != null) {
                context.startActivity(openApp);
                callback.onResult(null);
            } else {
                callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "app not install");
            }
        } else {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "app not install");
        }
    }

    /**
     * Answers install: true or false from the same version-code check as openApp; only a missing
     * or empty package name becomes an error.
     */
    public static void isInstall(Context context, Map params, DYBridgeCallback callback) {
        String packageName = (String) params.get("package");
        if (TextUtils.isEmpty(packageName)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "package");
            return;
        }
        int version = DYAppUtils.getAppVersionCode(packageName);

        boolean isInstall = version != -999;

        JSONObject res = new JSONObject();
        res.put("install", isInstall);
        callback.onResult(res);
    }

    /**
     * 复制文本到剪切板
     */
    public static void copyText(Context context, Map params, DYBridgeCallback callback) {
        // Uses the legacy text ClipboardManager; whatever is under "text" is cast to CharSequence,
        // so a non-text value would throw here.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText((CharSequence) params.get("text"));
        callback.onResult(null);
    }

    /**
     * Probes three fixed package names and, for each one present, appends its share-target labels;
     * the first two packages add two labels each and the third adds one, so the array holds 0 to 5
     * entries.
     */
    public static void existThirdPartyApp(Context context, Map params, DYBridgeCallback callback) {
        JSONArray jsonArray = new JSONArray();
        int weixin = DYAppUtils.getAppVersionCode("com.tencent.mm");
        if (weixin != -999) {
            jsonArray.add("weixin");
            jsonArray.add("moments");
        }
        int qq = DYAppUtils.getAppVersionCode("com.tencent.mobileqq");
        if (qq != -999) {
            jsonArray.add("qq");
            jsonArray.add("qzone");
        }
        int weibo = DYAppUtils.getAppVersionCode("com.sina.weibo");
        if (weibo != -999) {
            jsonArray.add("weibo");
        }
        JSONObject res = new JSONObject();
        res.put("appName", jsonArray);
        callback.onResult(res);
    }

    public static void getScreenShot(Context context, Map params, DYBridgeCallback callback) {
        callback.onResult(null);
    }

    /**
     * Reports screen size, the status bar height and the bottom inset, all converted from pixels
     * to dp.
     */
    public static void getScreenInfo(Context context, Map params, DYBridgeCallback callback) {
        JSONObject res = new JSONObject();
        res.put("width", DYDensityUtils.pxToDp(DYWindowUtils.getScreenWidth(DYEnvConfig.application)));
        res.put("height", DYDensityUtils.pxToDp(DYWindowUtils.getScreenHeight(DYEnvConfig.application)));
        res.put("paddingTop", DYDensityUtils.pxToDp(DYStatusBarUtil.getStatusBarHeight(DYEnvConfig.application)));
        // The context must be an Activity here, or the cast throws.
        res.put("paddingBottom", DYDensityUtils.pxToDp(getNavigationBarHeight((Activity) context)));
        callback.onResult(res);
    }

    /**
     * Returns the system navigation_bar_height dimension in pixels only when DYNavigationBarUtils
     * reports state 2 and a mode other than 1; in every other case the bottom padding is 0.
     */
    public static int getNavigationBarHeight(Activity activity) {
        return DYNavigationBarUtils.getNavigationBarState() == 2 && DYNavigationBarUtils.getNavigationMode() != 1 ? DYWindowUtils.getSystemDimensionSize(activity, "navigation_bar_height") : 0;
    }

    /**
     * Reads the framework boolean resource config_showNavigationBar.
     */
    public static boolean isNavigationBarShow(Activity activity) {
        boolean show;
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the resource does not exist, which is treated as "not
        // shown".
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            show = resources.getBoolean(id);
        } else {
            show = false;
        }
        return show;
    }

    public static void onForeground(Context context, Map params, DYBridgeCallback callback) {
    }

    public static void offForeground(Context context, Map params, DYBridgeCallback callback) {
    }

    public static void onBackground(Context context, Map params, DYBridgeCallback callback) {
    }

    public static void offBackground(Context context, Map params, DYBridgeCallback callback) {
        String eventId = (String) params.get("eventId");
    }

    /**
     * Deletes both the internal and the external cache directories through DYFileUtils, then
     * answers with no payload.
     */
    public static void cleanCache(Context context, Map params, DYBridgeCallback callback) {
        DYFileUtils.deleteFile(context.getCacheDir().getPath());
        DYFileUtils.deleteFile(context.getExternalCacheDir().getPath());
        callback.onResult(null);
    }

    /**
     * Adds the sizes of the same two directories that cleanCache deletes, in whatever unit
     * TribeUtil.getFolderSize returns.
     */
    public static void getCacheSize(Context context, Map params, DYBridgeCallback callback) {
        long cacheSize = TribeUtil.getFolderSize(context.getCacheDir()) + TribeUtil.getFolderSize(context.getExternalCacheDir());
        JSONObject res = new JSONObject();
        res.put("size", cacheSize);
        callback.onResult(res);
    }

    /**
     * Changes brightness only for the current window, not the system setting; with no Activity
     * behind the context it still answers success.
     */
    public static void setBrightness(Context context, Map params, DYBridgeCallback callback) {
        Activity activity = DYActivityUtils.scanForActivity(context);
        if (activity != null) {
            // The value goes through String.valueOf and DYNumberUtils.parseDouble, so numbers and
            // numeric strings are both accepted.
            double brightness = DYNumberUtils.parseDouble(String.valueOf(params.get("brightness")));
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // Window brightness runs from 0 to 1, and a negative value makes the window follow the
            // system level again; the value is not clamped here.
            attributes.screenBrightness = (float) brightness;
            activity.getWindow().setAttributes(attributes);
        }
        callback.onResult(null);
    }

    /**
     * Returns the effective brightness as a 0 to 1 float, computed by the helper below.
     */
    public static void getBrightness(Context context, Map params, DYBridgeCallback callback) {
        JSONObject res = new JSONObject();
        res.put("brightness", getBrightness(context));
        callback.onResult(res);
    }

    /**
     * Prefers the window override and falls back to the system setting when the window has none.
     */
    public static float getBrightness(Context context) {
        float brightness = -1;
        Activity activity = DYActivityUtils.scanForActivity(context);
        if (activity != null) {
            brightness = activity.getWindow().getAttributes().screenBrightness;
        }
        // A negative window value, or no Activity at all, means no override is set, so the system
        // level is used.
        if (brightness < 0) {
            try {
                // The system setting is stored as 0 to 255 and scaled to 0 to 1; for example, 128
                // becomes 128 / 255 ≈ 0.502. If the setting is missing, the answer is full
                // brightness, 1.
                int systemBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                brightness = systemBrightness / 255f;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                brightness = 1;
            }
        }
        return brightness;
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the current window, so the effect lasts only while
     * that window is shown.
     */
    public static void setKeepScreenOn(Context context, Map params, DYBridgeCallback callback) {
        Activity activity = DYActivityUtils.scanForActivity(context);
        if (activity != null) {
            // "on" must be a Boolean; a missing value would fail when unboxed.
            boolean keep = (boolean) params.get("on");
            if (keep) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        callback.onResult(null);
    }

    /**
     * Reports the music stream only; volume is the current step and maxVolume the top step, both
     * integers.
     */
    public static void getVolumeInfo(Context context, Map params, DYBridgeCallback callback) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取系统最大音量
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前值
        JSONObject res = new JSONObject();
        res.put("volume", currentVolume);
        res.put("maxVolume", maxVolume);
        callback.onResult(res);
    }

    /**
     * Sets the music stream to the given step; the value is not checked against
     * getStreamMaxVolume.
     */
    public static void setVolume(Context context, Map params, DYBridgeCallback callback) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = MapUtils.Companion.getInt("volume", params);
        // FLAG_REMOVE_SOUND_AND_VIBRATE suppresses any sound or vibration queued with the change.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        callback.onResult(null);
    }

    public static void locateCoordinate(Context context, Map params, DYBridgeCallback callback) {
    }

    /**
     * Makes sure a volume path can be listed before files are shown. The answer is result true
     * when no grant is needed or one is already stored. Otherwise, on Android Q and later, it
     * opens the system tree picker for the matching volume and answers when the user returns.
     */
    public static void showFileList(Context context, Map params, DYBridgeCallback callback) {
        String path = (String) params.get("path");
        // Paths that getRootPath did not mark as needing a grant are already readable, so the
        // answer is true straight away.
        if (!extraPaths.contains(path)) {
            JSONObject res = new JSONObject();
            res.put("result", true);
            callback.onResult(res);
        } else {
            // A non-empty stored URI means a grant was persisted earlier for this path.
            String uriString = DYKV.getInstance("showFileList").getString(path, "");
            if (!TextUtils.isEmpty(uriString)) {
                JSONObject res = new JSONObject();
                res.put("result", true);
                callback.onResult(res);
            } else {
                // getStorageVolumes exists only from API 24 (Android N); older devices get result
                // true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                    List<StorageVolume> storageVolumes = mStorageManager.getStorageVolumes();
                    try {
                        // getPath is looked up by reflection; any lookup or invoke failure lands
                        // in the catch below and becomes an ERROR_UNKNOWN error.
                        Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
                        @SuppressLint("DiscouragedPrivateApi") Method getPath = volumeClass.getMethod("getPath");
                        for (int i = 0; i < storageVolumes.size(); i++) {
                            StorageVolume storageVolume = storageVolumes.get(i);
                            // The picker intent is built only on Q and later; on N to P the loop
                            // finds no match and starts nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                String mPath = (String) getPath.invoke(storageVolume);
                                if (mPath != null && mPath.equals(path)) {
                                    // createOpenDocumentTreeIntent opens the system tree picker
                                    // positioned at this volume.
                                    @SuppressLint("WrongConstant") Intent intent = storageVolume.createOpenDocumentTreeIntent();
                                    Bundle bundle = intent.getExtras();
                                    // The initial URI is kept from the outgoing intent so the
                                    // user's pick can be compared with it in the result callback.
                                    Uri initialUri = bundle.getParcelable("android.provider.extra.INITIAL_URI");
                                    ActivityLauncher.init((Activity) context).startActivityForResult(intent, 0, new ActivityLauncher.Callback() {
                                        @Override
                                        public void onActivityResult(int i, Intent intent) {
                                            // A null result intent means the picker was dismissed,
                                            // which answers result false.
                                            if (intent != null) {
                                                Uri rootUri = intent.getData();
                                                if (rootUri == null) {
                                                    onNoAccess(callback);
                                                    return;
                                                }

                                                // only accept the root of the requested volume
                                                String initialLastSegment = initialUri.getLastPathSegment();
                                                String rootLastSegment = rootUri.getLastPathSegment();
                                                // A picked tree matches only when its last segment
                                                // equals the initial one plus a colon, e.g.
                                                // "ABCD-1234" against "ABCD-1234:". Any other choice
                                                // answers result false.
                                                if (!(initialLastSegment + ":").equals(rootLastSegment)) {
                                                    onNoAccess(callback);
                                                    return;
                                                }

                                                // Takes a persistable grant so read and write access
                                                // to the tree survives process restarts; only then
                                                // is the URI saved.
                                                context.getContentResolver().takePersistableUriPermission(rootUri, (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                                                // Stores the tree URI under the plain volume path,
                                                // which is the key getExtraPath, isExtraPath and
                                                // getExtraFiles read.
                                                DYKV.getInstance("showFileList").putString(path, rootUri.toString());
                                                JSONObject res = new JSONObject();
                                                res.put("result", true);
                                                callback.onResult(res);
                                            } else {
                                                onNoAccess(callback);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of failing.
                        callback.onError(DYBridgeCallback.ERROR_UNKNOWN, String.valueOf(e.getMessage()));
                    }
                } else {
                    // Below Android N no grant flow exists, so the path is reported as accessible.
                    JSONObject res = new JSONObject();
                    res.put("result", true);
                    callback.onResult(res);
                }
            }
        }
    }

    /**
     * Shared negative answer: denial, a cancelled picker and a wrong tree all reach the caller as
     * result false, not as an error.
     */
    private static void onNoAccess(DYBridgeCallback callback) {
        JSONObject res = new JSONObject();
        res.put("result", false);
        callback.onResult(res);
    }

    /**
     * Lists storage volumes as two parallel arrays of paths and display names, and rebuilds
     * extraPaths as it goes.
     */
    public static void getRootPath(Context context, Map params, DYBridgeCallback callback) {
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = new ArrayList<>();
        List<String> pathList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        // Clearing first keeps extraPaths in step with the current scan, so a volume that has been
        // removed is no longer treated as needing a grant.
        extraPaths.clear();
        // From Android N every volume returned by getStorageVolumes is listed; older versions list
        // only primary external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            storageVolumes = mStorageManager.getStorageVolumes();
            try {
                Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
                @SuppressLint("DiscouragedPrivateApi") Method getPath = volumeClass.getMethod("getPath");
                @SuppressLint("DiscouragedPrivateApi") Method isRemovable = volumeClass.getMethod("isRemovable");
                for (int i = 0; i < storageVolumes.size(); i++) {
                    StorageVolume storageVolume = storageVolumes.get(i);
                    // getPath and isRemovable are invoked by reflection; if either throws, the
                    // loop stops, and the volumes gathered so far are still returned.
                    String storagePath = (String) getPath.invoke(storageVolume);
                    // A path is marked only on Q or later, only when the volume is removable, and
                    // only when listFiles returns null, meaning direct file access failed.
                    boolean isRemovableResult = (Boolean) isRemovable.invoke(storageVolume);
                    String description = storageVolume.getDescription(context);
                    File path = new File(storagePath);
                    // removable volumes that cannot be listed directly need document tree access
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && path.listFiles() == null && isRemovableResult) {
                        extraPaths.add(storagePath);
                    }
                    // Logs each volume's index, path, removable flag and description.
                    MasterLog.f("RootPath i=" + i + " ,storagePath=" + storagePath + " ,isRemovableResult=" + isRemovableResult + " ,description=" + description);
                    pathList.add(storagePath);
                    nameList.add(description);
                }
            } catch (Exception e) {
                MasterLog.c("RootPath e:" + e);
            }
        } else {
            // The single entry below Android N is the primary external storage directory, named
            // "内部存储".
            pathList.add(Environment.getExternalStorageDirectory().getPath());
            nameList.add("内部存储");
        }
        JSONObject res = new JSONObject();
        // "path" always holds the primary external storage directory, whatever volumes were found.
        res.put("path", Environment.getExternalStorageDirectory().getPath());
        res.put("paths", pathList);
        res.put("names", nameList);
        callback.onResult(res);
    }

    /**
     * Returns the stored tree URI for a volume path, passed through DocumentFile.fromTreeUri, or
     * an error when no grant was saved.
     */
    public static void getExtraPath(Context context, Map params, DYBridgeCallback callback) {
        String path = (String) params.get("path");
        JSONObject res = new JSONObject();
        // The empty default means "no grant", and that case ends in the "no access" error.
        String uriString = DYKV.getInstance("showFileList").getString(path, "");
        if (TextUtils.isEmpty(uriString)) {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "no access");
            return;
        }
        // fromTreeUri resolves the stored URI to the tree's root document before it is sent back.
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(uriString));
        res.put("result", documentFile.getUri().toString());
        callback.onResult(res);
    }

    /**
     * Answers true when the path has a stored grant or is itself a content: URI, the two forms
     * served through document access instead of plain files.
     */
    public static void isExtraPath(Context context, Map params, DYBridgeCallback callback) {
        String path = (String) params.get("path");
        JSONObject res = new JSONObject();
        String uriString = DYKV.getInstance("showFileList").getString(path, "");
        // Calls path.startsWith, so a missing "path" would throw instead of answering false.
        res.put("result", !TextUtils.isEmpty(uriString) || path.startsWith("content:"));
        callback.onResult(res);
    }

    /**
     * True only when the path is a content: URI and DocumentFile reports that the single document
     * it names exists.
     */
    public static void isExtraPathExits(Context context, Map params, DYBridgeCallback callback) {
        String path = (String) params.get("path");
        JSONObject res = new JSONObject();
        Uri uri = Uri.parse(path);
        boolean isExtraPathString = path.startsWith("content:");
        DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
        boolean isExitsThisPath = documentFile.exists();
        // Both checks are computed before combining, so exists() also runs for non-content paths.
        res.put("result", isExtraPathString && isExitsThisPath);
        callback.onResult(res);
    }

    /**
     * Walks the whole granted tree of a volume and returns its media files in one flat list.
     */
    public static void getExtraFiles(Context context, Map params, DYBridgeCallback callback) {
        // The walk runs inside a task submitted to DYWorkManager, and the callback is answered
        // from that task once the walk finishes.
        DYWorkManager.getInstance(context).submit(new NamedRunnable("getExtraFiles") {
            @Override
            public void execute() {
                String path = (String) params.get("path");
                String uriString = DYKV.getInstance("showFileList").getString(path, "");
                Uri uri = Uri.parse(uriString);
                // With no stored grant, documentFile stays null and the answer is an empty list,
                // not an error.
                DocumentFile documentFile = TextUtils.isEmpty(uriString) ? null : DocumentFile.fromTreeUri(context, uri);
                List<Map<String, Object>> documentFileList = new ArrayList<>();
                if (documentFile != null)
                    getDocumentFile(documentFile, documentFileList);
                JSONObject res = new JSONObject();
                res.put("result", documentFileList);
                callback.onResult(res);
            }
        });
    }

    /**
     * Recursively appends maps for matching files and for directories that hold them, adding to
     * the list the caller passes in. Recursion depth follows the folder depth.
     */
    public static void getDocumentFile(DocumentFile documentFile, List<Map<String, Object>> documentFileList) {
        if (documentFile == null)
            return;

        Map<String, Object> documentFileMap = new HashMap<>();
        // Children are visited before the directory entry is built, so each directory appears
        // after the entries found beneath it.
        if (documentFile.isDirectory()) {
            DocumentFile[] childDocumentFileList = documentFile.listFiles();
            // Comparing list sizes before and after the child walk shows whether anything beneath
            // was added. For example, if the size goes from 4 to 6, the directory is kept; if it
            // stays at 4, it is left out.
            int preListSize = documentFileList.size();
            for (DocumentFile mChildDocumentFileList : childDocumentFileList) {
                getDocumentFile(mChildDocumentFileList, documentFileList);
            }
            int lastListSize = documentFileList.size();
            // Directory maps carry path, name, isDir and, when a parent exists, parent, but no
            // size, time or type.
            documentFileMap.put("path", documentFile.getUri().toString());
            documentFileMap.put("name", documentFile.getName());
            documentFileMap.put("isDir", true);
            if (documentFile.getParentFile()!=null) {
                documentFileMap.put("parent", documentFile.getParentFile().getUri().toString());
            }
            // directories are only listed when they contain matching files
            if (preListSize != lastListSize) {
                documentFileList.add(documentFileMap);
            }
        } else {
            documentFileMap.put("path", documentFile.getUri().toString());
            documentFileMap.put("name", documentFile.getName());
            documentFileMap.put("isDir", false);
            documentFileMap.put("utime", documentFile.lastModified());
            documentFileMap.put("size", documentFile.length());
            if (documentFile.getParentFile()!=null) {
                documentFileMap.put("parent", documentFile.getParentFile().getUri().toString());
            }
            // The type is everything from the last dot, dot included: "clip.mp4" gives ".mp4" and
            // "a.b.JPG" gives ".JPG"; a name with no dot keeps the empty type.
            String fileType = "";
            // Calls getName, so the document must report a name here.
            if (documentFile.getName().contains(".")) {
                fileType = documentFile.getName().substring(documentFile.getName().lastIndexOf("."));
            }
            documentFileMap.put("type", fileType);
            // Only files whose type is found in the FileTypeUtil image, video or audio sets are
            // added. The lookup is an exact, case-sensitive match on the extracted string.
            if (FileTypeUtil.imageExtensions.contains(fileType) || FileTypeUtil.videoExtensions.contains(fileType) || FileTypeUtil.audioExtensions.contains(fileType)) {
                documentFileList.add(documentFileMap);
            }
        }
    }
}
