/*
 * Holds one observable ScaleModel value, so views sharing this ViewModel can post the current
 * scale and react to it.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evmeto.lib.huskar.base.PatchRedirect

class ScaleViewModel: ViewModel() {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    val scale = MutableLiveData<ScaleModel>()

}
