/*
 * Declares what the player module exports through the IDYProvider routing interface. It covers
 * opening the player screen, setting the play list and the current MediaModel, reading the list
 * back, showing a bookmark dialog, and storing or looking up a cover by url.
 */
package cn.dalroro.module.player.api

import android.content.Context
import android.view.View
import cn.dalroro.module.player.bean.MediaModel
import com.evmeto.lib.dyrouter.api.IDYProvider
import com.evmeto.lib.huskar.base.PatchRedirect

/**
 * 播放器提供对外导出的api
 */
interface IPlayerProvider : IDYProvider {

    /**
     * 播放器Activity入口
     */
    fun startPlayerActivity(context: Context, url: String?, textureId: Int? = null)

    fun setMediaInfoList(mediaInfoList: List<MediaModel>?)

    fun setCurrentMediaInfo(mediaModel: MediaModel?)

    val playList: List<MediaModel>

    fun showBookmarkDialog(
        context: Context,
        path: String?,
        time: Long?,
        editSource: String? = null,
        onClickListener: View.OnClickListener? = null
    )

    fun addMediaCover(url: String?, cover: String?)

    /**
     * The return type is non-null even when url is null, so implementations must return some
     * String for an unknown url.
     */
    fun getMediaCover(url: String?): String

    companion object {
        /**
         * The constant `patchRedirect`.
         */
        val patchRedirect: PatchRedirect? = null
    }
}
