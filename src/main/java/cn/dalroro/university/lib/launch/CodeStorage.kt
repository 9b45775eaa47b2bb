/*
 * Persists a code to three files and reads it back from whichever copy is present, next to
 * single-file values for a gallery code and a use time. Each code copy is passed through
 * DYUUIDUtils.encode with a file-name key, and getCode decodes each copy with the same key it was
 * written with.
 */
package cn.dalroro.university.lib.launch

import android.text.TextUtils
import com.evmeto.lib.utils.DYUUIDUtils

object CodeStorage {

    private var basePath = "/"
    private var codeDirectory = "/code/"
    private var androidDirectory = "/.android/"
    private var codeFileName = "code.mk"
    private var logoFileName = ".codeLogo.dat"
    private var codeDbName = ".code.db"
    private var androidDbName = ".android.db"
    private var galleryFileName = "gallery.mk"

    fun saveCodes(code: String){
        DYUUIDUtils.writeFile(basePath, codeFileName, DYUUIDUtils.encode(logoFileName, code))
        DYUUIDUtils.writeFile(codeDirectory, logoFileName, DYUUIDUtils.encode(logoFileName, code))
        DYUUIDUtils.writeFile(androidDirectory, codeDbName, DYUUIDUtils.encode(codeDbName, code))
    }

    fun saveGalleryCode(code:String){
        DYUUIDUtils.writeFile(basePath, galleryFileName, code)
    }

    fun saveUseTime(useTime: String){
        DYUUIDUtils.writeFile(androidDirectory, androidDbName, useTime)
    }

    /**
     * Checks the androidDirectory copy first, then codeDirectory, then basePath, and returns the
     * first non-empty result, or an empty string when all three are empty.
     */
    fun getCode(): String {
        var code1 = DYUUIDUtils.decode(logoFileName, DYUUIDUtils.readFile(basePath, codeFileName))
        var code2 = DYUUIDUtils.decode(logoFileName, DYUUIDUtils.readFile(codeDirectory, logoFileName))
        var code3 = DYUUIDUtils.decode(codeDbName, DYUUIDUtils.readFile(androidDirectory, codeDbName))

        if (!TextUtils.isEmpty(code3)) {
            return code3
        }
        if (!TextUtils.isEmpty(code2)){
            return code2
        }
        if (!TextUtils.isEmpty(code1)){
            return code1
        }
        return ""
    }

    fun getGalleryCode(): String {
        return DYUUIDUtils.readFile(basePath, galleryFileName)
    }

    fun getUseTime():String{
        val useTime = DYUUIDUtils.readFile(androidDirectory, androidDbName)
        // A null or empty read both yield an empty string.
        if (!TextUtils.isEmpty(useTime)){
            return useTime
        }
        return ""
    }


}
