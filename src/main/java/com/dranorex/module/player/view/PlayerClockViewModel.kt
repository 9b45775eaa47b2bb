/*
 * Holds the close timer's remaining milliseconds as LiveData, which PlayerClockView sets to -1
 * when no countdown is running.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evmeto.lib.huskar.base.PatchRedirect

class PlayerClockViewModel : ViewModel() {
    companion object{
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    val remainingTime = MutableLiveData<Long>()
}
