/*
 * Uploads log files and their attachments to a log server and fetches the logging switch
 * configuration. A lazily created singleton owns one Retrofit service whose OkHttp client runs
 * RequestInterceptor on every call. fetchLogSwitch queries the config asynchronously, stores the
 * parsed UploadLogBean in DYLog's config and reports the switch to a callback. uploadLogs and
 * uploadPendingLogs give UploadUtils a callback that uploads one file synchronously and returns a
 * status code. After a successful upload, that log's generated uuid is used to upload extra files
 * through uploadAttachments.
 */
package com.evmeto.lib.dylog.upload;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.dylog.DYLogExtraManager;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.dylog.network.RequestInterceptor;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYDeviceUtils;
import com.evmeto.lib.utils.DYMD5Utils;
import com.evmeto.lib.utils.DYManifestUtil;
import com.evmeto.lib.utils.DYNetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DYLogUploadManager {

    /**
     * Static and shared by all instances; passed to each PatchProxy.proxy call in this class.
     */
    public static PatchRedirect patchRedirect;

    public static final String TAG = "DYLogUploadManager";

    public static final String CRASH_FLAG_KEY = "IS_DYLOG_CRASH";

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile DYLogUploadManager instance;

    /**
     * Created once in the constructor; every fetch and upload goes through this service.
     */
    public DYLogApi api;

    /**
     * getBaseUrl picks one of these four by run mode. Each request then passes a full URL made of
     * the chosen one plus one of the path constants below.
     */
    public static String CDN_URL = "http://127.0.0.1:8765";
    public static String LIVE_URL = "http://127.0.0.1:8765";
    public static String TEST_URL = "http://127.0.0.1:8765";
    public static String DEV_URL = "http://127.0.0.1:8765";

    //获取日志开关信息
    public static String CONF_PATH = "/japi/conf";
    //上传日志
    public static String LOG_PATH = "/api/log";
    //上传日志附件
    public static String LOG_ATTACH_PATH = "/api/log/attach";

    /**
     * These values are read from the "run_mode" key in the DebugSp preferences; any other value
     * falls back to CDN_URL.
     */
    public static final int RUN_MODE_RELEASE = 0;
    public static final int RUN_MODE_DEV = 1;
    public static final int RUN_MODE_LIVE = 2;
    public static final int RUN_MODE_TEST = 3;
    /**
     * Static, so one value is shared; in debug builds getBaseUrl overwrites it with the stored
     * preference on every call.
     */
    public static int runMode = RUN_MODE_RELEASE;

    /**
     * Replaced on each code-0 config response, possibly with null when the data does not parse
     * into a bean.
     */
    public UploadLogBean uploadLogBean;

    /**
     * The base URL is read only here for Retrofit. A later run-mode change still takes effect
     * because each call passes a full URL from a fresh getBaseUrl.
     */
    public DYLogUploadManager() {
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).build())
                .build();
        api = mRetrofit.create(DYLogApi.class);
    }

    /**
     * onSwitchChanged fires only when logSwitch is "0" (false) or "1" (true). onFail fires only
     * when the request itself fails, not for a non-zero code or a parse error.
     */
    public interface ILogSwitchCallback {
        PatchRedirect patchRedirect = null;

        void onSwitchChanged(boolean isOn);

        void onFail(String info);
    }

    /**
     * 获取日志开关等信息
     */
    public void fetchLogSwitch(ILogSwitchCallback callback) {
        PatchRedirect patch = patchRedirect;
        if (PatchProxy.proxy(new Object[]{callback}, this, patch, false, 373, new Class[]{ILogSwitchCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // These query parameters identify app, channel and device; appName and appPkgName both
        // carry the package name.
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("appVersion", DYAppUtils.getVersionName());
        params.put("appPkgName", DYAppUtils.getPackageName());
        params.put("appChannel", DYManifestUtil.getChannel());
        params.put("deviceId", DYLog.getInitCallback().getDid());
        params.put("appName", DYAppUtils.getPackageName());
        params.put("appKey", DYLog.getInitCallback().getAppKey());

        // enqueue returns at once, and the outcome arrives later in onResponse or onFailure.
        api.fetchConfig(getBaseUrl() + CONF_PATH, params).enqueue(new Callback<ResponseBody>() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                PatchRedirect patch = patchRedirect;
                if (PatchProxy.proxy(new Object[]{call, response}, this, patch, false, 365, new Class[]{Call.class, Response.class}, Void.TYPE).isSupport) {
                    return;
                }
                try {

                    // A null body or malformed JSON throws and is only printed by the catch below,
                    // so the callback is not told.
                    String result = response.body().string();
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // A non-zero code is ignored without any callback.
                    if (code == 0) {
                        String jsonObjectData = jsonObject.getString("data");
                        uploadLogBean = JSON.parseObject(jsonObjectData, UploadLogBean.class);
                        // Stored before the null checks, so the config is updated even when no
                        // callback was given.
                        DYLog.getConfig().setUploadLogBean(uploadLogBean);
                        if (callback == null || uploadLogBean == null) {
                            return;
                        }
                        // Any logSwitch other than "0" or "1" leaves the callback uncalled.
                        if ("0".equals(uploadLogBean.logSwitch)) {
                            callback.onSwitchChanged(false);
                        } else if ("1".equals(uploadLogBean.logSwitch)) {
                            callback.onSwitchChanged(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                PatchRedirect patch = patchRedirect;
                if (PatchProxy.proxy(new Object[]{call, t}, this, patch, false, 366, new Class[]{Call.class, Throwable.class}, Void.TYPE).isSupport) {
                    return;
                }
                // The message passed on may be null if the Throwable carries none.
                if (callback != null) {
                    callback.onFail(t.getMessage());
                }
            }
        });
    }

    /**
     * 上传日志
     */
    public void uploadLogs() {
        PatchRedirect patch = patchRedirect;
        if (PatchProxy.proxy(new Object[0], this, patch, false, 368, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // The same as uploadPendingLogs(true); the flag is handed to UploadUtils unchanged.
        uploadPendingLogs(true);
    }

    /**
     * 处理日志上传
     */
    public void uploadPendingLogs(boolean waitNetwork) {
        PatchRedirect patch = patchRedirect;
        if (PatchProxy.proxy(new Object[]{new Byte(waitNetwork ? (byte) 1 : (byte) 0)}, this, patch, false, 370, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // Only exceptions thrown by UploadUtils itself reach this catch and are logged; per-file
        // outcomes come back as onUpload's return value.
        try {
            UploadUtils.uploadLogs(waitNetwork, new UploadCallback() {
                public static PatchRedirect patchRedirect;

                // Returns 0 when the server code is "0", 1003 when the code is "1003" and the file
                // reaches the size limit in data, and 1002 for every other code and for any
                // exception.
                @Override
                public int onUpload(File file) {
                    PatchRedirect patch = patchRedirect;
                    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{file}, this, patch, false, 363, new Class[]{File.class}, Integer.TYPE);
                    if (proxy.isSupport) {
                        return ((Integer) proxy.result).intValue();
                    }
                    try {
                        String nickName = "";
                        if (!(DYLogExtraManager.getCallback() == null || DYLogExtraManager.getCallback().getNickName() == null)) {
                            nickName = DYLogExtraManager.getCallback().getNickName();
                        }
                        // A random 32-hex-digit id; the same value is later sent as logUUID so
                        // attachments are tied to this log.
                        String logUuid = UUID.randomUUID().toString().replace("-", "");
                        Map<String, RequestBody> map = new HashMap<>();
                        map.put("deviceId", textBodyOf(DYLog.getInitCallback().getDid()));
                        map.put("uuid", textBodyOf(logUuid));
                        map.put("platform", textBodyOf("android"));
                        map.put("timestamp", textBodyOf(String.valueOf(System.currentTimeMillis())));
                        map.put("fileSize", textBodyOf(String.valueOf(file.length())));
                        map.put("fileMd5", textBodyOf(DYMD5Utils.getFileMD5(file)));
                        map.put("userNickname", textBodyOf(nickName));
                        map.put("userToken", textBodyOf(""));
                        map.put("appVersion", textBodyOf(DYAppUtils.getVersionName()));
                        map.put("appPkgName", textBodyOf(DYAppUtils.getPackageName()));
                        map.put("appChannel", textBodyOf(DYManifestUtil.getChannel()));

                        map.put("devOS", textBodyOf("android"));
                        map.put("devNetwork", textBodyOf(DYNetUtils.getNetworkType()));
                        map.put("devModel", textBodyOf(DYDeviceUtils.getDeviceModel()));
                        map.put("devIp", textBodyOf(DYLog.getConfig().getClientIp()));
                        map.put("appName", textBodyOf(DYAppUtils.getPackageName()));
                        map.put("appKey", textBodyOf(DYLog.getInitCallback().getAppKey()));
                        // The whole file becomes the "file" part under its own name, with media
                        // type multipart/form-data.
                        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

                        // execute blocks until the server answers, so the upload has finished
                        // before a status code is returned.
                        Response response = api
                                .uploadLog(getBaseUrl() + LOG_PATH, map, part)
                                .execute();
                        // A null or non-JSON body throws and ends in the catch that returns 1002.
                        JSONObject result = JSON.parseObject(((ResponseBody) response.body()).string());

                        StepLog.logMessage(TAG, "2222222=" + result.toJSONString());
                        String code = result.getString("code");
                        StepLog.logMessage(TAG, "code=" + code);
                        String data = "0";
                        if (result.containsKey("data")) {
                            data = result.getString("data");
                        }
                        StepLog.logMessage(TAG, "3333333=" + result.toJSONString());
                        if ("0".equals(code)) {
                            StepLog.logMessage(TAG, "日志上传成功");
                            // Attachments are uploaded before 0 is returned, so their upload time
                            // adds to this call.
                            uploadExtraFiles(logUuid);
                            return 0;
                        } else if ("1003".equals(code)) {
                            //文件过大
                            int i = Integer.parseInt(data);
                            // data is a limit in megabytes. Example: data "5" gives 5 * 1024 *
                            // 1024 = 5242880 bytes, so a 6 MB file returns 1003 and a 3 MB file
                            // 1002. When data is absent, the default "0" makes the threshold 0, so
                            // every file returns 1003.
                            long threshold = i * 1024 * 1024;
                            if (file.length() >= threshold) {
                                StepLog.logMessage(TAG, "日志上传文件超过阈值");
                                return 1003;
                            }
                            StepLog.logMessage(TAG, "日志上传失败, data = " + data + "MB");
                            return 1002;
                        } else {
                            StepLog.logMessage(TAG, "日志上传失败");
                            return 1002;
                        }
                    } catch (Exception e) {
                        StepLog.logMessage(TAG, "日志上传异常 " + e.getMessage());
                        return 1002;
                    }
                }
            });
        } catch (Exception e) {
            StepLog.logMessage(TAG, "日志上传异常 " + e.getMessage());
        }
    }

    /**
     * Returns without uploading when the extra callback or its path list is null. Existing files
     * are taken as they are, and an existing directory contributes its direct entries without
     * recursion. Missing paths are skipped, and a null directory listing counts as empty.
     */
    private void uploadExtraFiles(String logUuid) {
        PatchRedirect patch = patchRedirect;
        if (PatchProxy.proxy(new Object[]{logUuid}, this, patch, false, 371, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        if (DYLogExtraManager.getCallback() == null) {
            return;
        }
        if (DYLogExtraManager.getCallback().getExtraFilePaths() == null) {
            return;
        }
        List<String> extraPaths = DYLogExtraManager.getCallback().getExtraFilePaths();
        List<String> list = new ArrayList<>();
        for (String path : extraPaths) {
            File temp = new File(path);
            if (temp.exists()) {
                if (temp.isFile()) {
                    list.add(path);
                } else if (temp.isDirectory()) {
                    File[] files = temp.listFiles();
                    for (File file : files != null ? files : new File[0]) {
                        list.add(file.getPath());
                    }
                }
            }
        }
        uploadAttachments(logUuid, list);
    }

    /**
     * Builds that are not debug always use CDN_URL. In debug builds, the run_mode preference
     * (defaulting to the current runMode) picks the URL: 0 CDN, 1 DEV, 2 LIVE, 3 TEST, anything
     * else CDN. The value read is written back to runMode.
     */
    private String getBaseUrl() {
        PatchRedirect patch = patchRedirect;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patch, false, 374, new Class[0], String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        String url;
        if (DYEnvConfig.isDebug) {
            int runMode = DYEnvConfig.application.getSharedPreferences("DebugSp", Context.MODE_PRIVATE).getInt("run_mode", this.runMode);
            this.runMode = runMode;
            if (runMode == RUN_MODE_RELEASE) {
                url = CDN_URL;
            } else if (runMode == RUN_MODE_DEV) {
                url = DEV_URL;
            } else if (runMode == RUN_MODE_LIVE) {
                url = LIVE_URL;
            } else if (runMode == RUN_MODE_TEST) {
                url = TEST_URL;
            } else {
                url = CDN_URL;
            }
        } else {
            url = CDN_URL;
        }
        return url;
    }

    /**
     * Wraps a string as a text/plain part for the multipart field maps built in the upload
     * callbacks.
     */
    private RequestBody textBodyOf(String text) {
        PatchRedirect patch = patchRedirect;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{text}, this, patch, false, 369, new Class[]{String.class}, RequestBody.class);
        if (proxy.isSupport) {
            return (RequestBody) proxy.result;
        }
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    /**
     * UploadUtils receives fileList and this callback; each file it passes to onUpload is sent
     * synchronously with the log's uuid as logUUID. The response is never inspected.
     */
    private void uploadAttachments(final String logUuid, List<String> fileList) {
        PatchRedirect patch = patchRedirect;
        if (PatchProxy.proxy(new Object[]{logUuid, fileList}, this, patch, false, 372, new Class[]{String.class, List.class}, Void.TYPE).isSupport) {
            return;
        }
        UploadUtils.uploadAttachments(new UploadAttachCallback() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onUpload(File file) {
                PatchRedirect patch = patchRedirect;
                if (PatchProxy.proxy(new Object[]{file}, this, patch, false, 364, new Class[]{File.class}, Void.TYPE).isSupport) {
                    return;
                }
                try {
                    String nickName = "";
                    if (!(DYLogExtraManager.getCallback() == null || DYLogExtraManager.getCallback().getNickName() == null)) {
                        nickName = DYLogExtraManager.getCallback().getNickName();
                    }
                    StepLog.logMessage(TAG, "日志附件上传");
                    Map<String, RequestBody> map = new HashMap<>();
                    map.put("deviceId", textBodyOf(DYLog.getInitCallback().getDid()));
                    map.put("logUUID", textBodyOf(logUuid));
                    map.put("platform", textBodyOf("android"));
                    map.put("timestamp", textBodyOf(String.valueOf(System.currentTimeMillis())));
                    map.put("fileSize", textBodyOf(String.valueOf(file.length())));
                    map.put("fileMd5", textBodyOf(DYMD5Utils.getFileMD5(file)));
                    map.put("userNickname", textBodyOf(nickName));
                    map.put("userToken", textBodyOf(""));
                    map.put("appVersion", textBodyOf(DYAppUtils.getVersionName()));
                    map.put("appPkgName", textBodyOf(DYAppUtils.getPackageName()));
                    map.put("appChannel", textBodyOf(DYManifestUtil.getChannel()));

                    map.put("devOS", textBodyOf("android"));
                    map.put("devNetwork", textBodyOf(DYNetUtils.getNetworkType()));
                    map.put("devModel", textBodyOf(DYDeviceUtils.getDeviceModel()));
                    map.put("devIp", textBodyOf(DYLog.getConfig().getClientIp()));
                    map.put("appName", textBodyOf(DYAppUtils.getPackageName()));

                    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    MultipartBody.Part part = MultipartBody.Part.createFormData("file", file
                            .getName(), requestBody);
                    api
                            .uploadAttach(getBaseUrl() + LOG_ATTACH_PATH, map, part)
                            .execute();
                    // Runs once execute returns, whatever the server answered, so the file is
                    // removed after any completed request. If anything above throws, the file is
                    // kept and the exception is printed.
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, fileList);
    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each constructing one.
     */
    public static DYLogUploadManager getInstance() {
        PatchRedirect patch = patchRedirect;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, patch, true, 367, new Class[0], DYLogUploadManager.class);
        if (proxy.isSupport) {
            return (DYLogUploadManager) proxy.result;
        }
        if (instance == null) {
            synchronized (DYLogUploadManager.class) {
                if (instance == null) {
                    instance = new DYLogUploadManager();
                }
            }
        }
        return instance;
    }
}
