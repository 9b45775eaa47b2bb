/*
 * Serializable bean of four nullable strings, all null until assigned.
 */
package com.dranorex.api.launch

class OnlineVersionBean : java.io.Serializable {
    var enable: String? = null
    var onlineVersion: String? = null
    var details: String? = null
    var detail: String? = null
}
