/*
 * Wraps a single mutable Activity reference in a data class.
 */
package cn.dalroro.university.lib.launch

import android.app.Activity

data class ItemShowComplete(
    var activity: Activity
    )
