/*
 * Process-wide ViewModelStoreOwner that returns one lazily created ViewModelStore on every call.
 */
package com.evmeto.sdk.user.viewmodel

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal object LoginStoreOwner : ViewModelStoreOwner {

    private val loginViewModelStore by lazy {
        ViewModelStore()
    }

    override fun getViewModelStore(): ViewModelStore {
        return loginViewModelStore
    }
}
