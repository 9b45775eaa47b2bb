/*
 * Describes one linked account of a user, with a string binding flag, a nickname, and a union type
 * with its display name; UserInfo keeps a list of these. isBinded turns the string flag into a
 * boolean, and both methods let the patch layer answer first.
 */
package com.evmeto.sdk.user.bean;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.io.Serializable;

/**
 * Desc:账号数据抽象
 */
public class Member implements Serializable {
    public static PatchRedirect patch$Redirect;

    public String isBind;

    public String nickname;

    public String unionType;

    public String unionTypeName;

    /**
     * Only the exact string "1" counts as bound; null, "0", " 1" or "true" all give false, and
     * calling equals on the literal cannot throw when isBind is null.
     */
    public boolean isBinded() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 140, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupport) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        return "1".equals(isBind);
    }

    @Override
    public String toString() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 139, new Class[0], String.class);
        if (proxyResult.isSupport) {
            return (String) proxyResult.result;
        }
        return "Member{" +
                "isBind='" + isBind + '\'' +
                ", nickname='" + nickname + '\'' +
                ", unionType='" + unionType + '\'' +
                ", unionTypeName='" + unionTypeName + '\'' +
                '}';
    }
}
