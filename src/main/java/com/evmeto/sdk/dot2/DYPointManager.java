package com.evmeto.sdk.dot2;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranorex.AppInitManager;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYLibUtilsConfig;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.sdk.dot2.bean.DotABTestBean;
import com.evmeto.sdk.dot2.bean.DotABTestConfigBean;
import com.evmeto.sdk.dot2.net.DotHttpUtils;
import com.orhanobut.logger.MasterLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The dot (analytics) entry point, built on first use for DYEnvConfig.application. Events go into
 * a DotFlow queue that is sent in batches to the dot server, flushed periodically, written to
 * storage in the background and read back on return (DotCacheObserver); SessionObserver keeps the
 * session ids every dot carries. It is also the host side of DotInit.
 */
public class DYPointManager implements DotInit, AppStatusObserver {

    public static final String TAG = "DYPointManager";

    /**
     * The dot server: the system property dot.host, else a port on this machine.
     */
    public static String host = System.getProperty("dot.host", "http://127.0.0.1:18090");

    public static DYPointManager instance;

    public final SessionObserver session = new SessionObserver();
    public final DotFlow flow = new DotFlow(this);
    public final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    public String appVersion = "";

    public static synchronized DYPointManager getInstance() {
        if (instance == null) {
            instance = new DYPointManager();
        }
        return instance;
    }

    private DYPointManager() {
        Application application = DYEnvConfig.application;
        DotHttpUtils.client = okHttpClient;
        try {
            appVersion = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {
            MasterLog.i(e);
        }
        // Observer order matters on the way to the background: the session's "out" dot is queued
        // before DotCacheObserver stores the queue.
        DotLifecycleCallbacks lifecycle = new DotLifecycleCallbacks(application);
        lifecycle.addObserver(session);
        lifecycle.addObserver(this);
        lifecycle.addObserver(new DotCacheObserver());
        // Built at the consent, after the launcher started: those activities are counted too.
        lifecycle.pendingCount = AppInitManager.getInstance().getLifecycleCallbacks().startedCount.get();
        application.registerActivityLifecycleCallbacks(lifecycle);
        DotABTestManager.getInstance().loadConfig();
    }

    public void report(String key) {
        report(key, null);
    }

    /**
     * Queues one event. The DotExt's values are copied and it goes back to its pool.
     */
    public void report(String key, DotExt ext) {
        flow.addDot(newDot(key, ext));
    }

    public void reportDot(String key, DotExt ext) {
        report(key, ext);
    }

    public void reportWithExt(String key, DotExt ext) {
        report(key, ext);
    }

    /**
     * Sends one event at once, outside the queue.
     */
    public void reportImmediately(String key, DotExt ext) {
        flow.uploadDot(newDot(key, ext));
    }

    public void flush() {
        flow.flush();
    }

    public void saveCache() {
        flow.saveCache();
    }

    public void restoreCache() {
        flow.restoreCache();
    }

    /**
     * The event key, time, device, user, channel, app version and session ids, then the ext values
     * plus the AB-test group of the key, if any, under "ab".
     */
    private Dot newDot(String key, DotExt ext) {
        JSONObject json = new JSONObject(true);
        json.put("ac", key);
        json.put("t", System.currentTimeMillis());
        json.put("did", getDeviceId());
        json.put("uid", getUid());
        json.put("ch", getChannel());
        json.put("av", getAppVersion());
        json.put("sid", session.getSessionId());
        json.put("lsid", session.getLastSessionId());
        Map<String, String> values = new LinkedHashMap<>();
        if (ext != null) {
            if (ext.getExt() != null) {
                values.putAll(ext.getExt());
            }
            ext.recycle();
        }
        List<DotABTestBean> abList = DotABTestManager.getInstance().getConfigList();
        if (abList != null) {
            for (DotABTestBean bean : abList) {
                if (TextUtils.equals(bean.key, key)) {
                    values.put("ab", bean.group);
                }
            }
        }
        if (!values.isEmpty()) {
            json.put("ext", values);
        }
        return new Dot(json.toJSONString());
    }

    @Override
    public void onAppStart() {
        // Dots stored by an earlier run that ended in the background go out with this run's.
        flow.restoreCache();
        StartDot.reportAppStart();
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public String getUploadUrl() {
        return host + "/dot/upload";
    }

    @Override
    public String getChannel() {
        return DYEnvConfig.channelName;
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * The signed-in user's id where the user module keeps it ("uid" in the "Config" preferences),
     * 0 when signed out.
     */
    @Override
    public long getUid() {
        String uid = DYLibUtilsConfig.getContext().getSharedPreferences("Config", Context.MODE_PRIVATE).getString("uid", "");
        try {
            return Long.parseLong(uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * The server may answer a batch with a newer AB-test config:
     * {"ab":{"version":4,"config":[{"key":"app.start.start","group":"b"}]}}.
     */
    @Override
    public void onUploadSuccess(String content) {
        try {
            JSONObject response = JSON.parseObject(content);
            DotABTestConfigBean config = response == null ? null : response.getObject("ab", DotABTestConfigBean.class);
            if (config != null && DotABTestManager.getInstance().isNewerVersion(String.valueOf(config.version))) {
                DotABTestManager.getInstance().saveConfig(config);
            }
        } catch (Exception e) {
            log(TAG, "no ab config in: " + content);
        }
    }

    @Override
    public String getDeviceId() {
        return DYUUIDUtils.getUuid();
    }

    @Override
    public int getCacheCount() {
        return DotFlow.MAX_CACHE_SIZE;
    }

    @Override
    public long getInterval() {
        return DYEnvConfig.isDebug ? 5_000 : 120_000;
    }

    @Override
    public String getPlainVersion() {
        return DotFlow.VERSION;
    }

    @Override
    public String getEncryptVersion() {
        return DotFlow.VERSION;
    }

    @Override
    public void log(String tag, String message) {
        MasterLog.d(tag, message);
    }
}
