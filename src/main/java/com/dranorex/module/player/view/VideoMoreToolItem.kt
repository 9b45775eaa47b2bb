/*
 * Builds one entry of the player's more-tools list and handles taps on it. createViewHolder
 * inflates the row. bindViewHolder paints the icon and text color from a VideoMoreToolInfo's
 * selected flag, then installs a click listener that switches on the info's key. Most branches
 * flip selected, post values to activity-scoped view models or DYKV, and report through
 * PlayerDots; the detail branch builds a VideoInfo from evlaRexWrap through buildVideoInfo and the
 * audio track formatters. Each method except getItemType and the evlaRexWrap accessors first asks
 * PatchProxy and returns its result when isSupport is set.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import cn.dalroro.university.lib.list.ListViewModel

import com.dalroro.playenginesdk.EvlaRex
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.dialog.PlayerDMSDialog
import com.dranorex.module.player.dialog.VideoInfo
import com.dranorex.module.player.dialog.VideoInfoDialog
import com.dranorex.module.player.dot.PlayerDots
import com.dranorex.module.player.window.PlayerWindowManager

import java.io.File

class VideoMoreToolItem : ListItem {

    companion object {
        var patchRedirect: PatchRedirect? = null
        /**
         * Static entry point used by the detail click; it takes the item explicitly and falls back
         * to buildVideoInfo unless the proxy supplies a result.
         */
        fun getVideoInfo(item: VideoMoreToolItem): VideoInfo {
            val patchProxy = PatchProxy.proxy(arrayOf(item), null, patchRedirect, true, 4702,
                    arrayOf(VideoMoreToolItem::class.java), VideoInfo::class.java)
            if (patchProxy.isSupport) {
                return patchProxy.result as VideoInfo
            }
            return item.buildVideoInfo()
        }
    }


    /**
     * Playback source for every info and control call in this item; while it is null,
     * buildVideoInfo returns a VideoInfo with all fields null, and the pausePlay calls, the DMS
     * dialog and the window texture id get nothing from it.
     */
    var evlaRexWrap: EvlaRexWrap? = null
        get() = field
        set(value) {
            field = value
        }

    /**
     * Gives null for a null array, an empty string for an empty array, and otherwise one formatted
     * line per track in array order; the index is passed on so unnamed tracks are numbered from 1.
     */
    private fun formatAudioTracks(tracks: Array<out EvlaRex.AudioTrack?>?): String? {
        val patchProxy = PatchProxy.proxy(arrayOf(tracks), this, patchRedirect, false, 4700,
                arrayOf(Array<EvlaRex.AudioTrack>::class.java), String::class.java)
        if (patchProxy.isSupport) {
            return patchProxy.result as String
        }
        return if (tracks == null) null else ArrayList<String>().apply {
            tracks.forEachIndexed { index, audioTrack ->
                add(formatAudioTrack(audioTrack, index))
            }
        }?.joinToString("\n")
    }

    private fun formatAudioTrack(track: EvlaRex.AudioTrack?, i: Int): String {
        val patchProxy = PatchProxy.proxy(arrayOf(track, i), this, patchRedirect, false, 4701,
                arrayOf(EvlaRex.AudioTrack::class.java, Int::class.java), String::class.java)
        if (patchProxy.isSupport) {
            return patchProxy.result as String
        }
        // Collects the non-empty parts and joins them with single spaces; a null track still goes
        // through the codec and channel layout lookups with id 0. Example: index 1 with empty
        // language and title and sampleRate 48000 gives "Audio 2", then the codec name if any,
        // "48000Hz", then the layout name if any.
        return ArrayList<CharSequence>().run {
            if (track != null && track.language.isNotEmpty()) {
                add(track.language)
            }
            if (track != null && track.title.isNotEmpty()) {
                add(track.title)
            }
            // The numbered fallback appears only when neither language nor title was added, so a
            // named track never shows its number.
            if (size == 0) {
                add(String.format("Audio %d", i + 1))
            }
            val codec = EvlaRex.CodecNameFromId(track?.codecId ?: 0)
            if (codec.isNotEmpty()) {
                add(codec)
            }
            if (track != null && track.sampleRate > 0) {
                add(String.format("%dHz", track.sampleRate))
            }
            val channelLayout = EvlaRex.ChannelLayoutName(track?.channelLayout ?: 0)
            if (channelLayout.isNotEmpty()) {
                add(channelLayout)
            }
            joinToString(" ")
        }
    }

    private fun buildVideoInfo(): VideoInfo {
        val patchProxy = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4699,
                arrayOf(), VideoInfo::class.java)
        if (patchProxy.isSupport) {
            return patchProxy.result as VideoInfo
        }
        // All four values are read once up front; a null wrap leaves each one null, which skips
        // every branch below.
        val videoPath = evlaRexWrap?.mediaPath
        val audioTracks = evlaRexWrap?.audioTracks
        val videoHeader = evlaRexWrap?.videoHeader
        val videoTimeLength = evlaRexWrap?.videoTimeLength

        val tempAudio = formatAudioTracks(audioTracks)

        var tempUrl: String? = null
        var tempRoomName: String? = null
        var tempDefinition: String? = null
        var tempCdn: String? = null
        var tempCodec: String? = null
        var tempCoverUrl: String? = null
        var tempQuality: Int? = null
        var tempFormat: String? = null
        var tempProtocol: String? = null
        var fileSize:Long? = null
        if (videoPath != null && videoPath.isNotEmpty() && !videoPath.startsWith("http")) {
            if (videoPath.startsWith("torrent://")) {
                tempRoomName = videoPath
            } else {
                // Local file: file name, upper-cased extension and the directory part
                val videoPaths = videoPath.split("/")
                if (videoPaths.isNotEmpty()) {
                    tempDefinition = videoPaths.last()
                    // Only the text after the last dot becomes the extension; a file name with no
                    // dot leaves cdn null.
                    val format = tempDefinition.split(".")
                    if (format.size > 1) {
                        tempCdn = format.last().uppercase()
                    }
                    // Strips the file name out of the path, leaving the directory with its
                    // trailing slash. Example: "/sdcard/Movies/clip.mp4" gives definition
                    // "clip.mp4", cdn "MP4" and codec "/sdcard/Movies/".
                    tempCodec = videoPath.replace(tempDefinition, "")
                }
                // The size is filled only when the file exists; an exception from the File lookup
                // is printed and leaves fileSize null, and the rest of the info is still returned.
                try {
                    val uri = File(videoPath)
                    if(uri.exists()){
                        fileSize = uri.length()
                    }
                } catch (e: Exception) {
                   e.printStackTrace()
                }
            }

        } else if (videoPath != null && videoPath.startsWith("http")) {
            tempUrl = videoPath
        }
        // Header values go into VideoInfo fields by content, not by name: the size text into
        // coverUrl, frames per second into quality, the pixel format name into protocol and the
        // video codec name into format.
        if (videoHeader != null) {
            // A zero width or height gives no size text rather than something like "0 x 1080".
            tempCoverUrl = if (videoHeader.width != 0 && videoHeader.height != 0) "${videoHeader.width} x ${videoHeader.height}" else null
            // fps is truncated, so 29.97 becomes 29; exactly 0 counts as unknown and stays null.
            tempQuality = if (videoHeader.fps != 0.0f) videoHeader.fps.toInt() else null
            tempProtocol = EvlaRex.PixelFormatName(videoHeader.pixelFormat)
            tempFormat = EvlaRex.CodecNameFromId(videoHeader.codecId)
        }
        // The audio track text is carried in title and the length in duration; this.fileSize is
        // needed because the local val of the same name shadows the property inside apply.
        return VideoInfo().apply {
            url = tempUrl
            roomName = tempRoomName
            duration = videoTimeLength
            coverUrl = tempCoverUrl
            quality = tempQuality
            format = tempFormat
            definition = tempDefinition
            cdn = tempCdn
            codec = tempCodec
            protocol = tempProtocol
            title = tempAudio
            this.fileSize = fileSize
        }

    }

    /**
     * Single view type, so every item of this kind shares one layout.
     */
    override fun getItemType(): Int {
        return 0
    }

    override fun createViewHolder(context: Context?, group: ViewGroup?, i: Int): ListViewHolder {
        val patchProxy = PatchProxy.proxy(arrayOf(context, group, i), this, patchRedirect, false, 4697,
                arrayOf(Context::class.java, ViewGroup::class.java, Int::class.java), ListViewHolder::class.java)
        if (patchProxy.isSupport) {
            return patchProxy.result as ListViewHolder
        }
        // The parent is used only for layout params; attachToRoot false leaves adding the view to
        // the list.
        val view = LayoutInflater.from(context).inflate(R.layout.video_player_more_tool_item_view, group, false)
        return ViewMoreToolViewHolder(view)
    }

    override fun bindViewHolder(c: Context?, holder: ListViewHolder?, i: Int, list: MutableList<ListInfo>?) {
        val patchProxy = PatchProxy.proxy(arrayOf(c, holder, i, list), this, patchRedirect, false, 4698,
                arrayOf(Context::class.java, ListViewHolder::class.java, Int::class.java, MutableList::class.java), Void.TYPE)
        if (patchProxy.isSupport) {
            return
        }
        // Throws if i is outside the list; a null list gives null data, and the row is then left
        // unbound.
        val data = list?.get(i)
        if (holder is ViewMoreToolViewHolder) {
            if (data is VideoMoreToolInfo) {
                holder.itemImage.setImageResource(if (data.selected) data.selectedIcon else data.icon)
                holder.itemText.text = data.title
                holder.itemText.setTextColor(Color.parseColor(if (data.selected) "#488eee" else "#ffffff"))
                // A new listener replaces the previous one on each bind and captures this row's
                // data, so the toggles below edit that VideoMoreToolInfo directly.
                holder.itemLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Inside this object, this is the listener, so the proxy receives the
                        // listener rather than the item.
                        val patchProxy = PatchProxy.proxy(arrayOf(view), this, patchRedirect, false, 4707,
                                arrayOf(View::class.java), Void.TYPE)
                        if (patchProxy.isSupport) {
                            return
                        }
                        // Each branch ends with a PlayerDots call: the first argument is "1" or
                        // "0" for the new selected state (empty for one-shot actions), and the
                        // second is a fixed value per branch.
                        when (data.key) {
                            "frame" -> {
                                // Entering frame mode calls pausePlay(true) and leaving it calls
                                // pausePlay(false), and both reset the flip view. Selected flips
                                // even without a FragmentActivity, but then nothing is posted.
                                if (data.selected) {
                                    data.selected = false
                                    if (c is FragmentActivity) {
                                        evlaRexWrap?.pausePlay(false)
                                        ViewModelProvider(c).get(PlayerFlipViewModel::class.java).flipState.setValue(PlayerFlipView.STATE_NONE)
                                    }
                                }else{
                                    data.selected = true
                                    if (c is FragmentActivity) {
                                        evlaRexWrap?.pausePlay(true)
                                        ViewModelProvider(c).get(PlayerFlipViewModel::class.java).flipState.setValue(PlayerFlipView.STATE_NONE)
                                    }
                                }
                                if (c is FragmentActivity) {
                                    ViewModelProvider(c).get(PlayerControlViewModel::class.java).frameMode.setValue(data.selected)

                                    // Each frame toggle also posts false to the bookmark state, so
                                    // frame mode and bookmarks are not left open together.
                                    ViewModelProvider(c).get(BookmarkModel::class.java).state.setValue(false)
                                }
                                PlayerDots.chooseMenuTool(if (data.selected) "1" else "0","2")
                            }
                            "bookmark" -> {
                                val evlaRexInfo = evlaRexWrap
                                // A zero length is taken as online content: a toast is shown, and
                                // the click ends before any toggle or report. A null wrap does not
                                // stop here.
                                if (evlaRexInfo != null && evlaRexInfo.videoTimeLength == 0L){
                                    ToastUtils.show("在线视频不支持书签")

                                    return
                                }
                                if (c is FragmentActivity) {
                                    // Toggling bookmarks also resets the flip view, shows the
                                    // control bar, leaves frame mode and posts listState 1;
                                    // without a FragmentActivity, selected stays as it was.
                                    data.selected = !data.selected
                                    ViewModelProvider(c).get(BookmarkModel::class.java).state.setValue(data.selected)
                                    ViewModelProvider(c).get(PlayerFlipViewModel::class.java).flipState.setValue(PlayerFlipView.STATE_NONE)
                                    ViewModelProvider(c).get(PlayerControlViewModel::class.java).controlBarAction.setValue(ControlBarAction.SHOW)
                                    ViewModelProvider(c).get(PlayerControlViewModel::class.java).frameMode.setValue(false)
                                    ViewModelProvider(c).get(ListViewModel::class.java).listState.setValue(1)
                                }
                                PlayerDots.chooseMenuTool(if (data.selected) "1" else "0","6")

                            }
                            "background" -> {
                                // Toggled even without an activity; the new value is persisted
                                // under "backPlay" so it outlives this list.
                                data.selected = !data.selected
                                if (c is FragmentActivity) {
                                    ViewModelProvider(c).get(ListViewModel::class.java).listState.setValue(1)

                                }

                                DYKV.getInstance().putBoolean("backPlay",data.selected)
                                PlayerDots.chooseMenuTool(if (data.selected) "1" else "0","5")
                            }
                            "color" -> {

                            }
                            "detail" -> {
                                if (c is FragmentActivity) {
                                    ViewModelProvider(c).get(PlayerFlipViewModel::class.java).flipState.setValue(PlayerFlipView.STATE_NONE)
                                    // The info is rebuilt on each tap, so it reflects the current
                                    // path and tracks; the flip view is reset before the dialog
                                    // opens.
                                    VideoInfoDialog(c, getVideoInfo(this@VideoMoreToolItem)).show()
                                }
                                PlayerDots.chooseMenuTool("","7")

                            }
                            "hardware" -> {
                                // The stored flag defaults to true when absent and the branch
                                // inverts it, so with nothing stored the first tap turns it off.
                                // Without a FragmentActivity nothing is written, and the report
                                // reflects the old selected value.
                                val drtEnabled = DYKV.getInstance().getBoolean("drtModel", true)
                                if (c is FragmentActivity) {
                                    ViewModelProvider(c).get(DrtViewModel::class.java).drtLiveData.setValue(!drtEnabled)
                                    data.selected = !drtEnabled
                                    DYKV.getInstance().putBoolean("drtModel", !drtEnabled)
                                    ViewModelProvider(c).get(ListViewModel::class.java).listState.setValue(1)
                                }
                                PlayerDots.chooseMenuTool(if (data.selected) "1" else "0","8")

                            }
                            "clock" -> {
                                if (c is FragmentActivity) {
                                    // Opens the clock flip state instead of clearing it.
                                    ViewModelProvider(c).get(PlayerFlipViewModel::class.java).flipState.setValue(PlayerFlipView.STATE_CLOCK)
                                }
                                PlayerDots.chooseMenuTool("","4")

                            }
                            "dlna" -> {
                                // Here any non-null Context is enough, and the dialog receives the
                                // wrap even when it is null.
                                if (c != null) {
                                    PlayerDMSDialog(c, evlaRexWrap).show()
                                }
                                PlayerDots.chooseMenuTool("","3")

                            }
                            "window" -> {
                                val windowExtraDatas = HashMap<String, Any?>()

                                // Below Android M no window is attempted; textureId is the wrap's
                                // index, or null without a wrap.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    windowExtraDatas["textureId"] = evlaRexWrap?.index
                                    if (c != null) {
                                        PlayerWindowManager.showSuspensionWindow(c, windowExtraDatas)
                                    }

                                }
                                // Flip state STATE_NONE and window state 0 are posted whether or not the
                                // window opened.
                                if (c is FragmentActivity) {
                                    ViewModelProvider(c).get(PlayerFlipViewModel::class.java).flipState.setValue(PlayerFlipView.STATE_NONE)
                                    ViewModelProvider(c).get(WindowViewModel::class.java).windowState.setValue(0)
                                }
                                PlayerDots.chooseMenuTool("","1")
                            }

                        }
                    }
                })
            }
        }
    }
}
