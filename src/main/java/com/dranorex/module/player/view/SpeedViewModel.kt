/*
 * Keeps the playback rate as an observable Float, so one view can post a new speed and others
 * react to it.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evmeto.lib.huskar.base.PatchRedirect

/**
 * 播放速率
 */
class SpeedViewModel : ViewModel() {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    val speed = MutableLiveData<Float>()

}
