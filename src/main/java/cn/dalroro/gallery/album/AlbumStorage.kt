/*
 * Keeps the album list as a JSON string in the AlbumStorageKey DYKV store. Saving overwrites the
 * whole list, and loading parses it back and clears picture paths whose local files are gone.
 */
package cn.dalroro.gallery.album

import com.alibaba.fastjson.JSON
import com.evmeto.lib.utils.DYKV

import java.io.File

object AlbumStorage {
    const val STORE_KEY = "AlbumStorageKey"
    const val ALBUM_KEY = "AlbumKey"
    
    fun saveAlbums(albums: List<Album>) {
        DYKV.getInstance(STORE_KEY).putString(ALBUM_KEY, JSON.toJSONString(albums))
    }
    
    fun loadAlbums(): MutableList<Album> {
        // If parsing yields null, such as when nothing has been saved, an empty mutable list is
        // returned instead.
        val albums = JSON.parseArray(DYKV.getInstance(STORE_KEY).getString(ALBUM_KEY), Album::class.java) ?: arrayListOf<Album>()
        
        // 本地文件找不到的图片置空
        albums.forEach { album ->
            album.assetList?.forEach { asset ->
                asset.pic?.let { pic ->
                    if (!pic.startsWith("http") && !File(pic).exists()) {
                        asset.pic = null
                    }
                }
                // Photos inside each asset get the same check, and values starting with http are
                // treated as remote and kept.
                asset.photoList?.forEach { photo ->
                    photo.pic?.let { pic ->
                        if (!pic.startsWith("http") && !File(pic).exists()) {
                            photo.pic = null
                        }
                    }
                }
            }
        }

        return albums
    }
}
