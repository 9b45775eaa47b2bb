/*
 * Serializable holder for two non-null strings that start empty; their setters only assign.
 */
package com.dranorex.api.launch

class DetailInfo : java.io.Serializable {
    var qqShareUrl: String = ""
        set(value) {
            field = value
        }
    var huaweiUpdate: String = ""
        set(value) {
            field = value
        }
}
