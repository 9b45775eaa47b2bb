package cn.dalroro.university.lib.launch

import android.app.Activity
import android.content.Intent

/**
 * The launcher's activity and launch intent, posted when the splash is shown.
 */
data class OpenInstallModel(var activity: Activity, var intent: Intent)
