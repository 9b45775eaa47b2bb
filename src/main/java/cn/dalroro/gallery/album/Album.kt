package cn.dalroro.gallery.album

/**
 * An album of the H5 gallery: a key and its assets. Stored as JSON by AlbumStorage.
 */
class Album {
    var key: String? = null
    var assetList: MutableList<Asset>? = null
}
