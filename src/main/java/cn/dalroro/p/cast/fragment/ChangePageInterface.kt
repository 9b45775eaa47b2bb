/*
 * Callback that the two cast hint fragments call with the page index to show, 0 or 1.
 */
package cn.dalroro.p.cast.fragment

import com.evmeto.lib.huskar.base.PatchRedirect

/**
 * desc: 页面切换接口，用于实现两个碎片间页面切换
 */
interface ChangePageInterface {
    companion object {
        /**
         * The constant `patchRedirect`.
         */
        val patchRedirect: PatchRedirect? = null
    }

    fun changePage(index: Int)
}
