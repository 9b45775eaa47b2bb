package cn.dalroro.gallery.album

/**
 * An asset of an album: a key, its picture (a local path or an http URL) and its photos.
 */
class Asset {
    var key: String? = null
    var pic: String? = null
    var photoList: MutableList<Photo>? = null
}
