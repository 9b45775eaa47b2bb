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

    /**
     * The same code goes to three files. The first two use logoFileName as the b(...) key and the
     * third uses codeDbName. getCode must use the same key for each file.
     */
    fun saveCodes(code: String){
        DYUUIDUtils.f(basePath, codeFileName, DYUUIDUtils.b(logoFileName, code))
        DYUUIDUtils.f(codeDirectory, logoFileName, DYUUIDUtils.b(logoFileName, code))
        DYUUIDUtils.f(androidDirectory, codeDbName, DYUUIDUtils.b(codeDbName, code))
    }

    /**
     * Stored as given, without the b(...) step that saveCodes applies.
     */
    fun saveGalleryCode(code:String){
        DYUUIDUtils.f(basePath, galleryFileName, code)
    }

    fun saveUseTime(useTime: String){
        DYUUIDUtils.f(androidDirectory, androidDbName, useTime)
    }

    fun getCode(): String {
        var code1 = DYUUIDUtils.a(logoFileName, DYUUIDUtils.e(basePath, codeFileName))
        var code2 = DYUUIDUtils.a(logoFileName, DYUUIDUtils.e(codeDirectory, logoFileName))
        var code3 = DYUUIDUtils.a(codeDbName, DYUUIDUtils.e(androidDirectory, codeDbName))

        // The androidDirectory copy is checked first, then codeDirectory, then basePath. Returns
        // "" if all three are empty.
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
        return DYUUIDUtils.e(basePath, galleryFileName)
    }

    fun getUseTime():String{
        val useTime = DYUUIDUtils.e(androidDirectory, androidDbName)
        if (!TextUtils.isEmpty(useTime)){
            return useTime
        }
        return ""
    }


}
