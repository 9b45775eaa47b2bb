package com.evmeto.sdk.user.bean;

import java.io.Serializable;

/**
 * The tokens a login or a token refresh answers with. UserInfoUtils.saveLoginBean stores them.
 */
public class LoginBean implements Serializable {

    public String accessToken;

    public String refreshToken;

    /**
     * Server time in milliseconds after which the tokens are refreshed.
     */
    public String refreshTime;

    /**
     * "1" when this login registered a new account.
     */
    public String isReg;
}
