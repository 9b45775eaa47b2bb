/*
 * Keeps the settings configuration in a key-value store named "settings_config", with the whole
 * bean saved as JSON under CONFIG_KEY and each setting's value also saved under its own key.
 * loadConfig reconciles the settings.json file with the cached JSON by version. saveConfig
 * rewrites the cached JSON with a fresh timestamp, and putSetting and getSetting read and write
 * single values directly.
 */
package cn.dalroro.p.setting.manager

import android.text.TextUtils
import cn.dalroro.p.setting.bean.SettingConfigBean
import com.alibaba.fastjson.JSON
import com.evmeto.lib.base.DYEnvConfig
import com.evmeto.lib.utils.DYFileUtils
import com.evmeto.lib.utils.DYKV

object SettingConfigManager {

    private val settingsKv = DYKV.getInstance("settings_config")

    /**
     * Key for the full config JSON; a setting whose key were also "config" would share this slot.
     */
    private const val CONFIG_KEY = "config"
    /**
     * 加载配置文件
     * 先读取存在缓存中的文件，没有，再读取本地文件
     * 如果从缓存读取的文件版本号 小于  本地文件，更新 settings.json文件到缓存
     */
    fun loadConfig(): SettingConfigBean? {

        //1. 先读气缓存文件
        var cacheStr = settingsKv.getString(CONFIG_KEY)

        //2. 读取本地文件
        val localStr = DYFileUtils.readTextFile(
                DYEnvConfig.application.getBaseContext(),
                "settings.json"
        )
        // The local file is parsed on every call, even when the cache is returned, because its
        // version drives the comparison below.
        val localBean = JSON.parseObject(localStr, SettingConfigBean::class.java)

        //3. 判断缓存文件是否存在，不存在写入本地文件数据
        if (cacheStr?.isEmpty() != false) {

            val settingList = localBean?.settingList
            settingList?.takeIf {
                it.isNullOrEmpty() == false
            }?.run {
                forEach {
                    if (TextUtils.isEmpty(it.check) == false) {
                        settingsKv.putString(it.key, it.check)
                    } else {
                        settingsKv.putString(it.key, "")
                    }

                }
            }
            // The stored time is the moment of caching, not a value taken from the file.
            localBean.time = System.currentTimeMillis()
            settingsKv.putString(CONFIG_KEY, JSON.toJSONString(localBean))
            return localBean
        }

        //4. 缓存文件存在，读取缓存配置信息
        val cacheBean = JSON.parseObject(cacheStr, SettingConfigBean::class.java)

        //5. 读取本地文件版本比较 缓存文件版本
        if (localBean!!.version > cacheBean!!.version) {
            //5.1 如果本地文件比较新，更新本地缓存
            val settingList = localBean.settingList

            // When the local version is newer, the list structure comes from the new file but each
            // check is replaced by the value stored under its key, so earlier choices carry over.
            // Example: cache version 3, file version 4 gives file entries with stored values;
            // equal versions return the cache unchanged.
            settingList?.takeIf {
                it.isNullOrEmpty() == false
            }?.run {
                forEach {
                    if (TextUtils.isEmpty(it.key) == false) {
                        val setting = settingsKv.getString(it.key)
                        it.check = setting
                    }
                }
            }

            localBean.time = System.currentTimeMillis()
            settingsKv.putString(CONFIG_KEY, JSON.toJSONString(localBean))
            return localBean
        } else {
            //5.2 缓存文件新 使用缓存文件返回结果
            return cacheBean
        }

    }

    /**
     * 保存配置文件
     */
    fun saveConfig(bean: SettingConfigBean?) {
        // Only the whole JSON is rewritten; per-key values are left as they are.
        bean ?: return

        bean?.time = System.currentTimeMillis()
        settingsKv.putString(CONFIG_KEY, JSON.toJSONString(bean))
    }

    fun putSetting(key: String?, value: String?) {
        // Updates only the per-key value, so the JSON under CONFIG_KEY keeps its old check until
        // saveConfig runs or a newer version is merged.
        settingsKv.putString(key, value)
    }

    fun getSetting(key: String): String? {
        return settingsKv.getString(key)
    }


}
