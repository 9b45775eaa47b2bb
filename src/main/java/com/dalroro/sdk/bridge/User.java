/*
 * Exposes user-account operations as static bridge handlers. Each handler takes a Context, a
 * parameter map and a DYBridgeCallback, and answers through that callback, with a return value in
 * a few cases. Every handler first offers the call to PatchProxy and returns early if it reports
 * isSupport. Otherwise it reads or writes account state through UserInfoManager, or hands work to
 * UserKit or QuickLoginHelper and forwards their success or error to the bridge callback. Two
 * static fields are shared across calls: loginCallbacks pairs onLoginChanged with offLoginChanged
 * by eventId, and sLastClickTime throttles captcha sending.
 */
package com.dalroro.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYActivityUtils;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.sdk.user.UserInfoManager;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.bean.UserInfo;
import com.evmeto.sdk.user.callback.Callback;
import com.evmeto.sdk.user.callback.DefaultUserStateInterface;
import com.evmeto.sdk.user.callback.LoginCallback;
import com.evmeto.sdk.user.processor.CaptchaLoginProcessor;
import com.evmeto.sdk.user.processor.LoginProcessor;
import com.evmeto.sdk.user.verify.QuickLoginHelper;
import com.orhanobut.logger.MasterLog;

import java.util.HashMap;
import java.util.Map;

public class User extends BridgeHandler {
    /**
     * Hook consulted by every PatchProxy.proxy call in this class. When the proxy reports
     * isSupport, the method returns the proxy's result instead of running its own body.
     */
    public static PatchRedirect patch$Redirect;
    /**
     * Maps each eventId passed to onLoginChanged to the listener registered for it. A new
     * registration under the same id replaces and unregisters the old one, so an id holds at most
     * one listener. It is a plain HashMap with no locking.
     */
    public static Map<String, DefaultUserStateInterface> loginCallbacks = new HashMap<>();

    /**
     * 获取用户信息
     */
    public static String getUserInfo(Context context, Map params, DYBridgeCallback callback) {
        // The profile is delivered both to the callback and as the returned JSON string. When the
        // proxy handles the call, only its returned string comes back and the callback is not
        // invoked.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3876, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, String.class);
        if (proxyResult.isSupport) {
            return (String) proxyResult.result;
        }
        JSONObject result = new JSONObject();
        result.put("username", UserInfoManager.getInstance().getNickname());
        result.put("uid", UserInfoManager.getInstance().getUserId());
        result.put("sex", UserInfoManager.getInstance().getSex());
        result.put("phone", UserInfoManager.getInstance().getPhone());
        result.put("avatar", UserInfoManager.getInstance().getAvatar());
        result.put("birthday", UserInfoManager.getInstance().getBirthday());
        // nation, province and city are read through getStringPref under the same key names that
        // setUserInfo writes to the preferences editor.
        result.put("nation", UserInfoManager.getInstance().getStringPref("nation"));
        result.put("province", UserInfoManager.getInstance().getStringPref("province"));
        result.put("city", UserInfoManager.getInstance().getStringPref("city"));
        // Copies the id list into a JSONArray so it serializes as a JSON array under
        // clothPressIdList.
        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(UserInfoManager.getInstance().getClothPressIdList());
        result.put("clothPressIdList", jsonArray);
        // The callback receives the JSONObject itself, and the caller gets the same content as
        // serialized text.
        callback.onResult(result);
        return result.toJSONString();
    }

    /**
     * 设置用户信息
     */
    public static void setUserInfo(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3877, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Rejects the call before any preference edit is staged when no user is logged in.
        if (!UserInfoManager.getInstance().isLoggedIn()) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "请先登陆");
            return;
        }
        SharedPreferences.Editor editor = UserInfoManager.getInstance().getPreferences().edit();
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        // Counts fields whose incoming value differs from the cached one. It alone decides whether
        // anything is committed.
        int needSaveCount = 0;

        // Every field below follows the same pattern. A present key is converted with
        // String.valueOf, so a null value becomes the text "null" and a number becomes its decimal
        // text. The value is written to both the editor and the in-memory UserInfo only if it
        // differs. Example: params {username: "a", sex: 1} with cached sex "1" stages only the
        // nickname and leaves needSaveCount at 1.
        if (params.containsKey("username")) {
            String username = String.valueOf(params.get("username"));
            if (!TextUtils.equals(userInfo.nickname, username)) {
                // The bridge key username is stored under the preference key nickname, while the
                // other fields keep their bridge names.
                editor.putString("nickname", username);
                userInfo.nickname = username;
                needSaveCount++;
            }
        }

        if (params.containsKey("sex")) {
            String sex = String.valueOf(params.get("sex"));
            if (!TextUtils.equals(userInfo.sex, sex)) {
                editor.putString("sex", sex);
                userInfo.sex = sex;
                needSaveCount++;
            }
        }

        if (params.containsKey("avatar")) {
            String avatar = String.valueOf(params.get("avatar"));
            if (!TextUtils.equals(userInfo.avatar, avatar)) {
                editor.putString("avatar", avatar);
                userInfo.avatar = avatar;
                needSaveCount++;
            }
        }

        if (params.containsKey("birthday")) {
            String birthday = String.valueOf(params.get("birthday"));
            if (!TextUtils.equals(userInfo.birthday, birthday)) {
                editor.putString("birthday", birthday);
                userInfo.birthday = birthday;
                needSaveCount++;
            }
        }

        if (params.containsKey("nation")) {
            String nation = String.valueOf(params.get("nation"));
            if (!TextUtils.equals(userInfo.nation, nation)) {
                editor.putString("nation", nation);
                userInfo.nation = nation;
                needSaveCount++;
            }
        }

        if (params.containsKey("province")) {
            String province = String.valueOf(params.get("province"));
            if (!TextUtils.equals(userInfo.province, province)) {
                editor.putString("province", province);
                userInfo.province = province;
                needSaveCount++;
            }
        }

        if (params.containsKey("city")) {
            String city = String.valueOf(params.get("city"));
            if (!TextUtils.equals(userInfo.city, city)) {
                editor.putString("city", city);
                userInfo.city = city;
                needSaveCount++;
            }
        }

        // Edits are applied and pushed to UserKit only when at least one field changed. A request
        // whose values all match the cache, or that carries none of these keys, gets an error
        // reply instead of success.
        if (needSaveCount > 0) {
            editor.apply();
            UserKit.updateUserInfo(userInfo);
            callback.onResult(null);
        } else {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "用户信息没有修改");
        }
    }

    public static boolean isLogin(Context context, Map params, DYBridgeCallback callback) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3880, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Boolean.TYPE);
        if (proxyResult.isSupport) {
            return (Boolean) proxyResult.result;
        }
        // The state goes out twice: through the callback as {isLogin: boolean} and as the return
        // value. onLoginChanged instead sends isLogin as a string.
        boolean isLogin = UserInfoManager.getInstance().isLoggedIn();
        JSONObject result = new JSONObject();
        result.put("isLogin", isLogin);
        callback.onResult(result);
        return isLogin;
    }

    public static void getToken(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3879, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // The token is read before the login check but only delivered when logged in. Otherwise
        // the callback gets ERROR_UNKNOWN and the token is not sent.
        String token = UserInfoManager.getInstance().getAccessToken();
        JSONObject result = new JSONObject();
        result.put("token", token);
        if (UserInfoManager.getInstance().isLoggedIn()) {
            callback.onResult(result);
        } else {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "未登录");
        }
    }

    /**
     * 刷新用户信息
     */
    public static void refreshUserInfo(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3878, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Replies with a null result once UserKit finishes the fetch. The fetched UserInfo itself
        // is not forwarded to the bridge.
        UserKit.fetchUserInfo(new Callback() {

            public static PatchRedirect patchRedirect;

            @Override
            public void onError(int code, String message) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), message}, this, patchRedirect, false, 4030, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                    return;
                }
                callback.onError(code, message);
            }

            // Ignores the UserInfo it receives and only signals completion.
            public void handleSuccess(UserInfo userInfo) {
                if (PatchProxy.proxy(new Object[]{userInfo}, this, patchRedirect, false, 4029, new Class[]{UserInfo.class}, Void.TYPE).isSupport) {
                    return;
                }
                callback.onResult(null);
            }

            @Override
            public void onSuccess(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, patchRedirect, false, 4031, new Class[]{Object.class}, Void.TYPE).isSupport) {
                    return;
                }
                // Casts the untyped result to UserInfo. A result of any other non-null type would
                // throw ClassCastException here.
                handleSuccess((UserInfo) obj);
            }
        });
    }

    /**
     * 监听登录状态变化
     */
    public static void onLoginChanged(Context context, Map params, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3888, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // eventId identifies this subscription. A missing or empty id is only logged, and the
        // callback is never answered.
        String tokenId = (String) params.get("eventId");
        if (TextUtils.isEmpty(tokenId)) {
            MasterLog.f("event id is null...");
            return;
        }
        // The listener keeps the bridge callback and answers it on every later login or logout.
        // One bridge call can therefore produce many results until offLoginChanged removes the
        // listener.
        DefaultUserStateInterface callback2 = new DefaultUserStateInterface() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onLogout() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4052, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                // isLogin is sent as the string "0" or "1" here, whereas isLogin() reports a
                // boolean.
                jsonObject.put("isLogin", "0");
                callback.onResult(jsonObject);
            }

            @Override
            public void onLogin(boolean isLogin) {
                if (PatchProxy.proxy(new Object[]{new Byte(isLogin ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 4051, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
                    return;
                }
                // Calls the default implementation before reporting; onLogout does not.
                super.onLogin(isLogin);
                JSONObject jsonObject = new JSONObject();
                // Reports "1" whatever the isLogin argument is.
                jsonObject.put("isLogin", "1");
                callback.onResult(jsonObject);
            }
        };
        // put returns the listener previously stored under the same eventId. Removing it from
        // UserKit before adding the new one keeps a single active listener per id, so
        // re-subscribing with an id does not double-report.
        DefaultUserStateInterface previous = loginCallbacks.put(tokenId, callback2);
        if (previous != null) {
            UserKit.removeUserStateListener(previous);
        }
        UserKit.addUserStateListener(callback2);
    }

    public static void offLoginChanged(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3889, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Unlike onLoginChanged, a missing id here is reported to the callback as an error.
        String tokenId = (String) params.get("eventId");
        if (TextUtils.isEmpty(tokenId)) {
            MasterLog.f("event id is null...");
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "id");
            return;
        }
        // An unknown id still gets a success reply, so unsubscribing twice replies success both
        // times.
        if (loginCallbacks.containsKey(tokenId)) {
            UserKit.removeUserStateListener(loginCallbacks.get(tokenId));
            loginCallbacks.remove(tokenId);
        }
        callback.onResult(null);
    }

    public static void logout(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3881, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Success is reported right after UserKit.logout returns.
        UserKit.logout();
        callback.onResult(null);
    }

    /**
     * 查询可用的登录方式
     */
    public static void loginAccess(Context context, Map params, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3886, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // object is captured by the listener and filled only when the validity check answers.
        // wechat and qq are always reported as true; only sim depends on the check.
        final JSONObject object = new JSONObject();
        // init with the context precedes startValidCheck, the same order loginSim uses.
        QuickLoginHelper.getInstance().init(context);
        QuickLoginHelper.getInstance().startValidCheck(new QuickLoginHelper.OnSdkValidListener() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onValidResult(boolean result) {
                if (PatchProxy.proxy(new Object[]{new Byte(result ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 3875, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
                    return;
                }
                object.put("sim", Boolean.valueOf(result));
                object.put("wechat", Boolean.TRUE);
                object.put("qq", Boolean.TRUE);
                callback.onResult(object);
            }
        });
    }

    /**
     * 发送登录验证码
     */
    public static void loginCaptchaSend(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3883, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // The throttle is checked before parameters are validated. A call with bad parameters can
        // still move the throttle clock and make a valid call within the next 3000 ms fail.
        if (isBtnFastClick(3000)) {
            callback.onError(DYBridgeCallback.ERROR_ACTIVE_INTERVAL, "操作过于频繁, 请稍后再试");
            return;
        }
        String phoneNum = (String) params.get("phoneNum");
        String areaCode = (String) params.get("areaCode");
        if (TextUtils.isEmpty(phoneNum)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "phoneNum");
            return;
        }
        if (TextUtils.isEmpty(areaCode)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "areaCode");
            return;
        }
        // The bridge key phoneNum becomes the request key phone, areaCode keeps its name, and
        // bizType is fixed.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("areaCode", areaCode);
        paramMap.put("phone", phoneNum);
        paramMap.put("bizType", "12");

        // Success reports isSuccess as the string "true", not a boolean.
        UserKit.loginWithCaptcha(context, paramMap, new CaptchaLoginProcessor.CaptchaCallback() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onCaptchaSuccess() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3902, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                JSONObject result = new JSONObject();
                result.put("isSuccess", "true");
                callback.onResult(result);
            }

            @Override
            public void onCaptchaError(int code, String msg) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), msg}, this, patchRedirect, false, 3903, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                    return;
                }
                // When the context leads to an Activity, the error is handed back on the UI
                // thread. Otherwise the callback runs on whichever thread delivered the error. The
                // success path does no thread switch.
                Activity activity = DYActivityUtils.scanForActivity(context);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        public static PatchRedirect patchRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3924, new Class[0], Void.TYPE).isSupport) {
                                return;
                            }
                            callback.onError(code, msg);
                        }
                    });
                } else {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Time in ms of the last call isBtnFastClick let through. It starts at 0 and is shared by
     * every caller in the process.
     */
    public static long sLastClickTime;

    public static boolean isBtnFastClick(int spaceTime) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(spaceTime)}, null, patch$Redirect, true, 3890, new Class[]{Integer.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupport) {
            return (Boolean) proxyResult.result;
        }
        // java.lang is spelled out because this package has its own System bridge class
        long curClickTime = java.lang.System.currentTimeMillis();
        // A call is throttled only when strictly between 0 and spaceTime ms have passed since the
        // last allowed call. Example with spaceTime 3000: after an allowed call at t=10000, a call
        // at 11500 gives timeD 1500 and is rejected. A call at 13000 gives timeD 3000 and passes.
        // A zero or negative gap, as when the clock steps back, is let through.
        long timeD = curClickTime - sLastClickTime;
        if (0 < timeD && timeD < spaceTime) {
            return true;
        }
        // Only accepted calls move the window, so rejected calls do not extend it.
        sLastClickTime = curClickTime;
        return false;
    }

    /**
     * 短信登陆
     */
    public static void loginPhone(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3882, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Validates the same fields as loginCaptchaSend but without the throttle, and builds the
        // same request map before handing it to loginWithParams.
        String phoneNum = (String) params.get("phoneNum");
        String areaCode = (String) params.get("areaCode");
        if (TextUtils.isEmpty(phoneNum)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "phoneNum");
            return;
        }
        if (TextUtils.isEmpty(areaCode)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "areaCode");
            return;
        }
        Map<String, String> p = new HashMap<>();
        p.put("areaCode", areaCode);
        p.put("phone", phoneNum);
        p.put("bizType", "12");
        UserKit.loginWithParams(p, new LoginCallback() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onSuccess() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3982, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("isSuccess", "true");
                // isSuccess is again the string "true".
                callback.onResult(jsonObject);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (PatchProxy.proxy(new Object[]{new Integer(errorCode), errorMsg}, this, patchRedirect, false, 3983, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                    return;
                }
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * 验证码登录
     */
    public static void loginCaptcha(final Context context, Map params, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3884, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String phoneNum = (String) params.get("phoneNum");
        String areaCode = (String) params.get("areaCode");
        String captcha = (String) params.get("captcha");
        if (TextUtils.isEmpty(phoneNum)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "phoneNum");
            return;
        }
        if (TextUtils.isEmpty(areaCode)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "areaCode");
            return;
        }
        // An empty captcha is reported under the request key name phoneCaptcha, not the bridge key
        // captcha.
        if (TextUtils.isEmpty(captcha)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "phoneCaptcha");
            return;
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("areaCode", areaCode);
        paramMap.put("phone", phoneNum);
        paramMap.put("phoneCaptcha", captcha);
        UserKit.login(context, paramMap, new LoginProcessor.LoginCallback() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onError(final int code, final String msg) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), msg}, this, patchRedirect, false, 4112, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                    return;
                }
                callback.onError(code, msg);
            }

            @Override
            public void onSuccess(LoginBean loginBean, Map<String, String> map) {
                if (PatchProxy.proxy(new Object[]{loginBean, map}, this, patchRedirect, false, 4111, new Class[]{LoginBean.class, Map.class}, Void.TYPE).isSupport) {
                    return;
                }
                JSONObject result = new JSONObject();
                // isReg is parsed to an integer through DYNumberUtils before being returned as
                // isRegister.
                result.put("isRegister", DYNumberUtils.parseInt(loginBean.isReg));
                callback.onResult(result);
                // The callback is invoked before the hosting Activity is finished. Only a Context
                // that is itself an Activity is finished; a wrapping Context is not unwrapped
                // here, unlike in loginCaptchaSend.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * 第三方登录
     */
    public static void loginUnion(final Context context, Map params, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3885, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String unionType = (String) params.get("unionType");
        if (TextUtils.isEmpty(unionType)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "unionType");
            return;
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("unionType", unionType);
        // On success, the third-party profile fields name, iconurl and gender in map are renamed
        // to nickname, avatar and sex. A missing key puts a null value in the result.
        UserKit.loginSilently(context, paramMap, new LoginProcessor.LoginCallback() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onError(final int code, final String msg) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), msg}, this, patchRedirect, false, 3959, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                    return;
                }
                callback.onError(code, msg);
            }

            @Override
            public void onSuccess(LoginBean loginBean, Map<String, String> map) {
                if (PatchProxy.proxy(new Object[]{loginBean, map}, this, patchRedirect, false, 3958, new Class[]{LoginBean.class, Map.class}, Void.TYPE).isSupport) {
                    return;
                }
                JSONObject result = new JSONObject();
                result.put("isRegister", DYNumberUtils.parseInt(loginBean.isReg));
                result.put("nickname", map.get("name"));
                result.put("avatar", map.get("iconurl"));
                result.put("sex", map.get("gender"));
                callback.onResult(result);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * 一键登录
     */
    public static void loginSim(Context context, Map params, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 3887, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Same init-then-use order as loginAccess. Success carries a null result.
        QuickLoginHelper.getInstance().init(context);
        QuickLoginHelper.getInstance().login(new LoginCallback() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onSuccess() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4129, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                callback.onResult(null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (PatchProxy.proxy(new Object[]{new Integer(errorCode), errorMsg}, this, patchRedirect, false, 4130, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
                    return;
                }
                callback.onError(errorCode, errorMsg);
            }
        });
    }

}
