/*
 * Links QQ, WeChat and Weibo accounts to the signed-in user and reports every outcome through one
 * Callback. bindThirdParty checks that the platform app is installed, then asks the Umeng SDK for
 * the user's platform info. MyUMAuthListener takes ids and tokens from the returned map and hands
 * them to bindUnion, which sends them to UserApi. queryBindUnion and unbind call other UserApi
 * endpoints, and each success path delivers a List<Member>. All paths share the singleton's
 * context, shareApi and callback, so setCallback must be called before results arrive or they are
 * silently dropped.
 */
package com.evmeto.sdk.user.bind.bindUnion;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.bean.ErrorModel;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.net.callback.NewAPISubscriber;
import com.evmeto.sdk.user.Constants;
import com.evmeto.sdk.user.api.UserApi;
import com.evmeto.sdk.user.bean.Member;
import com.evmeto.sdk.user.processor.ThirdPartyLoginProcessor;
import com.evmeto.sdk.user.utils.ThirdPartyUtils;
import com.orhanobut.logger.MasterLog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

public class BindUnionManager {
    /**
     * Static redirect handed to every PatchProxy.proxy call in this class.
     */
    public static PatchRedirect patchRedirect;
    public static final String TAG = "BindUnionManager";
    /**
     * 更新绑定回调
     */
    public Callback callback;
    /**
     * 友盟分享
     */
    public UMShareAPI shareApi;
    /**
     * Kept from construction; the bind path casts it to Activity, so binding needs an Activity
     * here.
     */
    public Context context;

    /**
     * Shared manager built lazily by getInstance and dropped by clearInstance.
     */
    public static BindUnionManager instance = null;

    //绑定结果回调
    public interface Callback {
        public static PatchRedirect patchRedirect = null;

        void onBindFailed(int code, String msg); // 绑定失败

        void onUnbindFailed(int code, String msg); // 解绑失败

        void onUnbindSuccess(List<Member> data); // 解绑返回绑定列表

        void onBindSuccess(List<Member> data); // 绑定/查询返回绑定列表
    }

    /**
     * 获取绑定管理实例
     */
    public static BindUnionManager getInstance(Context context) {
        // Each method first offers its call to PatchProxy; when the result reports isSupport, the
        // proxied result is returned and the body below is skipped.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 149, new Class[]{Context.class},
                BindUnionManager.class);
        if (result.isSupport) {
            return (BindUnionManager) result.result;
        }
        // Only the first caller's context is kept; later contexts are ignored until clearInstance
        // resets the field.
        if (instance == null) {
            instance = new BindUnionManager(context);
        }
        return instance;
    }

    /**
     * Maps a platform name to a numeric code string, for example "weibo" gives "2" and anything
     * unmatched gives "-1".
     */
    public static String toPlatformCode(String platform) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{platform}, null, patchRedirect, true, 156, new Class[]{String.class},
                String.class);
        if (result.isSupport) {
            return (String) result.result;
        }
        // Matching is case-sensitive, so "QQ" yields "-1", and a null platform throws
        // NullPointerException from the string switch.
        switch (platform) {
            case "qq":
                return "1";
            case "weixin":
                return "0";
            case "weibo":
                return "2";
        }
        return "-1";
    }

    public BindUnionManager(Context context) {
        this.context = context;
        UMShareConfig config = new UMShareConfig();
        // Requires authorization when user info is fetched, so getPlatformInfo in bindThirdParty
        // triggers the platform login flow.
        config.isNeedAuthOnGetUserInfo(true);
        shareApi = UMShareAPI.get(context);
        shareApi.setShareConfig(config);
    }

    /**
     * Dispatches on the party's share media; any media other than QQ, WEIXIN or SINA counts as not
     * installed.
     */
    private boolean isAppInstalled(ThirdPartyLoginProcessor.ThirdParty party) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{party}, this, patchRedirect, false, 151, new Class[]{ThirdPartyLoginProcessor.ThirdParty.class},
                Boolean.TYPE);
        if (result.isSupport) {
            return ((Boolean) result.result).booleanValue();
        }
        switch (party.getShareMedia()) {
            case QQ:
                return ThirdPartyUtils.isQQInstalled((Activity) context);
            case WEIXIN:
                return ThirdPartyUtils.isWeixinInstalled((Activity) context);
            case SINA:
                return ThirdPartyUtils.isSinaInstalled((Activity) context);
            default:
                return false;
        }
    }

    /**
     * 绑定第三方
     */
    public void bindThirdParty(ThirdPartyLoginProcessor.ThirdParty party) {
        if (PatchProxy.proxy(new Object[]{party}, this, patchRedirect, false, 150, new Class[]{ThirdPartyLoginProcessor.ThirdParty.class},
                Void.TYPE).isSupport) {
            return;
        }
        //未安装APP
        if (!isAppInstalled(party)) {
            if (callback != null) callback.onBindFailed(-10000, "没有安装对应的app");
            MasterLog.g(TAG, "[登录]没有安装对应的app");
            return;
        }
        // Asynchronous; the outcome arrives on a new listener that carries the party, so
        // concurrent binds for different platforms keep their own party.
        shareApi.getPlatformInfo((Activity) context, party.getShareMedia(), new MyUMAuthListener(party));
    }

    /**
     * 友盟绑定回调
     */
    public class MyUMAuthListener implements UMAuthListener {
        public static PatchRedirect patchRedirect;

        /**
         * Decides which keys onComplete reads from the SDK's result map and which union type and
         * app id are sent.
         */
        public ThirdPartyLoginProcessor.ThirdParty party;

        public MyUMAuthListener(ThirdPartyLoginProcessor.ThirdParty party) {
            this.party = party;
        }

        /**
         * Nothing is reported at start; the caller hears only from onComplete, onError or
         * onCancel.
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (PatchProxy.proxy(new Object[]{platform, new Integer(action), data}, this, patchRedirect, false, 96, new Class[]{SHARE_MEDIA.class, Integer.TYPE, Map.class},
                    Void.TYPE).isSupport) {
                return;
            }
            // If the context is gone or the Activity is finishing, the result is dropped and no
            // callback fires.
            if (BindUnionManager.this.context == null || ((Activity) (BindUnionManager.this.context)).isFinishing()) {
                return;
            }
            // Defaults stay empty for fields a platform does not supply, and a party matched by no
            // case leaves unionId empty, which ends in -10003.
            String openId = "";
            String unionId = "";
            String accessToken = "";
            String refreshToken = "";
            String expiresIn = "";
            // Key names differ per platform: Weibo has no openId and uses "uid" as its union id,
            // while WeChat supplies no refresh token, so it stays "".
            switch (party) {
                case QQ:
                    openId = data.get("openid");
                    unionId = data.get("unionid");
                    accessToken = data.get("access_token");
                    refreshToken = data.get("refreshToken");
                    expiresIn = data.get("expires_in");
                    break;
                case WEIBO:
                    unionId = data.get("uid");
                    accessToken = data.get("access_key");
                    // Weibo may report the token under "access_key" or "access_token"; the first
                    // is tried, then the second.
                    if (TextUtils.isEmpty(accessToken)) {
                        accessToken = data.get("access_token");
                    }
                    refreshToken = data.get("refreshToken");
                    expiresIn = data.get("expires_in");
                    break;
                case WEIXIN:
                    openId = data.get("openid");
                    unionId = data.get("unionid");
                    accessToken = data.get("access_token");
                    expiresIn = data.get("expires_in");
                    break;
            }
            // Both ids are required; for example, a WeChat map without "unionid" gives null,
            // isEmpty is true, and -10003 is reported with no network call.
            if (TextUtils.isEmpty(unionId) || TextUtils.isEmpty(accessToken)) {
                if (callback != null) callback.onBindFailed(-10003, "第三方绑定失败-参数缺失");
                return;
            }
            //绑定
            bindUnion(accessToken, refreshToken, unionId, openId, party.getUnionType(), party.getAppId());
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            if (PatchProxy.proxy(new Object[]{platform, new Integer(action), t}, this, patchRedirect, false, 97, new Class[]{SHARE_MEDIA.class, Integer.TYPE, Throwable.class},
                    Void.TYPE).isSupport) {
                return;
            }
            //第三方获取用户信息失败
            if (callback != null) callback.onBindFailed(-10001, "第三方绑定失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            if (PatchProxy.proxy(new Object[]{platform, new Integer(action)}, this, patchRedirect, false, 98, new Class[]{SHARE_MEDIA.class, Integer.TYPE},
                    Void.TYPE).isSupport) {
                return;
            }
            //第三方取消绑定
            if (callback != null) callback.onBindFailed(-10002, "第三方绑定失败-取消登录");
        }
    }

    /**
     * 绑定第三方账号
     *
     * @param accessToken 第三方登录access_token
     * @param identity    第三方的id
     * @param openid      QQ、微信获取登录用户的唯一标志
     * @param type        第三方类型
     */
    private void bindUnion(String accessToken, String refreshToken, String identity, String openid, String type, String appId) {
        if (PatchProxy.proxy(new Object[]{accessToken, refreshToken, identity, openid, type, appId}, this, patchRedirect, false, 153,
                new Class[]{String.class, String.class, String.class, String.class, String.class, String.class}, Void.TYPE)
                .isSupport) {
            return;
        }
        // A fresh API proxy is created per request; nothing is cached between calls.
        UserApi userApi = ServiceGenerator.create(UserApi.class);
        // Sends the tokens, the union id as identity and the openid, which is "" for Weibo, along
        // with the party's union type and app id.
        userApi.bindUnion(Constants.API_HOST, accessToken, refreshToken, identity,
                openid, type, appId).subscribe(
                new APISubscriber() {
                    public static PatchRedirect patchRedirect;

                    @Override
                    public void onError(int code, String msg, Throwable throwable) {
                        if (PatchProxy.proxy(new Object[]{new Integer(code), msg, throwable}, this, patchRedirect, false,
                                213, new Class[]{Integer.TYPE, String.class, Throwable.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        //绑定失败
                        if (callback != null) callback.onBindFailed(code, msg);
                    }

                    public void handleBindSuccess(List<Member> data) {
                        if (PatchProxy.proxy(new Object[]{data}, this, patchRedirect, false, 214,
                                new Class[]{List.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        //绑定成功
                        if (callback != null) callback.onBindSuccess(data);
                    }

                    @Override
                    public void onNext(Object databean) {
                        if (PatchProxy.proxy(new Object[]{databean}, this, patchRedirect, false,
                                215, new Class[]{Object.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        // The payload is assumed to be the updated binding list; a non-List
                        // payload throws ClassCastException here.
                        handleBindSuccess((List<Member>) databean);
                    }
                });
    }

    /**
     * 查询已绑定的第三方列表
     */
    public void queryBindUnion() {
        // Query results use the same onBindSuccess and onBindFailed methods as binding, so a
        // callback cannot tell them apart by method alone.
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 155, new Class[0],
                Void.TYPE).isSupport) {
            return;
        }
        UserApi userApi = ServiceGenerator.create(UserApi.class);
        // This subscriber type reports failures with an ErrorModel instead of a Throwable; only
        // code and message reach the callback.
        userApi.getBindUnionList(Constants.API_HOST).subscribe(new NewAPISubscriber() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onError(int code, String msg, ErrorModel errorModel) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), msg, errorModel}, this, patchRedirect, false,
                        100, new Class[]{Integer.TYPE, String.class, ErrorModel.class}, Void.TYPE).isSupport) {
                    return;
                }
                if (callback != null) callback.onBindFailed(code, msg);
            }

            public void handleQuerySuccess(List<Member> data) {
                if (PatchProxy.proxy(new Object[]{data}, this, patchRedirect, false, 99,
                        new Class[]{List.class}, Void.TYPE).isSupport) {
                    return;
                }
                if (callback != null) callback.onBindSuccess(data);
            }

            @Override
            public void onNext(Object databean) {
                if (PatchProxy.proxy(new Object[]{databean}, this, patchRedirect, false,
                        101, new Class[]{Object.class}, Void.TYPE).isSupport) {
                    return;
                }
                handleQuerySuccess((List<Member>) databean);
            }
        });
    }

    /**
     * Only the static reference is cleared; holders of this object can still use it, and the next
     * getInstance builds a new manager with the context it is given.
     */
    public void clearInstance() {
        if (instance != null)
            instance = null;
    }

    /**
     * Holds a single listener; a new one replaces the old, and null silences all results.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 解绑
     */
    public void unbind(ThirdPartyLoginProcessor.ThirdParty party) {
        if (PatchProxy.proxy(new Object[]{party}, this, patchRedirect, false, 152, new Class[]{ThirdPartyLoginProcessor.ThirdParty.class},
                Void.TYPE).isSupport) {
            return;
        }
        // Unbinding needs only the union type: no app check or SDK authorization is done.
        unbindUnion(party.getUnionType());
    }

    /**
     * 解绑
     */
    private void unbindUnion(String unionType) {
        if (PatchProxy.proxy(new Object[]{unionType}, this, patchRedirect, false, 154, new Class[]{String.class},
                Void.TYPE).isSupport) {
            return;
        }
        UserApi userApi = ServiceGenerator.create(UserApi.class);
        // On success the server returns the remaining bindings, which go to onUnbindSuccess.
        userApi.unbindUnion(Constants.API_HOST, unionType).subscribe(
                new APISubscriber() {
                    public static PatchRedirect patchRedirect;

                    @Override
                    public void onError(int code, String msg, Throwable throwable) {
                        if (PatchProxy.proxy(new Object[]{new Integer(code), msg, throwable}, this, patchRedirect, false,
                                117, new Class[]{Integer.TYPE, String.class, Throwable.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        //解绑失败
                        if (callback != null) callback.onUnbindFailed(code, msg);
                    }

                    public void handleUnbindSuccess(List<Member> data) {
                        if (PatchProxy.proxy(new Object[]{data}, this, patchRedirect, false, 118,
                                new Class[]{List.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        //解绑成功
                        if (callback != null) callback.onUnbindSuccess(data);
                    }

                    @Override
                    public void onNext(Object databean) {
                        if (PatchProxy.proxy(new Object[]{databean}, this, patchRedirect, false,
                                119, new Class[]{Object.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        // Same unchecked cast as the bind path: the payload must be a List of
                        // Member.
                        handleUnbindSuccess((List<Member>) databean);
                    }
                });
    }
}
