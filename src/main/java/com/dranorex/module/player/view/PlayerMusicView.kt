/*
 * Shows a music-playback loading screen with a track name, an album-and-author line and a spinner,
 * inflated from video_player_music_view. Callers set the text with setMusicInfo and toggle the
 * spinner with showLoading and hideLoading. findCachedView and clearCache manage a lazily built
 * map from view ids to views. Each method first calls PatchProxy.proxy and returns early when it
 * reports isSupport.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.huskar.core.PatchProxyResult
import com.evmeto.module.player.R

/**
 * Description : 音乐播放loading界面
 * PackageName : com.dranorex.module.player.view
 */
class PlayerMusicView : PlayerBaseView {

    /** 名称 **/
    private var nameText: TextView? = null
    /** 作者 **/
    private var authorText: TextView? = null
    /** 转圈圈 **/
    private var loadingBar: ProgressBar? = null
    /**
     * The shorter constructors delegate to the three-argument one, so inflation and view lookup
     * happen once for every way of building the view.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // Inflating with attachToRoot set to true makes the layout's views children of this view
        // before the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.video_player_music_view, this, true)
        nameText = findViewById<TextView>(R.id.player_music_name)
        authorText = findViewById<TextView>(R.id.player_music_author)
        loadingBar = findViewById<ProgressBar>(R.id.player_music_loading)
    }

    /**
     * 获取文件扩展名（带点）
     */
    private fun getFileExtension(fileName: String): String {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(fileName), this, patchRedirect, false, 4789, arrayOf(String::class.java), String::class.java)
        if (result.isSupport) {
            return result.result as String
        }
        // Returns the text after the last dot, with the dot added; for example, "song.mp3" gives
        // ".mp3" and "a.b.flac" gives ".flac".
        val splits = fileName.split(".")
        return if (splits.isNotEmpty()) {
            ".${splits.last()}"
        } else {
            ""
        }
    }

    fun hideLoading() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, patchRedirect, false, 4791, arrayOfNulls(0), Void.TYPE).isSupport) {
            return
        }
        loadingBar?.visibility = View.GONE
    }

    fun showLoading() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, patchRedirect, false, 4792, arrayOfNulls(0), Void.TYPE).isSupport) {
            return
        }
        loadingBar?.visibility = View.VISIBLE
    }

    fun setMusicInfo(album: String, name: String, author: String) {
        if (PatchProxy.proxy(arrayOf<Any>(album, name, author), this, patchRedirect, false, 4790, arrayOf(
                String::class.java, String::class.java, String::class.java), Void.TYPE).isSupport) {
            return
        }
        // The second line joins album and author; for example, album "Live" and author "Band" give
        // "Live - Band".
        authorText?.text = "$album - $author"
        nameText?.text = name
    }

    override fun clearCache() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, patchRedirect, false, 4794, arrayOfNulls(0), Void.TYPE).isSupport) {
            return
        }
        viewCache?.clear()
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun findCachedView(resId: Int): View? {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any>(resId),
            this,
            patchRedirect,
            false,
            4793,
            arrayOf(Int::class.java),
            View::class.java
        )
        if (result.isSupport) {
            return result.result as View?
        }
        // The map is built on first use. When an id has no entry or a null entry, findViewById is
        // called and its result is stored.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

}
