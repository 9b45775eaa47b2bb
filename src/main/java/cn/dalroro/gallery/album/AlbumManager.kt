/*
 * Keeps an in-memory tree of albums, where each album holds assets and each asset holds photos.
 * The tree is loaded from AlbumStorage when the object is built, and the whole list is written
 * back through AlbumStorage.saveAlbums after each insert, replace or remove. Lookups walk the tree
 * in list order and return the first key match. The inserting methods refuse a key that already
 * exists at that level anywhere in the tree. Many public methods only forward to another method
 * with a null callback, so the work done is set by the method they call, not by their own name.
 * Each method except the empty progress handlers first passes its arguments to PatchProxy.proxy;
 * when the result reports isSupport, the method returns that result, or simply returns, without
 * touching the tree.
 */
package cn.dalroro.gallery.album

import android.graphics.Bitmap
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYFileUtils
import com.evmeto.tribe.sdk.upload.UploadManager
import com.evmeto.tribe.sdk.upload.bean.ImageUploadBean
import com.evmeto.tribe.sdk.upload.callback.UploadCallback
import rx.Observable
import rx.schedulers.Schedulers
import java.io.File
import java.net.URI
import java.util.UUID

class AlbumManager : IAlbumManager {

    /**
     * patchRedirect4 starts null and is handed to every PatchProxy.proxy call in this class,
     * including the calls inside the anonymous upload callbacks.
     */
    companion object {
        @JvmField
        var patchRedirect4: PatchRedirect? = null

    }

    /**
     * This is the single working list that every lookup reads and every change mutates. It is
     * loaded once at construction and saved in full after each change, so storage holds the whole
     * tree rather than individual edits.
     */
    @JvmField
    var albumList: MutableList<Album> = AlbumStorage.loadAlbums()

    // Reloads the albums from storage and keeps them as the working list.
    override val albums: MutableList<Album>
        get() {
            // The proxy receives the arguments, this instance, patchRedirect4 and the declared
            // argument and return types. When the returned object reports isSupport, its result is
            // returned in place of the code below, so the reload does not happen.
            var redirect_field_get = PatchProxy.proxy(
                arrayOf(), this, patchRedirect4, false, 19, arrayOf(), MutableList::class.java
            )
            if (redirect_field_get.isSupport) {
                return redirect_field_get.result as MutableList<Album>
            }
            // albumList is reassigned here, so a list reference a caller kept from an earlier call
            // may no longer be the one the other methods read and save.
            albumList = AlbumStorage.loadAlbums()
            return albumList
        }

    /**
     * Produces a random UUID string that serves as the key for new albums, assets and photos
     * created by this class.
     */
    private fun generateKey(): String {
        var redirect_Result = PatchProxy.proxy(
            arrayOf(), this, patchRedirect4, false, 45, arrayOf(), String::class.java
        )
        if (redirect_Result.isSupport) {
            return redirect_Result.result as String
        }
        return UUID.randomUUID().toString()
    }

    /**
     * Scans only the top level. An album whose key is null never equals the non-null key passed
     * in.
     */
    private fun hasAlbumKey(key: String): Boolean {
        var redirect_Result = PatchProxy.proxy(
            arrayOf(key), this, patchRedirect4, false, 42, arrayOf(String::class.java), Boolean::class.java
        )
        if (redirect_Result.isSupport) {
            return redirect_Result.result as Boolean
        }
        albumList.forEach {
            if (it.key == key) {
                return true
            }
        }
        return false
    }

    /**
     * Checks assets in every album, not just one, so an asset key is rejected if it exists
     * anywhere in the tree. Albums whose assetList is null are skipped.
     */
    private fun hasAssetKey(key: String): Boolean {
        var redirect_Result = PatchProxy.proxy(
            arrayOf(key), this, patchRedirect4, false, 43, arrayOf(String::class.java), Boolean::class.java
        )
        if (redirect_Result.isSupport) {
            return redirect_Result.result as Boolean
        }

        albumList.forEach { album ->
            album.assetList?.forEach {
                if (it.key == key) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Walks all three levels; null asset lists and null photo lists are skipped rather than
     * treated as errors.
     */
    private fun hasPhotoKey(key: String): Boolean {
        var redirect_Result = PatchProxy.proxy(
            arrayOf(key), this, patchRedirect4, false, 44, arrayOf(String::class.java), Boolean::class.java
        )
        if (redirect_Result.isSupport) {
            return redirect_Result.result as Boolean
        }
        albumList.forEach { album ->
            album.assetList?.forEach { asset ->
                asset.photoList?.forEach {
                    if (it.key == key) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns a new Photo that only has a fresh key. It is not stored until it is passed to
     * uploadPhoto or renamePhoto.
     */
    override fun takePhoto(): Photo {
        var redirect_Result = PatchProxy.proxy(
            arrayOf(), this, patchRedirect4, false, 30, arrayOf(), Photo::class.java
        )
        if (redirect_Result.isSupport) {
            return redirect_Result.result as Photo
        }
        return Photo().apply {
            key = generateKey()
        }
    }

    /**
     * Inserts asset into the album with albumKey at position index. The checks run in this order:
     * the album exists, the asset key is not null, the key is unused across the whole tree, and
     * the index is in range. The first check that fails is reported through callback, and the tree
     * is left unchanged.
     */
    override fun uploadAsset(asset: Asset, index: Int, albumKey: String, callback: IAlbumCallback?) {
        if (PatchProxy.proxy(
                arrayOf(asset, index, albumKey, callback),
                this,
                patchRedirect4,
                false,
                24,
                arrayOf(
                    Asset::class.java, Integer.TYPE, String::class.java, IAlbumCallback::class.java
                ),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        
        val album: Album? = findAlbum(albumKey)
        if (album == null) {
            callback?.onError("album is not find")
            return
        }
        val assetKey = asset.key
        if (assetKey == null) {
            callback?.onError("asset key is null")
            return
        }
        // A key already used in a different album also fails here, because hasAssetKey searches
        // every album.
        if (hasAssetKey(assetKey)) {
            callback?.onError("asset key is exit")
            return
        }
        // The list is created lazily so that the !! below cannot throw. An album that starts with
        // a null list ends up with an empty list even if the index check then fails.
        if (album.assetList == null) {
            album.assetList = mutableListOf()
        }
        album.assetList!!.apply {
            // Indexes 0..size are accepted, and size appends at the end. With size 3, indexes
            // 0..3 pass; inserting at 1 moves the old
            // items at 1 and 2 to 2 and 3.
            if (index < 0 || index > size) {
                callback?.onError("Array out of bounds")
                return
            }
            // The save runs only after the insert, so storage never sees a failed insert. It
            // writes the whole albumList, not just this album.
            add(index, asset)
            AlbumStorage.saveAlbums(albumList)
        }
        callback?.onSuccess()
    }

    /**
     * Returns the first asset with this key in album order, or null when none matches or every
     * assetList is null.
     */
    override fun findAsset(key: String): Asset? {
        var redirect_Result = PatchProxy.proxy(
            arrayOf(key), this, patchRedirect4, false, 29, arrayOf(String::class.java), Asset::class.java
        )
        if (redirect_Result.isSupport) {
            return redirect_Result.result as Asset?
        }
        albumList.forEach { album ->
            album.assetList?.forEach {
                if (it.key == key) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Forwards to uploadAsset with no callback, so a missing album, a duplicate key or a bad index
     * is silently ignored.
     */
    override fun updateAsset(asset: Asset, index: Int, albumKey: String) {
        if (PatchProxy.proxy(
                arrayOf(
                    asset, index, albumKey
                ), this, patchRedirect4, false, 23, arrayOf(Asset::class.java, Integer.TYPE, String::class.java), Void.TYPE
            ).isSupport
        ) {
            return
        }
        uploadAsset(asset, index, albumKey, null)
    }

    /**
     * Inserts photo into the asset found by assetKey at position index. The null-key and
     * duplicate-key checks run before the asset lookup, so a duplicate key is reported even when
     * the asset does not exist.
     */
    override fun uploadPhoto(photo: Photo, assetKey: String, index: Int, callback: IAlbumCallback?) {
        if (PatchProxy.proxy(
                arrayOf(photo, assetKey, index, callback),
                this,
                patchRedirect4,
                false,
                34,
                arrayOf(
                    Photo::class.java, String::class.java, Integer.TYPE, IAlbumCallback::class.java
                ),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        val photoKey = photo.key
        if (photoKey == null) {
            callback?.onError("photo key is null")
            return
        }
        if (hasPhotoKey(photoKey)) {
            callback?.onError("photo key is exit")
            return
        }
        val asset: Asset? = findAsset(assetKey)
        if (asset == null) {
            callback?.onError("asset is not find")
            return
        }
        if (asset.photoList == null) {
            asset.photoList = mutableListOf()
        }
        asset.photoList!!.apply {
            // There is no range check here, unlike uploadAsset, so index must lie in 0..size. For
            // example, with two photos, index 3 makes add throw IndexOutOfBoundsException before
            // the save.
            add(index, photo)
            AlbumStorage.saveAlbums(albumList)
        }
        callback?.onSuccess()
    }

    /**
     * Replaces the album whose key equals album.key with the given object, keeping its position,
     * then saves. A null album.key matches an album whose key is also null.
     */
    override fun createAlbum(album: Album, callback: IAlbumCallback?) {
        if (PatchProxy.proxy(
                arrayOf(album, callback),
                this,
                patchRedirect4,
                false,
                17,
                arrayOf(Album::class.java, IAlbumCallback::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }


        var oldAlbum: Album? = null
        // The loop never stops early, so if several albums share the key, the last match is the
        // one replaced.
        albumList.forEach { item ->
            if (album.key == item.key) {
                oldAlbum = item
            }
        }
        if (oldAlbum == null) {
            callback?.onError("can not find album")
            return
        }
        // The index is taken before the removal so the new album goes back into the same slot. For
        // example, a match at index 2 of 4 is removed, leaving 3 albums, and the new album is
        // inserted at 2.
        val index = albumList.indexOf(oldAlbum!!)
        albumList.remove(oldAlbum!!)
        albumList.add(index, album)

        AlbumStorage.saveAlbums(albumList)
        callback?.onSuccess()
    }

    /**
     * Forwards to fetchAlbum with no callback, which removes the first photo whose key equals key,
     * searched across all albums and assets. Nothing is reported.
     */
    override fun deleteAlbumById(key: String) {
        if (PatchProxy.proxy(
                arrayOf<Any>(key),
                this,
                patchRedirect4,
                false,
                37,
                arrayOf<Class<*>>(String::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        fetchAlbum(key, null)
    }

    /**
     * Replaces the photo that has the same key as photo with the new object, at the same index
     * within its asset, then saves. Albums and assets are searched in list order.
     */
    override fun savePhoto(photo: Photo, callback: IAlbumCallback?) {
        if (PatchProxy.proxy(
                arrayOf(photo, callback),
                this,
                patchRedirect4,
                false,
                36,
                arrayOf(Photo::class.java, IAlbumCallback::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        var oldPhoto: Photo? = null
        albumList.forEach { album ->
            album.assetList?.forEach { asset ->
                for (item in asset.photoList.orEmpty()) {
                    if (item.key == photo.key) {
                        oldPhoto = item
                        break
                    }
                }
                // The check runs after each asset's photos are scanned. The break above leaves
                // only the inner for loop, so this test is what stops the search at the first
                // asset containing a match.
                if (oldPhoto != null) {
                    asset.photoList!!.apply {
                        // Removing and then inserting at the saved index keeps the position. For
                        // example, a match at index 1 of 3 comes back at index 1.
                        val index = indexOf(oldPhoto!!)
                        remove(oldPhoto!!)
                        add(index, photo)
                        AlbumStorage.saveAlbums(albumList)
                    }
                    callback?.onSuccess()
                    return
                }
            }
        }
        // Reached only when no photo in any asset has the key, including when photo.key is null
        // and no stored photo has a null key.
        callback?.onError("updatePhoto fail")
    }

    /**
     * Forwards to createAlbum with no callback, so the album is replaced in place only if its key
     * already exists.
     */
    override fun saveAlbum(album: Album) {
        if (PatchProxy.proxy(
                arrayOf(album),
                this,
                patchRedirect4,
                false,
                16,
                arrayOf(Album::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        createAlbum(album, null)
    }

    /**
     * Appends photo to the end of the asset found by assetKey. It applies the same null-key,
     * duplicate-key and missing-asset checks as uploadPhoto but needs no index, so it cannot fail
     * on range.
     */
    override fun renamePhoto(photo: Photo, assetKey: String, callback: IAlbumCallback?) {
        if (PatchProxy.proxy(
                arrayOf(photo, assetKey, callback),
                this,
                patchRedirect4,
                false,
                32,
                arrayOf(
                    Photo::class.java, String::class.java, IAlbumCallback::class.java
                ),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        val photoKey = photo.key
        if (photoKey == null) {
            callback?.onError("photo key is null")
            return
        }
        if (hasPhotoKey(photoKey)) {
            callback?.onError("photo key is exit")
            return
        }
        val asset: Asset? = findAsset(assetKey)
        if (asset == null) {
            callback?.onError("can not find asset")
            return
        }
        if (asset.photoList == null) {
            asset.photoList = mutableListOf()
        }
        asset.photoList!!.apply {
            add(photo)
            AlbumStorage.saveAlbums(albumList)
        }
        callback?.onSuccess()
    }

    /**
     * Resolves path to a local file path, uploads it through the UploadManager singleton, and
     * relays the outcome: onError receives the upload's message, and onComplete receives the URL
     * from the result.
     */
    override fun loadImage(path: String, callback: IImageCallback?) {
        if (PatchProxy.proxy(
                arrayOf(path, callback),
                this,
                patchRedirect4,
                false,
                41,
                arrayOf(
                    String::class.java, IImageCallback::class.java
                ),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        var imagePath = path
        if (imagePath.startsWith("file")) {
            imagePath = File(URI(imagePath)).path
        }
        UploadManager.getInstance()
            .uploadImage(imagePath, object : UploadCallback<ImageUploadBean> {
                override fun onError(code: Int, what: Int, message: String?) {
                    // Inside this object expression, `this` is the anonymous UploadCallback, not
                    // the AlbumManager.
                    if (PatchProxy.proxy(
                            arrayOf(code, what, message),
                            this,
                            patchRedirect4,
                            false,
                            50,
                            arrayOf(Integer.TYPE, Integer.TYPE, String::class.java),
                            Void.TYPE
                        ).isSupport
                    ) {
                        return
                    }
                    callback?.onError(message)
                }

                // Progress is not forwarded; IImageCallback only ever receives an error or a
                // completion from this upload.
                override fun onProgress(progress: Long, total: Long) {
                }

                override fun onSuccess(bean: ImageUploadBean?) {
                    if (PatchProxy.proxy(
                            arrayOf(bean),
                            this,
                            patchRedirect4,
                            false,
                            49,
                            arrayOf(
                                ImageUploadBean::class.java
                            ),
                            Void.TYPE
                        ).isSupport
                    ) {
                        return
                    }
                    handleComplete(bean)
                }

                private fun handleComplete(bean: ImageUploadBean?) {
                    if (PatchProxy.proxy(
                            arrayOf(bean),
                            this,
                            patchRedirect4,
                            false,
                            48,
                            arrayOf<Class<*>>(ImageUploadBean::class.java),
                            Void.TYPE
                        ).isSupport
                    ) {
                        return
                    }
                    // A null bean gives onComplete a null URL rather than an error.
                    callback?.onComplete(bean?.url)
                }
            })
    }

    /**
     * Inserts album as a new entry at position index and saves. It does not remove any existing
     * entry, and an album whose key is already in the list is rejected. So an album that is
     * already in the list cannot be moved with this method; only a new key is accepted.
     */
    override fun moveAlbum(album: Album, index: Int, callback: IAlbumCallback?) {
        if (PatchProxy.proxy(
                arrayOf(album, index, callback),
                this,
                patchRedirect4,
                false,
                13,
                arrayOf(Album::class.java, Integer.TYPE, IAlbumCallback::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        val albumKey = album.key
        if (albumKey == null) {
            callback?.onError("album not have key")
            return
        }
        // This check runs before the range check, so a duplicate key is reported even when the
        // index is also out of range.
        if (hasAlbumKey(albumKey)) {
            callback?.onError("album key is exit")
            return
        }
        albumList.apply {
            // Indexes 0..size pass, and size appends at the end.
            if (index < 0 || index > size) {
                callback?.onError("Array out of bounds")
                return
            }
            add(index, album)
            // `this` inside apply is albumList, so the whole list is saved.
            AlbumStorage.saveAlbums(this)
        }
        callback?.onSuccess()
    }

    /**
     * Forwards to saveAsset with no callback, which replaces the stored asset that has the same
     * key with this object. Nothing is removed.
     */
    override fun deleteAsset(asset: Asset) {
        if (PatchProxy.proxy(
                arrayOf(asset),
                this,
                patchRedirect4,
                false,
                27,
                arrayOf(Asset::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        saveAsset(asset, null)
    }

    /**
     * Forwards to loadAlbum with no callback, which removes the first asset whose key equals key.
     */
    override fun deleteAssetById(key: String) {
        if (PatchProxy.proxy(
                arrayOf<Any>(key),
                this,
                patchRedirect4,
                false,
                25,
                arrayOf<Class<*>>(String::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        loadAlbum(key, null)
    }

    /**
     * Forwards to loadPhoto with no callback, which removes the album whose key equals key.
     */
    override fun clearAlbum(key: String) {
        if (PatchProxy.proxy(
                arrayOf(key),
                this,
                patchRedirect4,
                false,
                14,
                arrayOf(String::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        loadPhoto(key, null)
    }

    /**
     * Removes the first asset whose key equals key from the album that holds it, searching albums
     * in order, then saves and reports the result.
     */
    override fun loadAlbum(key: String, callback: IAlbumCallback?) {
        if (PatchProxy.proxy(
                arrayOf(key, callback),
                this,
                patchRedirect4,
                false,
                26,
                arrayOf(String::class.java, IAlbumCallback::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        albumList.forEach { album ->
            var asset: Asset? = null
            // The break after the assignment stops this album's scan at the first match; albums
            // with a null assetList are scanned as empty.
            for (item in album.assetList.orEmpty()) {
                if (item.key == key) {
                    asset = item
                }
                if (asset != null) break
            }
            if (asset != null) {
                album.assetList!!.apply {
                    val result = remove(asset!!)
                    // The list is saved before the callback and is saved whether or not remove
                    // reported a change.
                    AlbumStorage.saveAlbums(albumList)
                    if (result) {
                        callback?.onSuccess()
                    } else {
                        callback?.onError("remove asset fail")
                    }
                }
                // This return leaves loadAlbum itself, not just the lambda, because forEach is
                // inline. Later albums are therefore not searched.
                return
            }
        }
        // Reached only when no album contains an asset with this key.
        callback?.onError("remove asset fail")
    }

    /**
     * Appends album to the end of the list when its key is not null and not already used, then
     * saves.
     */
    override fun refreshAlbum(album: Album, callback: IAlbumCallback?) {

        if (PatchProxy.proxy(
                arrayOf(album, callback),
                this,
                patchRedirect4,
                false,
                11,
                arrayOf(
                    Album::class.java, IAlbumCallback::class.java
                ),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        val albumKey = album.key
        if (albumKey == null) {
            callback?.onError("album not have key")
            return
        }
        if (hasAlbumKey(albumKey)) {
            callback?.onError("album key is exit")
            return
        }
        // The save runs whatever add returns, and the callback reports the returned value.
        val added = albumList.add(album)
        AlbumStorage.saveAlbums(albumList)
        if (added) {
            callback?.onSuccess()
        } else {
            callback?.onError("add album fail")
        }
    }

    /**
     * Returns a new Asset with a fresh key and an empty photo list. It is not stored until it is
     * passed to uploadAsset or renameAsset.
     */
    override fun createAsset(): Asset {
        var redirect_Result = PatchProxy.proxy(
            arrayOf(), this, patchRedirect4, false, 20, arrayOf(), Asset::class.java
        )
        if (redirect_Result.isSupport) {
            return redirect_Result.result as Asset
        }
        return Asset().apply {
            key = generateKey()
            photoList = mutableListOf()
        }
    }

    /**
     * Appends asset to the end of the album found by albumKey. The checks match uploadAsset: the
     * album exists, the asset key is not null, and the key is unused in every album. There is no
     * index, so there is no range check.
     */
    override fun renameAsset(asset: Asset, albumKey: String, callback: IAlbumCallback?) {
        if (PatchProxy.proxy(
                arrayOf(
                    asset, albumKey, callback
                ), this, patchRedirect4, false, 22, arrayOf(
                    Asset::class.java, String::class.java, IAlbumCallback::class.java
                ), Void.TYPE
            ).isSupport
        ) {
            return
        }
        val album: Album? = findAlbum(albumKey)
        if (album == null) {
            callback?.onError("album is not find")
            return
        }

        val assetKey = asset.key
        if (assetKey == null) {
            callback?.onError("asset key is null")
            return
        }
        if (hasAssetKey(assetKey)) {
            callback?.onError("asset key is exit")
            return
        }
        if (album.assetList == null) {
            album.assetList = mutableListOf()
        }
        album.assetList!!.apply {
            add(asset)
            AlbumStorage.saveAlbums(albumList)
        }


        callback?.onSuccess()
    }

    /**
     * Returns the first album with this key in list order, or null.
     */
    override fun findAlbum(key: String): Album? {
        var redirect_Result = PatchProxy.proxy(
            arrayOf(key), this, patchRedirect4, false, 18, arrayOf(String::class.java), Album::class.java
        )
        if (redirect_Result.isSupport) {
            return redirect_Result.result as Album?
        }
        albumList.forEach {
            if (it.key == key) {
                return it
            }
        }
        return null
    }

    /**
     * Replaces the first stored asset whose key equals asset.key, keeping its slot, then saves.
     * The search stops at the first album that contains a match.
     */
    override fun saveAsset(asset: Asset, callback: IAlbumCallback?) {
        if (PatchProxy.proxy(
                arrayOf(asset, callback),
                this,
                patchRedirect4,
                false,
                28,
                arrayOf(Asset::class.java, IAlbumCallback::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        var oldAsset: Asset? = null
        albumList.forEach { album ->
            for (item in album.assetList.orEmpty()) {
                if (item.key == asset.key) {
                    oldAsset = item
                    break
                }
            }
            if (oldAsset != null) {
                album.assetList!!.apply {
                    val index = indexOf(oldAsset!!)
                    remove(oldAsset!!)
                    add(index, asset)
                    AlbumStorage.saveAlbums(albumList)
                }
                callback?.onSuccess()
                return
            }
        }
        callback?.onError("update asset fail")
    }

    /**
     * Removes the first photo whose key equals key, searching albums and then assets in order, and
     * saves before reporting. The callback gets "remove fail" both when nothing matches and when
     * remove returns false.
     */
    override fun fetchAlbum(key: String, callback: IAlbumCallback?) {

        if (PatchProxy.proxy(
                arrayOf(key, callback),
                this,
                patchRedirect4,
                false,
                38,
                arrayOf(String::class.java, IAlbumCallback::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        albumList.forEach { album ->
            album.assetList?.forEach { asset ->
                var photo: Photo? = null
                for (item in asset.photoList.orEmpty()) {
                    if (item.key == key) {
                        photo = item
                        break
                    }
                }
                if (photo != null) {
                    asset.photoList!!.apply {
                        val result = remove(photo!!)
                        AlbumStorage.saveAlbums(albumList)
                        if (result) {
                            callback?.onSuccess()
                        } else {
                            callback?.onError("remove fail")
                        }
                    }
                    return
                }
            }
        }
        callback?.onError("remove fail")

    }

    /**
     * Forwards to renameAsset with no callback, so the asset is appended to the album only if its
     * key is new; otherwise nothing happens.
     */
    override fun updateAssetName(asset: Asset, albumKey: String) {
        if (PatchProxy.proxy(
                arrayOf(
                    asset, albumKey
                ), this, patchRedirect4, false, 21, arrayOf(Asset::class.java, String::class.java), Void.TYPE
            ).isSupport
        ) {
            return
        }
        renameAsset(asset, albumKey, null)
    }

    /**
     * Forwards to uploadPhoto with no callback, so index must still be within 0..size of the
     * asset's photo list.
     */
    override fun updatePhoto(photo: Photo, assetKey: String, index: Int) {
        if (PatchProxy.proxy(
                arrayOf(
                    photo, assetKey, index
                ), this, patchRedirect4, false, 33, arrayOf(
                    Photo::class.java, String::class.java, Integer.TYPE
                ), Void.TYPE
            ).isSupport
        ) {
            return
        }
        uploadPhoto(photo, assetKey, index, null)
    }

    /**
     * Forwards to renamePhoto with no callback, which appends photo to the asset when its key is
     * new.
     */
    override fun setPhotoPath(photo: Photo, assetKey: String) {
        if (PatchProxy.proxy(
                arrayOf(photo, assetKey),
                this,
                patchRedirect4,
                false,
                31,
                arrayOf(Photo::class.java, String::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        renamePhoto(photo, assetKey, null)
    }

    /**
     * Builds a new Album with a fresh key and an empty asset list. It is not added to albumList;
     * refreshAlbum or moveAlbum must be called to store it.
     */
    override fun getCurrentAlbum(): Album {
        var redirect_Result = PatchProxy.proxy(
            arrayOf(), this, patchRedirect4, false, 9, arrayOf(), Album::class.java
        )
        if (redirect_Result.isSupport) {
            return redirect_Result.result as Album
        }
        return Album().apply {
            key = generateKey()
            assetList = mutableListOf()
        }
    }

    /**
     * Writes bitmap to a PNG file and uploads that file, reporting through callback in the same
     * way as loadImage.
     */
    override fun uploadImage(bitmap: Bitmap, callback: IImageCallback?) {
        if (PatchProxy.proxy(
                arrayOf(bitmap, callback),
                this,
                patchRedirect4,
                false,
                40,
                arrayOf(Bitmap::class.java, IImageCallback::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        // Observable.just(true) only triggers the work, and subscribeOn(Schedulers.io()) runs the
        // PNG encoding and the upload request on an IO thread instead of the caller's thread. An
        // exception thrown inside the first lambda is delivered to the second one.
        Observable.just(true).subscribeOn(Schedulers.io()).subscribe({
            // The name is the current time in milliseconds followed by .png.
            val fileName = System.currentTimeMillis().toString() + ".png"
            val saveFile = DYFileUtils.saveBitmap(bitmap, fileName, Bitmap.CompressFormat.PNG)
            UploadManager.getInstance()
                .uploadImage(saveFile.path, object : UploadCallback<ImageUploadBean> {
                    override fun onError(code: Int, what: Int, message: String?) {
                        // Here `this` is the anonymous UploadCallback, so that is the object the
                        // proxy receives.
                        if (PatchProxy.proxy(
                                arrayOf(
                                    code, what, message
                                ), this, patchRedirect4, false, 55, arrayOf(
                                    Integer.TYPE, Integer.TYPE, String::class.java
                                ), Void.TYPE
                            ).isSupport
                        ) {
                            return
                        }
                        callback?.onError(message)
                    }

                    override fun onProgress(progress: Long, total: Long) {
                    }

                    override fun onSuccess(bean: ImageUploadBean?) {
                        if (PatchProxy.proxy(
                                arrayOf(
                                    bean
                                ), this, patchRedirect4, false, 54,
                                arrayOf<Class<*>>(ImageUploadBean::class.java), Void.TYPE
                            ).isSupport
                        ) {
                            return
                        }
                        handleComplete(bean)
                    }

                    private fun handleComplete(bean: ImageUploadBean?) {
                        if (PatchProxy.proxy(
                                arrayOf(bean),
                                this,
                                patchRedirect4,
                                false,
                                53,
                                arrayOf<Class<*>>(ImageUploadBean::class.java),
                                Void.TYPE
                            ).isSupport
                        ) {
                            return
                        }
                        callback?.onComplete(bean?.url)
                    }

                })
        }, { throwable: Throwable ->
            if (PatchProxy.proxy(
                    arrayOf(throwable),
                    this,
                    patchRedirect4,
                    false,
                    47,
                    arrayOf<Class<*>>(Throwable::class.java),
                    Void.TYPE
                ).isSupport
            ) {
                return@subscribe
            }
            // Every throwable is reported; its message may be null.
            callback?.onError(throwable.message)
        })
    }

    /**
     * Forwards to refreshAlbum with no callback, which appends album when its key is not null and
     * not already in the list. Nothing is removed.
     */
    override fun deleteAlbum(album: Album) {
        if (PatchProxy.proxy(
                arrayOf(album),
                this,
                patchRedirect4,
                false,
                10,
                arrayOf(Album::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        refreshAlbum(album, null)
    }

    /**
     * Returns the first photo with this key found across all albums and assets, or null.
     */
    override fun findPhoto(key: String): Photo? {
        var redirect_Result = PatchProxy.proxy(
            arrayOf(key), this, patchRedirect4, false, 39, arrayOf(String::class.java), Photo::class.java
        )
        if (redirect_Result.isSupport) {
            return redirect_Result.result as Photo?
        }
        albumList.forEach { album ->
            album.assetList?.forEach { asset ->
                asset.photoList?.forEach {
                    if (it.key == key) {
                        return it
                    }
                }
            }
        }
        return null
    }

    /**
     * Forwards to savePhoto with no callback, which replaces the stored photo that has the same
     * key with this object. Nothing is removed.
     */
    override fun deletePhoto(photo: Photo) {
        if (PatchProxy.proxy(
                arrayOf(photo),
                this,
                patchRedirect4,
                false,
                35,
                arrayOf(Photo::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        savePhoto(photo, null)
    }

    /**
     * Forwards to moveAlbum with no callback, so album is inserted at index only when its key is
     * new and the index is within 0..size.
     */
    override fun sortAlbum(album: Album, index: Int) {
        if (PatchProxy.proxy(
                arrayOf(album, index),
                this,
                patchRedirect4,
                false,
                12,
                arrayOf(Album::class.java, Integer.TYPE),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        moveAlbum(album, index, null)
    }

    /**
     * Removes the album whose key equals key, saves, and reports the result. The loop does not
     * stop early, so when several albums share the key, the last one found is the one chosen.
     */
    override fun loadPhoto(key: String, callback: IAlbumCallback?) {
        if (PatchProxy.proxy(
                arrayOf(key, callback),
                this,
                patchRedirect4,
                false,
                15,
                arrayOf(String::class.java, IAlbumCallback::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        var oldAlbum: Album? = null
        albumList.forEach {
            if (it.key == key) {
                oldAlbum = it
            }
        }
        if (oldAlbum == null) {
            callback?.onError("can not find key")
            return
        }
        // remove deletes the first element that is equal to oldAlbum, and the list is saved
        // whatever the result.
        val result = albumList.remove(oldAlbum!!)
        AlbumStorage.saveAlbums(albumList)
        if (result) {
            callback?.onSuccess()
        } else {
            callback?.onError("remove fail")
        }
    }
}
