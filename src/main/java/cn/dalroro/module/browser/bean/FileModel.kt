/*
 * Holds one file-system entry as a serializable record whose identity is its path alone. Both
 * equals and hashCode use only path, so two models with different names or sizes but the same path
 * are equal and collapse into one entry in sets and map keys. Each override first calls PatchProxy
 * and returns its result when isSupport is set; otherwise the body below runs.
 */
package cn.dalroro.module.browser.bean

import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.huskar.core.PatchProxyResult
import java.io.Serializable

class FileModel : Serializable {
    var name: String? = null
    /**
     * Holds a FileType name as text; FileDbManager.saveFile compares it against
     * FileType.DIRECTORY.name.
     */
    var type: String? = null  //type: DIRECTORY/FILE
    var sign: String? = null
    var size: Long? = null
    var mTime: Long? = null
    var cTime: Long? = null
    var path: String? = null

    override fun equals(other: Any?): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(other), this, patchRedirect, false, 5476, arrayOf(Any::class.java), Boolean::class.java)
        if (result.isSupport) {
            return result.result as Boolean
        }
        if (this === other) return true
        // An exact class check, so an instance of a subclass never equals a FileModel.
        if (FileModel::class.java != other?.javaClass) return false
        other as FileModel
        return this.path == other.path
    }

    override fun hashCode(): Int {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 5477, arrayOf(), Int::class.javaPrimitiveType)
        if (result.isSupport) {
            return result.result as Int
        }
        // A null path hashes to 0 through Kotlin's nullable hashCode, which matches equals, where
        // two null paths compare equal.
        return this.path.hashCode()
    }

    override fun toString(): String {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 5478, arrayOf(), String::class.java)
        if (result.isSupport) {
            return result.result as String
        }
        return "FileModel(name=$name, type=$type, sign=$sign, size=$size, mTime=$mTime, cTime=$cTime, path=$path)"
    }

    companion object {
        @Transient
        @Suppress("PropertyName")
        @JvmField
        internal var patchRedirect: PatchRedirect? = null
    }


}
