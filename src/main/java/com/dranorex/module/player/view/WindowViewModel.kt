/*
 * Holds the player window state as LiveData; the more-tools window action posts 0 to it.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evmeto.lib.huskar.base.PatchRedirect

class WindowViewModel : ViewModel() {
    companion object {
        var patchRedirect: PatchRedirect? = null


    }

    val windowState = MutableLiveData<Int>()
}
