/*
 * Describes a NAS target by name, ip and NasType, with hand-written equals, hashCode and toString
 * that compare, hash and print all three fields. Each override first defers to PatchProxy and
 * returns its result when that result reports support.
 */
package cn.dalroro.module.browser.bean

import cn.dalroro.api.browser.bean.NasType
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.huskar.core.PatchProxyResult

data class NasToolBean(val name : String, val ip : String,val type : NasType) {

    override fun equals(other: Any?): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(other), this, patchRedirect, false, 5572, arrayOf(Any::class.java), Boolean::class.java)
        if (result.isSupport) {
            return result.result as Boolean
        }
        if (this === other) return true
        // Unlike FileModel, this uses an is check and then compares name, ip and type one after
        // another.
        if (other is NasToolBean) {
            return name == other.name && ip == other.ip && type == other.type
        }
        return false
    }

    override fun hashCode(): Int {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 5571, arrayOf(), Int::class.javaPrimitiveType)
        if (result.isSupport) {
            return result.result as Int
        }
        // Uses the usual 31-multiplier combination. For example, field hashes 1, 2 and 3 give
        // (1*31+2)*31+3 = 1026. Equal beans always hash alike because equals uses the same three
        // fields.
        return (name.hashCode() * 31 + ip.hashCode()) * 31 + type.hashCode()
    }

    override fun toString(): String {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 5570, arrayOf(), String::class.java)
        if (result.isSupport) {
            return result.result as String
        }
        return "NasToolBean(name=$name, ip=$ip, type=$type)"
    }

    companion object {
        @Transient
        @JvmField
        internal var patchRedirect: PatchRedirect? = null
    }


}
