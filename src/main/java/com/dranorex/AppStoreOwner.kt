/*
 * Singleton ViewModelStoreOwner whose store is created on the first request and then shared by
 * every later caller.
 */
package com.dranorex

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

object AppStoreOwner : ViewModelStoreOwner {
    private val appStoreLazy: Lazy<ViewModelStore> = lazy { ViewModelStore() }
    override fun getViewModelStore(): ViewModelStore {
        return appStoreLazy.value
    }
}
