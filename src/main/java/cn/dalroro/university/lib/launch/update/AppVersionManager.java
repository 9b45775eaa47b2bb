/*
 * Checks a server for a newer app build and acts on the reply: checkVersion sends app and device
 * details, and the answer either starts a quiet background download or shows an update dialog.
 * Background downloads go through AppDownloadManager; when the file already exists its MD5 is
 * checked on an IO thread, a match may show an install dialog, and a mismatch deletes and
 * re-downloads it. Downloads started from the dialog instead bind DownloadService and reuse its
 * binder. Both dialog paths queue their show step on LaunchLayerManager and call next on dismiss
 * so later launch layers can run. The single shared instance holds the receiver, dialog and
 * service connection, which release undoes.
 */
package cn.dalroro.university.lib.launch.update;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import cn.dalroro.tv.util.TVToastUtils;
import cn.dalroro.university.lib.launch.utils.LaunchLayerManager;
import cn.dalroro.university.sdk.launch.R;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYDateUtils;
import com.evmeto.lib.utils.DYDeviceUtils;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYMD5Utils;
import com.evmeto.lib.utils.DYManifestUtil;
import com.evmeto.lib.utils.DYNetUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.UserInfoManager;
import com.evmeto.tribe.lib.util.TribeActivityManager;
import com.orhanobut.logger.MasterLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.douyu.lib.ui.notify.NotifyManagerUtils;

public class AppVersionManager {

    /**
     * Passed to the PatchProxy.proxy call at the top of each method in this class.
     */
    public static PatchRedirect patchRedirect;

    /**
     * Built eagerly and shared, so its fields are common state for every caller: two checks share
     * one dialog reference and one service connection.
     */
    public static final AppVersionManager instance = new AppVersionManager();
    /**
     * Copied from the latest server reply in handleUpdate; shouldShowUpdateDialog reads it to
     * bypass the once-a-day limit.
     */
    public boolean forceUpdate; // 是否强制更新

    public static AppVersionManager getInstance() {
        return instance;
    }

    /**
     * Pauses or resumes all AppDownloadManager downloads as connectivity changes, so background
     * update downloads only run on Wi-Fi. It is registered only in downloadUpdateFile, when a
     * fresh download starts.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() { // 监听WIFI切换

        public static PatchRedirect patchRedirect;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PatchProxy.proxy(new Object[]{context, intent}, this, patchRedirect, false, 3197, new Class[]{Context.class, Intent.class}, Void.TYPE).isSupport) {
                return;
            }
            // Other actions are ignored. A connected Wi-Fi network resumes all downloads; no
            // network, a disconnected one, or a non-Wi-Fi type pauses them.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return;
                }
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    AppDownloadManager.getInstance().resumeAll();
                } else {
                    AppDownloadManager.getInstance().pauseAll();
                }
            }
        }
    };
    /**
     * Lets release unregister only a receiver that was actually registered, since Android throws
     * IllegalArgumentException when unregistering an unknown receiver.
     */
    public boolean receiverRegistered;

    /**
     * Most recent dialog built by either path; isUpdateDialogShowing checks it so a second dialog
     * is not stacked on a visible one.
     */
    public UpdateDialog updateDialog;

    /**
     * Sends the update request and handles the reply in the subscriber below. silent suppresses
     * the "already latest" toast, so automatic checks stay quiet while a manual check tells the
     * user. Request errors are only logged.
     */
    public void checkVersion(Activity activity, Boolean silent) {
        // As in every method here, a PatchProxy result with isSupport set ends the call before the
        // body runs.
        if (PatchProxy.proxy(new Object[]{activity, silent}, this, patchRedirect, false, 3322, new Class[]{Activity.class, Boolean.class}, Void.TYPE).isSupport) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("channelId", DYManifestUtil.getChannel());
        params.put("packageName", DYAppUtils.getPackageName());
        params.put("versionCode", DYAppUtils.getVersionCode() + "");
        params.put("versionName", DYAppUtils.getVersionName());
        params.put("token", UserInfoManager.getInstance().getAccessToken());
        params.put("osVersion", DYDeviceUtils.getOSVersionCode() + "");
        params.put("did", DYUUIDUtils.getUuid());
        params.put("deviceBrand", DYDeviceUtils.getDeviceBrand());
        params.put("deviceModel", DYDeviceUtils.getDeviceModel());
        params.put("deviceResolution", DYDeviceUtils.getScreenResolution());
        params.put("netEnv", DYNetUtils.isWifi() ? "1" : "0");
        // Drops entries whose value is null, so the request never carries a key with a null value.
        params = filterNonNullParams(params);
        UpdateApi updateApi = ServiceGenerator.create(UpdateApi.class);
        updateApi.checkUpdate(params).subscribe(new APISubscriber<UpdateBean>() {

            public static PatchRedirect patchRedirect;

            @Override
            public void onError(int code, String message, Throwable t) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), message, t}, this, patchRedirect, false, 3122, new Class[]{Integer.TYPE, String.class, Throwable.class}, Void.TYPE).isSupport) {
                    return;
                }
                MasterLog.d("AppVersionManager", "message/code = " + message + "/" + code);
            }

            public void handleUpdate(UpdateBean updateBean) {
                if (PatchProxy.proxy(new Object[]{updateBean}, this, patchRedirect, false, 3121, new Class[]{UpdateBean.class}, Void.TYPE).isSupport) {
                    return;
                }
                MasterLog.d("AppVersionManager", "updateBean = " + updateBean);
                if (updateBean == null) {
                    return;
                }
                // Stored before branching so a later MD5 check in downloadUpdateFile can see
                // whether this update is forced.
                forceUpdate = updateBean.isForceUpdate();
                try {
                    // An update with no file URL is treated like no update. A non-forced update
                    // whose silence is "1" downloads in the background; every other update,
                    // including any forced one, shows the dialog first.
                    if (updateBean.isUpdate() && !TextUtils.isEmpty(updateBean.fileUrl)) {
                        if (!updateBean.isForceUpdate() && TextUtils.equals(updateBean.silence, "1")) { // 后台下载
                            downloadUpdateFile(updateBean, activity);
                        } else {
                            displayUpdateDialog(updateBean, activity);
                        }
                    } else {
                        if (!silent) {
                            TVToastUtils.showShortToast("当前已经是最新版本");
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from the download or dialog path are caught and logged here
                    // rather than escaping onNext.
                    MasterLog.d("AppVersionManager", "handleUpdate error = " + e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(UpdateBean updateBean) { // 监听更新
                if (PatchProxy.proxy(new Object[]{updateBean}, this, patchRedirect, false, 3123, new Class[]{Object.class}, Void.TYPE).isSupport) {
                    return;
                }
                handleUpdate(updateBean);
            }
        });
    }

    /**
     * Set once DownloadService connects; downloadApk reuses it to start later downloads without
     * binding again.
     */
    public DownloadService.DownloadBinder downloadBinder;
    /**
     * Created lazily in downloadApk and kept so release can unbind it.
     */
    public ServiceConnection serviceConnection;


    private void showUpdateNotification(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 3331, new Class[]{Activity.class}, Void.TYPE).isSupport) {
            return;
        }
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = NotifyManagerUtils.createNotificationBuilder(activity, DYManifestUtil.getChannel(), DYAppUtils.getAppName(), 1);
        builder.setSmallIcon(R.drawable.icon_about_app);
        RemoteViews contentView = new RemoteViews(activity.getPackageName(),
                R.layout.remoteview_noti_simple);
        contentView.setTextViewText(R.id.noti_tv, "恒星播放器TV版本更新");
        contentView.setImageViewBitmap(R.id.notify_imageview, BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_about_app));
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setOngoing(true)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContent(contentView)
                .setContentIntent(fullScreenPendingIntent);
        manager.notify(notificationId, builder.build());
    }

    public static int notificationId = 111;

    /**
     * Builds the dialog for an update that has not been downloaded yet. Choosing update starts the
     * download through DownloadService, or, on one device brand with the storage flag set to "1",
     * opens that brand's app store instead.
     */
    private void displayUpdateDialog(UpdateBean updateBean, Activity activity) {
        if (PatchProxy.proxy(new Object[]{updateBean, activity}, this, patchRedirect, false, 3326, new Class[]{UpdateBean.class, Activity.class}, Void.TYPE).isSupport) {
            return;
        }
        if (updateBean == null) {
            return;
        }
        // On the brand checked here, the dialog appears only when the storage_bridge_kv flag is
        // "1" (the store path in update) or "2" (the normal download path); any other value
        // suppresses it. Other brands skip this check.
        if (!DYKV.getInstance("storage_bridge_kv").getString("huaweiUpdate").equals("1") && !DYKV.getInstance("storage_bridge_kv").getString("huaweiUpdate").equals("2") && Build.BRAND.toLowerCase().equals("huawei")) {
            return;
        }
        // A finishing or destroyed activity cannot host a dialog, so nothing is built.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        updateDialog = new UpdateDialog(activity);
        updateDialog.setVersionName(updateBean.versionName);
        updateDialog.setChangelog(updateBean.changelog);
        // Forced updates get no cancel option; setCancelable(false) below also blocks back-key
        // dismissal in every case.
        updateDialog.setCanCancel(!updateBean.isForceUpdate());
        updateDialog.setVersionCode(updateBean.versionCode);
        updateDialog.setEventCallBack(new UpdateDialog.EventCallBack() {
            public static PatchRedirect patchRedirect;

            @Override
            public void update() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3290, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                if (!DYNetUtils.isNetworkAvailable()) {
                    TVToastUtils.showShortToast("网络连接已断开");
                } else {
                    if (Build.BRAND.toLowerCase().equals("huawei") && DYKV.getInstance("storage_bridge_kv").getString("huaweiUpdate").equals("1")) {
                        openAppMarket(DYAppUtils.getPackageName(), "com.huawei.appmarket", activity);
                    } else {
                        TVToastUtils.showShortToast("开始更新");
                        startDownload(activity, updateBean.fileUrl);
                    }
                }
            }

            @Override
            public void onCancel() {
            }

        });
        updateDialog.setCancelable(false);
        // Captured in a final local because updateDialog may be replaced by another check before
        // the queued task runs.
        final UpdateDialog dialogToShow = updateDialog;
        // Queued on LaunchLayerManager so the dialog waits its turn with the other launch-time
        // layers.
        LaunchLayerManager.INSTANCE.enqueue(new Runnable() {
            public static PatchRedirect patchRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3209, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                if (dialogToShow != null) {
                    // Dismissing advances the queue; without this the next queued layer would
                    // never run.
                    dialogToShow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public static PatchRedirect patchRedirect;

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (PatchProxy.proxy(new Object[]{dialog}, this, patchRedirect, false, 3205, new Class[]{DialogInterface.class}, Void.TYPE).isSupport) {
                                return;
                            }
                            LaunchLayerManager.INSTANCE.next();
                        }
                    });

                    // If the activity died while the task waited, the queue is advanced directly,
                    // because no dismiss event will fire.
                    if (TribeActivityManager.getInstance().isActivityAlive(activity)) {
                        dialogToShow.show();
                    } else {
                        LaunchLayerManager.INSTANCE.next();
                    }
                    // Recorded for the once-per-day rule in shouldShowUpdateDialog.
                    DYKV.getInstance().putLong("update_dialog_show_time", System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * Background path. If AppDownloadManager already holds a file for this URL, its MD5 is
     * compared with updateBean.fileMd5 on an IO thread and the result is handled on the main
     * thread; otherwise the Wi-Fi receiver is registered and a download begins.
     */
    private void downloadUpdateFile(UpdateBean updateBean, Activity activity) {
        if (PatchProxy.proxy(new Object[]{updateBean, activity}, this, patchRedirect, false, 3327, new Class[]{UpdateBean.class, Activity.class}, Void.TYPE).isSupport) {
            return;
        }
        if (updateBean == null || TextUtils.isEmpty(updateBean.fileUrl)) {
            return;
        }
        String url = updateBean.fileUrl;
        if (AppDownloadManager.getInstance().isDownloaded(url)) {
            Observable.create(new Observable.OnSubscribe<Boolean>() {
                public static PatchRedirect patchRedirect;

                @Override
                public void call(Subscriber subscriber) {
                    if (PatchProxy.proxy(new Object[]{subscriber}, this, patchRedirect, false, 3314, new Class[]{Object.class}, Void.TYPE).isSupport) {
                        return;
                    }
                    verifyFile(subscriber);
                }

                // Emits true when the file's MD5 equals the server value and false otherwise; a
                // null path or an exception while hashing goes to onError.
                public void verifyFile(Subscriber<? super Boolean> subscriber) { //校验md5
                    if (PatchProxy.proxy(new Object[]{subscriber}, this, patchRedirect, false, 3313, new Class[]{Subscriber.class}, Void.TYPE).isSupport) {
                        return;
                    }
                    try {
                        String filePath = AppDownloadManager.getInstance().getFilePath(url);
                        if (filePath == null) {
                            subscriber.onError(new IllegalStateException("file is null"));
                        } else {
                            String md5 = DYMD5Utils.getFileMD5(new File(filePath));
                            // TextUtils.equals treats two nulls as equal and a null against a
                            // string as different.
                            subscriber.onNext(TextUtils.equals(md5, updateBean.fileMd5));
                        }

                    } catch (Exception e) {
                        subscriber.onError(e);
                    }

                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        public static PatchRedirect patchRedirect;

                        @Override
                        public void onError(Throwable e) {
                            if (PatchProxy.proxy(new Object[]{e}, this, patchRedirect, false, 3164, new Class[]{Throwable.class}, Void.TYPE).isSupport) {
                                return;
                            }
                            // A file that cannot be located or hashed is removed and fetched
                            // again, the same as an MD5 mismatch.
                            AppDownloadManager.getInstance().remove(url, true);
                            AppDownloadManager.getInstance().download(url, null);
                            e.printStackTrace();
                        }

                        // A verified file shows an install dialog, but only if
                        // shouldShowUpdateDialog allows it and the activity is still alive; a
                        // failed check removes the file and downloads it again.
                        public void handleCheckResult(Boolean aBoolean) { // 校验结果
                            if (PatchProxy.proxy(new Object[]{aBoolean}, this, patchRedirect, false, 3165, new Class[]{Boolean.class}, Void.TYPE).isSupport) {
                                return;
                            }
                            if (aBoolean) {
                                if (!shouldShowUpdateDialog()) {
                                    return;
                                }

                                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                    return;
                                }

                                updateDialog = new UpdateDialog(activity);
                                updateDialog.setVersionName(updateBean.versionName);
                                updateDialog.setVersionCode(updateBean.versionCode);
                                updateDialog.setChangelog(updateBean.changelog);
                                updateDialog.setType(2);
                                updateDialog.setCanCancel(!updateBean.isForceUpdate());
                                updateDialog.setEventCallBack(new UpdateDialog.EventCallBack() {

                                    public static PatchRedirect patchRedirect;

                                    @Override
                                    public void update() { // 调用系统安装
                                        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3321, new Class[0], Void.TYPE).isSupport) {
                                            return;
                                        }
                                        // The path is looked up again when the user taps update
                                        // rather than reused from verification.
                                        String filePath = AppDownloadManager.getInstance().getFilePath(url);
                                        File file = new File(filePath);
                                        InstallUtils.installApk(file, activity, true);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                updateDialog.setCancelable(false);
                                final UpdateDialog dialogToShow = updateDialog;
                                LaunchLayerManager.INSTANCE.enqueue(new Runnable() {
                                    public static PatchRedirect patchRedirect;

                                    @Override
                                    public void run() {
                                        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3163, new Class[0], Void.TYPE).isSupport) {
                                            return;
                                        }
                                        if (dialogToShow != null) {

                                            dialogToShow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                public static PatchRedirect patchRedirect;

                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    if (PatchProxy.proxy(new Object[]{dialog}, this, patchRedirect, false, 3124, new Class[]{DialogInterface.class}, Void.TYPE).isSupport) {
                                                        return;
                                                    }
                                                    LaunchLayerManager.INSTANCE.next();
                                                }
                                            });

                                            dialogToShow.show();
                                            // Stamps the show time for the once-per-day rule.
                                            DYKV.getInstance().putLong("update_dialog_show_time", System.currentTimeMillis());
                                        }
                                    }
                                });
                            } else { // md5校验不一致
                                AppDownloadManager.getInstance().remove(url, true);
                                AppDownloadManager.getInstance().download(url, null);
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onNext(Object o) {
                            if (PatchProxy.proxy(new Object[]{o}, this, patchRedirect, false, 3166, new Class[]{Object.class}, Void.TYPE).isSupport) {
                                return;
                            }
                            // The untyped Subscriber receives the Boolean emitted by verifyFile,
                            // hence the cast.
                            handleCheckResult((Boolean) o);
                        }
                    });
        } else {
            // Registered on the activity so the fresh download pauses off Wi-Fi; release has to be
            // given the same activity to unregister it.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.registerReceiver(connectivityReceiver, filter);
            receiverRegistered = true;

            AppDownloadManager.getInstance().download(url, null);
        }
    }

    /**
     * Delegates to downloadApk with the activity as the context.
     */
    private void startDownload(Activity activity, String fileUrl) {
        if (PatchProxy.proxy(new Object[]{activity, fileUrl}, this, patchRedirect, false, 3329, new Class[]{Activity.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        downloadApk(activity, fileUrl);
    }

    /**
     * With a binder already connected the download starts at once; otherwise the service is bound
     * with the application context and the download starts in onServiceConnected.
     */
    private void downloadApk(Context context, String url) {
        if (PatchProxy.proxy(new Object[]{context, url}, this, patchRedirect, false, 3330, new Class[]{Context.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        MasterLog.d("DownloadService", "download url = " + url);
        if (downloadBinder != null) {
            downloadBinder.startDownload(url, context);
            return;
        }
        // Created once and reused for later binds; release clears it.
        if (null == serviceConnection) {
            serviceConnection = new ServiceConnection() {

                public static PatchRedirect patchRedirect;

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (PatchProxy.proxy(new Object[]{name, service}, this, patchRedirect, false, 3269, new Class[]{ComponentName.class, IBinder.class}, Void.TYPE).isSupport) {
                        return;
                    }
                    MasterLog.d("DownloadService", "onServiceConnected");
                    // Only the service's own binder type is accepted; any other IBinder leaves
                    // downloadBinder null and nothing downloads.
                    if (service instanceof DownloadService.DownloadBinder) {
                        downloadBinder = (DownloadService.DownloadBinder) service;
                        downloadBinder.startDownload(url, context);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (PatchProxy.proxy(new Object[]{name}, this, patchRedirect, false, 3270, new Class[]{ComponentName.class}, Void.TYPE).isSupport) {
                        return;
                    }
                    // Cleared so the next downloadApk binds again instead of using a dead binder.
                    downloadBinder = null;
                }
            };
        }
        // Bound with the application context so the binding is not tied to the activity; release
        // unbinds from the application context too.
        DownloadService.bindDownloadService(context.getApplicationContext(), serviceConnection);
    }


    /**
     * Undoes what downloadUpdateFile and downloadApk set up; after it, the next dialog-driven
     * download binds the service afresh.
     */
    public void release(Activity activity) {

        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 3332, new Class[]{Activity.class}, Void.TYPE).isSupport) {
            return;
        }
        if (receiverRegistered) {
            activity.unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
        if (serviceConnection != null) {
            activity.getApplicationContext().unbindService(serviceConnection);
            serviceConnection = null;
            downloadBinder = null;
        }
    }

    /**
     * Decides whether the downloaded-update dialog may appear: never while one is showing, always
     * for a forced update, and otherwise at most once per calendar day. Example: shown at 09:00, a
     * check at 20:00 the same day returns false, and one the next morning returns true.
     */
    private boolean shouldShowUpdateDialog() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3323, new Class[0], Boolean.TYPE);
        if (result.isSupport) {
            return (Boolean) result.result;
        }
        if (isUpdateDialogShowing()) {
            return false;
        }
        if (forceUpdate) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        // -1 means no dialog time has been recorded yet, so the first dialog is allowed.
        long showTime = DYKV.getInstance().getLong("update_dialog_show_time", -1L);
        if (showTime == -1) {
            return true;
        }
        boolean isSameDay = DYDateUtils.isSameDay(currentTime, showTime);
        return !isSameDay;
    }

    /**
     * True only when the last built dialog exists and is on screen.
     */
    private boolean isUpdateDialogShowing() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3328, new Class[0], Boolean.TYPE);
        if (result.isSupport) {
            return (Boolean) result.result;
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Opens the market details page for pname; packageName, when given, pins the intent to that
     * store app. NEW_TASK lets a non-activity context start it. An empty pname does nothing, and a
     * failure such as ActivityNotFoundException when no matching store exists is caught and
     * printed.
     */
    public void openAppMarket(String pname, String packageName, Context context) {
        if (PatchProxy.proxy(new Object[]{pname, packageName, context}, this, patchRedirect, false, 3325, new Class[]{String.class, String.class, Context.class}, Void.TYPE).isSupport) {
            return;
        }
        try {
            if (TextUtils.isEmpty(pname)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + pname);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies non-null entries into a new map, so the input map is left as it is. Example:
     * {token=null, versionCode=120} becomes {versionCode=120}.
     */
    private Map<String, String> filterNonNullParams(Map<String, String> params) {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{params}, this, patchRedirect, false, 3324, new Class[]{Map.class}, Map.class);
        if (patchResult.isSupport) {
            return (Map) patchResult.result;
        }
        Map<String, String> result = new HashMap<>();
        for (String key :
                params.keySet()) {
            String value = params.get(key);
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }
}
