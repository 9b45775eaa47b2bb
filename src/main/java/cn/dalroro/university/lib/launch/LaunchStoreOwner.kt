package cn.dalroro.university.lib.launch

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The launch module's store: its LaunchEventModel is one object shared by every caller for the
 * life of the process.
 */
object LaunchStoreOwner : ViewModelStoreOwner {
    private val launchStore by lazy { ViewModelStore() }

    override fun getViewModelStore(): ViewModelStore {
        return launchStore
    }
}
