/*
 * Holds one NAS connection's name, address, credentials and type as a Serializable bean whose
 * fields default to empty strings.
 */
package cn.dalroro.api.browser.bean

import java.io.Serializable

class NasInfo : Serializable {
    
    var name: String = ""
    
    var ip: String = ""
    
    var username: String = ""
    
    var password: String = ""
    
    var type: String = ""
    
    /**
     * Identity is the ip plus type only, so entries that differ just in name or credentials count
     * as equal, and NasInfoManager relies on this.
     */
    override fun hashCode(): Int {
        var result = ip.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        
        other as NasInfo
        
        if (ip != other.ip) return false
        if (type != other.type) return false
        
        return true
    }
}
