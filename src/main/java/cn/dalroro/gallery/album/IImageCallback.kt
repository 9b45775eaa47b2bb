package cn.dalroro.gallery.album

/**
 * Told how an image upload ended: the uploaded URL, or the error message.
 */
interface IImageCallback {
    fun onComplete(result: String?)

    fun onError(error: String?)
}
