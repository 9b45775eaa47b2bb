/*
 * Declares the router-provided entry that opens the edit-material screen from a context and a
 * bundle, plus the key strings that callers and that screen share for bundle entries.
 */
package com.dranorex.api.usercenter

import android.content.Context
import android.os.Bundle
import com.evmeto.lib.dyrouter.api.IDYProvider

interface IEditMaterialProvider: IDYProvider {
    fun openEditMaterial(context: Context, bundle: Bundle)

    companion object {
        const val imageUrlKey = "imageUrlKey"
        const val nicknameKey = "nicknameKey"
        const val sexKey = "sexKey"
        const val birthdayKey = "birthdayKey"
        const val universityKey = "universityKey"
        const val yidKey = "yidKey"
        const val enrollmentKey = "enrollmentKey"
        const val majorKey = "majorKey"
        const val editMaterialKey = "editMaterialKey"
    }
}
