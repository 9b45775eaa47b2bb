/*
 * Keeps one shared A/B test dot configuration in memory and mirrors it as JSON in DYKV under
 * CACHE_KEY. loadConfig fills the in-memory config from DYKV only while it is still null.
 * saveConfig replaces it and writes it back. isNewerVersion compares an incoming numeric version
 * with the held one, so a caller can decide whether to save a new config.
 */
package com.evmeto.sdk.dot2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.sdk.dot2.bean.DotABTestBean;
import com.evmeto.sdk.dot2.bean.DotABTestConfigBean;

import java.util.List;

/**
 * 打点ab配置
 */
public class DotABTestManager {

    public static final String CACHE_KEY = "dot_ab_test";
    public static DotABTestManager instance;
    public DotABTestConfigBean config;

    /**
     * Creates the instance on the first call and hands back the same one afterwards.
     */
    public static DotABTestManager getInstance(){
        if(instance == null){
            instance = new DotABTestManager();
        }
        return instance;
    }

    /**
     * 获取ab测试打点列表
     */
    public List<DotABTestBean> getConfigList(){
        // Null when nothing has been loaded or saved yet, so callers must null-check the result.
        if(config != null){
            return config.config;
        }
        return null;
    }

    public boolean hasCache(){
        String data = DYKV.getInstance().getString(CACHE_KEY);
        return !TextUtils.isEmpty(data);
    }

    /**
     * 判断是否新版本
     */
    public boolean isNewerVersion(String verStr){
        if(TextUtils.isEmpty(verStr)){
            return false;
        }

        try {
            // Example: with a held version of 3, "5" gives true and "3" gives false. A non-numeric
            // string is printed and yields false. With no config held, any numeric string counts
            // as newer.
            int ver = Integer.parseInt(verStr);
            if(config == null || ver > config.version){
                return true;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 加载配置
     */
    public void loadConfig(){
        // Once a config is in memory the stored copy is not reread, so only saveConfig changes it
        // afterwards.
        if(config != null){
            return;
        }

        String data = DYKV.getInstance().getString(CACHE_KEY);
        if(!TextUtils.isEmpty(data)){
            config = JSON.parseObject(data, DotABTestConfigBean.class);
        }
    }

    public void saveConfig(DotABTestConfigBean config){
        this.config = config;
        DYKV.getInstance().putString(CACHE_KEY, JSON.toJSONString(this.config));
    }

}
