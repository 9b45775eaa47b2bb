/*
 * Holds a user's profile as read from JSON: id, avatar, birthday, location, phone, sex and
 * nickname, plus chat sign data and the list of linked accounts, press id fields and an author
 * flag. toString lets the patch layer answer first; otherwise it prints the fields from uid
 * through sex and nests the text of chatSign and of each Member in memberUnion.
 */
package com.evmeto.sdk.user.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
    public static PatchRedirect patch$Redirect;

    public String uid;

    /**
     * 用户头像
     */
    public String avatar;

    public String birthday;

    /**
     * fastjson fills this field from the JSON key userChatSign, not chatSign, and writes it back
     * under that same key.
     */
    @JSONField(name = "userChatSign")
    public ChatSign chatSign;

    public String city;

    /**
     * 绑定账号列表
     */
    public List<Member> memberUnion;

    public String nation;

    /**
     * 昵称
     */
    public String nickname;

    public String phone;

    public String province;

    public String sex;

    public String clothPressId;
    public List<String> clothPressIdList;


    public String isVerifiedAuthor;

    @Override
    public String toString() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 282, new Class[0], String.class);
        if (proxyResult.isSupport) {
            return (String) proxyResult.result;
        }
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", avatar='" + avatar + '\'' +
                ", birthday='" + birthday + '\'' +
                ", chatSign=" + chatSign +
                ", city='" + city + '\'' +
                ", memberUnion=" + memberUnion +
                ", nation='" + nation + '\'' +
                ", nickname='" + nickname + '\'' +
                ", phone='" + phone + '\'' +
                ", province='" + province + '\'' +
                ", sex='" + sex + '\'' +
                '}';
    }
}
