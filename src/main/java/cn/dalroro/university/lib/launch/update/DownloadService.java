/*
 * Downloads an update APK inside a service that is both started and bound, and shows its progress
 * in an ongoing notification. Callers bind through bindDownloadService and start a download with
 * DownloadBinder.startDownload. The DYDownload listener callbacks post MSG_PROGRESS, MSG_SUCCESS
 * or MSG_FAILURE to the handler, and the handler's listener shows the toasts and updates the
 * notification. A failed download, or a completion with no file, is retried after RETRY_DELAY_MS
 * until retryCount reaches MAX_RETRY_COUNT; after that, tapping the notification broadcasts
 * ACTION_RETRY back to retryReceiver. On success the file goes to InstallUtils.installApk, or
 * waits in pendingFile while installDeferred is set, and stateObserver toggles that flag from the
 * lifecycle state.
 */
package cn.dalroro.university.lib.launch.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.dalroro.tv.util.TVToastUtils;
import cn.dalroro.university.lib.launch.lifecycle.LifecycleStoreOwner;
import cn.dalroro.university.lib.launch.lifecycle.LifecycleViewModel;
import cn.dalroro.university.sdk.launch.R;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYFileUtils;
import com.evmeto.lib.utils.DYManifestUtil;
import com.evmeto.lib.utils.handler.DYIMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandlerFactory;
import com.evmeto.sdk.download.DYDownload;
import com.evmeto.sdk.download.DYDownloadTask;
import com.evmeto.sdk.download.listener.SimpleDYDownloadListener;
import com.orhanobut.logger.MasterLog;

import java.io.File;

import tv.douyu.lib.ui.notify.NotifyManagerUtils;

public class DownloadService extends Service implements DYIMagicHandler {

    public static PatchRedirect patchRedirect;
    public static final String TAG = "DownloadService";

    /**
     * MSG_PROGRESS carries the whole-number percent in arg1; the success and failure messages
     * carry no data.
     */
    public static final int MSG_PROGRESS = 0x100;

    // 下载成功
    public static final int MSG_SUCCESS = 0x101;

    // 下载失败
    public static final int MSG_FAILURE = 0x102;

    /**
     * Set by buildNotification and null until the first startDownload; the progress, success and
     * failure updates do nothing while it is null.
     */
    public Notification notification;

    /**
     * Last whole percent posted to the handler. Callbacks post only values above it, so it must be
     * back at 0 before a new download starts.
     */
    public int progress;

    public NotificationManager notificationManager;
    /**
     * Automatic retries used for the current URL. startDownload clears it, retryDownload raises
     * it, and retryReceiver clears it before a manual retry.
     */
    public int retryCount = 0;
    /**
     * Counting the first attempt, a URL gets four tries before MSG_FAILURE: retries happen at
     * counts 0, 1 and 2, and at count 3 the download gives up.
     */
    public static final int MAX_RETRY_COUNT = 3;
    public static final int RETRY_DELAY_MS = 2000;

    public static final String ACTION_RETRY = "action_retry";

    // 为 true 时下载完成后暂不安装，先存入 pendingFile，待状态变为 1 时再安装
    public boolean installDeferred;

    /**
     * File held back while installDeferred is true; stateObserver installs it and then clears the
     * field.
     */
    public File pendingFile;

    /**
     * Starting the service before binding keeps it running after the connection is unbound, so a
     * download in progress is not cut off when the client unbinds.
     */
    public static void bindDownloadService(Context context, ServiceConnection connection) {
        if (PatchProxy.proxy(new Object[]{context, connection}, null, patchRedirect, true, 3133, new Class[]{Context.class, ServiceConnection.class}, Void.TYPE).isSupport) return;
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
        context.bindService(intent, connection, BIND_AUTO_CREATE);
    }

    /**
     * Created once on first use and reused for every later download.
     */
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Each notify and cancel call uses this id, so every update replaces the same notification
     * entry.
     */
    public int notificationId = 1078;

    /**
     * Builds the initial notification with the current progress, with the failure text and retry
     * button hidden, and keeps the result in the notification field for later in-place updates.
     */
    private void buildNotification(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 3137, new Class[]{Context.class}, Void.TYPE).isSupport)
            return;
        if (notificationBuilder == null) {
            notificationBuilder = NotifyManagerUtils.createNotificationBuilder(context, DYManifestUtil.getChannel(),
                    DYAppUtils.getAppName(), 1);
        }
        notificationBuilder.setSmallIcon(R.drawable.icon_about_app);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.remoteview_noti);
        remoteViews.setTextViewText(R.id.noti_tv,
                "恒星播放器TV正在下载" + progress + "%");
        remoteViews.setProgressBar(R.id.noti_pd, 100, progress, false);
        remoteViews.setViewVisibility(R.id.noti_pd, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.noti_tv, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.noti_tv_failed, View.GONE);
        remoteViews.setViewVisibility(R.id.noti_retry, View.GONE);

        // Tapping the notification sends an intent to this service rather than opening a screen.
        Intent openTv = new Intent(this, DownloadService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this,
                0,
                openTv,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setTicker("恒星播放器TV开始下载").setWhen(System.currentTimeMillis())
                .setContent(remoteViews)
                .setOngoing(true)
                .setAutoCancel(false).setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        this.notification = notification;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Below API 21 it returns the external storage root; otherwise it returns the path from
     * DYFileUtils.getDownloadDir.
     */
    private String resolveDownloadDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3136, new Class[0], String.class);
        if (result.isSupport) {
            return (String) result.result;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        File downloadDir = DYFileUtils.getDownloadDir();
        return downloadDir.getAbsolutePath();
    }



    /**
     * Builds a fresh RemoteViews rather than editing the old one, and puts it back as contentView.
     * This also restores the bar and text that notifyFailure hid, so a retry can reuse the same
     * notification.
     */
    private void updateNotificationProgress(int progress) {
        if (PatchProxy.proxy(new Object[]{new Integer(progress)}, this, patchRedirect, false, 3138, new Class[]{Integer.TYPE}, Void.TYPE).isSupport)
            return;

        if (notification != null) {
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.remoteview_noti);
            remoteViews.setTextViewText(R.id.noti_tv,
                    "恒星播放器TV正在下载" + progress + "%");
            remoteViews.setProgressBar(R.id.noti_pd, 100, progress, false);
            remoteViews.setViewVisibility(R.id.noti_pd, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.noti_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.noti_tv_failed, View.GONE);
            remoteViews.setViewVisibility(R.id.noti_retry, View.GONE);
            notification.contentView = remoteViews;
            // The ongoing flag keeps the notification from being dismissed while the download
            // runs.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Clears the ongoing flag, then removes the notification by its id, so the 100% text is never
     * shown again.
     */
    private void notifySuccess() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3139, new Class[0], Void.TYPE).isSupport)
            return;

        if (notification != null) {
            notification.tickerText = "恒星播放器TV下载完成";
            notification.contentView.setTextViewText(R.id.noti_tv, "100%");
            notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Switches the view from the progress bar to the failure text and retry button, and makes a
     * tap broadcast ACTION_RETRY. It also clears the ongoing flag, so the user can dismiss the
     * notification.
     */
    private void notifyFailure() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3140, new Class[0], Void.TYPE).isSupport)
            return;

        if (notification != null) {
            notification.tickerText = "恒星播放器TV下载失败";
            notification.contentView.setTextViewText(R.id.noti_tv_failed,
                    "恒星播放器TV下载失败");
            notification.contentView.setViewVisibility(R.id.noti_pd, View.GONE);
            notification.contentView.setViewVisibility(R.id.noti_tv, View.GONE);
            notification.contentView.setViewVisibility(R.id.noti_tv_failed, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.noti_retry, View.VISIBLE);
            Intent retryIntent = new Intent(ACTION_RETRY);
            notification.contentView.setOnClickPendingIntent(R.id.noti_root_view,
                    PendingIntent.getBroadcast(this, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(notificationId, notification);
            notificationManager.cancel(0);
        }
    }

    /**
     * Download callbacks post messages here instead of touching the toasts or notification
     * directly. The listener set in onCreate handles them.
     */
    public DYMagicHandler handler = DYMagicHandlerFactory.create(DYMagicHandlerFactory.Scope.USE_APPLICATION_HANDLER,
            this);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so all clients share one url and one busy flag.
        return binder;
    }

    @Override
    public void onCreate() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3134, new Class[0], Void.TYPE).isSupport)
            return;

        super.onCreate();
        // Registered with observeForever because a service has no lifecycle owner to scope the
        // observer; onDestroy must remove it.
        new ViewModelProvider(LifecycleStoreOwner.INSTANCE).get(LifecycleViewModel.class).getState()
                .observeForever(stateObserver);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        handler.setMessageListener(new DYMagicHandler.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (PatchProxy.proxy(new Object[]{msg}, this, patchRedirect, false, 3130, new Class[]{Message.class}, Void.TYPE).isSupport)
                    return;

                switch (msg.what) {
                    case MSG_PROGRESS:
                        updateNotificationProgress(msg.arg1);
                        break;
                    case MSG_SUCCESS:
                        TVToastUtils.showShortToast("恒星播放器TV下载完成");
                        notifySuccess();
                        break;
                    case MSG_FAILURE:
                        TVToastUtils.showShortToast("恒星播放器TV下载失败");
                        notifyFailure();
                        break;
                }
            }
        });

        // Receives the broadcast from the failure notification's retry tap.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RETRY);
        registerReceiver(retryReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3135, new Class[0], Void.TYPE).isSupport)
            return;

        super.onDestroy();
        // Undoes each registration from onCreate. Clearing the handler drops queued messages and
        // pending delayed retries, so none of them run after the service is destroyed.
        new ViewModelProvider(LifecycleStoreOwner.INSTANCE).get(LifecycleViewModel.class).getState()
                .removeObserver(stateObserver);
        unregisterReceiver(retryReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the last requested url and a busy flag, which together limit the service to one
     * download at a time.
     */
    public class DownloadBinder extends Binder {

        public String url;
        public boolean busy = false;

        /**
         * startDownload resets retryCount to 0, so the incremented value is taken first and
         * written back afterwards. Example: retryCount 1 gives nextRetryCount 2, startDownload
         * sets it to 0, and then it becomes 2.
         */
        public void retryDownload(Context context) {
            if (PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 3266, new Class[]{Context.class}, Void.TYPE).isSupport)
                return;
            if (url == null) return;
            int nextRetryCount = retryCount + 1;
            startDownload(this.url, context);
            retryCount = nextRetryCount;
        }

        /**
         * Restarts the stored url without changing retryCount; retryReceiver clears the count
         * before calling this.
         */
        public void resumeDownload(Context context) {
            if (PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 3265, new Class[]{Context.class}, Void.TYPE).isSupport)
                return;
            if (this.url == null) return;
            startDownload(this.url, context);
        }

        /**
         * Stores the url, shows the notification and queues a DYDownload task that saves into
         * resolveDownloadDir under the last path segment of the url.
         */
        public void startDownload(String url, Context context) {
            if (PatchProxy.proxy(new Object[]{url, context}, this, patchRedirect, false, 3267, new Class[]{String.class, Context.class}, Void.TYPE).isSupport)
                return;

            MasterLog.m(TAG, "url is " + url);
            // Calls made while a download is in flight are dropped, not queued.
            if (busy) {
                return;
            }
            busy = true;
            // The url is stored before the empty check, so an empty value replaces the previous
            // one and later retries or resumes do nothing.
            this.url = url;
            if (TextUtils.isEmpty(url)) {
                MasterLog.m(TAG, "url is null");
                busy = false;
                return;
            }
            // A fresh start always begins with the full retry allowance.
            retryCount = 0;
            buildNotification(context);
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            MasterLog.m(TAG, "download path is " + resolveDownloadDir() + fileName);

            DYDownloadTask task = new DYDownloadTask.Builder(url, resolveDownloadDir(),
                    fileName).build();

            DYDownload.with().enqueue(task, new SimpleDYDownloadListener() {

                @Override
                public void progress(@NonNull DYDownloadTask task, float progress, long sofarBytes) {
                    if (PatchProxy.proxy(new Object[]{task, new Float(progress), new Long(sofarBytes)}, this, patchRedirect, false, 3316, new Class[]{DYDownloadTask.class, Float.TYPE, Long.TYPE}, Void.TYPE).isSupport)
                        return;
                    MasterLog.m(TAG,
                            "progress = " + progress);
                    // The cast truncates, so 42.9 becomes 42. The check above the next line then
                    // skips repeated percents, so the notification changes only when the whole
                    // number rises.
                    int newProgress = (int) progress;
                    if (newProgress > DownloadService.this.progress && handler != null) {
                        Message message = handler.obtainMessage(MSG_PROGRESS);
                        message.arg1 = newProgress;
                        handler.sendMessage(message);
                    }
                    DownloadService.this.progress = newProgress;
                }

                @Override
                public void completed(@NonNull DYDownloadTask task, long averageSpeed) {
                    if (PatchProxy.proxy(new Object[]{task, new Long(averageSpeed)}, this, patchRedirect, false, 3317, new Class[]{DYDownloadTask.class, Long.TYPE}, Void.TYPE).isSupport)
                        return;
                    MasterLog.m(TAG,
                            "completed averageSpeed = " + averageSpeed);
                    // A completion without a file is treated like an error and goes through the
                    // same delayed retry or final failure.
                    if (task.getFile() == null) {
                        // 重新下载
                        MasterLog.m(TAG,
                                "completed download fail");
                        if (handler != null) {
                            // Example: after the first failed try retryCount is 0, so a retry runs
                            // in 2000 ms. When the fourth try fails, the count is 3 and
                            // MSG_FAILURE is posted instead.
                            if (retryCount < MAX_RETRY_COUNT) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3344, new Class[0], Void.TYPE).isSupport)
                                            return;

                                        retryDownload(context);
                                    }
                                }, RETRY_DELAY_MS);
                            } else {
                                Message message = handler.obtainMessage(MSG_FAILURE);
                                handler.sendMessage(message);
                                progress = 0;
                            }
                        }
                    } else {
                        MasterLog.m(TAG,
                                "completed download success");
                        if (handler != null) {
                            Message message = handler.obtainMessage(MSG_SUCCESS);
                            handler.sendMessage(message);
                        }
                        // When installDeferred is set, the file is kept for stateObserver instead
                        // of being installed now.
                        if (!installDeferred) {
                            InstallUtils.installApk(task.getFile(), DownloadService.this, true);
                        } else {
                            pendingFile = task.getFile();
                        }
                    }
                    progress = 0;
                    // busy is cleared before a scheduled retry runs 2000 ms later; otherwise
                    // retryDownload's call to startDownload would stop at the busy guard.
                    busy = false;
                }

                @Override
                public void error(@NonNull DYDownloadTask task, @Nullable Exception e) {
                    if (PatchProxy.proxy(new Object[]{task, e}, this, patchRedirect, false, 3318, new Class[]{DYDownloadTask.class, Exception.class}, Void.TYPE).isSupport)
                        return;

                    MasterLog.m(TAG, "error = " + e);
                    if (handler != null) {
                        // Uses the same retry-or-fail rule as a completion with no file.
                        if (retryCount < MAX_RETRY_COUNT) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3190, new Class[0], Void.TYPE).isSupport)
                                        return;

                                    retryDownload(context);
                                }
                            }, RETRY_DELAY_MS);
                        } else {
                            Message message = handler.obtainMessage(MSG_FAILURE);
                            handler.sendMessage(message);
                            progress = 0;
                        }
                    }
                    // Cleared even when a retry is scheduled, so the delayed retryDownload can
                    // start again.
                    busy = false;
                }
            });
        }
    }

    public DownloadBinder binder = new DownloadBinder();

    public BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PatchProxy.proxy(new Object[]{context, intent}, this, patchRedirect, false, 3271, new Class[]{Context.class, Intent.class}, Void.TYPE).isSupport)
                return;
            // A manual retry resets the count, so the user's retry gets the full three automatic
            // retries again.
            if (ACTION_RETRY.equals(intent.getAction())) {
                if (binder != null) {
                    retryCount = 0;
                    binder.resumeDownload(context);
                }
            }
        }
    };

    public Observer<Integer> stateObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer oldState) {
            if (PatchProxy.proxy(new Object[]{oldState}, this, patchRedirect, false, 3340, new Class[]{Integer.class}, Void.TYPE).isSupport)
                return;
            // On state 1, deferral ends and any held file is installed once and then dropped. On
            // state 2, later completions are held in pendingFile. Other values change nothing.
            if (oldState == 1) {
                installDeferred = false;
                if (pendingFile != null) {
                    InstallUtils.installApk(pendingFile, DownloadService.this, true);
                    pendingFile = null;
                }
            } else if (oldState == 2) {
                installDeferred = true;
            }
        }
    };
}
