/*
 * Sends and checks a captcha code for binding a phone or changing it, across three actions that
 * each map to a send path and a verify path. A caller runs setup, then requestCaptcha; if the
 * server demands a GeeTest check, the reply's code data opens it, and a passed check stores its
 * results in params and calls requestCaptcha again. submitVerifiedCode then sends the user's code
 * along with the static codeToken from the last send reply. Every outcome goes to the
 * ICaptchaCallback, and each method first lets the patch layer answer instead.
 */
package com.evmeto.sdk.user.bind.bindPhone;

import android.content.Context;
import android.util.SparseArray;

import androidx.core.util.Pair;

import com.evmeto.lib.geetest.GeeTest3Manager;
import com.evmeto.lib.geetest.bean.GeeTest3SecondValidateBean;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.Constants;
import com.evmeto.sdk.user.UserInfoManager;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.sdk.user.api.UserApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:绑定手机
 */
public class BindPhoneManager {
    public static PatchRedirect patchRedirect;

    /**
     * Passed as the version argument of every send request; the verify call takes no version.
     */
    public static final String API_VERSION = "v3";
    /**
     * A send reply with this code or ERROR_CAPTCHA_RETRY carries a codeToken and code data that
     * open a GeeTest check instead of reporting an error.
     */
    public static final int ERROR_CAPTCHA_NEEDED = 1407020000;
    public static final int ERROR_CAPTCHA_RETRY = 1407020001;
    /**
     * Action values are the keys of actionUrls and are stored by setup. After a successful verify,
     * ACTION_BIND and ACTION_CHANGE_NEW_PHONE also refetch user info; ACTION_CHANGE_OLD_PHONE does
     * not.
     */
    public static final int ACTION_BIND = 1;
    public static final int ACTION_CHANGE_OLD_PHONE = 2;
    public static final int ACTION_CHANGE_NEW_PHONE = 3;

    // 每种操作对应的(发送验证码, 校验验证码)接口路径
    public static SparseArray<Pair<String, String>> actionUrls;

    static {
        // Filled once at class load. Send paths carry a v2 prefix and verify paths a v1 prefix,
        // and each is passed whole as the first argument of the UserApi call.
        actionUrls = new SparseArray<>();
        actionUrls.put(ACTION_BIND,
                new Pair<>("/v2/usercenter/bindPhone/sendCaptcha",
                        "/v1/usercenter/bindPhone/bind"));

        actionUrls.put(ACTION_CHANGE_OLD_PHONE,
                new Pair<>("/v2/usercenter/changePhone/sendOldCaptcha",
                        "/v1/usercenter/changePhone/verifyOldCaptcha"));

        actionUrls.put(ACTION_CHANGE_NEW_PHONE,
                new Pair<>("/v2/usercenter/changePhone/sendNewCaptcha",
                        "/v1/usercenter/changePhone/verifyNewCaptcha"));
    }

    /**
     * A source-only marker on action ints; it lists no values, so it does not limit an int to the
     * three actions.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BindAction {

    }

    public Context context;

    public String phoneArea;

    public String phoneNumber;

    /**
     * Created lazily by ensureGeeTestManager and then reused, so each call to startGeeTest
     * replaces the previous delegate on the same manager.
     */
    public GeeTest3Manager geeTestManager;

    public String captchaUrl;

    public String verifyUrl;

    /**
     * Static, so every manager instance shares one token. Each send reply that carries a token
     * overwrites it, the next send and the verify call pass it, and a successful verify resets it
     * to null.
     */
    public static String codeToken;

    /**
     * Extra fields for the send request. The map is empty until a GeeTest check passes, then holds
     * its three results until a successful verify clears it, so any resend in between repeats
     * them.
     */
    public Map<String, String> params;

    @BindAction
    public int bindAction;

    /**
     * May be null; every call site checks it before use.
     */
    public ICaptchaCallback callback;

    /**
     * Only stores the context. setup must run before requestCaptcha or submitVerifiedCode, because
     * both URLs stay null until then.
     */
    public BindPhoneManager(Context context) {
        this.context = context;
    }

    public BindPhoneManager setup(String phoneArea, String phoneNumber,
                                  @BindAction int action, ICaptchaCallback callback) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{phoneArea, phoneNumber, new Integer(action), callback}, this, patchRedirect, false, 130, new Class[]{String.class, String.class, Integer.TYPE, ICaptchaCallback.class}, BindPhoneManager.class);
        if (proxyResult.isSupport) {
            return (BindPhoneManager) proxyResult.result;
        }
        this.phoneArea = phoneArea;
        this.phoneNumber = phoneNumber;
        this.bindAction = action;
        this.callback = callback;
        // An action with no entry in actionUrls makes get return null, so this line throws a
        // NullPointerException.
        captchaUrl = actionUrls.get(action).first;
        verifyUrl = actionUrls.get(action).second;
        return this;
    }

    private GeeTest3Manager ensureGeeTestManager() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 131, new Class[0], GeeTest3Manager.class);
        if (proxyResult.isSupport) {
            return (GeeTest3Manager) proxyResult.result;
        }
        if (geeTestManager == null) {
            geeTestManager = new GeeTest3Manager(context);
        }
        return geeTestManager;
    }

    // 提交验证码。
    public void submitVerifiedCode(String verifiedCode) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{verifiedCode}, this, patchRedirect, false, 134, new Class[]{String.class}, void.class);
        if (proxyResult.isSupport) {
            return;
        }
        // Uses the verify path chosen by setup and the shared codeToken as it was last stored by
        // any manager instance.
        ServiceGenerator.create(UserApi.class).verifyCaptcha(verifyUrl,
                Constants.API_HOST, phoneArea, phoneNumber, verifiedCode, codeToken).subscribe(new APISubscriber<String>() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onError(int code, String msg, Throwable e) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(code), msg, e}, this, patchRedirect, false, 146, new Class[]{Integer.TYPE, String.class, Throwable.class}, void.class);
                if (proxyResult.isSupport) {
                    return;
                }
                if (getCallback(BindPhoneManager.this) != null) {
                    getCallback(BindPhoneManager.this).onVerifyError(code, msg);
                }
            }

            public void onNext(String result) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{result}, this, patchRedirect, false, 147, new Class[]{String.class}, void.class);
                if (proxyResult.isSupport) {
                    return;
                }
                /** 更新userInfo手机号 */
                UserInfoManager.getInstance().setPhone(getPhoneArea(
                        BindPhoneManager.this) + " " + getPhoneNumber(BindPhoneManager.this));

                // The stored phone is the area and number joined by one space: area 86 and number
                // 13800000000 give "86 13800000000". It is set before the success callback runs.
                if (getCallback(BindPhoneManager.this) != null) {
                    getCallback(BindPhoneManager.this).onVerifySuccess(result);
                }
                // Params and the shared token are reset only here; a failed verify leaves both in
                // place.
                if (getParams(BindPhoneManager.this) != null) {
                    getParams(BindPhoneManager.this).clear();
                }
                setCodeToken(null);

                // The old-phone action skips this refetch.
                if (getBindAction(BindPhoneManager.this) == ACTION_BIND
                        || getBindAction(BindPhoneManager.this) == ACTION_CHANGE_NEW_PHONE) {
                    UserKit.fetchUserInfo(null);
                }
            }
        });
    }

    /**
     * Sends the captcha request for the current action with the shared codeToken and params. The
     * reply decides between reporting a sent code, starting a GeeTest check or reporting an error.
     * A passed GeeTest check calls this again.
     */
    public void requestCaptcha() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 132, new Class[0], Void.TYPE);
        if (proxyResult.isSupport) {
            return;
        }
        // Created on first use, so the first request passes an empty map rather than null.
        if (params == null) {
            params = new HashMap<>();
        }

        ServiceGenerator.create(UserApi.class).sendCaptcha(captchaUrl,
                Constants.API_HOST,
                phoneArea,
                phoneNumber,
                API_VERSION,
                codeToken,
                params).subscribe(new APISubscriber<String>() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onError(int code, String msg, Throwable e) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(code), msg, e}, this, patchRedirect, false, 246, new Class[]{Integer.TYPE, String.class, Throwable.class}, Void.TYPE);
                if (proxyResult.isSupport) {
                    return;
                }
                if (getCallback(BindPhoneManager.this) != null) {
                    getCallback(BindPhoneManager.this).onCaptchaError(code, msg);
                }
            }

            public void onNext(String result) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{result}, this, patchRedirect, false, 247, new Class[]{String.class}, Void.TYPE);
                if (proxyResult.isSupport) {
                    return;
                }
                try {
                    // A reply that is not a JSON object, or whose data object lacks codeToken or
                    // codeData, also ends in the catch below.
                    JSONObject data = new JSONObject(result);
                    // getInt throws when "error" is missing or not a number. Such a reply reaches
                    // the catch below, which reports an internal error.
                    int errorCode = data.getInt("error");
                    // A missing msg becomes an empty string, which is used only in the default
                    // error case.
                    String msg = data.optString("msg", "");

                    // On 0, the new codeToken is stored before the callback fires, so a listener
                    // that reads it at that moment sees the new value.
                    switch (errorCode) {
                        // Example: error 1407020000 with data {codeToken, codeData} stores the
                        // token and opens GeeTest; once the user passes it, requestCaptcha runs
                        // again with that token and the check results.
                        case ERROR_CAPTCHA_NEEDED:
                        case ERROR_CAPTCHA_RETRY:
                            JSONObject inData = data.getJSONObject("data");
                            setCodeToken(inData.getString("codeToken"));
                            String codeData = inData.getString("codeData");
                            // codeData is passed on as a raw string, unparsed, to
                            // GeeTest3Manager.startVerify.
                            launchGeeTest(BindPhoneManager.this, codeData);
                            break;
                        case 0:
                            JSONObject mData = data.getJSONObject("data");
                            setCodeToken(mData.getString("codeToken"));
                            if (getCallback(BindPhoneManager.this) != null) {
                                getCallback(BindPhoneManager.this).onCaptchaSent();
                            }
                            break;
                        // Any other nonzero code goes to onCaptchaError with the server's own code
                        // and message.
                        default:
                            if (getCallback(BindPhoneManager.this) != null) {
                                getCallback(BindPhoneManager.this).onCaptchaError(errorCode, msg);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // The fixed code -10001 is also reported for a GeeTest error and a cancel, so
                    // only the message tells these cases apart.
                    e.printStackTrace();
                    if (getCallback(BindPhoneManager.this) != null) {
                        getCallback(BindPhoneManager.this).onCaptchaError(-10001, "内部错误");
                    }
                }

            }
        });
    }

    /**
     * Static and returns its argument, so the inner classes can set the shared token; passing null
     * clears it.
     */
    public static String setCodeToken(String token) {
        codeToken = token;
        return token;
    }

    /**
     * Sets a fresh delegate before starting, so the check's results reach this instance, then
     * starts the check with the raw code data.
     */
    private void startGeeTest(String codeData) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{codeData}, this, patchRedirect, false, 133, new Class[]{String.class}, Void.TYPE);
        if (proxyResult.isSupport) {
            return;
        }
        ensureGeeTestManager().setDelegate(new GeeTest3Manager.GeeTest3Delegate() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onSuccess(GeeTest3SecondValidateBean authenticator) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{authenticator}, this, patchRedirect, false, 218, new Class[]{GeeTest3SecondValidateBean.class}, Void.TYPE);
                if (proxyResult.isSupport) {
                    return;
                }
                // Dismisses the check, then replaces params with a new map that holds the three
                // results under codeData[...] keys before sending again.
                getGeeTestManager(BindPhoneManager.this).dismiss();

                setParams(BindPhoneManager.this, new HashMap<String, String>());
                getParams(BindPhoneManager.this).put("codeData[challenge]", authenticator.getChallenge());
                getParams(BindPhoneManager.this).put("codeData[validate]", authenticator.getValidate());
                getParams(BindPhoneManager.this).put("codeData[seccode]", authenticator.getSeccode());

                // Re-sends with the codeToken stored from the reply that demanded the check.
                // Another captcha-needed reply starts a new check, so this can repeat until the
                // server answers 0 or some other error.
                requestCaptcha();
            }

            @Override
            public void onError(boolean isSuccess) {
                // The isSuccess flag is boxed as a byte only for the patch layer; the body below
                // does not read it.
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Byte(isSuccess ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 217, new Class[]{Boolean.TYPE}, Void.TYPE);
                if (proxyResult.isSupport) {
                    return;
                }
                getGeeTestManager(BindPhoneManager.this).dismiss();
                if (getCallback(BindPhoneManager.this) != null) {
                    getCallback(BindPhoneManager.this).onCaptchaError(-10001, "内部错误");
                }
            }

            // Unlike onError, cancel does not call dismiss; it only reports the fixed code with
            // the message 已取消.
            @Override
            public void onCancel() {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 216, new Class[0], Void.TYPE);
                if (proxyResult.isSupport) {
                    return;
                }
                if (getCallback(BindPhoneManager.this) != null) {
                    getCallback(BindPhoneManager.this).onCaptchaError(-10001, "已取消");
                }
            }
        });
        ensureGeeTestManager().startVerify(codeData);
    }

    /**
     * Static entry point that lets the anonymous subscriber start the check on the given manager;
     * because the method is static, it passes a null instance to the patch layer.
     */
    public static void launchGeeTest(BindPhoneManager manager, String codeData) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{manager, codeData}, null, patchRedirect, true, 135, new Class[]{BindPhoneManager.class, String.class}, Void.TYPE);
        if (proxyResult.isSupport) {
            return;
        }
        manager.startGeeTest(codeData);
    }

    /**
     * These static accessors give the anonymous classes access to the instance fields; getParams
     * and setParams use the raw Map type.
     */
    public static ICaptchaCallback getCallback(BindPhoneManager instance) {
        return instance.callback;
    }

    /**
     * Returns the field without creating it; the only callers are the delegate methods, which run
     * after ensureGeeTestManager has built it.
     */
    public static GeeTest3Manager getGeeTestManager(BindPhoneManager instance) {
        return instance.geeTestManager;
    }

    public static Map getParams(BindPhoneManager instance) {
        return instance.params;
    }

    public static Map setParams(BindPhoneManager instance, Map params) {
        instance.params = params;
        return params;
    }

    public static String getPhoneArea(BindPhoneManager instance) {
        return instance.phoneArea;
    }

    public static String getPhoneNumber(BindPhoneManager instance) {
        return instance.phoneNumber;
    }

    @BindAction
    public static int getBindAction(BindPhoneManager instance) {
        return instance.bindAction;
    }

    /**
     * onCaptchaSent and onCaptchaError answer requestCaptcha and the GeeTest steps;
     * onVerifySuccess and onVerifyError answer submitVerifiedCode.
     */
    public interface ICaptchaCallback {
        void onCaptchaSent();

        void onCaptchaError(int err, String message);

        void onVerifySuccess(String result);

        void onVerifyError(int err, String message);
    }
}
