/*
 * Carries the three strings of a second-stage captcha check, which fastjson maps to the
 * geetest_challenge, geetest_validate and geetest_seccode keys. The getters never return null,
 * while toString reads the raw fields.
 */
package com.evmeto.lib.geetest.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.io.Serializable;

public class GeeTest3SecondValidateBean implements Serializable {
    public static PatchRedirect patch$Redirect;
    /**
     * The JSON key differs from the field name, so serialising and parsing use geetest_challenge,
     * not challenge.
     */
    @JSONField(name = "geetest_challenge")
    public String challenge;

    @JSONField(name = "geetest_validate")
    public String validate;

    @JSONField(name = "geetest_seccode")
    public String seccode;


    /**
     * A null field is replaced by "" in place, so the same null-to-"" rule also holds for the
     * other two getters. After one call, toString shows '' instead of null.
     */
    public String getChallenge() {
        if (challenge == null) {
            challenge = "";
        }
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getSeccode() {
        if (seccode == null) {
            seccode = "";
        }
        return seccode;
    }

    public void setSeccode(String seccode) {
        this.seccode = seccode;
    }

    public String getValidate() {
        if (validate == null) {
            validate = "";
        }
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    @Override
    public String toString() {
        // If the proxy result has isSupport set, its result is returned. Otherwise the string is
        // built from the raw fields, so unread null fields print as null.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 3113, new Class[0], String.class);
        return proxy.isSupport ? (String) proxy.result : "GeeTest3SecondValidateBean{challenge='" + challenge + "', validate='" + validate + "', seccode='" + seccode + "'}";
    }
}
