/*
 * Publishes UpdateProgressInfo values, so observers receive each progress position together with
 * its finished flag in one object.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evmeto.lib.huskar.base.PatchRedirect

/**
 * 更新进度
 */
class UpdateProgressViewModel : ViewModel() {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    val updateProgress = MutableLiveData<UpdateProgressInfo>()

}
