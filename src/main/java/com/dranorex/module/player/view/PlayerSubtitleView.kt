/*
 * Shows a subtitle picker panel for the media now playing. Each refresh loads subtitle files into
 * the player from three sources: files next to the media that share its base name, paths saved in
 * the key-value store, and a download directory kept for each media path. It then rebuilds the
 * option rows from the player's subtitle list. Picking a row switches the track and saves its name
 * under a key built from the media path, and that name is applied again one second after the video
 * reports ready. The search button downloads into the same per-media directory, and view-model
 * observers refresh the list as paths and download states arrive.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.os.Environment
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import com.dalroro.playenginesdk.EvlaRex
import com.dalroro.sdk.bridge.utils.FileTypeUtil
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.DYWindowUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.PlayerStateViewModel
import com.dranorex.module.player.dot.PlayerDots
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class PlayerSubtitleView : PlayerBaseView {
    /**
     * Prefix joined with the media path to form the key of a string set of subtitle file paths
     * that restoreSavedSubtitles loads; nothing in this view writes that set.
     */
    private val selectedKey = "subtitleSelectedKey"
    /**
     * Prefix joined with the media path to form the key of the chosen subtitle name, or noneLabel
     * when subtitles were turned off.
     */
    private val selectedPosKey = "subtitleSelectedPosKey"
    /**
     * Text of the row that turns subtitles off, and also the stored value that selectSubtitle
     * reads as "off".
     */
    private val noneLabel = "不显示"
    /**
     * The adapter is given this same list, so refresh clears and refills it in place instead of
     * replacing it.
     */
    private val subtitleInfos = ArrayList<ListInfo>()
    /**
     * Last list read from the player; the row click and selectSubtitle look names up in it, so it
     * has to match the rows that refresh built.
     */
    private var subtitleList: EvlaRex.SubtitleList? = null
    /**
     * Holds only paths already seen, so a path that is reported again is ignored.
     */
    private val loadedSubtitles = HashSet<String?>()

    private var openFileView: View? = null
    private var backgroundView: View? = null
    private var progressBar: ProgressBar? = null
    private var layoutView: View? = null
    private var searchView: View? = null
    private var subtitleRecycler: RecyclerView? = null
    private var emptyImage: ImageView? = null
    private var emptyText: TextView? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.video_player_subtitle_view, this, true)

        openFileView = findViewById(R.id.player_subtitle_open_file)
        openFileView?.setOnClickListener {
            val map = HashMap<String, Any>();
            map["path"] = Environment.getExternalStorageDirectory().path;
            map["fileListType"] = 1;
            map["size"] = 1;
            map["splashScreenColor"] = "#FF1E1D2B";

            PlayerDots.clickAddSubtitle()
        }

        backgroundView = findViewById(R.id.player_subtitle_bg)

        // A click listener makes the sheet consume its own taps, so they do not reach layoutView
        // behind it, which resets the flip state.
        backgroundView?.setOnClickListener { }

        progressBar = findViewById(R.id.player_subtitle_progress_bar)

        layoutView = findViewById(R.id.player_subtitle_layout)
        layoutView?.setOnClickListener {
            if (context is FragmentActivity) {
                (context as FragmentActivity).let {
                    val vm = ViewModelProvider(it).get(PlayerFlipViewModel::class.java)
                    vm.flipState.setValue(PlayerFlipView.STATE_NONE)
                }

                showControlBar()
            }
        }

        searchView = findViewById(R.id.player_subtitle_search)
        searchView?.setOnClickListener {
            emptyImage?.visibility = GONE
            emptyText?.visibility = GONE
            // The spinner stays up until the downloadState observer hides it.
            progressBar?.visibility = VISIBLE

            val dir = context.getExternalFilesDir(null)

            if (dir != null) {
                // The folder name is the hash code of the media path as text, such as
                // ".../subtitle/-123". When the path is null it becomes ".../subtitle/null".
                // loadSubtitleFiles builds the same path, which is how downloaded files reach the
                // list.
                val path = dir.path + "/subtitle/" + evlaRexWrap?.mediaPath?.hashCode().toString()

                val subtitleDir = File(path)
                if (!subtitleDir.exists()) {
                    subtitleDir.mkdirs()
                }

                evlaRexWrap?.downloadSubtitle(path)
            }

            PlayerDots.clickSearchSubtitle()
        }

        subtitleRecycler = findViewById(R.id.player_subtitle_list)
        subtitleRecycler?.layoutManager = LinearLayoutManager(getContext())

        val items = ArrayList<ListItem>()
        items.add(SubtitleItem(object : OnSubtitleClickListener {
            override fun onSubtitleClick(pos: Int, view: View) {
                evlaRexWrap?.switchSubtitleTrack(pos, false)
                refresh()

                if (subtitleList != null && subtitleList?.subtitles != null && subtitleList!!.subtitles!!.isNotEmpty()) {
                    // The name is saved rather than the index; selectSubtitle later looks the name
                    // up again in whatever list the player returns at that time.
                    DYKV.getInstance().putString(selectedPosKey + evlaRexWrap?.mediaPath, subtitleList!!.subtitles!![pos])
                }
            }

            override fun onSubtitleOff() {
                // -1 is the track index that refresh reads back as "off" and uses to mark the off
                // row as selected.
                evlaRexWrap?.switchSubtitleTrack(-1, false)

                DYKV.getInstance().putString(selectedPosKey + evlaRexWrap?.mediaPath, noneLabel)

                refresh()
            }

        }))

        subtitleRecycler?.adapter = ListAdapter(getContext(), items, subtitleInfos)

        emptyImage = findViewById(R.id.player_subtitle_empty_image)
        emptyText = findViewById(R.id.player_subtitle_empty_text)

        if (context is FragmentActivity) {
            ViewModelProvider(context as FragmentActivity).get(SubtitleViewModel::class.java).let {
                // refresh() loads the files again, and each load posts its path here: only a file
                // not loaded before refreshes the list.
                it.subtitlePath.observe(context as FragmentActivity, Observer { subtitle ->
                    if (loadedSubtitles.add(subtitle)) refresh()
                })

                // Every status change, whatever its value, rebuilds the list and hides the spinner
                // started by the search button.
                it.downloadState.observe(context as FragmentActivity, Observer { status ->
                    refresh()
                    progressBar?.visibility = GONE
                })
            }

            ViewModelProvider(context as FragmentActivity).get(PlayerStateViewModel::class.java).let {
                it.videoReady.observe(context as FragmentActivity, Observer { opened ->
                    if (opened) {
                        // 有缓存字幕设置
                        val storeSubtitle = DYKV.getInstance().getString(selectedPosKey + evlaRexWrap?.mediaPath, "")
                        if (!TextUtils.isEmpty(storeSubtitle)) {
                            // 延迟 1 秒后再选中字幕
                            refresh()
                            // refresh runs again inside the delay so that subtitleList includes
                            // tracks loaded by then, because selectSubtitle only searches that
                            // list.
                            postDelayed(Runnable {
                                refresh()
                                selectSubtitle(storeSubtitle)
                            }, 1000)
                        }
                    }
                })
            }
        }
    }

    /**
     * Turns subtitles off for noneLabel. Otherwise it picks the first track whose name equals the
     * stored one; for example, "b.srt" in ["a.srt", "b.srt"] gives index 1. When no name matches,
     * nothing changes. The report sends "0" when turning off and "1" when choosing a track.
     */
    private fun selectSubtitle(storeSubtitle: String) {
        if (TextUtils.equals(storeSubtitle, noneLabel)) {
            evlaRexWrap?.switchSubtitleTrack(-1, false)
            refresh()
            PlayerDots.clickChooseSubtitle("0")
        } else {
            var selectIdx = -1
            if (subtitleList != null && subtitleList?.subtitles != null && subtitleList?.subtitles!!.isNotEmpty()) {
                for (i in subtitleList!!.subtitles!!.indices) {
                    if (subtitleList!!.subtitles!![i] == storeSubtitle) {
                        selectIdx = i
                        break
                    }
                }
            }

            if (selectIdx >= 0) {
                evlaRexWrap?.switchSubtitleTrack(selectIdx, false)
                refresh()
                PlayerDots.clickChooseSubtitle("1")
            }
        }
    }

    /**
     * Loads every regular file in the per-media download directory and skips subdirectories; the
     * directory name comes from the same hash rule the search button uses.
     */
    private fun loadSubtitleFiles() {
        var selected: String?
        // 加载字幕目录中的字幕
        selected = evlaRexWrap?.mediaPath
        val dir = context.getExternalFilesDir(null)
        if (dir != null) {
            val path = dir.path + "/subtitle/" + selected?.hashCode().toString()// 拼接传入的字符串
            val file = File(path)
            if (file.exists()) {
                // 遍历目录下的文件
                val files = file.listFiles()
                files.forEach {
                    if (it.isFile) {
                        evlaRexWrap?.loadSubtitleFromFile(it.path, false)
                    }
                }
            }
        }
    }

    private fun loadSiblingFiles() {
        // 获取同目录下的字幕文件
        val path = evlaRexWrap?.mediaPath ?: ""
        val mediaFile = File(path)
        // indexOf > 0 skips names with no dot and names that start with one. A null media path
        // becomes "", which has no dot, so nothing is loaded.
        if (mediaFile.name.indexOf(".", 0) > 0) {
            // The base name runs up to the first dot, so "movie.en.mkv" gives "movie" and matches
            // "movie.srt" or "movie.en.ass" in the same folder.
            val startName = mediaFile.name.substring(0, mediaFile.name.indexOf(".", 0))
            if (mediaFile.exists()) {
                val files = mediaFile.parentFile.listFiles()
                files?.forEach {
                    if (it.name.indexOf(".", 0) > 0) {
                        val endName = it.name.substring(0, it.name.indexOf(".", 0))
                        if (endName == startName) {// 文件名相同则是字幕
                            // Skips the media file itself, which always shares its own base name, and files whose
                            // extension is not one of the app's subtitle extensions.
                            if (mediaFile.path != it.path && FileTypeUtil.subtitleExtensions.contains("." + it.extension.lowercase())) {// 不同路径的文件
                                evlaRexWrap?.loadSubtitleFromFile(it.path, false)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads each path in the saved string set for this media; a missing set loads nothing.
     */
    private fun restoreSavedSubtitles() {
        // 读取保存的本地字幕路径列表
        val localSubtitlePaths = DYKV.getInstance().getStringSet(selectedKey + evlaRexWrap?.mediaPath)
        localSubtitlePaths?.forEach {
            evlaRexWrap?.loadSubtitleFromFile(it, false)
        }
    }

    /**
     * In landscape the sheet is as wide as the shorter screen side, pinned to the end, and its 0
     * height with top and bottom constraints stretches it to full height. In portrait it is full
     * width, 400 dp tall and pinned to the bottom. A constraint value of 0 is ConstraintLayout's
     * parent id.
     */
    private fun updateLayoutParams() {
        val lp = ConstraintLayout.LayoutParams(0, 0)
        if (isLandscape()) {
            lp.width = Math.min(DYWindowUtils.getScreenWidth(), DYWindowUtils.getScreenHeight())
            lp.height = 0
            lp.endToEnd = 0
            lp.bottomToBottom = 0
            lp.topToTop = 0
            backgroundView?.layoutParams = lp
            backgroundView?.setBackgroundResource(R.drawable.video_flip_bg_l)
        } else {
            lp.width = 0
            lp.height = DYDensityUtils.dpToPx(400f)
            lp.startToStart = 0
            lp.endToEnd = 0
            lp.bottomToBottom = 0
            backgroundView?.layoutParams = lp
            backgroundView?.setBackgroundResource(R.drawable.video_flip_bg_p)
        }
    }

    /**
     * Loads files from all three sources on every call, then rebuilds the rows. With three tracks
     * and mainIndex -1 there are four rows, and the first row, "off", is the selected one. The off
     * row is added only when the player lists at least one subtitle.
     */
    fun refresh() {
        loadSiblingFiles()
        restoreSavedSubtitles()
        loadSubtitleFiles()

        val tempSubtitleList = evlaRexWrap?.subtitleList
        subtitleList = tempSubtitleList
        if (tempSubtitleList != null) {// 根据播放器字幕列表重建选项
            subtitleInfos.clear()

            if (tempSubtitleList.subtitles.isNotEmpty()) {
                subtitleInfos.add(
                        (SubtitleInfo()).apply {
                            selected = tempSubtitleList.mainIndex == -1
                            text = noneLabel
                        }
                )
            }

            tempSubtitleList.subtitles.indices.forEach {
                subtitleInfos.add(
                        (SubtitleInfo()).apply {
                            selected = it == tempSubtitleList.mainIndex
                            text = tempSubtitleList.subtitles[it]
                        }
                )
            }
            // Runs only after a rebuild; when the player returns no list, both the rows and
            // subtitleList keep their earlier contents.
            subtitleRecycler?.adapter?.notifyDataSetChanged()
        }

        // Based on the rows shown, which may be left over from an earlier rebuild when the player
        // returned no list.
        if (subtitleInfos.isEmpty()) {
            emptyImage?.visibility = VISIBLE
            emptyText?.visibility = VISIBLE
        } else {
            emptyImage?.visibility = GONE
            emptyText?.visibility = GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The layout depends on orientation, so it is set when the view attaches and again on each
        // configuration change.
        updateLayoutParams()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateLayoutParams()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The list is rebuilt each time the panel becomes visible, so files added since the last
        // view show up.
        if (visibility == VISIBLE) {
            refresh()
            focusOption(subtitleRecycler)
        }
    }
}
