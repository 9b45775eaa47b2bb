/*
 * Implements the player module's provider: it parses M3U playlists, forwards cover and playlist
 * calls to MediaCoverManager and PlayerResourceManager, shows a BookmarkDialog and launches
 * VideoActivity. In startPlayerActivity, an .m3u URL is read as a file through parseM3u. Its
 * entries become MediaModel items that replace the shared playlist, and the first entry becomes
 * the current item. Any other URL becomes a single current MediaModel. In both branches the shared
 * manager state is set before the activity starts, and the intent carries the URL under "url".
 */
package com.dranorex.module.player

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import cn.dalroro.module.player.api.IPlayerProvider
import cn.dalroro.module.player.bean.MediaModel
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.evmeto.lib.dyrouter.annotation.Route
import com.evmeto.lib.utils.ToastUtils
import com.dranorex.module.player.manager.MediaCoverManager
import com.dranorex.module.player.manager.PlayerResourceManager
import com.dranorex.module.player.utils.PlayerUtil
import com.dranorex.module.player.view.BookmarkDialog
import java.io.File
import java.net.URLDecoder
import java.util.regex.Pattern

@Route
class PlayerProvider : IPlayerProvider {


    /**
     * Returns one JSON object per entry with name, logo and url keys; a missing file or text with
     * no #EXTINF: marker gives an empty array.
     */
    fun parseM3u(path: String): JSONArray {
        val playList = JSONArray()
        val file = File(path)
        if (!file.exists()) {
            return playList
        }
        val text = file.readText()

        if (text.contains("#EXTINF:")) {
            // Text before the first marker is dropped, so splitting on the marker gives an empty
            // first chunk, which the two-line check below skips, then one chunk per entry.
            val index = text.indexOf("#EXTINF:", 0)
            val targetString = text.substring(index)
            val regex = targetString.split("#EXTINF:")
            for (item in regex) {
                val p = Pattern.compile("tvg-name=\"(.*?)\"");
                val p1 = Pattern.compile("tvg-logo=\"(.*?)\"");
                val matcher = p.matcher(item)
                val matcher1 = p1.matcher(item)

                var pName = ""
                var logo = ""

                if (matcher.find()) {
                    val data = matcher.group()
                    // The value is the second piece after splitting the match on quotes:
                    // tvg-name="News" splits into tvg-name=, News and an empty tail, so index 1
                    // gives News.
                    val tmp = data.split("\"")
                    if (tmp.size > 1) {
                        pName = tmp[1]
                    }
                }
                if (matcher1.find()) {
                    val data = matcher1.group()
                    val tmp = data.split("\"")
                    if (tmp.size > 1) {
                        logo = tmp[1]
                    }
                }

                // Only chunks of exactly two lines, the info line and the URL, are kept; an entry
                // with extra directive lines or with no URL line is skipped.
                val itemArray = item.trim().split("\n")
                if (itemArray.size == 2) {
                    if (TextUtils.isEmpty(pName)){
                        // Without tvg-name, the name is the second comma-separated field of the
                        // info line, e.g. -1 tvg-id="x",News gives News; if that field is empty,
                        // the tvg-id value is used.
                        val a = itemArray[0].split(",")
                        if (a.size > 1){
                            pName = a[1]
                            if (TextUtils.isEmpty(pName)){
                                val p2 = Pattern.compile("tvg-id=\"(.*?)\"");
                                val matcher2 = p2.matcher(item)
                                if (matcher2.find()) {
                                    val data = matcher2.group()
                                    val tmp = data.split("\"")
                                    if (tmp.size > 1) {
                                        pName = tmp[1]
                                    }
                                }
                            }
                        }
                    }

                    val itemObj = JSONObject()
                    itemObj["name"] = pName
                    itemObj["logo"] = logo
                    itemObj["url"] = itemArray[1]
                    playList.add(itemObj)
                }

            }
        }
        return playList
    }


    /**
     * The cover and playlist members only delegate to the two managers, which are reached through
     * their class names, so every caller shares the same list and current item.
     */
    override fun addMediaCover(info: String?, cover: String?) {
        MediaCoverManager.addCover(info, cover)
    }

    override fun getMediaCover(info: String?): String {
        return MediaCoverManager.getCover(info)
    }


    override val playList: MutableList<MediaModel>
        get() = PlayerResourceManager.mediaList

    override fun setCurrentMediaInfo(info: MediaModel?) {
        PlayerResourceManager.currentMedia = info
    }

    override fun setMediaInfoList(info: List<MediaModel>?) {
        PlayerResourceManager.replaceMediaList(info)
    }

    override fun showBookmarkDialog(
            context: Context,
            currentUrl: String?,
            currentTime: Long?,
            titleInfo: String?,
            click: View.OnClickListener?
    ) {
        BookmarkDialog(context, currentUrl, currentTime, titleInfo, click).show()
    }

    override fun startPlayerActivity(context: Context, url: String?, gltextureViewHashCode: Int?) {
        // The URL is used directly as a file path, so a string that names no existing file yields
        // an empty array and the toast below.
        if (url?.endsWith(".m3u") == true) {
            val array =  parseM3u(url)
            if (!array.isNullOrEmpty()){
                val list = mutableListOf<MediaModel>()
                val current:MediaModel?
                for (item in array){
                    if (item is JSONObject){
                        val mediaModel = MediaModel()
                        mediaModel.path = item.getString("url")
                        mediaModel.name = item.getString("name")
                        mediaModel.cover = item.getString("logo")

                        list.add(mediaModel)
                    }
                }
                // The current item is a separate MediaModel built from the same fields as the
                // list's first entry.
                val arr = array.getJSONObject(0)
                current = MediaModel()
                current.path = arr.getString("url")
                current.name = arr.getString("name")
                current.cover = arr.getString("logo")

                PlayerResourceManager.replaceMediaList(list)
                PlayerResourceManager.currentMedia = current
                val intent = Intent(context, VideoActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a context that is not
                // an Activity, such as the application context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("url", current.path)
                context.startActivity(intent)
            }else{
                ToastUtils.showToast("文件打开失败")
            }
        } else {
            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtra("textureId", gltextureViewHashCode)
            intent.putExtra("url", url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val mediaInfo = MediaModel()
            mediaInfo.path = url
            // A URL containing %2F is treated as percent-encoded and decoded as UTF-8 before the
            // name is extracted, so a%2Fclip.mp4 becomes a/clip.mp4 first.
            if (url?.contains("%2F") == true){
                mediaInfo.name = PlayerUtil.extractFileName(URLDecoder.decode(url,"utf-8"))
            }else{
                mediaInfo.name = PlayerUtil.extractFileName(url)
            }

            // Only the current item is set here; the shared playlist keeps whatever it held
            // before.
            PlayerResourceManager.currentMedia = mediaInfo
            context.startActivity(intent)
        }
    }
}
