/*
 * Exposes static bridge handlers that each take a Context, a parameter map and a DYBridgeCallback,
 * and turn them into calls on account managers. bindUnion, unbindUnion and bindUnionStatus get a
 * BindUnionManager from getInstance(context), give it a new BindCallBack wrapping the caller's
 * callback, then start one operation; results return as a unionInfo JSON array or as an error. The
 * six phone captcha handlers delegate to sendCaptcha or verifyCaptcha with an action code of 1, 2
 * or 3, and each call builds a new BindPhoneManager. startGeeTest starts a GeeTest3Manager
 * verification whose outcome StartGeeTestDelegate reports. Each static method first calls
 * PatchProxy.proxy and returns without running its body when the result reports isSupport.
 */
package com.dalroro.sdk.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.lib.geetest.GeeTest3Manager;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.sdk.user.bean.Member;
import com.evmeto.sdk.user.bind.bindPhone.BindPhoneManager;
import com.evmeto.sdk.user.bind.bindUnion.BindUnionManager;
import com.evmeto.sdk.user.processor.ThirdPartyLoginProcessor;

import java.util.List;
import java.util.Map;

/**
 * 账户管理相关
 */
public class Account extends BridgeHandler {
    /**
     * Passed to the PatchProxy.proxy check at the top of each static method of Account.
     */
    public static PatchRedirect patch$Redirect;

    /**
     * Maps the unionType parameter to a third-party platform and asks BindUnionManager to bind it.
     * The result arrives asynchronously through BindCallBack, unless the type is rejected, in
     * which case callBack gets ERROR_PARAMS_NOT_FOUND at once.
     */
    public static void bindUnion(Context context, final Map map, DYBridgeCallback callBack) {
        if (PatchProxy.proxy(new Object[]{context, map, callBack}, null, patch$Redirect, true, 3974, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        BindUnionManager bindUnionManager = BindUnionManager.getInstance(context);
        // The wrapper is handed to bindUnionManager before unionType is checked, so it is handed
        // over even when the type is then rejected.
        bindUnionManager.setCallback(new BindCallBack(callBack));
        // String.valueOf accepts any value type, so both a String "1" and an Integer 1 give "1"
        // and select QQ. A missing key gives the text "null", which falls through to the
        // unsupported-type error.
        String unionType = String.valueOf(map.get("unionType"));
        if (TextUtils.equals("0", unionType)) {
            bindUnionManager.bindThirdParty(ThirdPartyLoginProcessor.ThirdParty.WEIXIN);
        } else if (TextUtils.equals("1", unionType)) {
            bindUnionManager.bindThirdParty(ThirdPartyLoginProcessor.ThirdParty.QQ);
        } else {
            callBack.onError(ERROR_PARAMS_NOT_FOUND, "不支持该类型");
        }
    }

    /**
     * Adapts BindUnionManager.Callback to a DYBridgeCallback. Both failure callbacks go to
     * notifyError and both success callbacks go to notifyMembers, so bind and unbind results reach
     * the bridge in the same shape.
     */
    public static class BindCallBack implements BindUnionManager.Callback {
        public static PatchRedirect patchRedirect;
        /**
         * May be null. The notify methods then drop the event instead of reporting it.
         */
        public DYBridgeCallback callback;

        public BindCallBack(DYBridgeCallback dYBridgeCallback) {
            this.callback = dYBridgeCallback;
        }

        private void notifyError(int i, String str) {
            if (PatchProxy.proxy(new Object[]{new Integer(i), str}, this, patchRedirect, false, 3931, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                return;
            }
            DYBridgeCallback dYBridgeCallback = this.callback;
            if (dYBridgeCallback != null) {
                dYBridgeCallback.onError(i, str);
            }
        }

        /**
         * Builds {"unionInfo": [{"nickname", "isBind", "unionType"}, ...]} with one entry per
         * Member. unionType is converted through BindUnionManager.toPlatformCode rather than
         * copied.
         */
        private void notifyMembers(List<Member> list) {
            if (PatchProxy.proxy(new Object[]{list}, this, patchRedirect, false, 3930, new Class[]{List.class}, Void.TYPE).isSupport) {
                return;
            }
            if (this.callback != null) {
                JSONObject jSONObject = new JSONObject();
                JSONArray jSONArray = new JSONArray();
                // A null or empty list still produces a result, with "unionInfo" set to an empty
                // array, not an error.
                if (list != null && list.size() > 0) {
                    for (Member next : list) {
                        JSONObject jSONObject2 = new JSONObject();
                        jSONObject2.put("nickname", next.nickname);
                        jSONObject2.put("isBind", Boolean.valueOf(next.isBinded()));
                        jSONObject2.put("unionType", BindUnionManager.toPlatformCode(next.unionType));
                        jSONArray.add(jSONObject2);
                    }
                }
                jSONObject.put("unionInfo", jSONArray);
                this.callback.onResult(jSONObject);
            }
        }

        @Override
        public void onBindFailed(int i, String str) {
            if (PatchProxy.proxy(new Object[]{new Integer(i), str}, this, patchRedirect, false, 3934, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                return;
            }
            notifyError(i, str);
        }

        @Override
        public void onUnbindFailed(int i, String str) {
            if (PatchProxy.proxy(new Object[]{new Integer(i), str}, this, patchRedirect, false, 3932, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                return;
            }
            notifyError(i, str);
        }

        /**
         * Reports the member list in the same JSON form as onBindSuccess.
         */
        @Override
        public void onUnbindSuccess(List<Member> list) {
            if (PatchProxy.proxy(new Object[]{list}, this, patchRedirect, false, 3933, new Class[]{List.class}, Void.TYPE).isSupport) {
                return;
            }
            notifyMembers(list);
        }

        @Override
        public void onBindSuccess(List<Member> list) {
            if (PatchProxy.proxy(new Object[]{list}, this, patchRedirect, false, 3929, new Class[]{List.class}, Void.TYPE).isSupport) {
                return;
            }
            notifyMembers(list);
        }
    }

    /**
     * The map is not read. The outcome of queryBindUnion reaches callBack only through whichever
     * BindCallBack method the manager invokes.
     */
    public static void bindUnionStatus(Context context, Map map, DYBridgeCallback callBack) {
        if (PatchProxy.proxy(new Object[]{context, map, callBack}, null, patch$Redirect, true, 3976, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        BindUnionManager bindUnionManager = BindUnionManager.getInstance(context);
        bindUnionManager.setCallback(new BindCallBack(callBack));
        bindUnionManager.queryBindUnion();
    }

    /**
     * Uses the same "0" (WEIXIN) and "1" (QQ) mapping as bindUnion. The callback is set before the
     * type check, and other values get ERROR_PARAMS_NOT_FOUND.
     */
    public static void unbindUnion(Context context, Map map, DYBridgeCallback callBack) {
        if (PatchProxy.proxy(new Object[]{context, map, callBack}, null, patch$Redirect, true, 3975, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        BindUnionManager bindUnionManager = BindUnionManager.getInstance(context);
        bindUnionManager.setCallback(new BindCallBack(callBack));
        String unionType = String.valueOf(map.get("unionType"));
        if (TextUtils.equals("0", unionType)) {
            bindUnionManager.unbind(ThirdPartyLoginProcessor.ThirdParty.WEIXIN);
        } else if (TextUtils.equals("1", unionType)) {
            bindUnionManager.unbind(ThirdPartyLoginProcessor.ThirdParty.QQ);
        } else {
            callBack.onError(ERROR_PARAMS_NOT_FOUND, "不支持该类型");
        }
    }

    public static void startGeeTest(Context context, Map map, DYBridgeCallback callBack) {
        if (PatchProxy.proxy(new Object[]{context, map, callBack}, null, patch$Redirect, true, 3977, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // A direct cast, unlike the String.valueOf reads elsewhere. A missing key passes null to
        // startVerify, and a non-String value throws ClassCastException.
        String codeData = (String) map.get("codeData");
        GeeTest3Manager geeTest3Manager = new GeeTest3Manager(context);
        // The delegate is set before startVerify, so the verification outcome has a receiver when
        // it is reported.
        geeTest3Manager.setDelegate(new StartGeeTestDelegate(callBack));
        geeTest3Manager.startVerify(codeData);
    }

    /**
     * Only onVerifyError and onVerifySuccess reach callBack, and success carries a null result.
     * The action is passed through unchanged.
     */
    public static void verifyCaptcha(Context context, Map map, DYBridgeCallback callBack, int action) {
        if (PatchProxy.proxy(new Object[]{context, map, callBack, new Integer(action)}, null, patch$Redirect, true, 3973, new Class[]{Context.class, Map.class, DYBridgeCallback.class, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // A missing key becomes the text "null" here, not a Java null.
        String phoneNum = String.valueOf(map.get("phoneNum"));
        String areaCode = String.valueOf(map.get("areaCode"));
        String captcha = String.valueOf(map.get("captcha"));
        BindPhoneManager bindPhoneManager = new BindPhoneManager(context);
        // setup takes areaCode before phoneNum. It runs before submitVerifiedCode so the manager
        // holds the number, action and callback when verification starts.
        bindPhoneManager.setup(areaCode, phoneNum, action, new BindPhoneManager.ICaptchaCallback() {
            public static PatchRedirect patchRedirect;

            // The send-stage callbacks onCaptchaSent and onCaptchaError are ignored here. They are
            // the ones sendCaptcha forwards.
            @Override
            public void onCaptchaSent() {
            }

            @Override
            public void onCaptchaError(int code, String msg) {
            }

            @Override
            public void onVerifyError(int code, String msg) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), msg}, this, patchRedirect, false, 4005, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                    return;
                }
                // The manager's error code and message are passed to the bridge unchanged.
                callBack.onError(code, msg);
            }

            @Override
            public void onVerifySuccess(String str) {
                if (PatchProxy.proxy(new Object[]{str}, this, patchRedirect, false, 4004, new Class[]{String.class}, Void.TYPE).isSupport) {
                    return;
                }
                // The string given to onVerifySuccess is discarded, and the bridge receives a null
                // result.
                callBack.onResult(null);
            }
        });
        // The captcha, read with the same "null" fallback, is submitted for the number and action
        // given to setup.
        bindPhoneManager.submitVerifiedCode(captcha);
    }

    /**
     * Mirror of verifyCaptcha: only onCaptchaSent (success, null result) and onCaptchaError
     * (error) reach callBack. Keys are read with the same "null" fallback.
     */
    public static void sendCaptcha(Context context, Map map, DYBridgeCallback callBack, int action) {
        if (PatchProxy.proxy(new Object[]{context, map, callBack, new Integer(action)}, null, patch$Redirect, true, 3972, new Class[]{Context.class, Map.class, DYBridgeCallback.class, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        String phoneNum = String.valueOf(map.get("phoneNum"));
        String areaCode = String.valueOf(map.get("areaCode"));
        BindPhoneManager bindPhoneManager = new BindPhoneManager(context);
        bindPhoneManager.setup(areaCode, phoneNum, action, new BindPhoneManager.ICaptchaCallback() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onCaptchaSent() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4035, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                callBack.onResult(null);
            }

            @Override
            public void onCaptchaError(int code, String msg) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), msg}, this, patchRedirect, false, 4036, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                    return;
                }
                callBack.onError(code, msg);
            }

            // The verify-stage callbacks onVerifyError and onVerifySuccess are ignored here.
            @Override
            public void onVerifyError(int code, String msg) {
            }

            @Override
            public void onVerifySuccess(String str) {
            }
        });
        // Starts the send step only after setup has registered the number, action and callback.
        bindPhoneManager.requestCaptcha();
    }

    public static void bindPhoneCaptchaSend(Context context, Map map, DYBridgeCallback callBack) {
        if (PatchProxy.proxy(new Object[]{context, map, callBack}, null, patch$Redirect, true, 3966, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Uses action 1, the same code as bindPhoneCaptchaVerify, so the send and verify steps of
        // this flow run under one action.
        sendCaptcha(context, map, callBack, 1);
    }

    public static void bindPhoneCaptchaVerify(Context context, Map map, DYBridgeCallback callBack) {
        if (PatchProxy.proxy(new Object[]{context, map, callBack}, null, patch$Redirect, true, 3967, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        verifyCaptcha(context, map, callBack, 1);
    }

    public static void unbindPhoneCaptchaSend(Context context, Map map, DYBridgeCallback callBack) {
        if (PatchProxy.proxy(new Object[]{context, map, callBack}, null, patch$Redirect, true, 3968, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Action 2 pairs this send step with unbindPhoneCaptchaVerify.
        sendCaptcha(context, map, callBack, 2);
    }

    public static void unbindPhoneCaptchaVerify(Context context, Map map, DYBridgeCallback callBack) {
        if (PatchProxy.proxy(new Object[]{context, map, callBack}, null, patch$Redirect, true, 3969, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        verifyCaptcha(context, map, callBack, 2);
    }

    public static void bindNewPhoneCaptchaSend(Context context, Map map, DYBridgeCallback callBack) {
        if (PatchProxy.proxy(new Object[]{context, map, callBack}, null, patch$Redirect, true, 3970, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Action 3 pairs this send step with bindNewPhoneCaptchaVerify.
        sendCaptcha(context, map, callBack, 3);
    }

    public static void bindNewPhoneCaptchaVerify(Context context, Map map, DYBridgeCallback callBack) {
        if (PatchProxy.proxy(new Object[]{context, map, callBack}, null, patch$Redirect, true, 3971, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        verifyCaptcha(context, map, callBack, 3);
    }
}
