package cn.dalroro.module.home.bean

import com.evmeto.lib.huskar.base.PatchRedirect

/**
 * Classifies resource list rows; only ADD_NEW is an action rather than a configured resource.
 */
enum class ToolType {
    // 用户自己配置的 Webdav 资源
    USER_WEBDAV,

    // 用户自己配置的 SMB 资源
    USER_SMB,

    // 点击添加资源
    ADD_NEW;

    companion object {
        @JvmField var `patch$Redirect`: PatchRedirect? = null
    }
}
