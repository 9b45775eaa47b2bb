/*
 * Holds two activity-shared streams for the seek bar: seekBarInfo carries duration and position
 * into the bar, and seekBarChangeInfo carries the bar's width, progress and max out to other
 * views.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evmeto.lib.huskar.base.PatchRedirect

class PlayerSeekBarViewModel : ViewModel() {

    companion object {
        private var patchRedirect: PatchRedirect? = null
    }

    val seekBarInfo = MutableLiveData<PlayerSeekBarInfo>()

    val seekBarChangeInfo = MutableLiveData<PlayerSeekBarChangeInfo>()
}
