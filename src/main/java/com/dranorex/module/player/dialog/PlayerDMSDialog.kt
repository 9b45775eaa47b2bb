/*
 * Lists DLNA devices found by a search and casts the player's current media to the one the user
 * picks. On creation the dialog binds the cast service and, 500 ms later, creates the searcher
 * with itself as registry listener and starts a search. The registry callbacks fill deviceList,
 * which the ListAdapter renders through a DMSItem row type. A delayed emptyTask swaps the spinner
 * for the empty message if no device arrives within 60 seconds. Refresh clears the list and
 * restarts both the search and that timer, and dismissing clears the list, unregisters the
 * listener and unbinds the service.
 */
package com.dranorex.module.player.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem

import com.android.lh.dlna.dmc.DLNACastManager
import com.android.lh.dlna.dmc.DmcManager
import com.android.lh.dlna.dmc.DmcSearchDevice
import com.android.lh.dlna.dmc.OnDeviceRegistryListener
import com.evmeto.module.player.R
import com.dranorex.module.player.dot.PlayerDots

import org.fourthline.cling.model.meta.Device

/**
 * Dialog listing DLNA devices found by search; picking one selects it and casts the playing video
 * to it.
 */
class PlayerDMSDialog(context: Context,engineWrap: EvlaRexWrap?) : Dialog(context),OnDeviceRegistryListener {

    private var recyclerView: RecyclerView?
    private var closeButton: ImageView?
    private var refreshButton: ImageView?
    private var progressBar: ProgressBar?
    private var progressText: TextView?
    private var emptyText: TextView?
    private var searchDevice: DmcSearchDevice? = null
    /**
     * The same list instance is handed to ListAdapter, so rows change only by mutating it and
     * calling notifyDataSetChanged; assigning a new list would leave the adapter showing the old
     * one.
     */
    private var deviceList: ArrayList<ListInfo> = ArrayList<ListInfo>()

    /**
     * Posted on progressText, so removeCallbacks on that same view is what cancels it.
     */
    private val emptyTask = Runnable{
        emptyText?.setVisibility(View.VISIBLE)
        progressBar?.setVisibility(View.GONE)
        progressText?.setVisibility(View.GONE)
    }

    init {
        window?.apply {
            setContentView(R.layout.video_player_dms_view)
            setBackgroundDrawableResource(R.color.transparent)
        }
        refreshButton = findViewById(R.id.video_dms_refresh)
        recyclerView = findViewById(R.id.video_dms_recycler_view)
        closeButton = findViewById(R.id.video_dms_close)
        progressBar = findViewById(R.id.video_dms_progress_bar)
        progressText = findViewById(R.id.video_dms_progress_text)
        emptyText = findViewById(R.id.video_dms_empty_text)
        refreshButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Stale devices are cleared before the new search starts reporting.
                deviceList.clear()
                recyclerView?.adapter?.notifyDataSetChanged()
                searchDevice?.search(60)
                progressText?.setVisibility(View.VISIBLE)
                progressBar?.setVisibility(View.VISIBLE)
                emptyText?.setVisibility(View.GONE)
                // The pending timeout is cancelled before a new one is posted, so only one timer
                // (1000*60 = 60000 ms) runs per search.
                progressText?.removeCallbacks(emptyTask)
                progressText?.postDelayed(emptyTask,1000*60)
                //埋点
                PlayerDots.chooseScreen("2")
            }
        })
        closeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                //埋点
                PlayerDots.chooseScreen("0")
            }
        })
        DLNACastManager.getInstance().bindCastService(context)
        // Until this runs, searchDevice is null, so a refresh tap in the first 500 ms only resets
        // the list and the timer.
        refreshButton?.postDelayed({
            searchDevice = DmcSearchDevice()
            searchDevice?.setRegistryListener(this)
            //搜索设备
            searchDevice?.search(60)
        },500)
        recyclerView?.setLayoutManager(LinearLayoutManager(context))
        val typeList = ArrayList<ListItem>()
        // DMSItem is the only row type and gets engineWrap.
        typeList.add(DMSItem(engineWrap,object : OnDMSClickListener{
            override fun onDMSClick(dmsListInfo: DMSListInfo) {
                searchDevice?.setDevice(dmsListInfo.device)
                // The picked row shows as selected.
                recyclerView?.adapter?.notifyDataSetChanged()
                // With no engine or no media path, an empty path is cast.
                val path = engineWrap?.mediaPath ?: ""
                val dmcManager = DmcManager.getInstance(context.applicationContext)
                // A local file reaches the renderer through the media server, a link as it is.
                if (path.startsWith("/")) dmcManager.startMediaServer() else dmcManager.stopMediaServer()
                dmcManager.screenDevice(path)
                //埋点
                PlayerDots.chooseScreen("1")
            }
        }))
        // The adapter gets the row types and the live device list together.
        recyclerView?.setAdapter(ListAdapter(context, typeList, deviceList))
        // The search listener was set on searchDevice, but here it is unregistered through
        // DLNACastManager, and the service bound in init is unbound.
        setOnDismissListener(DialogInterface.OnDismissListener  {
            deviceList.clear()
            DLNACastManager.getInstance().unregisterListener(this)
            DLNACastManager.getInstance().unbindCastService(context)
        })
        // Timeout for the first search, which matches the one refresh re-arms.
        progressText?.postDelayed(emptyTask,1000*60)
    }

    /**
     * The first device to arrive hides both the spinner and the empty text and cancels the
     * timeout.
     */
    override fun onDeviceAdded(device: Device<*, *, *>?) {
        progressBar?.setVisibility(View.GONE)
        progressText?.setVisibility(View.GONE)
        emptyText?.setVisibility(View.GONE)
        val info = DMSListInfo()
        info.device = device
        deviceList?.add(info)
        recyclerView?.adapter?.notifyDataSetChanged()
        progressText?.removeCallbacks(emptyTask)
    }

    override fun onDeviceRemoved(device: Device<*, *, *>?) {
        // Entries are matched by UDN identifier string, and the last match in the list is the one
        // removed.
        var removeInfo : DMSListInfo? = null
        deviceList?.forEach {
            if (it is DMSListInfo){
                if (it.device?.identity?.udn?.identifierString == device?.identity?.udn?.identifierString){
                    removeInfo = it
                }
            }
        }
        var removed : Boolean = false
        removeInfo?.let {
            removed = deviceList?.remove(it) ?: false
        }
        recyclerView?.adapter?.notifyDataSetChanged()
        // The empty state shows only when this call removed an entry and the list is now empty; an
        // unknown device changes nothing but the redraw.
        if (deviceList.isEmpty() && removed){
            emptyTask.run()
        }
    }

    /**
     * Every entry with the same UDN has its device replaced in place, so rows keep their position.
     */
    override fun onDeviceUpdated(device: Device<*, *, *>?) {
        deviceList?.forEach {
            if (it is DMSListInfo){
                if (it.device?.identity?.udn?.identifierString == device?.identity?.udn?.identifierString){
                    it.device = device
                }
            }
        }
        recyclerView?.adapter?.notifyDataSetChanged()
    }

}
