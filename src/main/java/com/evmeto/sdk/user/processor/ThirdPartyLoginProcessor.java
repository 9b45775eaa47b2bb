/*
 * Drives a third-party sign-in through the Umeng share SDK, then exchanges the returned
 * credentials for a login with the service's own unionLogin API. login checks that the chosen
 * client app is installed, sets loading, shows a dialog and asks UMShareAPI for platform info.
 * MyUMAuthListener receives the result, pulls token and id fields for each platform, and either
 * reports an error or calls requestUnionLogin, whose subscriber clears loading, notifies the
 * LoginCallback and dismisses the dialog. The loading flag, dialog, context and callback are
 * inherited state shared by all these paths. onStart2 also dismisses a lingering dialog two
 * seconds later if authorization has not completed.
 */
package com.evmeto.sdk.user.processor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.Constants;
import com.evmeto.sdk.user.UserInfoManager;
import com.evmeto.sdk.user.api.UserApi;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.utils.ThirdPartyUtils;
import com.orhanobut.logger.MasterLog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Each instance is bound to one ThirdParty at construction. The context is cast to Activity in
 * several places, so it must be an Activity.
 */
public class ThirdPartyLoginProcessor extends LoginProcessor {

    /**
     * Passed to every PatchProxy.proxy call in this class; when the proxy result reports
     * isSupport, the method returns at once, and isAppInstalled returns the proxied value instead.
     */
    public static PatchRedirect patchRedirect;

    private static final String TAG = "ThirdPartyLoginProcessor";

    /**
     * Maps each supported platform to a display name, its Umeng media type, the unionType string
     * sent to unionLogin, and an app id. The app ids are read from UserInfoManager once, when the
     * enum constants are created on first use of ThirdParty, so later changes there are not seen.
     */
    public enum ThirdParty {
        QQ("QQ", SHARE_MEDIA.QQ, "qq", UserInfoManager.getInstance().getQqAppId()),
        WEIXIN("微信", SHARE_MEDIA.WEIXIN, "weixin", UserInfoManager.getInstance().getWxAppId()),
        WEIBO("微博", SHARE_MEDIA.SINA, "weibo", UserInfoManager.getInstance().getWeiboAppId());

        public String mUIName;//ui显示的名字
        public SHARE_MEDIA mShareMedia;
        public String unionType;
        public String appId;

        ThirdParty(String mUIName, SHARE_MEDIA mShareMedia, String unionType, String appId) {
            this.mUIName = mUIName;
            this.mShareMedia = mShareMedia;
            this.unionType = unionType;
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }

        public SHARE_MEDIA getShareMedia() {
            return mShareMedia;
        }

        public String getUIName() {
            return mUIName;
        }

        public String getUnionType() {
            return unionType;
        }
    }


    /**
     * Delay before the check scheduled in onStart2 runs.
     */
    private static final int LOGIN_DELAY_MS = 2000;

    private UMShareAPI shareApi;
    private ThirdParty party;

    /**
     * Sets the Umeng config to require authorization when fetching user info, so getPlatformInfo
     * in login goes through the platform's authorization step.
     */
    public ThirdPartyLoginProcessor(Context context, LoginCallback callback, ThirdParty thirdParty) {
        super(context, callback);
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        shareApi = UMShareAPI.get(context);
        shareApi.setShareConfig(config);
        this.party = thirdParty;
    }


    @Override
    public void startVerify() {

    }


    /**
     * Branches on the media type rather than the enum constant; any media type other than QQ,
     * WEIXIN or SINA yields false.
     */
    private boolean isAppInstalled(ThirdParty party) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{party}, this, patchRedirect, false, 202, new Class[]{ThirdParty.class}, Boolean.TYPE);
        if (result.isSupport) {
            return (Boolean) result.result;
        }
        switch (party.mShareMedia) {

            case QQ:
                return ThirdPartyUtils.isQQInstalled((Activity) context);
            case WEIXIN:
                return ThirdPartyUtils.isWeixinInstalled((Activity) context);
            case SINA:
                return ThirdPartyUtils.isSinaInstalled((Activity) context);

        }
        return false;
    }

    /**
     * A new listener is created for each login call. Every callback ends the loading state and
     * dismisses the dialog, except a successful field extraction, which hands off to
     * requestUnionLogin.
     */
    public class MyUMAuthListener implements UMAuthListener {

        public static PatchRedirect patchRedirect;

        private ThirdParty party;

        public MyUMAuthListener(ThirdParty party) {
            this.party = party;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            if (PatchProxy.proxy(new Object[]{share_media}, this, patchRedirect, false, 237, new Class[]{SHARE_MEDIA.class}, Void.TYPE).isSupport) {
                return;
            }
            // Marks authorization as not yet finished, so the delayed check in onStart2 may still
            // dismiss the dialog.
            authFinished = false;
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Results that arrive after the context is gone or the activity is finishing are
            // dropped without touching loading, the dialog or the callback.
            if (PatchProxy.proxy(new Object[]{share_media, new Integer(i), map}, this, patchRedirect, false, 238, new Class[]{SHARE_MEDIA.class, Integer.TYPE, Map.class}, Void.TYPE).isSupport || context == null || ((Activity) context).isFinishing()) {
                return;
            }
            // Set before the field checks, so the delayed task in onStart2 leaves the dialog up
            // while the union login runs.
            authFinished = true;
            MasterLog.d(TAG, "onComplete");


            String accessToken = "";
            String refreshToken = "";
            String unionId = "";
            String openId = "";
            String expiresIn;
            // Each platform uses different keys: WEIBO prefers access_key and falls back to
            // access_token, takes uid as the union id and has no open id, and WEIXIN sends no
            // refresh token.
            switch (party) {
                case WEIXIN:
                    accessToken = map.get("access_token");
                    unionId = map.get("unionid");
                    openId = map.get("openid");
                    refreshToken = "";
                    expiresIn = map.get("expires_in");
                    break;
                case QQ:
                    accessToken = map.get("access_token");
                    unionId = map.get("unionid");
                    openId = map.get("openid");
                    refreshToken = map.get("refreshToken");
                    expiresIn = map.get("expires_in");
                    break;

                case WEIBO:
                    accessToken = map.get("access_key");
                    if (TextUtils.isEmpty(accessToken)) accessToken = map.get("access_token");
                    unionId = map.get("uid");
                    openId = "";
                    refreshToken = map.get("refreshToken");
                    expiresIn = map.get("expires_in");
                    break;
            }

            // Both the union id and the access token are required; for example, a WEIBO result
            // without uid fails here with -10003 and no server call is made. An empty open id or
            // refresh token is still sent.
            if (TextUtils.isEmpty(unionId) || TextUtils.isEmpty(accessToken)) {
                loading = false;
                if (callback != null) {
                    callback.onError(-10003, "第三方登录失败-参数缺失");
                }
                dismissDialog();
                return;
            }

            // The raw platform map is passed along so it can be returned to onSuccess together
            // with the LoginBean.
            requestUnionLogin(accessToken, refreshToken, unionId, openId, party.unionType, party.appId, map);

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            if (PatchProxy.proxy(new Object[]{share_media, new Integer(i), throwable}, this, patchRedirect, false, 239, new Class[]{SHARE_MEDIA.class, Integer.TYPE, Throwable.class}, Void.TYPE).isSupport) {
                return;
            }
            loading = false;
            if (callback != null) {
                callback.onError(-10001, "第三方登录失败");
            }
            dismissDialog();
        }

        /**
         * A cancelled authorization is reported as -10002, distinct from the -10001 used for
         * failures.
         */
        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            if (PatchProxy.proxy(new Object[]{share_media, new Integer(i)}, this, patchRedirect, false, 240, new Class[]{SHARE_MEDIA.class, Integer.TYPE}, Void.TYPE).isSupport) {
                return;
            }
            loading = false;
            if (callback != null) {
                callback.onError(-10002, "第三方登录失败-取消登录");
            }
            dismissDialog();
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * When the client app is missing, this reports -10000 and returns before loading is set or a
     * dialog is shown. Otherwise the dialog stays up until a listener callback or the network
     * subscriber dismisses it.
     */
    @Override
    public void login() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 201, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        //安装app检查
        if (!isAppInstalled(party)) {
            if (callback != null) {
                callback.onError(-10000, "没有安装对应的app");
            }
            MasterLog.g(TAG, "[登录]没有安装对应的app");
            return;
        }

        loading = true;
        showDialog("授权中...");
        // Needs shareApi to be non-null, so login cannot run after release.
        shareApi.getPlatformInfo((Activity) context, party.mShareMedia, new MyUMAuthListener(party));

    }

    /**
     * Sends the extracted fields with the fixed API host and client type. Every outcome clears
     * loading and dismisses the dialog.
     */
    private void requestUnionLogin(String accessToken, String refreshToken, String unionId, String openId, String unionType, String thirdAppId, Map<String, String> map) {
        if (PatchProxy.proxy(new Object[]{accessToken, refreshToken, unionId, openId, unionType, thirdAppId, map}, this, patchRedirect, false, 204, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, Map.class}, Void.TYPE).isSupport) {
            return;
        }
        ServiceGenerator.create(UserApi.class).unionLogin(Constants.API_HOST, accessToken, refreshToken, unionId, openId, unionType, thirdAppId, Constants.CLIENT_TYPE).subscribe(new APISubscriber() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onError(int error, String message, Throwable e) {
                if (PatchProxy.proxy(new Object[]{error, message, e}, this, patchRedirect, false, 231, new Class[]{Integer.TYPE, String.class, Throwable.class}, Void.TYPE).isSupport) {
                    return;
                }
                loading = false;
                if (callback != null) {
                    // The server's error code and message are forwarded unchanged.
                    callback.onError(error, message);
                }
                MasterLog.d(TAG, "unionLogin -- error");
                dismissDialog();
            }


            public void onLoginSuccess(LoginBean loginBean) {
                if (PatchProxy.proxy(new Object[]{loginBean}, this, patchRedirect, false, 232, new Class[]{LoginBean.class}, Void.TYPE).isSupport) {
                    return;
                }
                loading = false;
                if (callback != null) {
                    // Hands back the original platform map alongside the LoginBean.
                    callback.onSuccess(loginBean, map);
                }
                MasterLog.d(TAG, "unionLogin -- success");
                dismissDialog();
            }

            @Override
            public void onNext(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, patchRedirect, false, 233, new Class[]{Object.class}, Void.TYPE).isSupport) {
                    return;
                }
                // Each emitted item is cast to LoginBean, so the unionLogin observable must emit
                // LoginBean values.
                onLoginSuccess((LoginBean) obj);
            }
        });
    }

    @Override
    public void release() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 203, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        super.release();
        // Drops the Umeng API after the base cleanup; a later login would reach getPlatformInfo on
        // a null shareApi.
        shareApi = null;
    }

    /**
     * 判断是否已经取得授权
     */
    private boolean authFinished = false;

    /**
     * After the base onStart2, schedules a single check on the main thread 2000 ms later.
     */
    @Override
    public void onStart2() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 205, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        super.onStart2();

        //2s延迟消除dialog
        Observable.just(true).delay(LOGIN_DELAY_MS, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            public static PatchRedirect patchRedirect;

            public void onDelayFinished(Boolean aBoolean) {
                if (PatchProxy.proxy(new Object[]{aBoolean}, this, patchRedirect, false, 141, new Class[]{Boolean.class}, Void.TYPE).isSupport) {
                    return;
                }
                // All four conditions must hold. If authFinished is true, onComplete has run, and
                // the dialog is left for the union login to close.
                if (dialog != null && dialog.isShowing() && !((Activity) context).isFinishing() && !authFinished) {
                    dismissDialog();
                }
            }

            @Override
            public void call(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, patchRedirect, false, 142, new Class[]{Object.class}, Void.TYPE).isSupport) {
                    return;
                }
                onDelayFinished((Boolean) obj);
            }
        });
    }


}
