/*
 * Writes the user's login tokens and profile fields into the SharedPreferences held by the
 * UserInfoManager singleton, and can wipe them. Each method builds one editor, chains its puts and
 * applies them, so a read straight after sees the new values in memory while the disk write
 * finishes in the background. Both profile savers write "uid", "nickname", "avatar", "sex" and
 * "birthday", so whichever ran last decides those keys. Every method first defers to the patch
 * proxy and returns early when it reports support.
 */
package com.evmeto.sdk.user.utils;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.sdk.user.UserInfoManager;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.bean.UserInfo;

import java.util.List;

/**
 * 用户信息缓存模块
 * Cache user information via SharedPreferences
 */

public class UserInfoUtils {

    public static PatchRedirect patchRedirect;

    /**
     * 保存用户token信息
     */
    public static void saveLoginBean(LoginBean loginBean) {
        // Returns without writing anything when the patch proxy reports support.
        if (PatchProxy.proxy(new Object[]{loginBean}, null, patchRedirect, true, 83, new Class[]{LoginBean.class}, Void.TYPE).isSupport) {
            return;
        }
        SharedPreferences.Editor editor = UserInfoManager.getInstance().getPreferences().edit();
        // A null field here is passed to putString as null, which SharedPreferences treats as
        // removing that key rather than storing an empty value.
        editor.putString("accessToken", loginBean.accessToken)
                .putString("refreshTime", loginBean.refreshTime)
                .putString("refreshToken", loginBean.refreshToken)
                .putString("isReg", loginBean.isReg);
        // apply returns at once and gives no success flag, unlike commit.
        editor.apply();
    }

    /**
     * 保存用户个人基本信息
     */
    public static void saveUserInfo(UserInfo userInfo) {
        if (PatchProxy.proxy(new Object[]{userInfo}, null, patchRedirect, true, 82, new Class[]{UserInfo.class}, Void.TYPE).isSupport) {
            return;
        }
        List<String> list = userInfo.clothPressIdList;
        // Only the first id is stored under "clothPressId". A null or empty list stores "" there
        // rather than null. The full list is also kept as JSON under "clothPressIdList" (nothing
        // when it is null).
        String clothPressId = (list == null || list.isEmpty()) ? "" : userInfo.clothPressIdList.get(0);
        SharedPreferences.Editor editor = UserInfoManager.getInstance().getPreferences().edit();
        // chatSign and memberUnion are stored as fastjson text rather than objects, so readers
        // must parse them back. The verified flag goes under the key "VERIFIED_AUTHOR", not under
        // its field name.
        editor.putString("uid", userInfo.uid)
                .putString("avatar", userInfo.avatar)
                .putString("birthday", userInfo.birthday)
                .putString("chatSign", JSON.toJSONString(userInfo.chatSign))
                .putString("city", userInfo.city)
                .putString("memberUnion", JSON.toJSONString(userInfo.memberUnion))
                .putString("nation", userInfo.nation)
                .putString("nickname", userInfo.nickname)
                .putString("phone", userInfo.phone)
                .putString("province", userInfo.province).putString("clothPressId", clothPressId)
                .putString("clothPressIdList", list == null ? null : JSON.toJSONString(list))
                .putString("VERIFIED_AUTHOR", userInfo.isVerifiedAuthor)
                .putString("sex", userInfo.sex);
        editor.apply();
    }

    /**
     * 保存用户个人基本信息
     */
    public static void saveUserInfoJson(String userInfoJson) {
        if (PatchProxy.proxy(new Object[]{userInfoJson}, null, patchRedirect, true, 85, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        // Any key missing from the JSON makes getString return null, and putString(null) then
        // removes that preference. For example, a payload without "qq" deletes a previously stored
        // "qq" value instead of keeping it.
        JSONObject json = JSON.parseObject(userInfoJson);
        SharedPreferences.Editor editor = UserInfoManager.getInstance().getPreferences().edit();
        // Several JSON names differ from the stored keys: "avatar_big" goes to "avatar", "place"
        // to "user_place", "signature" to "user_signature" and "encUid" to "encrypted_uid".
        // Readers must use the stored names.
        editor.putString("uid", json.getString("uid"))
                .putString("username", json.getString("username"))
                .putString("nickname", json.getString("nickname"))
                .putString("email", json.getString("email"))
                .putString("qq", json.getString("qq"))
                .putString("mobile_phone", json.getString("mobile_phone"))
                .putString("is_foreign_tel", json.getString("is_foreign_tel"))
                .putString("phone_status", json.getString("phone_status"))
                .putString("email_status", json.getString("email_status"))
                .putString("avatar", json.getString("avatar_big"))
                .putString("avatar_middle", json.getString("avatar_middle"))
                .putString("location", json.getString("location"))
                .putString("sex", json.getString("sex"))
                .putString("birthday", json.getString("birthday"))
                .putString("is_reg_by_third", json.getString("is_reg_by_third"))
                .putString("user_place", json.getString("place"))
                .putString("user_signature", json.getString("signature"))
                .putString("follow", json.getString("follow"))
                .putString("ident", json.getString("ident"))
                .putString("ident_status", json.getString("ident_status"))
                .putString("encrypted_uid", json.getString("encUid"))
                .putString("lastlogin", json.getString("lastlogin"));
        editor.apply();
    }

    /**
     * 清除用户信息
     */
    public static void clearUserInfo() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 84, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        SharedPreferences.Editor editor = UserInfoManager.getInstance().getPreferences().edit();
        // clear drops every key in this preferences file, not only the profile fields. That
        // includes the tokens written by saveLoginBean.
        editor.clear().apply();
    }
}
