/*
 * Holds the reply to a captcha request when a GeeTest check must come first. It carries a
 * verification type, a code token, and nested code data with a challenge string and a gt value.
 * Both toString methods let the patch layer supply the text first; otherwise they print every
 * field, and the outer text embeds the nested object's own toString.
 */
package com.evmeto.sdk.user.bean;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.io.Serializable;

/**
 * Desc:请求验证码,需要极验时返回的结构体
 */
public class CaptchaGeeTestBean implements Serializable {
    public static PatchRedirect patch$Redirect;

    public String verType;

    public String codeToken;

    public CodeData codeData;

    /**
     * Serializable like the outer class, so a serialized CaptchaGeeTestBean can carry its codeData
     * object with it.
     */
    public static class CodeData implements Serializable {
        public static PatchRedirect patch$Redirect;

        public String challenge;

        public String gt;

        @Override
        public String toString() {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 226, new Class[0], String.class);
            if (proxyResult.isSupport) {
                return (String) proxyResult.result;
            }
            return "CodeData{" +
                    "challenge='" + challenge + '\'' +
                    ", gt='" + gt + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // When isSupport is true, the patched result is returned as is and the field text below is
        // never built.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 138, new Class[0], String.class);
        if (proxyResult.isSupport) {
            return (String) proxyResult.result;
        }
        return "CaptchaGeeTestBean{" +
                "verType='" + verType + '\'' +
                ", codeToken='" + codeToken + '\'' +
                ", codeData=" + codeData +
                '}';
    }
}
