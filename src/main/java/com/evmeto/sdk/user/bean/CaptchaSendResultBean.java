/*
 * Carries the verification type returned after a captcha is sent. toString returns patched text
 * when the patch layer supports it, or else this one field in braces.
 */
package com.evmeto.sdk.user.bean;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.io.Serializable;

/**
 * Desc:发送验证码的返回结构体
 */
public class CaptchaSendResultBean implements Serializable {
    public static PatchRedirect patch$Redirect;

    public String verType;

    @Override
    public String toString() {
        // A null verType is printed as the text null rather than throwing.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 81, new Class[0], String.class);
        if (proxyResult.isSupport) {
            return (String) proxyResult.result;
        }
        return "CaptchaSendResultBean{" +
                "verTpye='" + verType + '\'' +
                '}';
    }
}
