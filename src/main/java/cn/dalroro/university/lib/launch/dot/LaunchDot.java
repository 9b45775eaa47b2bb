/*
 * Static reporting helpers. Each builds a DotExt of extra fields and sends it through
 * DYPointManager under a fixed event key, covering the update choice, the privacy choice, incoming
 * shares, invite codes and tab clicks. No state is kept between calls; each call obtains a DotExt
 * and reports at once. As elsewhere, every method first offers the call to PatchProxy and returns
 * without reporting when it answers isSupport.
 */
package cn.dalroro.university.lib.launch.dot;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.sdk.dot2.DYPointManager;
import com.evmeto.sdk.dot2.DotExt;

public class LaunchDot {
    public static PatchRedirect patchRedirect;


    /**
     * 版本更新选择上报
     */
    public static void reportVersionUpdateChoice(String choose) {
        if (PatchProxy.proxy(new Object[]{choose}, null, patchRedirect, true, 3306, new Class[]{String.class},
                Void.TYPE).isSupport) {
            return;
        }
        // The choice string goes into the "ev" field exactly as given by the caller.
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", choose);
        DYPointManager.getInstance().report("app.choose.choose_version_update", dotExt);
    }

    /**
     * 隐私协议选择上报
     */
    public static void reportPrivacyProtectionChoice() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 3307, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        // This event takes no argument: "ev" is always "1", so only the fact that a choice was
        // made is sent.
        dotExt.putExt("ev", "1");
        DYPointManager.getInstance().report("app.choose.choose_infor_protection", dotExt);
    }

    /**
     * app.in.share_in
     *
     * @param share_id  分享来源ID
     * @param share_did 分享来源did
     * @param share_uid 分享来源uid
     * @param id        对象id
     * @param cid1      活动id
     */
    public static void reportShareIn(String share_id, String share_did, String share_uid, String id, String cid1) {
        if (PatchProxy.proxy(new Object[]{share_id, share_did, share_uid, id, cid1}, null, patchRedirect, true, 3308, new Class[]{String.class, String.class, String.class, String.class, String.class},
                Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        // Keys and values pair by index: k1 to k5 name the fields and kv1 to kv5 carry the
        // arguments in the same order. For example, k4 "object_id" pairs with kv4 = id, and k5
        // "activity_id" pairs with kv5 = cid1.
        dotExt.putExt("el", "system");
        dotExt.putExt("k1", "share_id");
        dotExt.putExt("k2", "share_did");
        dotExt.putExt("k3", "share_uid");
        dotExt.putExt("k4", "object_id");
        dotExt.putExt("k5", "activity_id");

        dotExt.putExt("kv1", share_id);
        dotExt.putExt("kv2", share_did);
        dotExt.putExt("kv3", share_uid);
        dotExt.putExt("kv4", id);
        dotExt.putExt("kv5", cid1);

        DYPointManager.getInstance().report("app.in.share_in.WERO-579", dotExt);
    }

    /**
     * app.check.check_invicode.WERO-180
     *
     * @param code 邀请码
     */
    public static void reportInviteCode(String code) {
        if (PatchProxy.proxy(new Object[]{code}, null, patchRedirect, true, 3309, new Class[]{String.class},
                Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        // The invite code travels in "oid", the same field reportTabClick uses for the tab name,
        // under a different event key.
        dotExt.putExt("oid", code);
        DYPointManager.getInstance().report("app.check.check_invicode.WERO-180", dotExt);
    }

    public static void reportTabClick(String tabName) {
        if (PatchProxy.proxy(new Object[]{tabName}, null, patchRedirect, true, 3310, new Class[]{String.class},
                Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        // Only the tab name is sent; no index or position is included.
        dotExt.putExt("oid", tabName);
        DYPointManager.getInstance().report("app.click.click_tab.player-1009", dotExt);
    }
}
