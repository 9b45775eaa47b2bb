/*
 * Stores the logged-in user's data as entries in the private "Config" SharedPreferences and offers
 * typed getters and setters over it. Lists and objects such as memberUnion and chatSign are kept
 * as JSON strings and decoded with fastjson on every read, and getUserInfo assembles a fresh
 * UserInfo from the individual keys. Reads fall back to "", false or 0 when a key is absent, so a
 * missing value looks empty rather than null. Besides the preferences it keeps the platform app
 * ids only in memory, and a registry of named DYKV stores so that clearAll can wipe every store
 * that was handed out through registerStorage.
 */
package com.evmeto.sdk.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYLibUtilsConfig;
import com.evmeto.sdk.user.bean.ChatSign;
import com.evmeto.sdk.user.bean.Member;
import com.evmeto.sdk.user.bean.UserInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserInfoManager implements SHARE_PREF_KEYS {

    /**
     * Proxy hook checked at the start of the patched methods; when the result reports isSupport,
     * its value is returned instead of running the body.
     */
    public static PatchRedirect patchRedirect;
    /**
     * Name of the DYKV store that holds the registry of storage names.
     */
    public static final String STORAGE_KEY = "userInfoStorageKey";
    /**
     * Key, inside the registry store, of the string set listing every name passed to
     * registerStorage.
     */
    public static final String STORAGE_SET_KEY = "userInfoStorageSetKey";
    public static UserInfoManager instance;
    /**
     * These app ids live only in memory: they are not written to preferences, so they start at
     * these values for each new instance and change only through the setters.
     */
    public String qqAppId = "YOUR_QQ_APP_ID";
    public String wxAppId = "YOUR_WX_APP_ID";
    public String weiboAppId = "YOUR_WEIBO_APP_ID";
    public boolean inited = false;
    /**
     * Resolved when the instance is created, from the context held by DYLibUtilsConfig.
     */
    public SharedPreferences preferences = DYLibUtilsConfig.getContext().getSharedPreferences("Config", Context.MODE_PRIVATE);

    /**
     * Below 10000 the count is printed with at most two decimals, e.g. 1234.5 gives "1234.5"; from
     * 10000 up it is divided by 10000, printed with exactly two decimals and suffixed with 万, e.g.
     * 15000 gives 1.5, then "1.50万".
     */
    public static String formatCount(double count) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Double(count)}, null, patchRedirect, true, 275, new Class[]{Double.TYPE}, String.class);
        if (result.isSupport) {
            return (String) result.result;
        }
        DecimalFormat format = new DecimalFormat("0.##");
        return count < 10000.0d ? format.format(count) : String.format("%.2f", Double.valueOf(count / 10000.0d)) + "万";
    }

    /**
     * Lazily creates the shared instance when none exists, then returns it.
     */
    public static UserInfoManager getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 252, new Class[0], UserInfoManager.class);
        if (result.isSupport) {
            return (UserInfoManager) result.result;
        }
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public String getPhone() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 267, new Class[0], String.class);
        return result.isSupport ? (String) result.result : getPreferences().getString("phone", "");
    }

    /**
     * Records the name in the registry before returning the named store, so clearAll can find and
     * clear it later; adding a name that is already in the set leaves the set unchanged.
     */
    public DYKV registerStorage(String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{name}, this, patchRedirect, false, 280, new Class[]{String.class}, DYKV.class);
        if (result.isSupport) {
            return (DYKV) result.result;
        }
        Set<String> all = DYKV.getInstance(STORAGE_KEY).getStringSet(STORAGE_SET_KEY);
        all.add(name);
        DYKV.getInstance(STORAGE_KEY).putStringSet(STORAGE_SET_KEY, all);
        return DYKV.getInstance(name);
    }

    public String getWxAppId() {
        return this.wxAppId;
    }

    /**
     * Logged in means both the access token and the refresh token are non-empty; one without the
     * other counts as logged out.
     */
    public boolean isLoggedIn() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 265, new Class[0], Boolean.TYPE);
        return result.isSupport ? ((Boolean) result.result).booleanValue() : !TextUtils.isEmpty(getStringPref("accessToken")) && !TextUtils.isEmpty(getStringPref("refreshToken"));
    }

    public void setNickname(String nickname) {
        if (PatchProxy.proxy(new Object[]{nickname}, this, patchRedirect, false, 256, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // read right after sees the new value.
        getPreferences().edit().putString("nickname", nickname).apply();
    }

    public void setQqAppId(String appId) {
        this.qqAppId = appId;
    }

    public void setWeiboAppId(String appId) {
        this.weiboAppId = appId;
    }

    /**
     * Generic string writer used by setPhone; it writes through apply like setNickname.
     */
    public void putString2(String key, String value) {
        if (PatchProxy.proxy(new Object[]{key, value}, this, patchRedirect, false, 269, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        getPreferences().edit().putString(key, value).apply();
    }

    public void setPhone(String phone) {
        if (PatchProxy.proxy(new Object[]{phone}, this, patchRedirect, false, 268, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        putString2("phone", phone);
    }

    public void setWxAppId(String appId) {
        this.wxAppId = appId;
    }

    /**
     * Clears every registered store first and the registry last, since clearing the registry first
     * would lose the names to iterate. The "Config" preferences are not touched here.
     */
    public void clearAll() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 281, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        for (String name : DYKV.getInstance(STORAGE_KEY).getStringSet(STORAGE_SET_KEY)) {
            DYKV.getInstance(name).clear();
        }
        DYKV.getInstance(STORAGE_KEY).clear();
    }

    public String getAccessToken() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 257, new Class[0], String.class);
        return result.isSupport ? (String) result.result : getStringPref("accessToken");
    }

    public String getAvatar() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 272, new Class[0], String.class);
        return result.isSupport ? (String) result.result : getStringPref("avatar");
    }

    public String getBirthday() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 273, new Class[0], String.class);
        return result.isSupport ? (String) result.result : getStringPref("birthday");
    }

    public ChatSign getChatSign() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 276, new Class[0], ChatSign.class);
        // Decodes the JSON stored under "chatSign" on each call, so each call returns a newly
        // parsed object.
        return result.isSupport ? (ChatSign) result.result : JSON.parseObject(getStringPref("chatSign"), ChatSign.class);
    }

    public String getClothPressId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 274, new Class[0], String.class);
        return result.isSupport ? (String) result.result : getStringPref("clothPressId");
    }

    public List<String> getClothPressIdList() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 278, new Class[0], List.class);
        if (result.isSupport) {
            return (List) result.result;
        }
        String stringPref = getStringPref("clothPressIdList");
        // When nothing is stored, a new empty list is returned instead of parsing the empty
        // string.
        return TextUtils.isEmpty(stringPref) ? new ArrayList() : JSON.parseArray(stringPref, String.class);
    }

    /**
     * Kept as a string; LoginHelper.refreshTokenIfExpired parses it to a long and compares it with
     * server time in milliseconds.
     */
    public String getRefreshTime() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 266, new Class[0], String.class);
        return result.isSupport ? (String) result.result : getStringPref("refreshTime");
    }

    /**
     * Builds a new UserInfo on each call from the stored keys; chatSign and memberUnion are parsed
     * from JSON, and isVerifiedAuthor comes from the "VERIFIED_AUTHOR" key.
     */
    public UserInfo getUserInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 279, new Class[0], UserInfo.class);
        if (result.isSupport) {
            return (UserInfo) result.result;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.uid = getStringPref("uid");
        userInfo.avatar = getStringPref("avatar");
        userInfo.birthday = getStringPref("birthday");
        userInfo.chatSign = getChatSign();
        userInfo.city = getStringPref("city");
        userInfo.nation = getStringPref("nation");
        userInfo.nickname = getStringPref("nickname");
        userInfo.phone = getStringPref("phone");
        userInfo.province = getStringPref("province");
        userInfo.sex = getStringPref("sex");
        userInfo.memberUnion = getMemberUnion();
        userInfo.clothPressId = getStringPref("clothPressId");
        userInfo.isVerifiedAuthor = getStringPref("VERIFIED_AUTHOR");
        return userInfo;
    }

    public String getLongToken() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 259, new Class[0], String.class);
        return result.isSupport ? (String) result.result : getStringPref("long_token");
    }

    /**
     * Reads the same "memberUnion" key and parses it the same way as getMemberUnion.
     */
    public List<Member> getMemberList() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 261, new Class[0], List.class);
        return result.isSupport ? (List) result.result : JSON.parseArray(getStringPref("memberUnion"), Member.class);
    }

    public List<Member> getMemberUnion() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 277, new Class[0], List.class);
        return result.isSupport ? (List) result.result : JSON.parseArray(getStringPref("memberUnion"), Member.class);
    }

    public String getNickname() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 271, new Class[0], String.class);
        return result.isSupport ? (String) result.result : getStringPref("nickname");
    }

    public String getQqAppId() {
        return this.qqAppId;
    }

    public String getRefreshToken() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 258, new Class[0], String.class);
        return result.isSupport ? (String) result.result : getStringPref("refreshToken");
    }

    public String getWeiboAppId() {
        return this.weiboAppId;
    }

    public String getSex() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 255, new Class[0], String.class);
        return result.isSupport ? (String) result.result : getStringPref("sex");
    }

    /**
     * Falls back to the "Config" file from DYEnvConfig.application when the field is null, so both
     * paths read the same preferences file.
     */
    public SharedPreferences getPreferences() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 253, new Class[0], SharedPreferences.class);
        if (result.isSupport) {
            return (SharedPreferences) result.result;
        }
        if (this.preferences == null) {
            return DYEnvConfig.application.getSharedPreferences("Config", Context.MODE_PRIVATE);
        }
        return this.preferences;
    }

    public String getUid() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 270, new Class[0], String.class);
        return result.isSupport ? (String) result.result : getStringPref("uid");
    }

    /**
     * Reads the same "uid" key as getUid.
     */
    public String getUserId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 254, new Class[0], String.class);
        return result.isSupport ? (String) result.result : getStringPref("uid");
    }

    public boolean getBooleanPref(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, patchRedirect, false, 264, new Class[]{String.class}, Boolean.TYPE);
        return result.isSupport ? ((Boolean) result.result).booleanValue() : getPreferences().getBoolean(key, false);
    }

    public int getIntPref(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, patchRedirect, false, 263, new Class[]{String.class}, Integer.TYPE);
        return result.isSupport ? ((Integer) result.result).intValue() : getPreferences().getInt(key, 0);
    }

    public long getLongPref(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, patchRedirect, false, 262, new Class[]{String.class}, Long.TYPE);
        return result.isSupport ? ((Long) result.result).longValue() : getPreferences().getLong(key, 0L);
    }

    /**
     * Missing keys give "", which is what the token, list and isLoggedIn checks rely on to detect
     * absent values.
     */
    public String getStringPref(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, patchRedirect, false, 260, new Class[]{String.class}, String.class);
        return result.isSupport ? (String) result.result : getPreferences().getString(key, "");
    }
}
