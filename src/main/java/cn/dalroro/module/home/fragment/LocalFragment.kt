/*
 * Shows the device's storage locations as a horizontal list and keeps it current as USB devices
 * come and go. Once the view exists, the list gets one clickable item type, a spacing decoration
 * and a ListAdapter over the shared storageInfos list. loadStorages refills that list from
 * TVStorageManager and then tells the adapter to redraw. A USB attach/detach receiver lives from
 * view creation to view destruction, and each broadcast it handles schedules a reload three
 * seconds later.
 */
package cn.dalroro.module.home.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dalroro.api.browser.IModuleBrowserApi
import cn.dalroro.api.browser.bean.StorageBean
import cn.dalroro.api.browser.utils.TVStorageManager
import cn.dalroro.module.home.view.StorageListInfo
import cn.dalroro.module.home.view.StorageListItem
import cn.dalroro.tv.widget.SelectorRecyclerView
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem

import com.evmeto.lib.dyrouter.api.DYRouter
import com.evmeto.module.base.SoraFragment
import com.evmeto.module.home.R
import com.orhanobut.logger.MasterLog

class LocalFragment : SoraFragment() {

    private var storageList: SelectorRecyclerView? = null
    /**
     * Created lazily by getCachedView; maps a view id to the view found under the fragment's root,
     * and is emptied when the view is destroyed.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Backing data handed to the adapter: loadStorages changes this same list in place, so the
     * adapter shows changes only after notifyDataSetChanged.
     */
    private val storageInfos: ArrayList<ListInfo> = ArrayList()

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_local, viewGroup, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        storageList = view.findViewById(R.id.storage_list)
        storageList?.setStrokeFocus(getResources().getDimension(R.dimen.px16))
        setupStorageList()
        val intentFilter = IntentFilter().apply {
            addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED")
            addAction("android.hardware.usb.action.USB_DEVICE_DETACHED")
        }
        // Paired with the unregisterReceiver in onDestroyView; unregistering a receiver that was
        // never registered throws, so the two calls must stay together.
        context?.registerReceiver(usbReceiver, intentFilter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregisterReceiver(usbReceiver)
        clearViewCache()
    }

    override fun getPageName(): String {
        return LocalFragment::class.java.simpleName
    }

    private fun setupStorageList() {
        storageList?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // 一级列表项
        val firstLevelList = ArrayList<ListItem>()
        // 1、路径列表
        firstLevelList.add(StorageListItem(object : StorageListItem.OnListItemClickListener {
            // Opens the clicked storage's path through the browser module that DYRouter returns;
            // when that path is exactly "/dev/null", the storage list is also reloaded afterwards.
            override fun onItemClick(pos: Int, storage: StorageBean?) {
                context?.let {
                    val browserModule = DYRouter.getInstance().navigation(IModuleBrowserApi::class.java)
                    browserModule.viewFile(it, storage?.path)
                }
                if (storage?.path == "/dev/null") {
                    loadStorages()
                }
            }
        }))
        storageList?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Adds px28 to the right of every item, the last one included, which spaces out
                // the horizontal row.
                val unit = getResources().getDimensionPixelOffset(R.dimen.px28)
                outRect.right = unit
            }
        })
        // The adapter gets the item types and the live storageInfos list, which loadStorages fills
        // right after.
        storageList?.adapter = ListAdapter(context, firstLevelList, storageInfos)
        loadStorages()
    }

    /**
     * Reacts only to the USB attach and detach actions registered above; the device path is
     * logged, and the list itself is rebuilt from TVStorageManager rather than from the intent.
     */
    private val usbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            MasterLog.d("UsbReceiver", "onReceive intent = $intent")
            when (intent.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    MasterLog.c("UsbReceiver path = ${intent.data?.path}")
                    // 延迟3秒重新搜索
                    storageList?.postDelayed(object : Runnable {
                        override fun run() {
                            loadStorages()
                        }
                    }, 3000)
                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    MasterLog.c("UsbReceiver path = ${intent.data?.path}")
                    // 延迟3秒重新搜索
                    storageList?.postDelayed(object : Runnable {
                        override fun run() {
                            loadStorages()
                        }
                    }, 3000)
                }
            }
        }
    }

    /**
     * Wraps each StorageBean from TVStorageManager in a StorageListInfo in the order returned, so
     * three storages become infos at positions 0 to 2. With no context, or with a null or empty
     * result, storageInfos is left unchanged and the old entries stay on screen, yet the adapter
     * is still notified.
     */
    private fun loadStorages() {
        val list = context?.let { TVStorageManager.getStorageList(it) }
        if (list != null && list.isNotEmpty()) {
            storageInfos.clear()
            val size = list.size
            // 1、连接的路径
            for (i in 0 until size) {
                val storageListInfo = StorageListInfo()
                storageListInfo.storage = list[i]
                storageInfos.add(storageListInfo)
            }
        }
        storageList?.adapter?.notifyDataSetChanged()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Finds the view with this id under the fragment's root once and keeps it in viewCache. A
     * lookup that finds nothing stores null, which counts as a miss, so the next call searches
     * again.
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
}
