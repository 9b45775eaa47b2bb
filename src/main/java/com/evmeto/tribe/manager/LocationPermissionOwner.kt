/*
 * Singleton ViewModelStoreOwner with its own store, created on first request, so view models kept
 * in it share one lifetime apart from other owners.
 */
package com.evmeto.tribe.manager

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

object LocationPermissionOwner: ViewModelStoreOwner {
	private val locationPermissionViewModelStoreLazy: Lazy<ViewModelStore> = lazy { ViewModelStore() }
	override fun getViewModelStore(): ViewModelStore {
		return locationPermissionViewModelStoreLazy.value
	}
}
