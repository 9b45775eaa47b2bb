package cn.dalroro.university.lib.launch.lifecycle

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The store of the app's lifecycle model: one LifecycleViewModel for the life of the process.
 */
object LifecycleStoreOwner : ViewModelStoreOwner {
    private val lifecycleStore by lazy { ViewModelStore() }

    override fun getViewModelStore(): ViewModelStore {
        return lifecycleStore
    }
}
