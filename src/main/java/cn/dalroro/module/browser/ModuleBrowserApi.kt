/*
 * Implements IModuleBrowserApi by handing each call straight to one activity's start helper,
 * passing the caller's Context and any argument through unchanged.
 */
package cn.dalroro.module.browser

import android.content.Context
import cn.dalroro.api.browser.IModuleBrowserApi
import cn.dalroro.api.browser.bean.NasInfo
import cn.dalroro.module.browser.activity.FileBrowserActivity
import cn.dalroro.module.browser.activity.NasFileBrowserActivity
import cn.dalroro.module.browser.activity.NasScanActivity
import cn.dalroro.module.browser.activity.SearchActivity
import com.evmeto.lib.dyrouter.annotation.Route

@Route
class ModuleBrowserApi : IModuleBrowserApi {
    override fun viewFile(context: Context, path: String?) {
        // The nullable path is forwarded without a null check here.
        FileBrowserActivity.start(context, path)
    }

    override fun openLocalBrowser(context: Context) {
        // Opens NasScanActivity and passes no path or NasInfo.
        NasScanActivity.start(context)
    }

    override fun openNasFolder(context: Context, nasInfo: NasInfo?) {
        // The NasInfo is passed on even when it is null.
        NasFileBrowserActivity.start(context, nasInfo)
    }

    override fun openDocumentBrowser(context: Context) {
        SearchActivity.start(context)
    }
}
