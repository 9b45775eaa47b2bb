/*
 * Serializable bean describing one media file, with every field a nullable String. Equality and
 * hashing look only at path. Both first ask PatchProxy and return its result whenever isSupport is
 * set.
 */
package cn.dalroro.module.player.bean

import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.huskar.core.PatchProxyResult
import java.io.Serializable

/**
 * Description: 媒体文件信息实体类
 */
class MediaModel : Serializable {

    var path: String? = null             //媒体文件的路径
    var name: String? = null             //媒体文件的名称
    var ctime: String? = null             //媒体文件的创建时间
    var size: String? = null               //媒体文件的大小
    var duration: String? = null             //媒体文件的（持续）时间
    var cover: String? = null             //媒体文件对应的封面图片
    var playedTime: String? = null    //记录已播放的位置，用于续播

    /**
     * Two models with the same path are equal even when name, cover or playedTime differ, so
     * List.contains and indexOf treat them as one item.
     */
    override fun equals(other: Any?): Boolean {
        val mediaPatchRedirect = patchRedirect
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(other),
            this,
            mediaPatchRedirect,
            false,
            2774,
            arrayOf<Class<*>>(Any::class.java),
            Boolean::class.javaPrimitiveType
        )
        if (result.isSupport) {
            return result.result as Boolean
        }
        if (this === other) {
            return true
        }
        // Both null and any other class return false here, so other cannot be null when model!!
        // runs below.
        if (other?.javaClass != MediaModel::class.java) {
            return false
        }
        val model = other as MediaModel?
        return path == model!!.path
    }

    override fun hashCode(): Int {
        val mediaPatchRedirect = patchRedirect
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOfNulls<Any>(
                0
            ), this, mediaPatchRedirect, false, 2775, arrayOf<Class<*>>(), Int::class.javaPrimitiveType
        )
        // A null path hashes to 0 through Kotlin's nullable hashCode, which agrees with equals
        // treating two null paths as equal.
        return if (result.isSupport) {
            result.result as Int
        } else path.hashCode()
    }

    companion object {
        /**
         * The constant `patchRedirect`.
         */
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }
}
