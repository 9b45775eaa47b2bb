/*
 * Holds the chat service sign-in data: an identifier, a public group and a sign string, which
 * UserInfo reads from the JSON key userChatSign. toString lets the patch layer answer first, then
 * quotes each field.
 */
package com.evmeto.sdk.user.bean;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.io.Serializable;

/**
 * Desc:IM聊天服务相关信息
 */

public class ChatSign implements Serializable {
    public static PatchRedirect patch$Redirect;

    public String identifier;

    public String publicGroup;

    public String sign;

    @Override
    public String toString() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 227, new Class[0], String.class);
        if (proxyResult.isSupport) {
            return (String) proxyResult.result;
        }
        return "ChatSign{" +
                "identifier='" + identifier + '\'' +
                ", publicGroup='" + publicGroup + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
