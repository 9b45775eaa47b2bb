/*
 * Bridge entry points let a page open share dialogs, pick a channel and get short share links,
 * with each result or error reported through the passed DYBridgeCallback. showShareView puts the
 * dialog in the static mDYShareApi; for a standard channel, startShare checks the parameters, adds
 * user data to the link, shortens it on the network and hands the bean back to that same
 * mDYShareApi, so startShare depends on showShareView having run first. The static shareBitmap is
 * set by updateCardShareImage and used by only one startShare call. The static dyBitmapShareDialog
 * points to the open card dialog, so later image updates reach it, and is cleared when that dialog
 * closes.
 */
package com.dalroro.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalroro.sdk.bridge.bean.ShareAction;
import com.dalroro.sdk.bridge.utils.MapUtils;
import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.bean.ErrorModel;
import com.evmeto.sdk.net.callback.NewAPISubscriber;
import com.evmeto.sdk.share.DYShareApi;
import com.evmeto.sdk.share.listener.DYShareClickListener;
import com.evmeto.sdk.share.listener.DYShareDialogDismissListener;
import com.evmeto.sdk.share.listener.DYShareStatusCallback;
import com.evmeto.sdk.share.model.DYShareBean;
import com.evmeto.sdk.share.model.DYShareType;
import com.evmeto.sdk.share.model.DYShareTypeBean;
import com.evmeto.sdk.share.net.ShareApi;
import com.evmeto.sdk.share.util.DYShareUtils;
import com.evmeto.sdk.share.util.ShareUrlResult;
import com.evmeto.sdk.share.util.ShareUrlUtils;
import com.evmeto.sdk.share.view.CommonShareDialog;
import com.evmeto.sdk.user.UserInfoManager;
import com.evmeto.sdk.user.callback.Callback;
import com.evmeto.tribe.lib.util.OssImageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Share extends BridgeHandler {

    /**
     * 保存分享弹窗实例
     */
    public static DYShareApi mDYShareApi;

    /**
     * 保存分享卡片弹窗的实例
     */
    public static CommonShareDialog dyBitmapShareDialog;

    /**
     * 保存端外传入的分享卡片图片
     */
    public static Bitmap shareBitmap;

    /**
     * 从端外获取图片，仅在链接为空时解析base64
     *
     * @param link   网络资源链接
     * @param base64 base64字符串
     * @return 解析得到的图片，失败时为null
     */
    public static Bitmap getSharePic(final String link, String base64) {
        // Stays null when link is non-empty, when base64 is empty or when decoding fails;
        // BitmapFactory.decodeByteArray also returns null for bytes that are not an image.
        Bitmap picBitmap = null;
        // A non-empty link means the base64 is ignored, and nothing in this method loads the link
        // itself.
        if (TextUtils.isEmpty(link) && !TextUtils.isEmpty(base64)) {
            try {
                // Base64.decode throws IllegalArgumentException on malformed input, which the
                // catch below absorbs.
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                picBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (Exception e) {
                // The failure is only logged, and only in debug builds; the caller just sees null.
                if (DYEnvConfig.isDebug) {
                    e.printStackTrace();
                }
            }
        }
        return picBitmap;
    }

    /**
     * 弹出自定义分享弹窗
     *
     * @param context  上下文
     * @param params   外部传入参数
     * @param callBack 回调
     */
    public static void share(Context context, Map params, DYBridgeCallback callBack) {
        // Only the exact string "1" hides the default channels; values such as "0" or "true" still
        // show them.
        Boolean showDefault = !TextUtils.equals("1", MapUtils.getString("hideDefault", params));
        List<DYShareTypeBean> shareTypeBeans = new ArrayList<>();
        if (params.containsKey("actions")) {
            // 创建自定义的分享渠道
            JSONArray actions = (JSONArray) params.get("actions");
            // Serialising and parsing again turns each loose JSON element into a typed
            // ShareAction.
            List<ShareAction> actionList = JSON.parseArray(actions.toJSONString(), ShareAction.class);
            for (ShareAction action : actionList) {
                // Every custom entry shares the DY_CUSTOM type, so the flag copied below is the
                // only thing that tells them apart when clicked.
                DYShareTypeBean customTypeBean = new DYShareTypeBean(DYShareType.DY_CUSTOM, action.title, 0, 1);
                customTypeBean.iconBase64 = action.iconBase64;
                customTypeBean.flag = action.flag;
                shareTypeBeans.add(customTypeBean);
            }
        }
        // The context must be an Activity, or this cast throws.
        showShareView((Activity) context, params, callBack, showDefault, shareTypeBeans);
    }

    /**
     * 弹出自定义分享界面
     *
     * @param activity      上下文
     * @param params        外部传入参数
     * @param callback      回调
     * @param showDefault   是否显示默认分享
     * @param shareTypeList 保存分享渠道列表
     */
    public static void showShareView(final Activity activity, final Map params,
                                     final DYBridgeCallback callback,
                                     Boolean showDefault, List<DYShareTypeBean> shareTypeList) {
        // Each call builds a new dialog and replaces the static reference, so startShare's later
        // onNext shares through the most recently shown dialog.
        mDYShareApi = new DYShareApi.Builder(activity)
                .setShareClickListener(new DYShareClickListener() {
                    @Override
                    public void onShareClick(DYShareType dyShareType, String flag) {
                        // CANCEL reports type 0, a custom channel echoes its flag back without
                        // sharing, and any other channel reports its shareMedia and then starts
                        // the share, so the caller may get onResult followed by onError if
                        // validation in startShare fails.
                        if (dyShareType == DYShareType.CANCEL) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", 0);
                            callback.onResult(jsonObject);
                        } else if (dyShareType == DYShareType.DY_CUSTOM) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("flag", flag);
                            callback.onResult(jsonObject);
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", dyShareType.shareMedia);
                            callback.onResult(jsonObject);
                            startShare(dyShareType, params, callback);
                        }
                    }
                })
                .setShowDefault(showDefault)
                .setCustomTypes(shareTypeList)
                .setDismissListener(new DYShareDialogDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                })
                .setStatusCallback(new DYShareStatusCallback() {
                    @Override
                    public void onShareSuccess(DYShareType dyShareType) {

                    }

                    @Override
                    public void onShareFailed(DYShareType dyShareType, String msg) {

                    }

                    @Override
                    public void onShareCancel(DYShareType dyShareType) {

                    }
                })
                .build();
        mDYShareApi.setShareMode(1);
        mDYShareApi.show();
    }

    /**
     * 进行实际分享
     *
     * @param shareType 分享渠道
     * @param params    外部传入参数
     * @param callback  回调
     */
    public static void startShare(final DYShareType shareType, final Map params,
                                  final DYBridgeCallback callback) {
        try {
            // The parameters are checked in this order, and only the first one missing is
            // reported.
            String link = MapUtils.getString("link", params);
            String name = MapUtils.getString("name", params);
            String content = MapUtils.getString("content", params);
            // Returning early here also leaves shareBitmap in place for a later attempt.
            if (TextUtils.isEmpty(link)) {
                callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "link");
                return;
            }
            if (TextUtils.isEmpty(name)) {
                callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "name");
                return;
            }
            if (TextUtils.isEmpty(content)) {
                callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "content");
                return;
            }
            // 组装分享URL
            String shareUrl = link +
                    "&uid=" + UserInfoManager.getInstance().getUid() +
                    "&did=" + DYUUIDUtils.getUuid() +
                    "&shareId=" + ShareUrlUtils.INSTANCE.generateShareId() +
                    "&nickname=" + URLEncoder.encode(UserInfoManager.getInstance().getNickname(), "UTF-8") +
                    "&avatar=" + URLEncoder.encode(UserInfoManager.getInstance().getAvatar(), "UTF-8");
            // The long URL assembled above joins with "&", so link is expected to carry a query
            // already, e.g. "p?a=1" becomes "p?a=1&uid=…&did=…"; URLEncoder.encode throws on a
            // null nickname or avatar, which the outer catch turns into ERROR_UNKNOWN.
            final DYShareBean dyShareBean = new DYShareBean.Builder()
                    .setShareType(shareType)
                    .setTitle(getValue(params, "name"))
                    .setImageUrl(OssImageUtils.formatUrl(getValue(params, "url")))
                    .setContent(getValue(params, "content"))
                    .setMiniProgramPath(getValue(params, "miniPath"))
                    .setBitmap(shareBitmap)
                    .setUrl(shareUrl)
                    .build();

            shareBitmap = null;
            // The request runs asynchronously; on success its short URL replaces the long one in
            // the bean.
            ServiceGenerator.create(ShareApi.class)
                    .getShortUrl(shareUrl)
                    .subscribe(new NewAPISubscriber<String>() {
                        @Override
                        public void onNext(String shortUrl) {
                            // For Sina the text is rebuilt as name and content, each cut by
                            // DYShareUtils.truncate at 70, followed by the short URL.
                            if (shareType == DYShareType.DY_SINA) {
                                dyShareBean.content = DYShareUtils.truncate(getValue(params, "name"), 70) + DYShareUtils.truncate(getValue(params, "content"), 70) + shortUrl;
                            }
                            dyShareBean.url = shortUrl;
                            mDYShareApi.share(dyShareBean);
                        }

                        @Override
                        public void onError(int code, String msg, ErrorModel errorModel) {
                            // A failed shortening is only shown as a toast; the bridge callback
                            // gets no further call.
                            ToastUtils.show(errorModel.getShowMessage());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null.
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, String.valueOf(e.getMessage()));
        }
    }

    /**
     * 获取短链地址
     *
     * @param context  上下文
     * @param param    入参
     * @param callBack 回调
     * @throws UnsupportedEncodingException
     */
    public static void getShortUrl(Context context, Map param, final DYBridgeCallback callBack) throws UnsupportedEncodingException {
        // "path" must be a String, or this cast throws.
        final String path = (String) param.get("path");
        if (TextUtils.isEmpty(path)) {
            callBack.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "path");
            return;
        }
        Map paramsMap = new HashMap();
        // Without "params", an empty HashMap is passed, so the short link is built from the path
        // alone.
        if (param.get("params") != null) {
            paramsMap = (Map<String, String>) param.get("params");
        }
        //服务生成短链
        ShareUrlUtils.INSTANCE.buildShareUrl(path, paramsMap, new Callback() {
            @Override
            public void onSuccess(Object result) {
                // The result is expected to be a ShareUrlResult; its url and shareId are returned
                // as one JSON object.
                handleShareUrlResult((ShareUrlResult) result);
            }

            private void handleShareUrlResult(ShareUrlResult shareUrlResult) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", shareUrlResult.getUrl());
                jsonObject.put("shareId", shareUrlResult.getShareId());
                callBack.onResult(jsonObject);
            }

            @Override
            public void onError(int code, String errorMesage) {
                callBack.onError(code, errorMesage);
            }
        }, null);
    }

    /**
     * 更新外部传入的图片
     *
     * @param context  上下文
     * @param param    外部传入参数
     * @param callBack 回调
     */
    public static void updateCardShareImage(Context context, Map param, final DYBridgeCallback callBack) {
        // A missing image is reported under the key name "base64", not "imgBase64".
        String imgBase64 = (String) param.get("imgBase64");
        if (TextUtils.isEmpty(imgBase64)) {
            callBack.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "base64");
            return;
        }
        // The old bitmap is recycled before it is replaced, so its memory is freed straight away.
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        // 解析保存图片
        shareBitmap = getSharePic("", imgBase64);
        // An open card dialog shows the new image at once; with no dialog open, the image waits
        // for the next startShare.
        if (dyBitmapShareDialog != null) {
            dyBitmapShareDialog.setShareBitmap(shareBitmap);
        }
    }

    /**
     * 根据分享内容获取短链并回调结果
     *
     * @param context  上下文
     * @param param    入参
     * @param callBack 回调
     * @throws UnsupportedEncodingException
     */
    public static void getShareQRCode(final Context context, Map param, final DYBridgeCallback callBack) throws UnsupportedEncodingException {
        // Unlike getShortUrl, a missing "params" is passed on as null instead of as an empty map.
        Map paramsMap = (Map<String, String>) param.get("params");
        String path = MapUtils.getString("path", param);
        ShareUrlUtils.INSTANCE.buildShareUrl(path, paramsMap, new Callback() {
            @Override
            public void onSuccess(Object result) {
                handleShareUrlResult((ShareUrlResult) result);
            }

            private void handleShareUrlResult(ShareUrlResult shareUrlResult) {
                BitmapFactory.decodeResource(context.getResources(), R.drawable.tribe_app_icon);
                JSONObject jsonObject = new JSONObject();
                // On success the caller receives an empty JSON object.
                callBack.onResult(jsonObject);
            }

            @Override
            public void onError(int code, String errorMesage) {
                // The error is shown as text plus code, e.g. "timeout(500)", and also forwarded to
                // the caller.
                ToastUtils.showText(errorMesage + "(" + code + ")");
                callBack.onError(code, errorMesage);
            }
        }, null);
    }

    /**
     * 显示分享卡片弹窗
     *
     * @param context  上下文
     * @param param    入参
     * @param callBack 回调
     */
    public static void showCardShareView(Context context, Map param, final DYBridgeCallback callBack) {
        // Any card dialog still open is dismissed first, so only one is tracked at a time.
        if (dyBitmapShareDialog != null) {
            dyBitmapShareDialog.dismiss();
        }
        dyBitmapShareDialog = new CommonShareDialog(context);
        dyBitmapShareDialog.setOnShareClickListener(new CommonShareDialog.OnShareClickListener() {
            @Override
            public void onShareClick(DYShareType dyShareType) {
                // A click reports the channel's shareMedia; closing the dialog later reports type
                // 0 as well.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", dyShareType.shareMedia);
                callBack.onResult(jsonObject);
            }

        });
        dyBitmapShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check stops an older dialog, such as the one dismissed at the start
                // of showCardShareView, from clearing the reference to a newer one when its
                // dismiss arrives.
                if (dyBitmapShareDialog == dialog) {
                    dyBitmapShareDialog = null;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", 0);
                callBack.onResult(jsonObject);
            }
        });
        dyBitmapShareDialog.show();
    }

    /**
     * 解析Map数据获取值
     *
     * @param map 参数数据
     * @param key 键值
     * @return 返回值
     */
    public static String getValue(Map map, String key) {
        // A key present with a null value yields the text "null", e.g. {"url": null} gives "null",
        // while an absent key yields "".
        if (map.containsKey(key)) {
            return String.valueOf(map.get(key));
        }
        return "";
    }

}
