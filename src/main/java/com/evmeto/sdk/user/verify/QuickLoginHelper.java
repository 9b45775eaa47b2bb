/*
 * Drives one-click phone login through UMVerifyHelper: an environment check, a pre-fetch of the
 * login page, a token request behind a configured auth page, and an exchange of that token for a
 * user login through UserProxy. A lazily created singleton holds the helper, the context, a
 * Handler and the callback fields that the anonymous listeners read and clear. The expected order
 * is init, then startValidCheck, whose answer comes from tokenResultListener or a 100 ms timeout,
 * then login, whose token arrives at authListener. destroy detaches listeners and drops the
 * singleton, so getInstance afterwards yields a new object that needs init again.
 */
package com.evmeto.sdk.user.verify;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.user.Constants;
import com.evmeto.sdk.user.UserProxy;
import com.evmeto.sdk.user.callback.LoginCallback;
import com.orhanobut.logger.MasterLog;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAuthUIConfig;

import java.util.HashMap;
import java.util.Map;

public class QuickLoginHelper {

    public static final String TAG = "QuickLoginHelper";
    /**
     * Singleton slot: getInstance fills it when it is null, and destroy sets it back to null.
     */
    public static QuickLoginHelper instance;
    public static PatchRedirect patchRedirect;
    /**
     * Set in init and nulled in destroy. quitLoginPage and clearListeners check it for null, while
     * login and startValidCheck expect init to have run first.
     */
    public UMVerifyHelper verifyHelper;
    public LoginCallback loginCallback;
    public Context context;
    /**
     * Bound to the looper of the thread that called init, so the timeout runnable runs on that
     * thread.
     */
    public Handler handler;
    /**
     * Receiver of the check in progress. startValidCheck sets it, and tokenResultListener clears
     * it after delivering a result.
     */
    public OnSdkValidListener sdkValidListener;

    /**
     * Told whether one-click login can be used: true only for the success code of the environment
     * check, false on failure or timeout.
     */
    public interface OnSdkValidListener {
        public static PatchRedirect patchRedirect = null;

        void onValidResult(boolean valid);
    }

    public static QuickLoginHelper getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 283, new Class[0], QuickLoginHelper.class);
        if (result.isSupport) {
            return (QuickLoginHelper) result.result;
        }
        // Builds the object on first use, and again after destroy has cleared the slot.
        if (instance == null) {
            instance = new QuickLoginHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 284, new Class[]{Context.class}, Void.TYPE).isSupport) {
            return;
        }
        // A repeat call with the same context does nothing, so the Handler and helper are built
        // once per context. A different context rebuilds them.
        if (context == this.context) {
            return;
        }
        this.context = context;
        this.handler = new Handler(Looper.myLooper());
        // tokenResultListener is the listener given at creation, so environment-check results
        // reach it until login replaces it with authListener through setAuthListener.
        this.verifyHelper = UMVerifyHelper.getInstance(context, this.tokenResultListener);
        this.verifyHelper.setAuthSDKInfo("YOUR_UMVERIFY_AUTH_SDK_INFO");
        this.verifyHelper.setLoggerEnable(true);
    }

    private void configAuthUi() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 288, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Custom XML and view registrations from earlier calls are removed before the new config
        // is set, so they do not carry over to this login.
        this.verifyHelper.removeAuthRegisterXmlConfig();
        this.verifyHelper.removeAuthRegisterViewConfig();
        // Colors, sizes and offsets go to the SDK as written. "icon_back", "login_btn_bg",
        // "in_activity" and "out_activity" are names of app resources the SDK looks up.
        this.verifyHelper.setAuthUIConfig(new UMAuthUIConfig.Builder()
                .setAppPrivacyColor(Color.parseColor("#121212"), Color.parseColor("#2E7FFF"))
                .setPrivacyBefore("登录即代表同意").setCheckboxHidden(true)
                .setNavColor(Color.TRANSPARENT).setNavText("").setNavTextColor(Color.BLACK)
                .setNavReturnImgPath("icon_back").setLightColor(true)
                .setSwitchAccTextColor(Color.parseColor("#121212")).setSwitchAccTextSize(14)
                .setSwitchOffsetY(255).setSwitchAccHidden(true)
                .setSloganTextColor(Color.parseColor("#858585")).setSloganTextSize(12)
                .setSloganOffsetY(146).setNumberColor(Color.parseColor("#121212"))
                .setNumberSize(27).setNumFieldOffsetY(111).setLogBtnTextSize(16)
                .setLogBtnHeight(44).setLogBtnBackgroundPath("login_btn_bg").setLogBtnOffsetY(196)
                .setLogBtnTextColor(Color.parseColor("#ffffff")).setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》").create());
    }

    public void login(LoginCallback callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, patchRedirect, false, 287, new Class[]{LoginCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Kept in a field because the outcome arrives later, through authListener and then the
        // UserProxy callback.
        this.loginCallback = callback;
        configAuthUi();
        // From here on, token results go to authListener rather than to the environment-check
        // listener.
        this.verifyHelper.setAuthListener(this.authListener);
        // Asks for the login token with a 5000 ms timeout. The result comes back to authListener's
        // onTokenSuccess or onTokenFailed.
        this.verifyHelper.getLoginToken(this.context, 5000);
    }

    private void accelerateLoginPage() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 286, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Pre-fetches the login page with a 5000 ms timeout. Either outcome is only logged and
        // nothing is stored, so a failure here does not stop a later login.
        this.verifyHelper.accelerateLoginPage(5000, new UMPreLoginResultListener() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onTokenSuccess(String vendor) {
                if (!PatchProxy.proxy(new Object[]{vendor}, this, patchRedirect, false, 221, new Class[]{String.class}, Void.TYPE).isSupport) {
                    MasterLog.d(QuickLoginHelper.TAG, "vendor:" + vendor);
                }
            }

            public void onTokenFailed(String vendor, String ret) {
                if (!PatchProxy.proxy(new Object[]{vendor, ret}, this, patchRedirect, false, 222, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
                    MasterLog.d(QuickLoginHelper.TAG, "vendor:" + vendor + ",ret:" + ret);
                }
            }
        });
    }

    private void removeTimeoutCallbacks() {
        // Cancels the pending timeout so it cannot report false after a real result has arrived.
        // The null check covers calls made before init.
        if (!PatchProxy.proxy(new Object[0], this, patchRedirect, false, 290, new Class[0], Void.TYPE).isSupport) {
            MasterLog.d(TAG, "remove");
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeCallbacks(this.timeoutRunnable);
            }
        }
    }

    private void quitLoginPage() {
        UMVerifyHelper helper;
        // The loading indicator is hidden before the page is quit, and both steps are skipped once
        // destroy has nulled the helper.
        if (!PatchProxy.proxy(new Object[0], this, patchRedirect, false, 291, new Class[0], Void.TYPE).isSupport && (helper = this.verifyHelper) != null) {
            helper.hideLoginLoading();
            this.verifyHelper.quitLoginPage();
        }
    }

    public void startValidCheck(OnSdkValidListener listener) {
        if (!PatchProxy.proxy(new Object[]{listener}, this, patchRedirect, false, 285, new Class[]{OnSdkValidListener.class}, Void.TYPE).isSupport) {
            MasterLog.d(TAG, "checkValid");
            this.sdkValidListener = listener;
            // Removing first keeps at most one timeout pending when checks overlap. The new one
            // fires after 100 ms and reports false if the listener is still waiting.
            this.handler.removeCallbacks(this.timeoutRunnable);
            this.handler.postDelayed(this.timeoutRunnable, 100);
            // The result arrives in whichever token listener is currently set, which is
            // tokenResultListener right after init.
            this.verifyHelper.checkEnvAvailable(1);
        }
    }

    public void destroy() {
        if (!PatchProxy.proxy(new Object[0], this, patchRedirect, false, 289, new Class[0], Void.TYPE).isSupport) {
            MasterLog.d(TAG, "destroy");
            if (this.verifyHelper != null) {
                // clearListeners works through this.verifyHelper, so it must run before the field
                // is nulled.
                clearListeners();
                this.verifyHelper = null;
            }
            // After this, getInstance returns a new object whose context is null, so the next init
            // on it runs in full.
            if (instance != null) {
                instance = null;
            }
        }
    }

    /**
     * Detaches the auth and UI-click listeners and removes custom page configs, leaving the helper
     * object itself in place.
     */
    public void clearListeners() {
        if (!PatchProxy.proxy(new Object[0], this, patchRedirect, false, 292, new Class[0], Void.TYPE).isSupport) {
            UMVerifyHelper helper = this.verifyHelper;
            if (helper != null) {
                helper.setAuthListener(null);
                this.verifyHelper.setUIClickListener(null);
                this.verifyHelper.removeAuthRegisterViewConfig();
                this.verifyHelper.removeAuthRegisterXmlConfig();
            }
        }
    }

    /**
     * Installed by login. It turns a successful token result into a user login and reports token
     * failures.
     */
    public UMTokenResultListener authListener = new UMTokenResultListener() {
        public static PatchRedirect patchRedirect;

        // Exchanges the one-click login token for a user login
        private void loginWithToken(String token) {
            if (PatchProxy.proxy(new Object[]{token}, this, patchRedirect, false, 144, new Class[]{String.class}, Void.TYPE).isSupport) {
                return;
            }
            // The request sends the SDK token together with the fixed business type from
            // Constants.
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("bizType", Constants.BIZ_TYPE);
            UserProxy.loginWithToken(params, Constants.TOKEN_LOGIN_TYPE, new LoginCallback() {
                public static PatchRedirect patchRedirect;

                public void onSuccess() {
                    if (!PatchProxy.proxy(new Object[0], this, patchRedirect, false, 125, new Class[0], Void.TYPE).isSupport) {
                        // Quitting the auth page is requested before the caller's onSuccess runs.
                        QuickLoginHelper.this.quitLoginPage();
                        if (QuickLoginHelper.this.loginCallback != null) {
                            QuickLoginHelper.this.loginCallback.onSuccess();
                        }
                    }
                }

                // On error the auth page stays open and only its loading indicator is hidden,
                // after the caller has been told.
                public void onError(int code, String message) {
                    if (!PatchProxy.proxy(new Object[]{new Integer(code), message}, this, patchRedirect, false, 126, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                        if (QuickLoginHelper.this.loginCallback != null) {
                            QuickLoginHelper.this.loginCallback.onError(code, message);
                        }
                        if (QuickLoginHelper.this.verifyHelper != null) {
                            QuickLoginHelper.this.verifyHelper.hideLoginLoading();
                        }
                    }
                }
            });
        }

        @Override
        public void onTokenSuccess(String result) {
            if (!PatchProxy.proxy(new Object[]{result}, this, patchRedirect, false, 143, new Class[]{String.class}, Void.TYPE).isSupport) {
                UMTokenRet tokenRet = UMTokenRet.fromJson(result);
                MasterLog.d(QuickLoginHelper.TAG, "ret:" + (tokenRet != null ? tokenRet.getCode() : null));
                // Only code "600000" leads to the token exchange. Any other code, or a result that
                // does not parse, is just logged, and the loading indicator is left as is.
                if (tokenRet != null && "600000".equals(tokenRet.getCode())) {
                    loginWithToken(tokenRet.getToken());
                }
            }
        }

        public void onTokenFailed(String result) {
            if (!PatchProxy.proxy(new Object[]{result}, this, patchRedirect, false, 145, new Class[]{String.class}, Void.TYPE).isSupport) {
                MasterLog.d(QuickLoginHelper.TAG, "ret:" + result);
                // The loading indicator is hidden for every failure, whatever the code.
                if (QuickLoginHelper.this.verifyHelper != null) {
                    QuickLoginHelper.this.verifyHelper.hideLoginLoading();
                }
                UMTokenRet tokenRet = UMTokenRet.fromJson(result);
                // Code "700000" gets no toast. Any other parsed code shows a toast containing that
                // code, and an unparsed result shows nothing.
                if (tokenRet != null && !TextUtils.equals("700000", tokenRet.getCode())) {
                    ToastUtils.showToast("获取token失败(" + tokenRet.getCode() + ")");
                }
            }
        }
    };
    public UMTokenResultListener tokenResultListener = new UMTokenResultListener() {
        public static PatchRedirect patchRedirect;

        @Override
        public void onTokenSuccess(String result) {
            if (!PatchProxy.proxy(new Object[]{result}, this, patchRedirect, false, 210, new Class[]{String.class}, Void.TYPE).isSupport) {
                // The try catches the exception from calling getCode on a null parse result, so a
                // bad result string is printed rather than thrown back into the SDK.
                try {
                    MasterLog.d(QuickLoginHelper.TAG, "checkEnvAvailable：" + result);
                    // Only "600024" counts as a valid environment. Any other code does nothing
                    // here, so the caller then hears only from the timeout.
                    if ("600024".equals(UMTokenRet.fromJson(result).getCode())) {
                        // A valid environment starts the page pre-fetch before the caller is told.
                        QuickLoginHelper.this.accelerateLoginPage();
                        if (QuickLoginHelper.this.sdkValidListener != null) {
                            QuickLoginHelper.this.sdkValidListener.onValidResult(true);
                        }
                        QuickLoginHelper.this.removeTimeoutCallbacks();
                        // Together with removing the timeout, clearing the listener keeps one
                        // check from being reported twice through this path.
                        QuickLoginHelper.this.sdkValidListener = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void onTokenFailed(String result) {
            if (!PatchProxy.proxy(new Object[]{result}, this, patchRedirect, false, 211, new Class[]{String.class}, Void.TYPE).isSupport) {
                MasterLog.g(QuickLoginHelper.TAG, "checkEnvAvailable：" + result);
                // A failed check reports false and then ends the check the same way success does.
                if (QuickLoginHelper.this.sdkValidListener != null) {
                    QuickLoginHelper.this.sdkValidListener.onValidResult(false);
                }
                QuickLoginHelper.this.removeTimeoutCallbacks();
                QuickLoginHelper.this.sdkValidListener = null;
            }
        }
    };
    public Runnable timeoutRunnable = new Runnable() {
        public static PatchRedirect patchRedirect;

        // Runs 100 ms after startValidCheck unless a result cancelled it. It reports false only
        // while a listener is still set, and it leaves the field set afterwards.
        public void run() {
            if (!PatchProxy.proxy(new Object[0], this, patchRedirect, false, 92, new Class[0], Void.TYPE).isSupport) {
                MasterLog.d(QuickLoginHelper.TAG, "check timeout " + QuickLoginHelper.this.sdkValidListener);
                if (QuickLoginHelper.this.sdkValidListener != null) {
                    MasterLog.d(QuickLoginHelper.TAG, "check timeout");
                    QuickLoginHelper.this.sdkValidListener.onValidResult(false);
                }
            }
        }
    };
}
