/*
 * Pairs a nullable, mutable storage path with a name.
 */
package cn.dalroro.api.browser.bean

data class StorageBean(var path: String?, var name: String?)
