/*
 * Enumerates four NAS type constants covering Samba and WebDAV.
 */
package cn.dalroro.api.browser.bean

enum class NasType{
    addSamba,
    addDav,
    samba,
    webDav
}
