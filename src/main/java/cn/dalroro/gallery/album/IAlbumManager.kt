/*
 * Declares album operations: lookup, creation, ordering, refresh and deletion of albums, their
 * assets and the photos within them, plus raw image upload and loading. Operations that may finish
 * later report through a nullable IAlbumCallback, or IImageCallback for images. Lookups by id
 * return nullable results, while getCurrentAlbum and the create and take methods return non-null
 * objects.
 */
package cn.dalroro.gallery.album

import android.graphics.Bitmap

interface IAlbumManager {
    
    fun getCurrentAlbum(): Album

    /**
     * Exposed as a read-only List, so changes go through the save, delete, move and sort methods.
     */
    val albums: List<Album>

    fun findAlbum(albumId: String): Album?

    fun loadAlbum(albumId: String, callback: IAlbumCallback?)

    fun createAlbum(album: Album, callback: IAlbumCallback?)

    fun saveAlbum(album: Album)

    fun deleteAlbum(album: Album)

    fun deleteAlbumById(albumId: String)

    fun moveAlbum(src: Album, position: Int, callback: IAlbumCallback?)

    fun sortAlbum(album: Album, along: Int)

    fun refreshAlbum(album: Album, callback: IAlbumCallback?)

    fun fetchAlbum(albumId: String, callback: IAlbumCallback?)

    fun clearAlbum(albumId: String)

    fun deleteAsset(asset: Asset)

    fun deleteAssetById(assetId: String)

    fun updateAsset(asset: Asset, along: Int, offset: String)

    fun updateAssetName(asset: Asset, name: String)

    fun findAsset(assetId: String): Asset?

    fun renameAsset(asset: Asset, name: String, callback: IAlbumCallback?)

    fun createAsset(): Asset

    fun saveAsset(asset: Asset, callback: IAlbumCallback?)

    fun uploadAsset(asset: Asset, along: Int, offset: String, callback: IAlbumCallback?)

    fun deletePhoto(photo: Photo)

    fun findPhoto(photoId: String): Photo?

    fun setPhotoPath(photo: Photo, path: String)

    /**
     * Here along is a String, unlike the Int along taken by sortAlbum, updateAsset and
     * uploadAsset.
     */
    fun updatePhoto(photo: Photo, along: String, imageIndex: Int)

    fun takePhoto(): Photo

    fun loadPhoto(photoId: String, callback: IAlbumCallback?)

    fun savePhoto(photo: Photo, callback: IAlbumCallback?)

    /**
     * Takes a Bitmap rather than a Photo and reports through IImageCallback.
     */
    fun uploadImage(bitmap: Bitmap, callback: IImageCallback?)

    fun loadImage(imgId: String, callback: IImageCallback?)
    
    fun uploadPhoto(photo: Photo, eventID: String, stage: Int, callback: IAlbumCallback?)
    
    fun renamePhoto(photo: Photo, newName: String, callback: IAlbumCallback?)
}
