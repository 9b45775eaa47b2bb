/*
 * Holds one Int in a MutableLiveData, so observers are told whenever a value is set; it starts
 * with no value.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evmeto.lib.huskar.base.PatchRedirect

class FlipViewModel : ViewModel() {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    val flipLiveData: MutableLiveData<Int> = MutableLiveData()
}
