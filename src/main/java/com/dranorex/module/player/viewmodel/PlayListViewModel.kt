/*
 * Keeps one process-wide play queue, the current item and the repeat mode, and drives the
 * EvlaRexWrap player through them. initialize resets everything, then fills the queue from
 * PlayerResourceManager's handed-over list, or from the stored history when that list is empty,
 * and loads the repeat mode from settings. Every switch of item first saves the outgoing item's
 * position and history entry, then pushes title and seek-bar updates to ViewModels of the activity
 * in context. History is a JSON path list, newest first and capped at 300, plus one JSON
 * MediaModel record per path. persistState hands the queue back to PlayerResourceManager for the
 * next initialize.
 */
package com.dranorex.module.player.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.Surface
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import cn.dalroro.module.player.bean.MediaModel
import com.alibaba.fastjson.JSON
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.DYNumberUtils
import com.orhanobut.logger.MasterLog
import com.dranorex.module.player.dot.PlayerDots
import com.dranorex.module.player.manager.MediaCoverManager
import com.dranorex.module.player.manager.PlayerResourceManager
import com.dranorex.module.player.utils.PlayerUtil
import com.dranorex.module.player.view.PlayerListViewModel
import com.dranorex.module.player.view.PlayerSeekBarInfo
import com.dranorex.module.player.view.PlayerSeekBarViewModel
import com.dranorex.module.player.view.TitleViewModel
import java.util.Random

/**
 * 播放列表
 */
@SuppressLint("StaticFieldLeak")
object PlayListViewModel {

    /**
     * 视频播放路径集合
     */
    private const val VIDEO_PATH_LIST = "videoPathList"

    /**
     * 播放历史
     */
    private const val HISTORY_KV_NAME = "player_history"

    /**
     * Holds the JSON array of history paths under VIDEO_PATH_LIST, and under each path that item's
     * JSON MediaModel with its played time and duration.
     */
    private val historyKv: DYKV = DYKV.getInstance(HISTORY_KV_NAME)
    /**
     * 播放列表
     */
    var playList: MutableList<MediaModel> = mutableListOf()

    /**
     * 当前播放资源
     */
    var currentMedia: MediaModel? = null

    /**
     * 播放器准备就绪
     */
    var prepared = false
    /**
     * Every call through it is null-checked, so while it is null, play and stop do nothing and
     * position and length read as 0.
     */
    var evlaRex: EvlaRexWrap? = null

    /**
     * Used only to reach activity-scoped ViewModels; when it is not a FragmentActivity, title,
     * seek-bar and list updates are skipped.
     */
    var context: Context? = null
    /**
     * Starts as ALL and is overwritten from settings by loadPlayMode at the end of initialize.
     */
    var repeatMode: RepeatMode = RepeatMode.ALL
    /**
     * 重置整个状态
     */
    fun reset() {
        // Called without playbackStop, so the queue is dropped without stopping the player.
        clearPlayList()
        currentMedia = null
        prepared = false
        /**
         * 默认自动播放
         */
        autoPlay = true
        // initialize calls reset and never assigns evlaRex, so the player must be set after
        // initialize or all playback calls stay no-ops.
        evlaRex = null
        context = null
    }

    /**
     * path picks the current item only when PlayerResourceManager has none: for list [a, b, c] and
     * path b, b becomes current with its cover looked up and the queue is [a, b, c]. Only the
     * first match counts, because the check needs currentMedia still null.
     */
    fun initialize(context: Context?, path: String?) {
        reset()
        this.context = context
        currentMedia = PlayerResourceManager.currentMedia
        val tmpList = PlayerResourceManager.mediaList
        // No handed-over list: the queue is rebuilt from history, and the current item is put in
        // front if the history does not hold it.
        if (tmpList.isEmpty()) {
            fromCache = true
            loadHistoryList()
            if (currentMedia != null && !playList.contains(currentMedia!!)) {
                playList.add(0, currentMedia!!)
            }
        } else {
            fromCache = false

            tmpList.forEach {
                if (currentMedia == null) {
                    if (it.path == path) {
                        it.cover = MediaCoverManager.getCover(it.path)
                        currentMedia = it
                    }
                }
                playList.add(it)
            }

            // The fallback cover is looked up by the path argument, not by the current item's own
            // path.
            if (TextUtils.isEmpty(currentMedia?.cover)) {
                currentMedia?.cover = MediaCoverManager.getCover(path)
            }
        }
        // A stored flag, when non-null, overrides the fromCache value chosen above.
        PlayerResourceManager.cachedFlag?.let {
            fromCache = it
        }

        // The handed-over resources are kept only when path is an audio file; a null path is
        // tested as an empty one.
        if (!PlayerUtil.isAudioFile(path ?: "")) {
            PlayerResourceManager.clear()
        }
        // Runs last because the title needs the final currentMedia.
        updateTitle()
        loadPlayMode()
    }

    /**
     * 重置进度条数据
     */
    private fun resetSeekBar() {
        val info = PlayerSeekBarInfo()
        info.progress = 0
        info.duration = 0
        val activity = context
        if (activity is FragmentActivity) {
            ViewModelProvider(activity)[PlayerSeekBarViewModel::class.java].seekBarInfo.value = info
        }
    }

    /**
     * Moves the path to the front: saving y into [x, y, z] gives [y, x, z]. With 300 entries and a
     * new path, the last one is dropped first, so the list stays at 300. Skipped while
     * historySuspended is set or history_mode is "on".
     */
    private fun saveToHistory(media: MediaModel?) {
        if (historySuspended) {
            return
        }
        // history_mode 为 on 时不记录历史
        if (TextUtils.equals(DYKV.getInstance("settings_config").getString("history_mode"), "on")) {
            return
        }
        val path = media?.path ?: ""
        val pathList = loadHistoryPaths()
        if (pathList.contains(path)) {
            pathList.remove(path)
        }
        if (pathList.size >= 300) {
            pathList.removeAt(pathList.size - 1)
        }
        pathList.add(0, path)
        // The item's record is overwritten before the path list is written back.
        historyKv.putString(path, JSON.toJSONString(media))
        historyKv.putString(VIDEO_PATH_LIST, JSON.toJSONString(pathList))
    }

    /**
     * 停止播放并清除当前播放的资源
     */
    private fun stopPlayback() {
        // Position is saved before stop, while the player still reports the outgoing item.
        savePlayedTime()
        evlaRex?.stop()
        resetSeekBar()
        currentMedia = null
        updateTitle()
    }

    /**
     * 保存当前播放进度
     */
    fun savePlayedTime() {
        // Uses the player's own path, not currentMedia: audio is never saved, and saving needs a
        // position above 0 and a path equal to the current item's. History is written unless
        // video_recent_switch is exactly "false".
        val url = evlaRex?.mediaPath ?: ""
        if (
            PlayerUtil.isAudioFile(url)
            //是音频文件
        ) {
            return
        }
        val pts = evlaRex?.position ?: 0L
        val duration = evlaRex?.videoTimeLength ?: 0L
        if (pts > 0) {
            if (currentMedia?.path == url) {
                MasterLog.d("jdoe", "savePlayedTime pts = $pts duration = $duration")
                updatePlayedTime(url, pts, duration)
                if (DYKV.getInstance("storage_bridge_kv").getString("video_recent_switch") != "false") {
                    saveToHistory(currentMedia)
                }
            }
        }
    }

    /**
     * 更新播放时长，播放路径及时长
     */
    private fun updateDuration() {
        // Fills the duration only while the current item has none. The player's length is copied
        // to the item only if the player's path matches, but the queue entry at the item's index
        // is updated either way, and the list observers are then notified.
        currentMedia?.let { media ->
            if (TextUtils.isEmpty(media.duration)) {
                val path = evlaRex?.mediaPath
                val duration = evlaRex?.videoTimeLength
                if (media.path == path) {
                    media.duration = duration.toString()
                }
                val index = playList.indexOf(media)
                if (index > -1) {
                    playList[index].duration = duration.toString()
                }
                notifyListChanged()
            }
        }
    }

    /**
     * Played time and duration are stored as strings of milliseconds.
     */
    private fun updatePlayedTime(url: String, pts: Long, duration: Long) {
        currentMedia?.let { media ->
            if (media.path == url) {
                media.playedTime = pts.toString()
                media.duration = duration.toString()
            }
        }
    }

    /**
     * 获取下一个媒体资源
     */
    private fun pickNextMedia(repeatMode: RepeatMode): MediaModel? {
        // Empty queue, or no current item in ALL or RANDOM, gives null; a one-item queue gives the
        // current item. ALL wraps: size 3 with current at 2 gives index 0, and an item not in the
        // queue gives index 0. RANDOM picks among all other indices: size 3 with current at 1
        // picks from [0, 2].
        if (playList.size > 1) {
            when (repeatMode) {
                // 全部循环
                RepeatMode.ALL -> {
                    var index: Int
                    currentMedia?.let {
                        index = playList.indexOf(it)
                        if (index > -1) {
                            index += 1
                            if (index >= playList.size) {
                                index = 0
                            }
                        } else {
                            index = 0
                        }
                        return playList[index]
                    }
                }
                // 单个循环
                RepeatMode.ONE -> {
                    return currentMedia
                }
                // 随机播放
                RepeatMode.RANDOM -> {
                    currentMedia?.let {
                        val index: Int = playList.indexOf(it)
                        return if (index > -1) {
                            // 从播放列表随机播放除了当前播放以外的资源
                            val playIndex =
                                playList.mapIndexed { s, _ ->
                                    s
                                }
                                    .filter {
                                        it != index
                                    }
                            val random = Random()
                            val randomIndex = random.nextInt(playIndex.size)
                            val randomPlayIndex = playIndex[randomIndex]
                            playList[randomPlayIndex]
                        } else {
                            playList[0]
                        }
                    }
                }
                else -> {
                }
            }
        } else if (playList.size == 1) {
            return currentMedia
        }
        return null
    }

    /**
     * 获取上一个媒体资源
     */
    private fun pickPreviousMedia(): MediaModel? {
        // Reads the repeatMode field directly; ONE steps back like ALL, so current at 0 in a queue
        // of 4 gives index 3. RANDOM picks exactly as in pickNextMedia.
        if (playList.size > 1) {
            when (repeatMode) {
                RepeatMode.ALL, RepeatMode.ONE -> {
                    var index: Int
                    currentMedia?.let {
                        index = playList.indexOf(it)
                        if (index > -1) {
                            index -= 1
                            if (index < 0) {
                                index = playList.size - 1
                            }
                        } else {
                            index = 0
                        }
                        return playList[index]
                    }
                }
                RepeatMode.RANDOM -> {
                    currentMedia?.let {
                        val index: Int = playList.indexOf(it)
                        return if (index > -1) {
                            // 从播放列表随机播放除了当前播放以外的资源
                            val playIndex =
                                playList.mapIndexed { s, _ ->
                                    s
                                }
                                    .filter {
                                        it != index
                                    }
                            val random = Random()
                            val randomIndex = random.nextInt(playIndex.size)
                            val randomPlayIndex = playIndex[randomIndex]
                            playList[randomPlayIndex]
                        } else {
                            playList[0]
                        }
                    }
                }
                else -> {
                }
            }
        } else if (playList.size == 1) {
            return currentMedia
        }
        return null
    }

    /**
     * 播放下一个
     */
    fun playNext() {
        // ONE becomes ALL so a manual next moves on; nothing plays when the pick has the current
        // path, as in a one-item queue. The click event is sent either way.
        val targetRepeatMode = if (repeatMode == RepeatMode.ONE) RepeatMode.ALL else repeatMode
        val mediaModel = pickNextMedia(targetRepeatMode)
        mediaModel?.run {
            if (path != currentMedia?.path) {
                playMedia(mediaModel)
            }
        }
        PlayerDots.clickCut("2")
    }

    /**
     * 播放上一个
     */
    fun playPrevious() {
        // Nothing plays when the pick has the current path; the click event is sent either way.
        val mediaModel = pickPreviousMedia()
        mediaModel?.run {
            if (path != currentMedia?.path) {
                playMedia(mediaModel)
            }
        }
        PlayerDots.clickCut("1")
    }

    /**
     * Passed unchanged to the player on each playMedia call.
     */
    var surface: Surface? = null

    /**
     *播放视频/音乐
     * @param media
     */
    fun playMedia(media: MediaModel?) {
        // Order matters: the save runs before stop and before currentMedia changes, so it records
        // the outgoing item; autoPlay is forced back on for the new item, and a null media plays
        // an empty path.
        savePlayedTime()
        evlaRex?.stop()
        autoPlay = true
        resetSeekBar()
        evlaRex?.play(media?.path ?: "", surface, null)
        currentMedia = media
        PlayerDots.exposeVideoPage()
        updateTitle()
    }

    /**
     * 替换全新的播放列表
     */
    fun replacePlayList(dataList: List<MediaModel>?) {
        // Copies the new items into the same list instance; currentMedia and playback are left as
        // they are.
        playList.clear()
        dataList?.run {
            if (isNotEmpty()) {
                playList.addAll(dataList)
            }
        }
    }

    /**
     * 列表改变后发送消息通知
     */
    private fun notifyListChanged() {
        val activity = context
        if (activity is FragmentActivity) {
            ViewModelProvider(activity)[PlayerListViewModel::class.java].liveData.value = true
        }
    }

    /**
     * 设置当前播放标题
     */
    private fun updateTitle() {
        val activity = context
        if (activity is FragmentActivity) {
            ViewModelProvider(activity)[TitleViewModel::class.java]
                .title.value = currentMedia?.name ?: ""
        }
    }

    /**
     * 全屏
     */
    var fullscreen = false

    /**
     * 切换循环模式
     */
    fun cycleRepeatMode() {
        // Cycles ALL, RANDOM, ONE, then back to ALL, with event codes 2, 3 and 1; the new mode is
        // not written to settings here.
        when (repeatMode) {
            RepeatMode.ALL -> {
                repeatMode = RepeatMode.RANDOM
                PlayerDots.clickOrder("2")
            }

            RepeatMode.RANDOM -> {
                repeatMode = RepeatMode.ONE
                PlayerDots.clickOrder("3")
            }

            RepeatMode.ONE -> {
                repeatMode = RepeatMode.ALL
                PlayerDots.clickOrder("1")
            }

            else -> {
            }
        }
    }

    /**
     * 播放模式
     */
    private fun loadPlayMode() {
        // "single" maps to ONE and "random" to RANDOM; any other value, missing included, gives
        // ALL.
        val playModeStr = DYKV.getInstance("settings_config").getString("play_mode")
        repeatMode = if (TextUtils.equals("single", playModeStr)) {
            RepeatMode.ONE
        } else if (TextUtils.equals("random", playModeStr)) {
            RepeatMode.RANDOM
        } else {
            RepeatMode.ALL
        }
    }

    /**
     * 是否暂停记录历史
     */
    var historySuspended = false

    /**
     * 是否来自缓存
     */
    var fromCache = false

    /**
     * 是否自动播放
     */
    var autoPlay = true

    /**
     * 刷新封面
     */
    fun refreshCover() {
        // The thumbnail request is tagged with the item's hashCode, which updateCover matches to
        // accept the result; width is 66dp in pixels and height 100.
        currentMedia?.let { media ->
            if (TextUtils.isEmpty(media.cover)) {
                evlaRex?.run {
                    val width = DYDensityUtils.dpToPx(66F)
                    requestVideoThumbnail(width, 100, media.hashCode(), true)
                }
            }
        }
        updateDuration()
    }

    /**
     * 从播放列表中移除数据
     */
    fun removeFromPlayList(position: Int) {
        // The current index is taken before removal, so it is compared with the removed position
        // in the old order; removing the current item stops playback and clears the title.
        if (playList.size > position) {
            val currIndex = currentMedia?.run {
                playList.indexOf(this)
            } ?: -1
            playList.removeAt(position)
            if (currIndex == position) {
                evlaRex?.stop()
                stopPlayback()
            }
        }
    }

    /**
     * 清空播放列表
     */
    fun clearPlayList(playbackStop: Boolean = false) {
        // Playback is stopped only when the queue was non-empty and playbackStop is true.
        if (playList.isNotEmpty()) {
            playList.clear()
            if (playbackStop) {
                stopPlayback()
            }
        }
    }

    /**
     * Uses the real repeatMode, so in ONE it returns the current item, unlike what playNext plays.
     */
    val nextMedia: MediaModel?
        get() = pickNextMedia(repeatMode)


    /**
     * Remote urls (http, smb, webdav prefixes) are never excluded; local paths match when they
     * contain any listed path.
     */
    private fun matchesExcludedPath(url: String, privatePaths: List<String>): Boolean {
        if (url.startsWith("http") || url.startsWith("smb") || url.startsWith("webdav")) {
            return false
        }
        privatePaths.forEach { path ->
            if (url.contains(path)) {
                return true
            }
        }
        return false
    }

    private fun loadHistoryPaths(): MutableList<String> {
        // Returns a new mutable list on each call, falling back to an empty one; callers that
        // change it must write it back.
        val videoPathListStr: String = historyKv.getString(VIDEO_PATH_LIST, "")
        return JSON.parseArray(videoPathListStr, String::class.java) ?: mutableListOf()
    }

    /**
     * 获取播放历史列表
     */
    private fun loadHistoryList() {
        // history_mode 为 on 时不加载历史
        if (TextUtils.equals(DYKV.getInstance("settings_config").getString("history_mode"), "on")) {
            return
        }
        // Reads one page from 0 of 300 paths: with 120 stored paths, end becomes 120.
        var page = DYNumberUtils.parseInt("0")
        val pageSize = DYNumberUtils.parseInt("300")
        val videoPathList = loadHistoryPaths()

        page = if (page < 0) 0 else page
        var end = page + pageSize
        if (end > videoPathList.size) end = videoPathList.size

        // JSON array of path fragments whose history entries are left out of the queue.
        val filterJsonStr = DYKV.getInstance("storage_bridge_kv").getString("kPrivateFileListKey")
        var filterList: MutableList<String> = mutableListOf()
        if (!TextUtils.isEmpty(filterJsonStr)) {
            filterList = JSON.parseArray(filterJsonStr, String::class.java)
        }

        if (page < videoPathList.size) {
            for (i in page until end) {
                val path = videoPathList[i]
                if (matchesExcludedPath(path, filterList)) {
                    continue
                }
                // Each remaining record is parsed and appended, so the queue keeps the history's
                // newest-first order.
                val historyStr: String = historyKv.getString(path)
                val media = JSON.parseObject(historyStr, MediaModel::class.java)
                playList.add(media)
            }
        }
    }

    /**
     *更新封面
     * @param cover  封面
     * @param code   媒体hash
     */
    fun updateCover(cover: String?, code: Int) {
        // Applies only if code matches the current item's hashCode, so a thumbnail for another
        // item is dropped. The cover is also kept by path, where initialize looks it up later.
        currentMedia?.let {
            if (it.hashCode() == code) {
                it.cover = cover
                var index = playList.indexOf(it)
                if (index > -1) {
                    playList[index].cover = cover
                }
                //保留封面
                MediaCoverManager.addCover(it.path, cover)
                notifyListChanged()
                //刷新媒体列表封面
            }
        }
    }


    /**
     * 查询某条记录的播放毫秒数
     */
    fun getPlayedTime(url: String): Long {
        // Returns 0 for a url not in history; the stored played time is parsed with 0 as the
        // fallback.
        val pathList = loadHistoryPaths()
        if (pathList.contains(url)) {
            val historyStr: String = historyKv.getString(url)
            val media = JSON.parseObject(historyStr, MediaModel::class.java)
            return DYNumberUtils.parseLong(media?.playedTime, 0)
        }
        return 0
    }


    /**
     * 保存某条历史的播放毫秒数
     */
    fun savePlayedTimeForUrl(url: String, pts: Long) {
        // Only urls already in history are updated, and saving moves the url to the front of the
        // list.
        val pathList = loadHistoryPaths()
        if (pathList.contains(url)) {
            val historyStr: String = historyKv.getString(url)
            val media = JSON.parseObject(historyStr, MediaModel::class.java)
            media.playedTime = pts.toString()
            if (DYKV.getInstance("storage_bridge_kv").getString("video_recent_switch") != "false") {
                saveToHistory(media)
            }
        }


    }

    /**
     * Runs only with a current item; the next initialize then takes the handed-over branch and
     * restores fromCache from cachedFlag.
     */
    fun persistState() {
        currentMedia?.run {
            PlayerResourceManager.currentMedia = this
            PlayerResourceManager.replaceMediaList(playList)
            PlayerResourceManager.cachedFlag = fromCache
        }
    }


}
