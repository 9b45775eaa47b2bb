/*
 * Orders bookmark rows by ascending time for the reload that runs when the window regains focus.
 * compare passes both rows to compareByTime, and both steps return the proxy result instead
 * whenever PatchProxy reports isSupport.
 */
package com.dranorex.module.player.view

import cn.dalroro.university.lib.list.ListInfo
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.huskar.core.PatchProxyResult

internal object WindowFocusBookmarkComparator : Comparator<ListInfo> {

    override fun compare(first: ListInfo?, second: ListInfo?): Int {
        val patchProxy: PatchProxyResult = PatchProxy.proxy(arrayOf(first, second), this, patchRedirect, false, 4243, arrayOf(Any::class.java, Any::class.java), Int::class.java)
        if (patchProxy.isSupport) {
            return patchProxy.result as Int
        }
        return compareByTime(first, second)
    }


    private fun compareByTime(info1: ListInfo?, info2: ListInfo?) :Int {
        val patchProxy: PatchProxyResult = PatchProxy.proxy(arrayOf(info1, info2), this, patchRedirect, false, 4244, arrayOf(ListInfo::class.java, ListInfo::class.java), Int::class.java)
        if (patchProxy.isSupport) {
            return patchProxy.result as Int
        }
        // Rows that are not both PlayerBookmarkInfo compare as 0. For example, times 120 and 300
        // give -1, so the 120 row stays ahead.
        if (info1 is PlayerBookmarkInfo && info2 is PlayerBookmarkInfo) {
            return if (info1.time < info2.time) -1 else if (info1.time > info2.time) 1 else 0
        }
        return 0;
    }

    private var patchRedirect: PatchRedirect? = null
}
