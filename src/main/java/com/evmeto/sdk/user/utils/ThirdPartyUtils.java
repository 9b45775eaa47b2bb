/*
 * Checks through the UMShareAPI instance for the given activity whether the client app for one
 * share platform is installed, and shows a toast when it is not. Each of the three checks first
 * lets the patch proxy answer and runs the real check only when the proxy declines.
 */
package com.evmeto.sdk.user.utils;

import android.app.Activity;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.ToastUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ThirdPartyUtils {

    public static PatchRedirect patchRedirect;

    /**
     * 是否已安装微信
     */
    public static boolean isWeixinInstalled(Activity activity) {
        // When the patch proxy reports support, its boxed result is returned as is, and the
        // install check and its toast are both skipped.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity}, null, patchRedirect, true, 86, new Class[]{Activity.class}, Boolean.TYPE);
        if (result.isSupport) {
            return (Boolean) result.result;
        }
        // A false answer is not silent: the toast below is shown before returning, so a caller
        // cannot use this as a quiet probe.
        boolean isInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
        if (isInstall) {
            return true;
        } else {
            ToastUtils.showToast("尚未安装微信");
        }
        return false;
    }

    /**
     * 是否已安装qq
     */
    public static boolean isQQInstalled(Activity activity) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity}, null, patchRedirect, true, 87, new Class[]{Activity.class}, Boolean.TYPE);
        if (result.isSupport) {
            return (Boolean) result.result;
        }
        // Same flow as the check above, for SHARE_MEDIA.QQ.
        boolean isInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ);
        if (isInstall) {
            return true;
        } else {
            ToastUtils.showToast("尚未安装QQ");
        }
        return false;
    }

    /**
     * 是否已安装微博
     */
    public static boolean isSinaInstalled(Activity activity) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity}, null, patchRedirect, true, 88, new Class[]{Activity.class}, Boolean.TYPE);
        if (result.isSupport) {
            return (Boolean) result.result;
        }
        // Same flow again, for SHARE_MEDIA.SINA.
        boolean isInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.SINA);
        if (isInstall) {
            return true;
        } else {
            ToastUtils.showToast("尚未安装微博");
        }
        return false;
    }
}
