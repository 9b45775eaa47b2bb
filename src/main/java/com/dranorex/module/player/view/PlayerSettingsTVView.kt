/*
 * Shows a TV settings panel with three tabs, each backed by one list: an expandable option group
 * between two header entries, snapped by a PagerSnapHelper. A tab change rebuilds the shared
 * listInfos, from the player wrapper for audio tracks and subtitles or from stored preferences for
 * aspect ratio, and then expands the entry at position 1. D-pad up and down, while the tab bar
 * lacks focus, move the expanded entry through scrollUp and scrollDown, and a hidden tempFocus
 * view holds focus during each rebind. Activity-scoped ViewModels report the choices; their
 * observers apply them to the player, mark the selected row and restore focus.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import cn.dalroro.tv.widget.TabLayout
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import com.dalroro.playenginesdk.EvlaRex
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYKV
import com.evmeto.module.player.R
import com.orhanobut.logger.MasterLog

/**
 * Every builder returns exactly three entries (header, option group, header), so index 1 is the
 * option group; selectFirstItem and the scroll bounds rely on that layout.
 */
class PlayerSettingsTVView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : PlayerBaseView(context, attrs, defStyleAttr) {
    /**
     * Last chosen tab: 0 aspect ratio, 1 audio, 2 subtitles.
     */
    private var tabIndex = 0
    /**
     * Row view last clicked, set by the row click listener; restoreFocusLater gives focus back to
     * it.
     */
    private var selectedView:View? = null
    /**
     * Created lazily by findCachedView and emptied by clearCache.
     */
    private var viewCache16: HashMap<Int, View?>? = null
    /**
     * The same instance is handed to the ListAdapter, so tabs refill it in place with clear/addAll
     * and then call notifyDataSetChanged instead of creating a new adapter.
     */
    private var listInfos:ArrayList<ListInfo> = ArrayList()

    private var videoTab: TextView? = null
    private var audioTab: TextView? = null
    private var subtitleTab: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var tabLayout: TabLayout? = null
    /**
     * Hidden view from the layout that is focusable only briefly, after a row click or during a
     * scroll, so focus has somewhere to stay while rows are rebound.
     */
    private var tempFocus:View? = null
    private var snapHelper:SnapHelper? = null//snaps the list and finds the centered child

    /**
     * Joins parts with spaces: language, title, or if both are empty a 1-based fallback, then
     * codec name, sample rate when positive and channel layout name when non-empty. For example,
     * track index 0 with no language or title and sampleRate 48000 starts "Audio 1" and contains
     * "48000Hz".
     */
    private fun formatAudioTrack(audioTrack: EvlaRex.AudioTrack?, index:Int):String {
        val titleList = ArrayList<CharSequence>()
        if (audioTrack?.language?.isNotEmpty() == true) {
            titleList.add(audioTrack.language)
        }
        if (audioTrack?.title?.isNotEmpty() == true) {
            titleList.add(audioTrack.title)
        }
        if (titleList.size == 0) {
            titleList.add(String.format("Audio %d", index + 1))
        }
        // A null track or codec id falls back to 0; an empty name from the lookup adds nothing.
        val codecName = EvlaRex.CodecNameFromId(audioTrack?.codecId ?: 0)
        if (codecName.isNotEmpty()) {
            titleList.add(codecName)
        }
        if ((audioTrack?.sampleRate ?: 0) > 0) {
            titleList.add(String.format("%dHz", audioTrack?.sampleRate))
        }
        val channelName = EvlaRex.ChannelLayoutName(audioTrack?.channelLayout ?: 0)
        if (channelName.isNotEmpty()) {
            titleList.add(channelName)
        }
        return titleList.joinToString(" ")
    }

    private fun restoreFocusLater() {
        //after the list refreshes, give focus back to the last clicked item (while this panel is shown) and release the temporary focus holder
        recyclerView?.postDelayed(object: java.lang.Runnable {
            override fun run() {
                if (isShown) selectedView?.requestFocus()
                tempFocus?.apply {
                    isFocusable = false
                }
            }
        }, 10)
    }

    /**
     * One enabled row per track, all carrying audioTrackKey; selectedIndex stays -1 when no
     * track's streamIdx equals the selected track's, and a null track list leaves the group
     * without rows.
     */
    private fun buildAudioList():List<ListInfo> {
        val list = arrayListOf<ListInfo>()
        val audioTracks = evlaRexWrap?.audioTracks
        val audioInfo = PlayerSettingsTVListInfo()
        audioInfo.title = "音轨"
        audioInfo.selectedIndex = -1
        audioTracks?.forEachIndexed {
            index, audioTrack ->
            val title = formatAudioTrack(audioTrack, index)
            audioInfo.titles.add(title)
            audioInfo.enables.add(true)
            audioInfo.keys.add(audioTrackKey)
            // Matches on streamIdx, not on list position, so the mark follows whichever track the
            // player reports as selected.
            if (audioTrack?.streamIdx == evlaRexWrap?.selectedAudioTrack?.streamIdx) {
                audioInfo.selectedIndex = index
            }
        }
        // Header entries on both sides put the option group at position 1.
        list.add(PlayerSettingsTVHeaderListInfo())
        list.add(audioInfo)
        list.add(PlayerSettingsTVHeaderListInfo())
        return list
    }

    /**
     * Collapses every option group, expands entry 1 and scrolls to it; this indexing needs at
     * least two entries, which each builder supplies.
     */
    private fun selectFirstItem() {
        listInfos.forEach {
            listInfo -> (listInfo as? PlayerSettingsTVListInfo)?.apply {
            expanded = false
        }
        }
        (listInfos[1] as? PlayerSettingsTVListInfo)?.apply {
            expanded = true
        }
        recyclerView?.adapter?.notifyDataSetChanged()
        recyclerView?.smoothScrollToPosition(1)
    }

    /**
     * Finds the adapter position of the child the snap helper treats as centered and moves
     * expansion one entry down, but only when the target is before the last index, so the trailing
     * header is never expanded. With three entries and the center at 1, 2 < 2 fails and false is
     * returned; with no snap view the center is assumed to be 1.
     */
    private fun scrollDown():Boolean {
        val centerChildPosition = snapHelper?.findSnapView(recyclerView?.layoutManager)?.let {
            view -> recyclerView?.getChildAdapterPosition(view)}
        //skip last position
        if (((centerChildPosition ?: 1) + 1) < listInfos.size - 1) {
            listInfos.forEach {
                listInfo -> (listInfo as? PlayerSettingsTVListInfo)?.apply {
                expanded = false
            }
            }
            (centerChildPosition?.let {position-> listInfos[position + 1]} as? PlayerSettingsTVListInfo)?.apply {
                expanded = true
            }
            // Focus is parked on tempFocus before the rebind and scroll so the rows being rebound
            // do not hold it.
            tempFocus?.apply {
                isFocusable = true
            }
            tempFocus?.requestFocus()
            recyclerView?.adapter?.notifyDataSetChanged()
            recyclerView?.smoothScrollToPosition((centerChildPosition ?: 1) + 1)
            //shortly after scrolling, release the temporary focus holder and focus the list again
            recyclerView?.postDelayed(object: Runnable {
                override fun run() {
                    tempFocus?.apply {
                        isFocusable = false
                    }
                    recyclerView?.requestFocus()
                }
            }, 10)
            return true
        }
        return false
    }

    /**
     * Mirror of scrollDown: the target must be above 0, so the leading header is never expanded;
     * with three entries and the center at 1, 0 > 0 fails and false is returned.
     */
    private fun scrollUp():Boolean {
        val centerChildPosition = snapHelper?.findSnapView(recyclerView?.layoutManager)?.let {view->recyclerView?.getChildAdapterPosition(view)}
        if (((centerChildPosition ?: 1) - 1) > 0) {
            listInfos.forEach {
                listInfo -> (listInfo as? PlayerSettingsTVListInfo)?.apply {
                expanded = false
            }
            }
            (centerChildPosition?.let {position-> listInfos[position - 1]} as? PlayerSettingsTVListInfo)?.apply {
                expanded = true
            }
            recyclerView?.adapter?.notifyDataSetChanged()
            tempFocus?.apply {
                isFocusable = true
            }
            tempFocus?.requestFocus()
            recyclerView?.smoothScrollToPosition((centerChildPosition ?: 1) - 1)
            recyclerView?.postDelayed(object: Runnable {
                override fun run() {
                    tempFocus?.apply {
                        isFocusable = false
                    }
                    recyclerView?.requestFocus()
                }
            }, 10)
            return true
        }
        return false
    }

    /**
     * With any subtitles, row 0 is the "off" literal and subtitle i sits at row i + 1, so
     * selectedIndex is mainIndex + 1: mainIndex 0 gives row 1 and mainIndex -1 gives row 0.
     * Without subtitles the group is empty and selectedIndex stays -1.
     */
    private fun buildSubtitleList():List<ListInfo> {
        val list = arrayListOf<ListInfo>()
        val subtitleInfo = PlayerSettingsTVListInfo()
        subtitleInfo.title = "字幕"
        subtitleInfo.selectedIndex = -1
        evlaRexWrap?.apply {
            subtitleList?.let {subtitleList->
                if (subtitleList.subtitles.isNotEmpty()) {
                    subtitleInfo.titles.add("不显示")
                    subtitleInfo.enables.add(true)
                    subtitleInfo.keys.add(subtitleKey)

                    subtitleList.subtitles.forEachIndexed {
                        _, sub->
                        subtitleInfo.titles.add(sub)
                        subtitleInfo.enables.add(true)
                        subtitleInfo.keys.add(subtitleKey)
                    }
                    subtitleInfo.selectedIndex = subtitleList.mainIndex + 1
                }
            }
        }
        list.add(PlayerSettingsTVHeaderListInfo())
        list.add(subtitleInfo)
        list.add(PlayerSettingsTVHeaderListInfo())
        return list
    }

    /**
     * Five fixed rows whose titles, enables and keys lists are filled in the same order and must
     * stay parallel.
     */
    private fun buildSizeList():List<ListInfo> {
        val list = arrayListOf<ListInfo>()
        val sizeInfo = PlayerSettingsTVListInfo()
        sizeInfo.titles.apply {
            sizeInfo.title = "宽高比"
            add("适应")
            add("拉伸")
            add("填充")
            add("16:9")
            add("4:3")
            sizeInfo.enables.add(true)
            sizeInfo.enables.add(true)
            sizeInfo.enables.add(true)
            sizeInfo.enables.add(true)
            sizeInfo.enables.add(true)
            // The stored "size" is 1-based and is read from the store named after PlayerMoreView,
            // so both views share it; the default 1 selects row 0.
            val value =
                DYKV.getInstance(PlayerMoreView::class.java.name).getInt("size", 1)
            sizeInfo.selectedIndex = value - 1
        }
        sizeInfo.keys.add(sizeWrapKey)
        sizeInfo.keys.add(sizeStretchingKey)
        sizeInfo.keys.add(sizeFillKey)
        sizeInfo.keys.add(sizeSixteenNineKey)
        sizeInfo.keys.add(sizeFourThreeKey)
        list.add(PlayerSettingsTVHeaderListInfo())
        list.add(sizeInfo)
        list.add(PlayerSettingsTVHeaderListInfo())
        return list
    }

    override fun clearCache() {
        viewCache16?.clear()
    }

    /**
     * Creates the map on first use, returns a cached view on a hit and on a miss calls
     * findViewById and stores the result. A null result is stored as null, so the next call for
     * that id misses again and looks it up afresh.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache16 == null) {
            viewCache16 = HashMap()
        }
        var v = viewCache16?.get(id)
        if (v == null) {
            v = findViewById(id)
            viewCache16?.put(id, v)
        }
        return v
    }

    /**
     * Up and down are handled only when tabLayout exists and lacks focus; then the scroll result
     * is returned directly, so a key that cannot move is reported as unhandled without reaching
     * super. A null tabLayout makes the check false and the key goes to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        MasterLog.c("onKeyDown event = $event")
        when(keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (tabLayout?.hasFocus() == false) {
                    return scrollUp()
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (tabLayout?.hasFocus() == false) {
                    return scrollDown()
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)


    /**
     * Starts on the aspect-ratio list; the adapter gets the row factories and the shared
     * listInfos.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.video_player_settings_tv_view, this, true)
        videoTab = findViewById(R.id.tv_player_setting_video)
        audioTab = findViewById(R.id.tv_player_setting_audio)
        subtitleTab = findViewById(R.id.tv_player_setting_subtitle)
        recyclerView = findViewById(R.id.tv_player_setting_recycler_view)
        tabLayout = findViewById(R.id.tab_layout)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        tempFocus = findViewById(R.id.temp_focus)
        tempFocus?.isFocusable = false
        val headerList = ArrayList<ListItem>()
        // Click on an option row: parks focus on tempFocus, shows the control bar and remembers
        // the clicked view for restoreFocusLater.
        headerList.add(PlayerSettingsTVListItem(object: OnClickListener {
            override fun onClick(view: View) {
                tempFocus?.isFocusable = true
                tempFocus?.requestFocus()
                showControlBar()
                selectedView = view
            }

        }))
        headerList.add(PlayerSettingsTVHeaderListItem())
        listInfos.addAll(buildSizeList())//default to video
        snapHelper = PagerSnapHelper()
        recyclerView?.adapter = ListAdapter(context, headerList, listInfos)
        recyclerView?.addItemDecoration(object: RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Adds 12 dp below every entry.
                outRect.bottom = DYDensityUtils.dpToPx(12f)
            }
        })
        // Attached after the adapter is set; scrollUp and scrollDown query this helper for the
        // centered child.
        snapHelper?.attachToRecyclerView(recyclerView)
        // Each tab index from 0 to 2 refills listInfos from its builder and expands position 1;
        // any other index is ignored.
        tabLayout?.setOnTabChangeListener(object: TabLayout.OnTabChangeListener {
            override fun onTabChanged(i: Int, currentTab: View) {
                when (i) {
                    0 -> {
                        tabIndex = 0
                        listInfos.clear()
                        listInfos.addAll(buildSizeList())
                        selectFirstItem()
                    }
                    1 -> {
                        tabIndex = 1
                        listInfos.clear()
                        listInfos.addAll(buildAudioList())
                        selectFirstItem()
                    }
                    2 -> {
                        tabIndex = 2
                        listInfos.clear()
                        listInfos.addAll(buildSubtitleList())
                        selectFirstItem()
                    }
                }
            }

        })

        // Posted so the first expansion runs after construction finishes rather than inside init.
        recyclerView?.post(object : Runnable {
            override fun run() {
                selectFirstItem()
            }
        })

        // The observers are registered only when the context is a FragmentActivity; the ViewModels
        // are scoped to that activity and observed with it as lifecycle owner, so values posted
        // elsewhere in the activity reach this view.
        if (context is FragmentActivity) {
            val audioTrackViewModel = ViewModelProvider(context).get(
                    SettingsTVAudioTrackViewModel::class.java)
            // The value is a position in audioTracks: an index past the end skips the switch, and
            // a null streamIdx switches by 0. The audio group's selected row is then set to the
            // same index, or 0 when null.
            audioTrackViewModel.audioTrack.observe(context, object: Observer<Int> {
                override fun onChanged(audioTrackIndex: Int?) {
                    audioTrackIndex?.apply {
                        evlaRexWrap?.audioTracks?.apply {
                            if (audioTrackIndex < this.size) {
                                //ignore if index out of bound
                                evlaRexWrap?.switchAudioTrackByStreamIdx(this[audioTrackIndex]?.streamIdx
                                    ?: 0, null)
                            }
                        }
                    }
                    if (listInfos.size > 0) {
                        for(listInfo in listInfos) {
                            // The group is found by its title literal, so the mark is only updated
                            // while the audio tab's list is loaded; on other tabs the loop finds
                            // nothing.
                            if (listInfo is PlayerSettingsTVListInfo && listInfo.title == "音轨") {
                                listInfo.selectedIndex = audioTrackIndex ?: 0
                                recyclerView?.adapter?.notifyDataSetChanged()
                                restoreFocusLater()
                                break
                            }
                        }
                    }
                }
            })
            val subtitleViewModel = ViewModelProvider(context).get(SettingsTVSubtitleViewModel::class.java)
            subtitleViewModel.subtitle.observe(context, object: Observer<Int> {
                // The value is a row of the subtitle group, so row 0 ("off") switches to -1 and
                // row n to subtitle n - 1; the control bar is hidden in every case.
                override fun onChanged(subtitleIndex: Int?) {
                    subtitleIndex?.apply {
                        evlaRexWrap?.apply {
                            switchSubtitleTrack(subtitleIndex - 1, false)
                        }
                    }
                    if (listInfos.size > 0) {
                        for(listInfo in listInfos) {
                            if (listInfo is PlayerSettingsTVListInfo && listInfo.title == "字幕") {
                                listInfo.selectedIndex = subtitleIndex ?: 0
                                recyclerView?.adapter?.notifyDataSetChanged()
                                restoreFocusLater()
                                break
                            }
                        }
                    }
                    hideControlBar()
                }
            })

            val sizeVM = ViewModelProvider(context).get(SizeViewModel::class.java)
            sizeVM.size.observe(context, object: Observer<Int>{
                // The value is 1-based like the stored preference: 3 marks row 2 and null marks
                // row 1. Here it only updates the mark and focus.
                override fun onChanged(size: Int?) {
                    if (listInfos.size > 0) {
                        for(listInfo in listInfos) {
                            if (listInfo is PlayerSettingsTVListInfo && listInfo.title == "宽高比") {
                                listInfo.selectedIndex = size?.let {
                                    it - 1
                                }?:1
                                recyclerView?.adapter?.notifyDataSetChanged()
                                restoreFocusLater()
                                break
                            }
                        }
                    }
                }
            })

            val brightVM = ViewModelProvider(context).get(BrightViewModel::class.java)
            brightVM.brightness.observe(context, object: Observer<Float>{
                // Brightness changes only restore focus, and only when a list is loaded.
                override fun onChanged(bright: Float?) {
                    if (listInfos.size > 0) {
                        restoreFocusLater()
                    }
                }
            })
        }

    }

    /**
     * String keys stored per row by the builders, alongside each row's title and enabled flag.
     */
    companion object {
        const val audioTrackKey = "audioTrack"
        const val subtitleKey = "subtitle"
        const val flipHorKey = "flipHor"
        const val flipVerKey = "flipVer"
        const val sizeWrapKey = "sizeWrap"
        const val sizeStretchingKey = "sizeStretching"
        const val sizeFillKey = "sizeFill"
        const val sizeSixteenNineKey = "sizeSixteenNine"
        const val sizeFourThreeKey = "sizeFourThree"
        const val brightnessSizeKey = "brightnessSize"
        const val brightnessDefaultKey = "brightnessDefault"
        const val brightnessIncreaseKey = "brightnessIncrease"
        const val brightnessReduceKey = "brightnessReduce"
    }


}
