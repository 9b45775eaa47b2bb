package com.umeng.umverify.model;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for UMeng one-tap verify's result (UMTokenRet), part of an outside SDK that isn't
 * rebuilt: a JSON object with code, msg and token.
 */
public class UMTokenRet {

    private String code;
    private String msg;
    private String token;

    /**
     * @return the parsed result, or null when json isn't a JSON object
     */
    public static UMTokenRet fromJson(String json) {
        try {
            return JSON.parseObject(json, UMTokenRet.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
