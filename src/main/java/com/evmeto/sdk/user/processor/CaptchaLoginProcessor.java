/*
 * Runs a phone-code login in two stages behind a GeeTest v3 captcha. login() asks the server for a
 * code token; when the reply's error is one of the two captcha codes, verifyCaptcha shows the
 * challenge and on success repeats the token request with its results, until error 0 yields a
 * token that is stored and reported through CaptchaCallback.onCaptchaSuccess. The caller then
 * stores the user's phone code with setPendingCode and calls startVerify, which posts it with the
 * stored token to loginByCode and reports through LoginProcessor's LoginCallback. The codeToken
 * field is the state both stages share.
 */
package com.evmeto.sdk.user.processor;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.geetest.GeeTest3Manager;
import com.evmeto.lib.geetest.bean.GeeTest3SecondValidateBean;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.Constants;
import com.evmeto.sdk.user.api.UserApi;
import com.evmeto.sdk.user.bean.LoginBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaLoginProcessor extends LoginProcessor {
    public static PatchRedirect patchRedirect32;


    /**
     * 返回此错误码时需要进行极验验证
     */
    public static final int ERROR_CAPTCHA_REQUIRED = 1407020000;

    /**
     * 返回此错误码时需要进行极验验证
     */
    public static final int ERROR_CAPTCHA_INVALID = 1407020001;

    /**
     * Sent as verType on every token request by appendParams.
     */
    public static final String VER_TYPE = "v3";

    /**
     * 区号
     */
    public String areaCode;
    /**
     * 手机号
     */
    public String phone;
    /**
     * 为获取极验的参数，此项作为第一次请求极验可以没有
     */
    public String codeToken;
    /**
     * Created lazily by login() and reused across captcha rounds; release() drops it so the next
     * login() builds a new one.
     */
    public GeeTest3Manager geeTestManager;

    /**
     * Phone code set by the caller through setPendingCode and passed to loginByCode by startVerify
     * without any check.
     */
    public String pendingCode;

    /**
     * Receives the token-stage results; every use checks it for null, so it may be left unset.
     */
    public CaptchaCallback captchaCallback;

    /**
     * codeToken starts null, so the first token request omits it.
     */
    public CaptchaLoginProcessor(Context context, String areaCode, String phone, LoginCallback callback, CaptchaCallback captchaCallback) {
        super(context, callback);
        this.areaCode = areaCode;
        this.phone = phone;
        this.captchaCallback = captchaCallback;
    }

    @Override
    public void release() {
        // If PatchProxy reports the call as handled, the body is skipped; the same guard opens
        // each method below.
        if (PatchProxy.proxy(new Object[0], this, patchRedirect32, false, 175, new Class[0], Void.TYPE).isSupport)
            return;
        super.release();
        // codeToken is not cleared here, so a later login() still sends the last token received.
        geeTestManager = null;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void login() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect32, false, 173, new Class[0], Void.TYPE).isSupport)
            return;

        loading = true;

        if(geeTestManager == null){

            // The application context only serves the GeeTest manager: the context field then
            // holds a non-Activity, so showDialog and dismissDialog do nothing.
            if(context==null){
                context = DYEnvConfig.application;
            }

            geeTestManager = new GeeTest3Manager(context);
        }

        this.showDialog("登录中…");

        // Passes the stored token, null on a first attempt, and no captcha results, so
        // requestCodeToken starts from an empty map.
        requestCodeToken(codeToken, null);
    }

    /**
     * geeTestInfo is the data.codeData string from the server reply and goes to
     * GeeTest3Manager.startVerify; the token is stored so the next request carries the one issued
     * for this challenge.
     */
    private void verifyCaptcha(String geeTestInfo, final String codeToken) {
        if (PatchProxy.proxy(new Object[]{geeTestInfo, codeToken}, this, patchRedirect32, false, 177, new Class[]{String.class, String.class}, Void.TYPE).isSupport)
            return;
        this.codeToken = codeToken;
        // A new delegate replaces the earlier one on each round, so it always captures the latest
        // codeToken.
        geeTestManager.setDelegate(new GeeTest3Manager.GeeTest3Delegate() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onSuccess(GeeTest3SecondValidateBean codeData) {
                if (PatchProxy.proxy(new Object[]{codeData}, this, patchRedirect, false, 236, new Class[]{GeeTest3SecondValidateBean.class}, Void.TYPE).isSupport)
                    return;
                dismissDialog();
                geeTestManager.dismiss();
                // With appendParams the retry sends these three bracketed fields plus codeToken
                // (when non-empty), areaCode, phone, bizType and verType, seven fields in all.
                Map<String, String> params = new HashMap<>();
                params.put("codeData[challenge]", codeData.getChallenge());
                params.put("codeData[validate]", codeData.getValidate());
                params.put("codeData[seccode]", codeData.getSeccode());
                requestCodeToken(codeToken, params);
            }

            @Override
            public void onCancel() {
                // Cancel, GeeTest error and JSON failure all report -10001, so only msg tells them
                // apart.
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 234, new Class[0], Void.TYPE).isSupport)
                    return;
                dismissDialog();
                if (captchaCallback != null) {
                    captchaCallback.onCaptchaError(-10001, "已取消");
                }
            }


            @Override
            public void onError(boolean flag) {
                if (PatchProxy.proxy(new Object[]{new Byte(flag ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 235, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport)
                    return;

                geeTestManager.dismiss();
                //人机验证出错时关闭加载框
                dismissDialog();
                if (captchaCallback != null) {
                    captchaCallback.onCaptchaError(-10001, "内部错误");
                }
            }
        });
        geeTestManager.startVerify(geeTestInfo);
    }

    private void setCodeToken(String codeToken) {
        this.codeToken = codeToken;
    }

    private void requestCodeToken(String codeToken, Map<String, String> param) {
        if (PatchProxy.proxy(new Object[]{codeToken, param}, this, patchRedirect32, false, 176, new Class[]{String.class, Map.class}, Void.TYPE).isSupport)
            return;
        // A null map is replaced so appendParams always has a map to fill; a passed map is filled
        // in place.
        if (param == null) {
            param = new HashMap<>();
        }
        Map<String, String> params = appendParams(codeToken, param);
        // Each call starts a new subscription; the reply body is expected as a raw String, cast in
        // onNext(Object).
        ServiceGenerator.createService(UserApi.class).getCodeToken(Constants.API_HOST, params).subscribe(new APISubscriber() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onNext(Object o) {
                if (PatchProxy.proxy(new Object[]{o}, this, patchRedirect, false, 200, new Class[]{Object.class}, Void.TYPE).isSupport)
                    return;
                onNext((String) o);
            }

            public void onNext(String responseBody) {
                if (PatchProxy.proxy(new Object[]{responseBody}, this, patchRedirect, false, 199, new Class[]{String.class}, Void.TYPE).isSupport)
                    return;
                try {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    // getInt throws when error is missing or not numeric, which lands in the
                    // JSONException branch; msg falls back to empty.
                    int error = jsonObject.getInt("error");
                    String msg = jsonObject.optString("msg", "");

                    switch (error) {
                        // Example: a reply with error 1407020000 and data holding codeToken T and
                        // codeData G starts the captcha with G and token T; once solved,
                        // requestCodeToken runs again with T and the captcha results.
                        case ERROR_CAPTCHA_REQUIRED:
                        case ERROR_CAPTCHA_INVALID:
                            //需要极验验证
                            JSONObject data = jsonObject.getJSONObject("data");
                            // This local shadows the parameter, so the token from this reply, not
                            // the one sent, drives the next round.
                            String codeToken = data.getString("codeToken");
                            String geeTestInfo = data.getString("codeData");
                            verifyCaptcha(geeTestInfo, codeToken);
                            break;
                        // A missing data object or codeToken here throws JSONException and is
                        // reported as an internal error instead of success.
                        case 0:
                            //请求成功
                            // The token is stored before onCaptchaSuccess runs, so calling
                            // startVerify from it sends this token.
                            String geetestToken = jsonObject.getJSONObject("data").getString("codeToken");
                            setCodeToken(geetestToken);
                            if (captchaCallback != null) {
                                captchaCallback.onCaptchaSuccess();
                            }
                            dismissDialog();
                            break;
                        // Any other error value is forwarded with the server's own code and msg.
                        default:
                            //其它错误
                            if (captchaCallback != null) {
                                captchaCallback.onCaptchaError(error, msg);
                            }
                            dismissDialog();
                            break;
                    }
                } catch (JSONException e) {
                    // Covers malformed bodies and missing fields in every branch, so a parse
                    // failure still closes the dialog and reports -10001.
                    e.printStackTrace();
                    dismissDialog();
                    if (captchaCallback != null) {
                        captchaCallback.onCaptchaError(-10001, "内部错误");
                    }
                }
            }

            @Override
            public void onError(int code, String msg, Throwable e) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), msg, e}, this, patchRedirect, false, 198, new Class[]{Integer.TYPE, String.class, Throwable.class}, Void.TYPE).isSupport)
                    return;

                // Failures reported by APISubscriber pass their code and msg straight to the
                // captcha callback.
                if (captchaCallback != null) {
                    captchaCallback.onCaptchaError(code, msg);
                }
                dismissDialog();
            }
        });
    }

    /**
     * Adds fields to the given map and returns that same map; codeToken is added only when
     * non-empty. Example: a null token and an empty map yield four entries: areaCode, phone,
     * bizType and verType v3.
     */
    private Map<String, String> appendParams(String codeToken, Map<String, String> params) {
        // A handled proxy call returns its own map and leaves params untouched.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{codeToken, params}, this, patchRedirect32, false, 179, new Class[]{String.class, Map.class}, Map.class);
        if (proxyResult.isSupport) {
            return (Map) proxyResult.result;
        }
        if (!TextUtils.isEmpty(codeToken)) {
            params.put("codeToken", codeToken);
        }
        params.put("areaCode", areaCode);
        params.put("phone", phone);
        params.put("bizType", Constants.BIZ_TYPE);
        params.put("verType", VER_TYPE);

        return params;
    }

    /**
     * Sends the code with whatever codeToken holds, which is the accepted token only after
     * onCaptchaSuccess and may be null before any token reply.
     */
    private void loginWithCode(String phoneCode) {
        if (PatchProxy.proxy(new Object[]{phoneCode}, this, patchRedirect32, false, 178, new Class[]{String.class}, Void.TYPE).isSupport)
            return;
        ServiceGenerator.createService(UserApi.class).loginByCode(Constants.API_HOST, areaCode, phone, Constants.BIZ_TYPE,
                phoneCode, codeToken).subscribe(new APISubscriber() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onNext(Object o) {
                if (PatchProxy.proxy(new Object[]{o}, this, patchRedirect, false, 91, new Class[]{Object.class}, Void.TYPE).isSupport)
                    return;
                // The body is cast to LoginBean, and onSuccess receives null for the union-login
                // parameter map.
                onLoginResult((LoginBean) o);
            }

            public void onLoginResult(LoginBean loginBean) {
                if (PatchProxy.proxy(new Object[]{loginBean}, this, patchRedirect, false, 90, new Class[]{LoginBean.class}, Void.TYPE).isSupport)
                    return;

                // release() nulls callback, so results arriving after release are dropped.
                if (callback != null) {
                    callback.onSuccess(loginBean, null);
                }
            }

            @Override
            public void onError(int code, String msg, Throwable e) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), msg, e}, this, patchRedirect, false, 89, new Class[]{Integer.TYPE, String.class, Throwable.class}, Void.TYPE).isSupport)
                    return;
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Only stores the code; it must be called before startVerify for that code to be sent.
     */
    public void setPendingCode(String pendingCode) {
        this.pendingCode = pendingCode;
    }

    /**
     * Submits pendingCode through loginWithCode; calling it after onCaptchaSuccess sends the token
     * the server accepted.
     */
    @Override
    public void startVerify() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect32, false, 174, new Class[0], Void.TYPE).isSupport)
            return;
        loginWithCode(this.pendingCode);
    }

    /**
     * Reports only the token stage; the final login result goes to LoginCallback.
     */
    public interface CaptchaCallback {
        public static PatchRedirect patchRedirect = null;

        /**
         * 验证成功
         *
         */
        void onCaptchaSuccess();

        /**
         * 验证失败
         *
         * @param code
         * @param msg
         */
        void onCaptchaError(int code, String msg);
    }

}
