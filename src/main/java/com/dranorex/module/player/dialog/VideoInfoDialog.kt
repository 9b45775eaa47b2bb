/*
 * Shows a dialog that lists a video's properties as title and value rows. On creation it wires the
 * close icon to dismiss the dialog and turns each non-empty VideoInfo field into a VideoItemInfo,
 * formatting size and duration along the way. It then renders one VideoItemView per entry inside
 * the layout's linear container. itemInfos is the state shared by the build and render steps, so
 * building must run first. Each non-trivial method first passes its call to PatchProxy and, when
 * the result reports isSupport, uses that result instead of running its own body.
 */
package com.dranorex.module.player.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.module.player.R

class VideoInfoDialog(context: Context, private var videoInfo: VideoInfo) : Dialog(context, R.style.video_info_dialog) {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    /**
     * Rows to render, in display order; the list object is fixed and buildItemInfos only replaces
     * its contents.
     */
    private val itemInfos = ArrayList<VideoItemInfo>()
    private var itemViews = ArrayList<VideoItemView>()
    private var itemContainer: LinearLayout? = null

    init {
        // window may be null, so every call is safe-called; if it is null, itemContainer stays
        // null and later add and remove calls do nothing.
        with(window) {
            this?.setContentView(R.layout.video_player_video_info_dialog)
            this?.setBackgroundDrawableResource(R.color.transparent)
            itemContainer = this?.findViewById(R.id.video_player_video_info_liner_layout)
        }
    }

    /**
     * Returns null when the duration is under one second, and the caller then leaves out the
     * duration row.
     */
    private fun formatDuration(duration: Long): String? {
        var ret: String? = null
        val dr = PatchProxy.proxy(
            arrayOf<Any>(duration),
            this,
            patchRedirect,
            false,
            4213,
            arrayOf<Class<*>>(Long::class.javaPrimitiveType!!),
            String::class.java
        )
        if (dr.isSupport) {
            ret = dr.result as String?
        } else {
            // Example: 3725000 ms gives sec 3725, hour 1, min 2, s 5, so the result is "01:02:05";
            // 65000 ms gives "01:05".
            val sec = duration / 1000
            val hour = sec / 3600
            val min = sec % 3600 / 60
            val s = sec % 3600 % 60
            if (hour > 0) {
                ret = String.format("%02d:%02d:%02d", hour, min, s)
            } else if (min > 0) {
                ret = String.format("%02d:%02d", min, s)
            } else if (s > 0) {
                ret = String.format("%02d", s)
            }
        }
        return ret
    }

    private fun buildItemInfos() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                patchRedirect,
                false,
                4211,
                arrayOfNulls<Class<*>>(0),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        // Builds into a local list and copies it into the field at the end, so the rows always
        // come out in this fixed order and a repeat call does not append duplicates.
        val itemInfos = ArrayList<VideoItemInfo>()
        val url = videoInfo.url
        if (!url.isNullOrEmpty()) {
            itemInfos.add(VideoItemInfo("地址", url))
        }
        val displayName = videoInfo.definition
        if (!displayName.isNullOrEmpty()) {
            itemInfos.add(VideoItemInfo("名称", displayName))
        }
        val author = videoInfo.roomName
        if (!author.isNullOrEmpty()) {
            itemInfos.add(VideoItemInfo("任务", author))
        }
        val mimeType = videoInfo.cdn
        if (!mimeType.isNullOrEmpty()) {
            itemInfos.add(VideoItemInfo("格式", mimeType))
        }
        var localSrc = videoInfo.codec
        if (!localSrc.isNullOrEmpty()) {
            if (localSrc.startsWith("webdav")) {
                localSrc = localSrc.replace("webdav", "http")
            }
            itemInfos.add(VideoItemInfo("位置", localSrc))
        }
        val sizeInBytes = videoInfo.fileSize
        if (sizeInBytes != null) {
            // Bytes are divided by 1024 twice; 1572864 bytes gives "1.50 MB".
            val adjustSize = sizeInBytes.toDouble() / 1024.toDouble() / 1024.toDouble()
            val sizeStr = String.format("%.2f MB", adjustSize)
            itemInfos.add(VideoItemInfo("大小", sizeStr))
        }
        val duration = videoInfo.duration
        if (duration != null) {
            val formattedDuration = formatDuration(duration)
            if (formattedDuration != null) {
                itemInfos.add(VideoItemInfo("时长", formattedDuration))
            }
        }
        val resolution = videoInfo.coverUrl
        if (!resolution.isNullOrEmpty()) {
            itemInfos.add(VideoItemInfo("分辨率", resolution))
        }
        val fps = videoInfo.quality
        if (fps != null) {
            itemInfos.add(VideoItemInfo("帧数", fps.toString()))
        }
        val bitrateMode = videoInfo.format
        if (!bitrateMode.isNullOrEmpty()) {
            itemInfos.add(VideoItemInfo("编码", bitrateMode))
        }
        val bitrate = videoInfo.protocol
        if (!bitrate.isNullOrEmpty()) {
            itemInfos.add(VideoItemInfo("像素格式", bitrate))
        }
        this@VideoInfoDialog.itemInfos.clear()
        this@VideoInfoDialog.itemInfos.addAll(itemInfos)
    }

    private fun refreshItemViews() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                patchRedirect,
                false,
                4212,
                arrayOfNulls<Class<*>>(0),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        // Only views held in itemViews are removed before the new rows are added.
        for (itemView in itemViews) {
            itemContainer?.removeView(itemView)
        }
        for (itemInfo in itemInfos) {
            val view = VideoItemView(context, itemInfo)
            itemContainer?.addView(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(savedInstanceState),
                this,
                patchRedirect,
                false,
                4210,
                arrayOf<Class<*>>(Bundle::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        // Listener setup and row building come after super.onCreate; buildItemInfos must precede
        // refreshItemViews, which reads itemInfos.
        super.onCreate(savedInstanceState)

        window?.findViewById<ImageView>(R.id.video_player_video_info_icon_close)?.setOnClickListener(
            OnClickListener(this)
        )
        buildItemInfos()
        refreshItemViews()
    }


    /**
     * Holds the owning dialog so a click can dismiss it; clicks from any other view id are
     * ignored.
     */
    class OnClickListener(private val dialog: VideoInfoDialog) : View.OnClickListener {

        companion object {
            @JvmField
            var patchRedirect: PatchRedirect? = null
        }

        override fun onClick(v: View) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(v),
                    this,
                    patchRedirect,
                    false,
                    4781,
                    arrayOf<Class<*>>(View::class.java),
                    Void.TYPE
                ).isSupport
            ) {
                return
            }
            when (v.id) {
                R.id.video_player_video_info_icon_close -> {
                    dialog.dismiss()
                }
            }
        }

    }
}
