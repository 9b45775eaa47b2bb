/*
 * Builds the player's "more tools" overlay: a five-column grid of tool entries, five picture-size
 * choices and two flip buttons. The constructor inflates the layout, fills the grid, wires the
 * click handlers and, when the context is a FragmentActivity, subscribes to activity-scoped view
 * models whose values drive the grid's selected flags, titles and the flip flags. The size choice
 * and the hardware and back-play flags are kept in DYKV storage, while flip state lives in
 * horFlipped and verFlipped together with the player wrapper. onAttachedToWindow hands the wrapper
 * to the grid item and reloads the flip flags, and the panel background is laid out again on every
 * attach and configuration change.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import com.dalroro.playenginesdk.EvlaRex
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.DYWindowUtils
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.PlayerStateViewModel
import com.dranorex.module.player.dot.PlayerDots
import com.dranorex.module.player.utils.PlayerUtil
import com.dranorex.module.player.viewmodel.PlayListViewModel
import kotlin.math.min

/**
 * 更多工具
 * <p>
 * 1、小窗播放
 * 2、逐帧播放
 * 3、投屏
 * 4、定时关闭
 * 5、后台播放
 * 6、画面颜色
 * 7、书签
 * 8、视频信息
 * 9、硬件加速
 */
class PlayerMoreView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PlayerBaseView(context, attrs, defStyleAttr) {

    /**
     * moreLayout takes the outside-the-panel taps that close the overlay, and bgView is the panel
     * itself, whose size and drawable depend on orientation.
     */
    private var moreLayout: View? = null
    private var bgView: View? = null

    /**
     * The grid is refreshed with notifyDataSetChanged whenever an observer below changes an
     * entry's selected flag or title.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * The one ListItem handed to the adapter; its evlaRexWrap is assigned only in
     * onAttachedToWindow.
     */
    private var toolItem = VideoMoreToolItem()

    /**
     * One info per tool, keyed by the companion KEY_ constants; only the infos added to infoList
     * in init appear in the grid.
     */
    private var windowInfo = VideoMoreToolInfo(KEY_WINDOW)
    private var frameInfo = VideoMoreToolInfo(KEY_FRAME)
    private var dlnaInfo = VideoMoreToolInfo(KEY_DLNA)
    private var clockInfo = VideoMoreToolInfo(KEY_CLOCK)
    private var backgroundInfo = VideoMoreToolInfo(KEY_BACKGROUND)
    private var colorInfo = VideoMoreToolInfo(KEY_COLOR)
    private var bookmarkInfo = VideoMoreToolInfo(KEY_BOOKMARK)
    private var detailInfo = VideoMoreToolInfo(KEY_DETAIL)
    private var hardwareInfo = VideoMoreToolInfo(KEY_HARDWARE)

    /**
     * Exactly one of these is highlighted at a time, matching the value stored under KEY_SIZE.
     */
    private var sizeWrapView: TextView? = null
    private var sizeStretchingView: TextView? = null
    private var sizeFillView: TextView? = null
    private var size16x9View: TextView? = null
    private var size43View: TextView? = null

    private var flipTitleView: TextView? = null
    private var flipHorView: TextView? = null
    private var flipVerView: TextView? = null

    /**
     * Toggled by the flip buttons and by FlipViewModel, and reloaded from the wrapper in
     * onAttachedToWindow.
     */
    private var horFlipped = false
    private var verFlipped = false
    /**
     * Starts false and is cleared on every non-paused player state; postBackPlayState publishes it
     * through controlLiveData.
     */
    private var backPlay = false

    init {
        windowInfo.title = "小窗播放"
        windowInfo.icon = R.drawable.icon_video_frame
        frameInfo.title = "逐帧播放"
        frameInfo.icon = R.drawable.icon_video_frame
        frameInfo.selectedIcon = R.drawable.icon_video_frame_on
        dlnaInfo.title = "投屏"
        dlnaInfo.icon = R.drawable.icon_video_dlna
        clockInfo.title = "定时关闭"
        clockInfo.icon = R.drawable.icon_video_clock_off
        clockInfo.selectedIcon = R.drawable.icon_video_clock_on
        backgroundInfo.title = "后台播放"
        backgroundInfo.icon = R.drawable.icon_video_back_play
        backgroundInfo.selectedIcon = R.drawable.icon_video_back_play_on
        colorInfo.title = "画面颜色"
        colorInfo.icon = R.drawable.icon_video_color
        bookmarkInfo.title = "书签"
        bookmarkInfo.icon = R.drawable.icon_video_bookmark
        bookmarkInfo.selectedIcon = R.drawable.icon_video_bookmark_on
        detailInfo.title = "视频信息"
        detailInfo.icon = R.drawable.icon_video_detail
        hardwareInfo.title = "硬件加速"
        hardwareInfo.icon = R.drawable.icon_video_hardware
        hardwareInfo.selectedIcon = R.drawable.icon_video_hardware_on
        // Hardware mode defaults to on when nothing is stored under drtModel, and back-play
        // defaults to off; both keys use the default DYKV instance, not the class-named one that
        // holds the size.
        val hardware = DYKV.getInstance().getBoolean("drtModel", true)
        hardwareInfo.selected = hardware
        backgroundInfo.selected = DYKV.getInstance().getBoolean("backPlay", false)

        // attachToRoot is true, so the layout becomes a child of this view and the findViewById
        // calls below search it.
        LayoutInflater.from(context).inflate(R.layout.video_player_more_view, this, true)

        moreLayout = findViewById(R.id.player_more_layout)
        // A tap outside the panel resets flipState to STATE_NONE and hides the view. When back-play is set,
        // it also pauses playback and re-posts that state.
        moreLayout?.setOnClickListener {
            if (context is FragmentActivity) {
                ViewModelProvider(context).get(PlayerFlipViewModel::class.java).flipState.value = PlayerFlipView.STATE_NONE
                hideControlBar()
            }
            if (backPlay && context is FragmentActivity) {
                evlaRexWrap?.pausePlay(true)
                postBackPlayState()
            }
        }

        bgView = findViewById(R.id.player_more_bg)
        bgView?.setOnClickListener {
            // Swallow clicks so they don't reach the outer layout
        }

        recyclerView = findViewById(R.id.player_more_recycler_view)
        // With five columns, the six to eight entries below fill two rows.
        recyclerView?.layoutManager = GridLayoutManager(context, 5)
        val itemList = ArrayList<ListItem>()
        itemList.add(toolItem)
        val infoList = ArrayList<ListInfo>()
        infoList.add(windowInfo)
        infoList.add(frameInfo)
        infoList.add(dlnaInfo)
        infoList.add(clockInfo)
        // The background-play entry is dropped for audio URLs; when there is no current media, an
        // empty path is checked instead.
        if (!PlayerUtil.isAudioUrl(PlayListViewModel.currentMedia?.path ?: "")) {
            infoList.add(backgroundInfo)
        }
        // List order is grid order: window, frame, DLNA, clock, the optional background and
        // bookmark entries, then detail and hardware, so there are always six entries and at most
        // eight.
        if (!PlayListViewModel.fullscreen) {
            infoList.add(bookmarkInfo)
        }
        infoList.add(detailInfo)
        infoList.add(hardwareInfo)
        recyclerView?.adapter = ListAdapter(context, itemList, infoList)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Every cell gets 16dp below it, including the cells in the last row.
                outRect.bottom = DYDensityUtils.dpToPx(16f)
            }
        })

        sizeWrapView = findViewById(R.id.player_size_wrap)
        // All five size buttons follow the same order: record the choice, persist it, recolor,
        // then publish to the shared SizeViewModel. Persisting has to come first, because
        // updateSizeTextColors reads the stored value rather than taking an argument.
        sizeWrapView?.setOnClickListener {
            PlayerDots.chooseMenuTool("1", "9")
            DYKV.getInstance(PlayerMoreView::class.java.name).putInt(KEY_SIZE, SIZE_WRAP)
            updateSizeTextColors()
            if (context is FragmentActivity) {
                ViewModelProvider(context).get(SizeViewModel::class.java).size.value = SIZE_WRAP
            }
        }
        sizeStretchingView = findViewById(R.id.player_size_stretching)
        sizeStretchingView?.setOnClickListener {
            PlayerDots.chooseMenuTool("1", "10")
            DYKV.getInstance(PlayerMoreView::class.java.name).putInt(KEY_SIZE, SIZE_STRETCHING)
            updateSizeTextColors()
            if (context is FragmentActivity) {
                ViewModelProvider(context).get(SizeViewModel::class.java).size.value = SIZE_STRETCHING
            }
        }
        sizeFillView = findViewById(R.id.player_size_fill)
        sizeFillView?.setOnClickListener {
            PlayerDots.chooseMenuTool("1", "11")
            DYKV.getInstance(PlayerMoreView::class.java.name).putInt(KEY_SIZE, SIZE_FILL)
            updateSizeTextColors()
            if (context is FragmentActivity) {
                ViewModelProvider(context).get(SizeViewModel::class.java).size.value = SIZE_FILL
            }
        }
        size16x9View = findViewById(R.id.player_size_16_9)
        size16x9View?.setOnClickListener {
            PlayerDots.chooseMenuTool("1", "12")
            DYKV.getInstance(PlayerMoreView::class.java.name).putInt(KEY_SIZE, SIZE_16_9)
            updateSizeTextColors()
            if (context is FragmentActivity) {
                ViewModelProvider(context).get(SizeViewModel::class.java).size.value = SIZE_16_9
            }
        }
        size43View = findViewById(R.id.player_size_4_3)
        size43View?.setOnClickListener {
            PlayerDots.chooseMenuTool("1", "13")
            DYKV.getInstance(PlayerMoreView::class.java.name).putInt(KEY_SIZE, SIZE_4_3)
            updateSizeTextColors()
            if (context is FragmentActivity) {
                ViewModelProvider(context).get(SizeViewModel::class.java).size.value = SIZE_4_3
            }
        }

        flipTitleView = findViewById(R.id.video_flip_title)
        flipHorView = findViewById(R.id.video_flip_hor)
        flipHorView?.setOnClickListener {
            // This reads the stored flag on every click rather than hardwareInfo.selected, so a
            // change saved elsewhere takes effect at once.
            if (DYKV.getInstance().getBoolean("drtModel", true)) {
                ToastUtils.showToast("硬件加速模式下不支持画面翻转")
            } else {
                // Rotating 180 degrees about the X axis while the flag is set and back to 0 when
                // it clears means a second click restores the original picture; the button stays
                // blue while the flag is set.
                horFlipped = !horFlipped
                evlaRexWrap?.hdrSupported = horFlipped
                flipHorView?.setTextColor(Color.parseColor(if (horFlipped) "#488eee" else "#ffffff"))
                evlaRexWrap?.rotate(if (horFlipped) 180 else 0, EvlaRex.Axis.Axis_X)
                PlayerDots.chooseMenuTool(if (horFlipped) "1" else "0", "14")
            }
        }
        flipVerView = findViewById(R.id.video_flip_ver)
        flipVerView?.setOnClickListener {
            if (DYKV.getInstance().getBoolean("drtModel", true)) { // 硬件加速不支持翻转
                ToastUtils.showToast("硬件加速模式下不支持画面翻转")
            } else {
                // Same toggle as the horizontal button, but the rotation is about the Y axis.
                verFlipped = !verFlipped
                evlaRexWrap?.onlyAudioMode = verFlipped
                flipVerView?.setTextColor(Color.parseColor(if (verFlipped) "#488eee" else "#ffffff"))
                evlaRexWrap?.rotate(if (verFlipped) 180 else 0, EvlaRex.Axis.Axis_Y)
                PlayerDots.chooseMenuTool(if (verFlipped) "1" else "0", "15")
            }
        }
        if (context is FragmentActivity) {
            // While hardware mode is on, both flip buttons are shown white whatever the flags say;
            // when it turns off, the blue highlight comes back from the flags. Neither the flags
            // nor the rotation change here.
            ViewModelProvider(context).get(DrtViewModel::class.java).drtLiveData.observe(context, Observer {
                if (it) {
                    flipHorView?.setTextColor(Color.parseColor("#ffffff"))
                    flipVerView?.setTextColor(Color.parseColor("#ffffff"))
                } else {
                    flipHorView?.setTextColor(if (horFlipped) Color.parseColor("#488eee") else Color.parseColor("#ffffff"))
                    flipVerView?.setTextColor(if (verFlipped) Color.parseColor("#488eee") else Color.parseColor("#ffffff"))
                }
            })
        }
        // Without this call the size buttons would keep their layout colors until the first size
        // click.
        updateSizeTextColors()
        if (context is FragmentActivity) {
            // These observers are bound to the activity's lifecycle, so they stay registered after
            // this view detaches and are removed only when the activity is destroyed.
            ViewModelProvider(context).get(PlayerStateViewModel::class.java).playState.observe(context, Observer {
                // Any player state other than paused clears frame-step selection and back-play, and
                // posts false through controlLiveData.
                if (it != EvlaRexWrap.STATE_PAUSED) {
                    // postBackPlayState writes false into controlLiveData, so the controlLiveData
                    // observer below also sets frameInfo.selected to false.
                    frameInfo.selected = false
                    recyclerView?.adapter?.notifyDataSetChanged()

                    backPlay = false
                    postBackPlayState()
                }
            })
            ViewModelProvider(context).get(PlayerClockViewModel::class.java).remainingTime.observe(context, Observer {
                // Zero or more marks the clock entry selected, and a negative value such as -1
                // clears it. At exactly 0 the entry is selected, but formatCountdown still returns
                // the default title.
                clockInfo.selected = it >= 0
                evlaRexWrap?.startPosition = it
                clockInfo.title = formatCountdown(it)
                recyclerView?.adapter?.notifyDataSetChanged()
            })
            ViewModelProvider(context).get(BookmarkModel::class.java).state.observe(context, Observer {
                // The bookmark entry's highlight mirrors the Boolean state in BookmarkModel.
                bookmarkInfo.selected = it
                recyclerView?.adapter?.notifyDataSetChanged()
            })
            ViewModelProvider(context).get(PlayerControlViewModel::class.java).controlLiveData.observe(context, Observer {
                // This observer alone drives the frame entry's highlight; controlLiveData is
                // written both by outside code and by postBackPlayState.
                frameInfo.selected = it
                recyclerView?.adapter?.notifyDataSetChanged()
            })
            ViewModelProvider(context).get(FlipViewModel::class.java).flipLiveData.observe(context, Observer {
                // A value of 1 toggles the horizontal flag and rotates about X, 2 does the same
                // for the vertical flag about Y, and any other value is ignored. Unlike the
                // buttons, this path neither checks drtModel nor recolors the buttons.
                when (it) {
                    1 -> {
                        horFlipped = !horFlipped
                        evlaRexWrap?.rotate(if (horFlipped) 180 else 0, EvlaRex.Axis.Axis_X)
                    }
                    2 -> {
                        verFlipped = !verFlipped
                        evlaRexWrap?.rotate(if (verFlipped) 180 else 0, EvlaRex.Axis.Axis_Y)
                    }
                }
            })
        }
    }

    /**
     * Turns all five buttons white, then highlights the stored choice. With nothing stored,
     * SIZE_WRAP is highlighted, and a stored value outside 1 to 5 leaves all five white.
     */
    private fun updateSizeTextColors() {
        sizeWrapView?.setTextColor(Color.WHITE)
        sizeStretchingView?.setTextColor(Color.WHITE)
        sizeFillView?.setTextColor(Color.WHITE)
        size16x9View?.setTextColor(Color.WHITE)
        size43View?.setTextColor(Color.WHITE)
        val size = DYKV.getInstance(PlayerMoreView::class.java.name).getInt(KEY_SIZE, SIZE_WRAP)
        when (size) {
            SIZE_WRAP -> {
                sizeWrapView?.setTextColor(Color.parseColor("#488eee"))
            }
            SIZE_STRETCHING -> {
                sizeStretchingView?.setTextColor(Color.parseColor("#488eee"))
            }
            SIZE_FILL -> {
                sizeFillView?.setTextColor(Color.parseColor("#488eee"))
            }
            SIZE_16_9 -> {
                size16x9View?.setTextColor(Color.parseColor("#488eee"))
            }
            SIZE_4_3 -> {
                size43View?.setTextColor(Color.parseColor("#488eee"))
            }
        }
    }

    /**
     * Converts milliseconds to the shortest clock text. For example, 3,725,000 ms gives 3725 s, so
     * hours 1, minutes 2, seconds 5, formatted as "01:02:05". 65,000 ms gives "01:05", and 7,000
     * ms gives "07".
     */
    private fun formatCountdown(remainingTime: Long): String {
        if (remainingTime <= 0) return "定时关闭"
        return try {
            val totalSeconds = remainingTime / 1000
            val hours = totalSeconds / 3600
            val minutes = totalSeconds % 3600 / 60
            val seconds = totalSeconds % 60

            // Hours appear only when above zero, so 3,599 s shows "59:59". Anything under one
            // second, such as 500 ms, truncates to 0 seconds and falls through to the default
            // title.
            if (hours > 0) {
                String.format("%02d:%02d:%02d", hours, minutes, seconds)
            } else if (minutes > 0) {
                String.format("%02d:%02d", minutes, seconds)
            } else if (seconds > 0) {
                String.format("%02d", seconds)
            } else {
                "定时关闭"
            }
        } catch (e: Exception) {
            "定时关闭"
        }
    }

    /**
     * In landscape the panel width is the shorter screen side (1080 on a 1080x2340 screen), with
     * height 0 constrained top and bottom to fill the parent's height, pinned to the end. In
     * portrait, width 0 between start and end fills the width, and the panel is 400dp tall at the
     * bottom. Building fresh LayoutParams each time drops constraints left over from the other
     * orientation.
     */
    private fun updateBackgroundLayout() {
        val layoutParams = ConstraintLayout.LayoutParams(0, 0)
        if (isLandscape()) {
            layoutParams.width = min(DYWindowUtils.getScreenWidth(), DYWindowUtils.getScreenHeight())
            layoutParams.height = 0
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bgView?.layoutParams = layoutParams
            bgView?.setBackgroundResource(R.drawable.video_flip_bg_l)
        } else {
            layoutParams.width = 0
            layoutParams.height = DYDensityUtils.dpToPx(400f)
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            bgView?.layoutParams = layoutParams
            bgView?.setBackgroundResource(R.drawable.video_flip_bg_p)
        }
    }

    private fun postBackPlayState() {
        if (context is FragmentActivity) {
            // LiveData.setValue must run on the main thread, which holds for the click and
            // observer callbacks that call this method.
            ViewModelProvider(context as FragmentActivity).get(PlayerControlViewModel::class.java).controlLiveData.value = backPlay
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateBackgroundLayout()
        // The grid item receives the player wrapper only at this point, so the tools in it have no
        // wrapper before the first attach.
        toolItem.evlaRexWrap = evlaRexWrap
        // Reading back the wrapper properties that the flip buttons write lets a re-attached panel
        // show the same flip highlights as before.
        horFlipped = evlaRexWrap?.hdrSupported ?: false
        verFlipped = evlaRexWrap?.onlyAudioMode ?: false
        flipHorView?.setTextColor(Color.parseColor(if (horFlipped) "#488eee" else "#ffffff"))
        flipVerView?.setTextColor(Color.parseColor(if (verFlipped) "#488eee" else "#ffffff"))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Orientation may have changed, so the background is laid out again for the new
        // orientation.
        updateBackgroundLayout()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only a change to VISIBLE calls focusOption on the grid; hiding the view triggers nothing
        // extra.
        if (visibility == VISIBLE) focusOption(recyclerView)
    }

    companion object {

        /**
         * These values are stored under KEY_SIZE in the class-named DYKV store and posted to
         * SizeViewModel, and updateSizeTextColors maps each one to its button.
         */
        const val SIZE_WRAP = 1
        const val SIZE_STRETCHING = 2
        const val SIZE_FILL = 3
        const val SIZE_16_9 = 4
        const val SIZE_4_3 = 5

        const val KEY_SIZE = "size"

        /**
         * Each key is passed to one VideoMoreToolInfo constructor in the field declarations above.
         */
        const val KEY_WINDOW = "window"
        const val KEY_FRAME = "frame"
        const val KEY_DLNA = "dlna"
        const val KEY_CLOCK = "clock"
        const val KEY_BACKGROUND = "background"
        const val KEY_COLOR = "color"
        const val KEY_BOOKMARK = "bookmark"
        const val KEY_DETAIL = "detail"
        const val KEY_HARDWARE = "hardware"
    }

}
