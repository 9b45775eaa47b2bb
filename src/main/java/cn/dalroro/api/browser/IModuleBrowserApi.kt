/*
 * Declares the browser module's entry points; each takes a Context and opens a local, document or
 * NAS view, or shows a file.
 */
package cn.dalroro.api.browser

import android.content.Context

import cn.dalroro.api.browser.bean.NasInfo

import com.evmeto.lib.dyrouter.api.IDYProvider

interface IModuleBrowserApi : IDYProvider {
    
    fun openLocalBrowser(context: Context)
    
    fun openDocumentBrowser(context: Context)
    
    fun viewFile(context: Context, filePath: String?)
    
    fun openNasFolder(context: Context, nasInfo: NasInfo?)
}
