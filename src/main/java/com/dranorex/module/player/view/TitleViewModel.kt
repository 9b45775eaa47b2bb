/*
 * Shares the video title as an observable String between views that use this ViewModel.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evmeto.lib.huskar.base.PatchRedirect

/**
 * 标题
 */
class TitleViewModel : ViewModel() {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    val title = MutableLiveData<String>()

}
