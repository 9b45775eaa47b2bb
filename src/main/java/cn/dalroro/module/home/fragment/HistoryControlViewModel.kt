/*
 * Holds one Boolean LiveData shared by every holder of the same ViewModel instance;
 * HistoryFragment observes it as a signal to reload its list.
 */
package cn.dalroro.module.home.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evmeto.lib.huskar.base.PatchRedirect

class HistoryControlViewModel : ViewModel() {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    val editModeLiveData = MutableLiveData<Boolean>()
}
