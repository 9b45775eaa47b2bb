package com.evmeto.sdk.user;

import com.evmeto.sdk.net.DYHostAPI;

/**
 * Settings of the user API: its host, the business and client types sent with requests, and the
 * login kinds UserProxy.loginWithToken tells apart.
 */
public class Constants {

    /**
     * The user API server, sent as the "host" parameter of every UserApi call. It is the net SDK's
     * API host (a setting pointing at this machine); init reads it again.
     */
    public static String API_HOST = DYHostAPI.stellarApiUrl;

    /** The business this app signs in for. */
    public static final String BIZ_TYPE = "1";

    /** The client kind sent with a third-party login. */
    public static final String CLIENT_TYPE = "android";

    /** Login with the caller's own parameters (UserKit.loginWithParams). */
    public static final String DEFAULT_LOGIN_TOKEN = "0";

    /** A visitor login: listeners are told the user is a visitor. */
    public static final String VISITOR_LOGIN_TOKEN = "2";

    /** The login kind that LoginHelper.requestLogin sends to alternateLogin instead of login. */
    public static final String ALTERNATE_LOGIN_TYPE = "1";

    /** One-tap login with a carrier token (QuickLoginHelper), sent to alternateLogin. */
    public static final String TOKEN_LOGIN_TYPE = ALTERNATE_LOGIN_TYPE;

    public static void init() {
        API_HOST = DYHostAPI.stellarApiUrl;
    }
}
