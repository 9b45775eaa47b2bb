/*
 * Holds the chosen audio track as an observable Int, so views sharing this ViewModel can post and
 * observe selection changes.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evmeto.lib.huskar.base.PatchRedirect

class SettingsTVAudioTrackViewModel : ViewModel() {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    val audioTrack = MutableLiveData<Int>()
}
