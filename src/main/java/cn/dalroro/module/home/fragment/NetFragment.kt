/*
 * Lets the user either type an address to play directly or pick from a vertical list of saved
 * network sources, with one final entry for adding a new source. The button hands the typed text
 * to the player module. List clicks go to the browser module, which opens either the local browser
 * or a saved source's folder. loadResources rebuilds resourceModels from NasInfoManager, mirrors
 * them into resourceInfos (the list the adapter reads) and redraws. It runs when the view is
 * created and again on every resume.
 */
package cn.dalroro.module.home.fragment

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dalroro.api.browser.IModuleBrowserApi
import cn.dalroro.api.browser.bean.NasInfo
import cn.dalroro.api.browser.bean.NasType
import cn.dalroro.api.browser.utils.NasInfoManager
import cn.dalroro.module.home.bean.ResourceListItemModel
import cn.dalroro.module.home.bean.ToolType
import cn.dalroro.module.home.view.ResourceListInfo
import cn.dalroro.module.home.view.ResourceListItem
import cn.dalroro.module.player.api.IPlayerProvider
import cn.dalroro.tv.util.TVToastUtils
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem

import com.evmeto.lib.dyrouter.api.DYRouter
import com.evmeto.module.base.SoraFragment
import com.evmeto.module.home.R

class NetFragment : SoraFragment(), View.OnClickListener {

    private var urlInput: EditText? = null
    private var openUrlButton: TextView? = null
    private var resourceList: RecyclerView? = null
    private var nasInfos: List<NasInfo>? = null
    /**
     * Created lazily by getCachedView and cleared in onDestroyView, so views from a destroyed
     * layout are not handed out.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Intermediate models rebuilt on every load; resourceInfos is derived from them in the same
     * order.
     */
    private val resourceModels: MutableList<ResourceListItemModel> = ArrayList()
    /**
     * The same list object the adapter holds, so it is refilled in place and never replaced.
     */
    private val resourceInfos: ArrayList<ListInfo> = ArrayList()

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_net, viewGroup, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        urlInput = view.findViewById(R.id.net_url_input)
        openUrlButton = view.findViewById(R.id.btn_open_net_url)
        resourceList = view.findViewById(R.id.resource_list)
        openUrlButton?.setOnClickListener(this)
        setupResourceList()
        loadResources()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so the list reflects sources saved on another screen; on first
        // display, this repeats the load done in onViewCreated.
        loadResources()
    }

    override fun getPageName(): String {
        return NetFragment::class.java.simpleName
    }

    /**
     * Only the open-url button is handled. Empty input shows a short toast; otherwise the text
     * goes unchanged to the player module's player activity. Without a context, nothing happens.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.btn_open_net_url -> {
                val url = urlInput?.text.toString()
                if (TextUtils.isEmpty(url)) {
                    TVToastUtils.showShortToast("请输入地址...")
                }
                else {
                    context?.let {
                        val playerModule = DYRouter.getInstance().navigation(IPlayerProvider::class.java)
                        playerModule?.startPlayerActivity(it, url)
                    }
                }
            }
        }
    }

    private fun setupResourceList() {
        resourceList?.layoutManager = LinearLayoutManager(context)
        // 列表项
        val items = ArrayList<ListItem>()
        // 1、路径列表
        items.add(ResourceListItem(object : ResourceListItem.OnItemClickListener {
            override fun onItemClick(pos: Int, item: ResourceListItemModel?) {
                // The ADD_NEW entry opens the local browser; every other entry, including a null
                // item, opens the folder of its NasInfo.
                when (item?.type) {
                    ToolType.ADD_NEW -> {
                        context?.let {
                            val browserModule = DYRouter.getInstance().navigation(IModuleBrowserApi::class.java)
                            browserModule.openLocalBrowser(it)
                        }
                    }
                    else -> {
                        context?.let {
                            val browserModule = DYRouter.getInstance().navigation(IModuleBrowserApi::class.java)
                            browserModule.openNasFolder(it, item?.nasInfo)
                        }
                    }
                }
            }
        }))
        resourceList?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
            ) {
                // Puts px16 above each row, the first row included.
                val unit = getResources().getDimensionPixelOffset(R.dimen.px16)
                outRect.top = unit
            }
        })
        resourceList?.adapter = ListAdapter(context, items, resourceInfos)
    }

    /**
     * Rebuilds the whole list from scratch each call, so repeated calls from onViewCreated and
     * onResume do not duplicate entries.
     */
    private fun loadResources() {
        resourceModels.clear()
        val infos = NasInfoManager.loadNasInfos()
        nasInfos = infos
        if (infos != null && infos.isNotEmpty()) {
            for (info in infos) {
                // The title prefers the source's name, falls back to its ip, and is an empty
                // string when both are empty.
                val title = when {
                    !TextUtils.isEmpty(info.name) -> {
                        info.name
                    }
                    !TextUtils.isEmpty(info.ip) -> {
                        info.ip
                    }
                    else -> {
                        ""
                    }
                }
                // Only a type equal to the webDav enum's name becomes USER_WEBDAV; any other type
                // string, including null, becomes USER_SMB.
                if (info.type == NasType.webDav.name) {
                    resourceModels.add(ResourceListItemModel(title, info, ToolType.USER_WEBDAV))
                }
                else {
                    resourceModels.add(ResourceListItemModel(title, info, ToolType.USER_SMB))
                }
            }
        }
        // Appended after the saved sources, so it is always the last row; with no saved sources it
        // is the only row.
        resourceModels.add(ResourceListItemModel("新增文件来源", null, ToolType.ADD_NEW))
        resourceInfos.clear()
        for (model in resourceModels) {
            val resourceListInfo = ResourceListInfo()
            resourceListInfo.resource = model
            resourceInfos.add(resourceListInfo)
        }
        // Tells the adapter the whole list changed, because entries may have been added, removed
        // or reordered.
        resourceList?.adapter?.notifyDataSetChanged()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Finds the view with this id under the fragment's root once and keeps it. A lookup that finds
     * nothing stores null, which counts as a miss, so later calls search again.
     */
    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(viewId)
        if (view == null) {
            // Returns null without caching anything when getView() gives no view.
            val rootView = getView() ?: return null
            view = rootView.findViewById(viewId)
            viewCache?.put(viewId, view)
        }
        return view
    }

    /**
     * Empties the view cache when the layout is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
