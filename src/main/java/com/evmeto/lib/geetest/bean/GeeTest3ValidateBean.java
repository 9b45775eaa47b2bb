/*
 * Holds the reply to a captcha validation: a validate string plus two status codes, mapped from
 * JSON by fastjson. The two boolean checks compare those codes with "0".
 */
package com.evmeto.lib.geetest.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.io.Serializable;

public class GeeTest3ValidateBean implements Serializable {
    public static PatchRedirect patch$Redirect;
    @JSONField(name = "validate_str")
    public String validateStr;

    @JSONField(name = "code")
    public String code;

    @JSONField(name = "passcode")
    public String passcode;


    /**
     * Unlike the second-stage bean, these getters return the raw fields, so each may be null when
     * the key was absent from the JSON.
     */
    public String getCode() {
        return code;
    }

    public String getPasscode() {
        return passcode;
    }

    public String getValidateStr() {
        return validateStr;
    }

    /**
     * True only for exactly "0". Because the comparison is "0".equals(passcode), a null passcode
     * gives false rather than throwing, and "00" or " 0" also give false.
     */
    public boolean isPasscodeSuccess() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 3115, new Class[0], Boolean.TYPE);
        return proxy.isSupport ? ((Boolean) proxy.result).booleanValue() : "0".equals(this.passcode);
    }

    /**
     * Applies the same exact-"0" rule to code instead of passcode. For example, a code of "1" or
     * null yields false.
     */
    public boolean isSuccess() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 3114, new Class[0], Boolean.TYPE);
        return proxy.isSupport ? ((Boolean) proxy.result).booleanValue() : "0".equals(this.code);
    }

    public void setCode(String str) {
        this.code = str;
    }

    public void setPasscode(String str) {
        this.passcode = str;
    }

    public void setValidateStr(String str) {
        this.validateStr = str;
    }

    @Override
    public String toString() {
        // When the proxy does not report isSupport, the fields are concatenated as stored, so null
        // values print as null.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 3116, new Class[0], String.class);
        return proxy.isSupport ? (String) proxy.result : "GeeTest3ValidateBean{validateStr='" + this.validateStr + "', code='" + this.code + "', passcode='" + this.passcode + "'}";
    }
}
