package cn.dalroro.gallery.album

/**
 * Told how an album, asset or photo change ended.
 */
interface IAlbumCallback {
    fun onSuccess()

    fun onError(error: String)
}
