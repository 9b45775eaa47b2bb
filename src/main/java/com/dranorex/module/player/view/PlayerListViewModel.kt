/*
 * Holds one MutableLiveData<Boolean> inside a ViewModel, so its value outlives configuration
 * changes for observers.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evmeto.lib.huskar.base.PatchRedirect

class PlayerListViewModel : ViewModel() {
    val liveData = MutableLiveData<Boolean>()

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }
}
