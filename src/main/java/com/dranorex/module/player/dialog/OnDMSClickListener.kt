/*
 * Lets the list's owner react when a DMS row is clicked.
 */
package com.dranorex.module.player.dialog

import com.evmeto.lib.huskar.base.PatchRedirect

interface OnDMSClickListener {
    companion object {
        lateinit var patchRedirect: PatchRedirect
    }
    fun onDMSClick(item: DMSListInfo)
}
