/*
 * Exposes the current size setting as an observable Int that views sharing this ViewModel post to
 * and observe.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evmeto.lib.huskar.base.PatchRedirect

class SizeViewModel : ViewModel() {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    val size = MutableLiveData<Int>()

}
