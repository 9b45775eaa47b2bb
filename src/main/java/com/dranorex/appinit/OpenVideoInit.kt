/*
 * Opens videos handed to the app through file or content intents. init observes openVideoEvent
 * forever; each event is filtered by scheme and read-storage permission, then openVideoFromIntent
 * resolves the file path and posts an openVideo route map to a lazily created
 * ExternalLaunchDispatcher on the main looper. The first dispatch in the process is delayed 500 ms
 * and later ones run with no delay, tracked by firstRun.
 */
package com.dranorex.appinit

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.dalroro.university.lib.launch.ExternalLaunchDispatcher
import cn.dalroro.university.lib.launch.LaunchEventModel
import cn.dalroro.university.lib.launch.LaunchStoreOwner
import cn.dalroro.university.lib.launch.OpenVideoModel
import cn.dalroro.university.lib.launch.TribeLauncherActivity
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.DYPermissionUtils
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.tribe.lib.util.FilesUtils

@AppInit(initKey = "open_video_init")
class OpenVideoInit : IAppInit {

    /**
     * Created on first use by ensureDispatcher and reused for every later dispatch.
     */
    private var launchDispatcher: ExternalLaunchDispatcher? = null
    /**
     * Replaced with a new main-looper Handler on each openVideoFromIntent call.
     */
    private var handler: Handler? = null
    /**
     * Stays true until a dispatch has been posted for an intent with data; only that first
     * dispatch gets the 500 ms delay.
     */
    private var firstRun = true

    private fun getVideoPath(uri: Uri, contentResolver: ContentResolver): String? {
        var pathStr: String? = null
        try {
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor: Cursor? = contentResolver.query(uri, filePathColumn, null, null, null)
            cursor?.moveToFirst()
            val columnIndex = cursor?.getColumnIndex(filePathColumn[0])
            if (cursor != null) {
                pathStr = cursor.getString(columnIndex ?: 0)
            }
            cursor?.close()
        } catch (e: Exception) {

        }
        return pathStr
    }

    private fun ensureDispatcher(): ExternalLaunchDispatcher? {
        if (launchDispatcher == null) {
            launchDispatcher = ExternalLaunchDispatcher()
        }
        return launchDispatcher
    }


    /**
     * Does nothing when the intent has no data; if resolving the path throws, the exception is
     * swallowed and nothing is posted.
     */
    private fun openVideoFromIntent(activity: Activity, intent: Intent) {

        handler = Handler(Looper.getMainLooper())

        intent.data?.apply {
            try {
                val path = FilesUtils.getFilePath(activity, this)

                val launchMap = HashMap<String, String>()
                launchMap["route"] = "openVideo"
                // Falls back to the URI's string form when no file path is resolved.
                launchMap["path"] = path ?: intent.data.toString()
                // Example: the first event posts after 500 ms, the second with 0 ms, which still
                // queues behind pending messages rather than running inline.
                val delay = if (firstRun) 500L else 0L
                handler?.postDelayed({ ensureDispatcher()?.dispatchMap(activity, true, launchMap) }, delay)
                if (firstRun) {
                    firstRun = false
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun init(application: Application?) {

        ViewModelProvider(LaunchStoreOwner)
            .get(LaunchEventModel::class.java).openVideoEvent
            .observeForever(object : Observer<OpenVideoModel> {
                override fun onChanged(t: OpenVideoModel) {
                    handleModel(t)
                }

                private fun handleModel(model: OpenVideoModel) {
                    // Only file and content data is a video to open; the app's own link schemes
                    // are LauncherPresenter's to dispatch.
                    val scheme = model.intent.scheme
                    if (scheme != ContentResolver.SCHEME_FILE && scheme != ContentResolver.SCHEME_CONTENT) return
                    val hasPermission = DYPermissionUtils.hasPermissions(
                        application, arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    )
                    // Without the permission nothing is dispatched, and a toast says so once
                    // storage has been asked for: on a first start the event comes at the consent,
                    // before the launcher asks, and again with the answer.
                    if (hasPermission) {
                        openVideoFromIntent(
                            model.activity,
                            model.intent
                        )
                    } else {
                        // The toast needs both intent data and the flag, set by
                        // TribeLauncherActivity, that the permission dialog was shown, read from
                        // the default DYKV store with false as default.
                        if (model.intent.data != null && DYKV.getInstance().getBoolean(TribeLauncherActivity.KEY_PERMISSION_DIALOG_SHOWED, false)) {
                            ToastUtils.show("没有读取文件权限")
                        }
                    }
                }
            })
    }
}
