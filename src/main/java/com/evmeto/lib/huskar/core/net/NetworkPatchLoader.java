/*
 * Asks a patch server for the current Android and Flutter patches, downloads any archive it names
 * into the LocalPatchCache paths, and turns the reply into an AllPatch. load gathers device, app
 * and cached-patch values into a key-sorted map, signs them with an MD5 and sends a blocking GET
 * through OkHttp, so it has to run off the main thread. parsePatch then handles the Flutter part
 * before the Android part. Only a newly downloaded Android patch has its metadata saved to the
 * cache here. Any exception, including a failed download or a malformed reply, ends in load's
 * catch, which reports onPatchFetched(false, true, null) and returns null.
 */
package com.evmeto.lib.huskar.core.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.AllPatch;
import com.evmeto.lib.huskar.core.AndroidPatch;
import com.evmeto.lib.huskar.core.Config;
import com.evmeto.lib.huskar.core.FlutterPatch;
import com.evmeto.lib.huskar.core.PatchLoadCallback;
import com.evmeto.lib.huskar.core.PatchLoader;
import com.evmeto.lib.huskar.core.local.LocalPatchCache;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYDeviceUtils;
import com.evmeto.lib.utils.DYMD5Utils;
import com.evmeto.lib.utils.DYManifestUtil;
import com.evmeto.lib.utils.DYNetUtils;
import com.evmeto.lib.utils.DYUUIDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Function: 网络获取补丁实现
 */
public class NetworkPatchLoader implements PatchLoader {

    public static PatchRedirect patch$Redirect;
    public static final int RELEASE = 0;
    public static final int DEBUG = 1;
    public static final int TEST = 2;
    /**
     * Mutable: getHostUrl overwrites it from the debug preferences, and later calls start from
     * that value.
     */
    public static int RUN_MODE = RELEASE;
    public static String BASE_UPLOAD_LOG = Config.BASE_UPLOAD_LOG;
    public static String BASE_UPLOAD_LOG_LIVE = Config.BASE_UPLOAD_LOG_LIVE;
    public static String BASE_UPLOAD_LOG_DEV = Config.BASE_UPLOAD_LOG_DEV;

    @Override
    public AllPatch load(Context context, PatchLoadCallback callback) {
        try {
            if (!DYNetUtils.isNetworkAvailable()) {
                callback.onPatchFetched(false, true, null);
                return null;
            }
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();
            // The comparator gives the same ascending order as String's natural order. Both the
            // signature and the query string follow it, so the keys come out as channel, did,
            // flutterVersionCode, imei, model, nickName, patchVersion, pkgName, system, uid,
            // versionCode, wifi.
            Map<String, String> parms = new TreeMap<String, String>(new Comparator<String>() {
                public int compare(String obj1, String obj2) {
                    return obj1.compareTo(obj2);// 升序排序
                }
            });
            parms.put("wifi", String.valueOf(DYNetUtils.isWifi()));
            parms.put("versionCode", String.valueOf(DYAppUtils.getVersionCode()));
            parms.put("nickName", callback.getNickName());
            parms.put("uid", callback.getUid());
            parms.put("did", DYUUIDUtils.getUuid());
            parms.put("imei", DYDeviceUtils.getIMEI());
            parms.put("channel", DYManifestUtil.getChannel());
            parms.put("model", DYDeviceUtils.getDeviceModel());
            parms.put("system", String.valueOf(DYDeviceUtils.getOSVersionCode()));
            // "0" when no Android patch is cached; flutterVersionCode below is likewise "0" when
            // no Flutter patch is cached.
            parms.put("patchVersion", LocalPatchCache.getPatchVersion(context));
            parms.put("pkgName", DYAppUtils.getPackageName());
            parms.put("flutterVersionCode",LocalPatchCache.getFlutterVersionCode(context));
            // Each key is followed directly by its value, with no separator. For two entries a=1
            // and b=2 the text would be "a1b2"; the suffix is then added and the whole text is
            // hashed.
            StringBuilder sb = new StringBuilder();
            for (String name : parms.keySet()) {
                sb.append(name).append(parms.get(name));
            }
            // The suffix enters only the hash and is never sent in the request.
            sb.append("YOUR_SIGN_SALT"); //md5签名salt 约定值
            String sign = DYMD5Utils.getMD5(sb.toString());

            String hostUrl = getHostUrl();

            HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                    .scheme(Config.IS_HTTPS ? "https" : "http")
                    .host(hostUrl)
                    .port(Config.PORT);
            // Configured segments are added as already encoded; the default path
            // venus/android/patch is encoded by the builder.
            if (Config.uri != null) {
                for (String item : Config.uri) {
                    urlBuilder.addEncodedPathSegment(item);
                }
            } else {
                urlBuilder.addPathSegment("venus").addPathSegment("android").addPathSegment("patch");
            }

            // Parameters are sent in the same sorted order in which they were signed, with sign
            // appended last.
            for (String name : parms.keySet()) {
                urlBuilder.addQueryParameter(name, parms.get(name));
            }
            urlBuilder.addQueryParameter("sign", sign);
            Request request = new Request.Builder()
                    .get()
                    .url(urlBuilder.build())
                    .build();
            // Blocking call; a transport failure throws into the catch below.
            Response response = okHttpClient.newCall(request).execute();
            String result = response.body().string();
            callback.logNotify("result = " + result, "NetworkPatchLoader");
            callback.logNotify("response = " + response.request().url(), "NetworkPatchLoader");
            return parsePatch(context, result, okHttpClient, callback);

        } catch (Exception e) {
            // Any failure lands here, including one raised inside parsePatch or download.
            callback.exceptionNotify(e, "network patch exception");
            callback.onPatchFetched(false, true, null);
        }
        return null;
    }

    private String getHostUrl() {
        // When DYEnvConfig.isDebug is not set, the host is always BASE_UPLOAD_LOG; only debug
        // builds consult the stored run mode.
        String hostUrl = BASE_UPLOAD_LOG;

        if (DYEnvConfig.isDebug) {
            SharedPreferences spDebugMode = DYEnvConfig.application.getSharedPreferences("DebugSp", Context.MODE_PRIVATE);
            // Falls back to the current RUN_MODE when "run_mode" is unset. A stored value other
            // than 0, 1 or 2 leaves hostUrl at BASE_UPLOAD_LOG.
            RUN_MODE = spDebugMode.getInt("run_mode", RUN_MODE);
            switch (RUN_MODE) {
                case RELEASE:
                    hostUrl = BASE_UPLOAD_LOG;
                    break;
                case DEBUG:
                    hostUrl = BASE_UPLOAD_LOG_DEV;
                    break;
                case TEST:
                    hostUrl = BASE_UPLOAD_LOG_LIVE;
                    break;
            }
        }

        return hostUrl;
    }

    private AllPatch parsePatch(Context context, String result, OkHttpClient okHttpClient, PatchLoadCallback callback) throws IOException {
        JSONObject jsonObject = JSON.parseObject(result);
        //请求成功
        boolean isSuccess = jsonObject.getString("error").equals("0");

        // Success requires the reply's error field to equal "0". Without that field the comparison
        // just made throws on null, and load's catch handles it.
        if (isSuccess) {
            // The data object fills PatchBean. Its androidPatch field is itself a JSON text with
            // its own error and data, parsed in parseAndroidPatch. The Flutter part is handled
            // first, so its download happens even if the Android part later throws.
            PatchBean patchBean = JSON.parseObject(jsonObject.getString("data"), PatchBean.class);
            FlutterPatch flutterPatch = parseFlutterPatch(context, patchBean, okHttpClient, callback);
            AndroidPatch androidPatch = parseAndroidPatch(context, patchBean.androidPatch, okHttpClient, callback);

            return new AllPatch(androidPatch, flutterPatch);

        }
        // A top-level error returns null without calling onPatchFetched.
        return null;
    }

    /**
     * 解析 flutter 补丁包信息
     *
     * @param context
     * @param patchBean
     * @param okHttpClient
     * @param callback
     * @return
     * @throws IOException
     */
    private FlutterPatch parseFlutterPatch(Context context, PatchBean patchBean, OkHttpClient okHttpClient, PatchLoadCallback callback) throws IOException {
        FlutterPatch flutterPatch = new FlutterPatch();
        // Example: with app version code 121, a server flutterVersion of "121", or an empty one,
        // clears the cached Flutter patch and its files and yields null.
        if (TextUtils.isEmpty(patchBean.flutterVersion) || patchBean.flutterVersion.equals(String.valueOf(DYAppUtils.getVersionCode()))) {
            LocalPatchCache.cleanFlutterPatch(context);
            callback.logNotify("补丁版本为空或者补丁版本和app版本相同，不加载补丁", "parseFlutterPatch");
            return null;
        }
        //检查补丁包版本
        if (patchBean.flutterVersion.equals(LocalPatchCache.getFlutterVersionCode(context))) {
            // A version equal to the cached one means nothing is downloaded; null is returned and
            // the cache stays as it is.
            callback.logNotify("补丁版本和缓存的补丁版本相同，不加载补丁", "parseFlutterPatch");
            return null;
        }
        //检查补丁包是否重复下载
        String cacheVersionCode = LocalPatchCache.getFlutterVersionCode(context);
        String cacheMd5 = LocalPatchCache.getFlutterMD5(context);
        if (patchBean.flutterVersion.equals(cacheVersionCode) && cacheMd5.equals(patchBean.flutterMd5)) {
            flutterPatch.setFlutterVersion(patchBean.flutterVersion);
            flutterPatch.setMd5(patchBean.flutterMd5);
            flutterPatch.setFlutterGrayscale(patchBean.flutterGrayscale);
            return flutterPatch;
        } else {
            //本地不存在，则请求下载补丁包
            String fileUrl = patchBean.flutterUrl;
            // The new archive replaces patch.zip at PATCH_FLUTTER_LOCAL_PATH. The Flutter metadata
            // is not written to LocalPatchCache here and travels only in the returned patch.
            Request.Builder request = new Request.Builder().url(fileUrl);
            Call call = okHttpClient.newCall(request.build());
            File localFile = new File(LocalPatchCache.PATCH_FLUTTER_LOCAL_PATH);
            if (!localFile.getParentFile().exists())
                localFile.getParentFile().mkdirs();
            download(call, localFile, "flutter patch");
            flutterPatch.setFlutterVersion(patchBean.flutterVersion);
            flutterPatch.setMd5(patchBean.flutterMd5);
            flutterPatch.setFlutterGrayscale(patchBean.flutterGrayscale);
            flutterPatch.setForceUpdate(true); //flutter的补丁是强制更新
        }
        callback.logNotify("flutterPatch parse success", "parseFlutterPatch");
        return flutterPatch;
    }

    /**
     * 解析android 补丁包信息
     *
     * @param context
     * @param result
     * @param okHttpClient
     * @param callback
     * @return
     * @throws IOException
     */
    private AndroidPatch parseAndroidPatch(Context context, String result, OkHttpClient okHttpClient, PatchLoadCallback callback) throws IOException {
        // result here is the androidPatch text from the outer reply, which has the same error/data
        // layout.
        JSONObject jsonObject = JSON.parseObject(result);
        //请求成功
        String errorCode = jsonObject.getString("error");
        boolean isSuccess = errorCode.equals("0");
        if (isSuccess) {
            AndroidPatch androidPatch = new AndroidPatch();
            PatchBean.AndroidPatchBean patchBean = JSON.parseObject(jsonObject.getString("data"), PatchBean.AndroidPatchBean.class);
            // A withdrawn patch (status 1) returns a patch flagged as withdrawn; nothing is
            // downloaded and the local cache is left as it is.
            if (patchBean.status == PatchBean.STATUS_NOT_CONFIG) {
                callback.logNotify("撤回", "ErrorCode");
                androidPatch.setWithdrawn(true);
                callback.onPatchFetched(false, true, null);
                return androidPatch;
            }

            String fileUrl = patchBean.fileUrl;
            Request.Builder request = new Request.Builder().url(fileUrl);
            Call call = okHttpClient.newCall(request.build());

            File localFile = new File(LocalPatchCache.PATCH_LOCAL_PATH);
            if (!localFile.getParentFile().exists())
                localFile.getParentFile().mkdirs();
            download(call, localFile, "patch");

            // Both the name and the patch version come from the integer patchVersion; for example,
            // 7 becomes "7" for each.
            androidPatch.setName(String.valueOf(patchBean.patchVersion));
            androidPatch.setMd5(patchBean.md5);
            androidPatch.setPatchVersion(String.valueOf(patchBean.patchVersion));
            androidPatch.setType(patchBean.type);
            // The callback runs before the save. saveAndroidPatch then clears the previous record
            // and the compose folder and stores the running app's version code.
            callback.onPatchFetched(true, true, androidPatch);
            LocalPatchCache.saveAndroidPatch(context, androidPatch);//存储到本地
            return androidPatch;
        } else {
            // A non-numeric error code throws NumberFormatException into load's catch. Codes other
            // than 1000 to 1003 are not logged. Either way this branch returns null without
            // calling onPatchFetched.
            switch (Integer.valueOf(errorCode)) {
                case 1000:
                    callback.logNotify("version not match", "ErrorCode");
                    break;
                case 1001:
                    callback.logNotify("sign error", "ErrorCode");
                    break;
                case 1002:
                    callback.logNotify("后端限流，暂不投放", "ErrorCode");
                    break;
                case 1003:
                    callback.logNotify("version error", "ErrorCode");
            }
            return null;
        }
    }

    /**
     * Writes the body of a successful response to localFile; any other response throws.
     */
    private static void download(Call call, File localFile, String name) throws IOException {
        Response response = call.execute();
        try {
            // Any non-2xx status throws an IOException naming the file and the status code, and
            // that exception reaches load's catch.
            if (!response.isSuccessful()) {
                throw new IOException(name + " download failed, code = " + response.code());
            }
            InputStream is = response.body().byteStream();
            FileOutputStream fos = new FileOutputStream(localFile);
            try {
                // Copies in 2048-byte chunks. FileOutputStream truncates the file first, so the
                // previous archive is replaced, not appended to.
                byte[] buf = new byte[2048];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            } finally {
                // The streams close in this inner finally and the body in the outer one, so the
                // body is closed even when the status check throws.
                fos.close();
                is.close();
            }
        } finally {
            response.body().close();
        }
    }
}
