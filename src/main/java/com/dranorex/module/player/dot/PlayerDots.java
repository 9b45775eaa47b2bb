/*
 * Static helpers that report video-page analytics events to DYPointManager, one fixed event name
 * per method. Each name is video_page, then an action type, then the action, then the shared
 * player-1009 suffix. Methods without parameters send a bare DotExt from DotExt.obtain(). The
 * others first put their String arguments into it under "ev", and in two cases also "oid" or "od".
 * Each method first lets PatchProxy handle the call, passing null as the instance because it is
 * static, and returns early when it does. The only state is patchRedirect, so calls are
 * independent.
 */
package com.dranorex.module.player.dot;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.sdk.dot2.DYPointManager;
import com.evmeto.sdk.dot2.DotExt;

public class PlayerDots {


    /**
     * Passed to every PatchProxy.proxy call below. This class never sets it.
     */
    public static PatchRedirect patchRedirect;

    /**
     * 添加，关闭，编辑 组标签
     */
    public static void clickTags() {
        // The check runs before any reporting, so a handled call sends no event at all. Each
        // method passes its own number.
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4383, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // The name segment is click_tags, a separate event from click_tags_del, click_tags_detail
        // and click_tags_done sent by the methods further down.
        DYPointManager.getInstance().report("video_page.click.click_tags.player-1009", DotExt.obtain());
    }

    /**
     * 生成时间
     */
    public static void clickTime() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4388, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Reported with an empty DotExt, so nothing about the generated time is attached.
        DYPointManager.getInstance().report("video_page.click.click_time.player-1009", DotExt.obtain());
    }

    /**
     * 删除视频
     */
    public static void clickVideoDelete() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4389, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // The event name shortens delete to del, so it must be matched as click_video_del.
        DYPointManager.getInstance().report("video_page.click.click_video_del.player-1009", DotExt.obtain());
    }

    /**
     * 开始编辑视频
     */
    public static void clickVideoList() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4390, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        DYPointManager.getInstance().report("video_page.click.click_video_list.player-1009", DotExt.obtain());
    }

    /**
     * 切换视频
     */
    public static void clickVideoOne() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4391, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // click_video_one carries no identifier of the video switched to. Only the click is
        // counted.
        DYPointManager.getInstance().report("video_page.click.click_video_one.player-1009", DotExt.obtain());
    }

    /**
     * 静音
     */
    public static void clickVoice() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4392, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Takes no argument, so the event does not say whether sound went on or off.
        DYPointManager.getInstance().report("video_page.click.click_voice.player-1009", DotExt.obtain());
    }

    /**
     * 进入视频播放界面
     */
    public static void exposeVideoPage() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4393, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // One of two events not filed under click or choose. This one uses the expose type
        // segment.
        DYPointManager.getInstance().report("video_page.expose.expose_video_page.player-1009", DotExt.obtain());
    }

    /**
     * 长按播放视频
     */
    public static void longPressVideo() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4394, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Uses the longpress type segment and, like the exposure event, carries no extras.
        DYPointManager.getInstance().report("video_page.longpress.longpress_video.player-1009", DotExt.obtain());
    }

    /**
     * 选择视频片段
     *
     * @param ev
     * @param oid
     */
    public static void chooseMenuTool(String ev, String oid) {
        if (PatchProxy.proxy(new Object[]{ev, oid}, null, patchRedirect, true, 4361, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        // ev and oid go to putExt exactly as the caller passed them. No checks are made here.
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        // The second key is oid here, while chooseTags writes od. Readers must use the key each
        // method actually writes.
        dotExt.putExt("oid", oid);
        DYPointManager.getInstance().report("video_page.choose.choose_menu_tool.player-1009", dotExt);
    }

    /**
     * 选择屏幕组件
     *
     * @param ev
     */
    public static void chooseScreen(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4362, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        // Single-extra pattern: one DotExt, one ev entry, one report. Most choose methods and
        // several click methods share it.
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        DYPointManager.getInstance().report("video_page.choose.choose_screen.player-1009", dotExt);
    }

    /**
     * 选择速度组件
     *
     * @param ev
     */
    public static void chooseSpeed(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4363, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        // choose_speed is separate from click_speed, which clickSpeed sends without extras.
        DYPointManager.getInstance().report("video_page.choose.choose_speed.player-1009", dotExt);
    }

    /**
     * 删除标签
     *
     * @param ev
     */
    public static void chooseTagsDelete(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4365, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        // Sent as choose_tags_del, with ev. clickTagsDelete sends click_tags_del and takes no
        // argument.
        DYPointManager.getInstance().report("video_page.choose.choose_tags_del.player-1009", dotExt);
    }

    /**
     * 编辑标签
     *
     * @param ev
     */
    public static void chooseTagsEdit(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4366, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        // Sent as choose_tags_edit. clickTagsEdit reports click_tags_edit with no ev.
        DYPointManager.getInstance().report("video_page.choose.choose_tags_edit.player-1009", dotExt);
    }

    /**
     * 选择标签
     *
     * @param ev
     * @param od
     */
    public static void chooseTags(String ev, String od) {
        if (PatchProxy.proxy(new Object[]{ev, od}, null, patchRedirect, true, 4364, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        // od is added after ev, and both come straight from the arguments.
        dotExt.putExt("od", od);
        DYPointManager.getInstance().report("video_page.choose.choose_tags.player-1009", dotExt);
    }

    /**
     * 选择是否显示时间戳
     *
     * @param ev
     */
    public static void chooseTime(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4367, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        // The event name is fixed, so the choice itself travels only in ev.
        DYPointManager.getInstance().report("video_page.choose.choose_time.player-1009", dotExt);
    }

    /**
     * 添加字幕
     */
    public static void clickAddSubtitle() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4368, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // click_add_subtitle carries no text or id of the subtitle.
        DYPointManager.getInstance().report("video_page.click.click_add_subtitle.player-1009", DotExt.obtain());
    }

    /**
     * 一键删除
     */
    public static void clickAllDelete() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4369, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // The event name shortens to click_all_del.
        DYPointManager.getInstance().report("video_page.click.click_all_del.player-1009", DotExt.obtain());
    }

    /**
     * 选择字幕
     *
     * @param ev
     */
    public static void clickChooseSubtitle(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4370, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        // Unlike clickAddSubtitle and clickSearchSubtitle, this subtitle event carries ev.
        DYPointManager.getInstance().report("video_page.click.click_choose_subtitle.player-1009", dotExt);
    }

    /**
     * 选择配音
     */
    public static void clickChooseVoice() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4371, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // No voice identifier is sent. The parameterless pattern is used.
        DYPointManager.getInstance().report("video_page.click.click_choose_voice.player-1009", DotExt.obtain());
    }

    /**
     * 选择裁剪
     *
     * @param ev
     */
    public static void clickCut(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4372, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        // click_cut with ev, the same shape as clickFrame and clickLock below.
        DYPointManager.getInstance().report("video_page.click.click_cut.player-1009", dotExt);
    }

    /**
     * 选择获取帧
     *
     * @param ev
     */
    public static void clickFrame(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4373, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        DYPointManager.getInstance().report("video_page.click.click_frame.player-1009", dotExt);
    }

    /**
     * 选择锁定组件
     *
     * @param ev
     */
    public static void clickLock(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4374, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        DYPointManager.getInstance().report("video_page.click.click_lock.player-1009", dotExt);
    }

    /**
     * 返回工具栏
     */
    public static void clickMenu() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4375, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        DYPointManager.getInstance().report("video_page.click.click_menu.player-1009", DotExt.obtain());
    }

    /**
     * 添加标签时，移动标签
     *
     * @param ev
     */
    public static void clickMove10s(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4376, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        // The event name segment is click_move_10s. The 10s stays in the name, and no step size is
        // sent as data.
        DYPointManager.getInstance().report("video_page.click.click_move_10s.player-1009", dotExt);
    }

    /**
     * 视频排序
     *
     * @param ev
     */
    public static void clickOrder(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4377, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        DYPointManager.getInstance().report("video_page.click.click_order.player-1009", dotExt);
    }

    /**
     * 横竖屏切换
     *
     * @param ev
     */
    public static void clickScreen(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4378, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        // click_screen is a click event, whereas chooseScreen reports choose_screen.
        DYPointManager.getInstance().report("video_page.click.click_screen.player-1009", dotExt);
    }

    /**
     * 搜索字幕
     */
    public static void clickSearchSubtitle() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4379, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // click_search_subtitle sends no search text.
        DYPointManager.getInstance().report("video_page.click.click_search_subtitle.player-1009", DotExt.obtain());
    }

    /**
     * 编辑菜单， 倍速选择
     */
    public static void clickSpeed() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4380, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // A bare click_speed with an empty DotExt.
        DYPointManager.getInstance().report("video_page.click.click_speed.player-1009", DotExt.obtain());
    }


    /**
     * 编辑菜单
     *
     * @param ev
     */
    public static void clickStop(String ev) {
        if (PatchProxy.proxy(new Object[]{ev}, null, patchRedirect, true, 4381, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("ev", ev);
        // Sends click_stop with the caller's ev.
        DYPointManager.getInstance().report("video_page.click.click_stop.player-1009", dotExt);
    }

    /**
     * 编辑菜单
     */
    public static void clickSubtitle() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4382, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // click_subtitle without extras. The subtitle events differ only in their name segment.
        DYPointManager.getInstance().report("video_page.click.click_subtitle.player-1009", DotExt.obtain());
    }

    /**
     * 添加，关闭，编辑 组标签
     */
    public static void clickTagsDelete() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4384, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Sends click_tags_del with an empty DotExt.
        DYPointManager.getInstance().report("video_page.click.click_tags_del.player-1009", DotExt.obtain());
    }

    /**
     * 添加，关闭，编辑 组标签
     */
    public static void clickTagsDetail() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4385, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Sends click_tags_detail with no extras.
        DYPointManager.getInstance().report("video_page.click.click_tags_detail.player-1009", DotExt.obtain());
    }

    /**
     * 添加，关闭，编辑 组标签
     */
    public static void clickTagsDone() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4386, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Sends click_tags_done with no extras.
        DYPointManager.getInstance().report("video_page.click.click_tags_done.player-1009", DotExt.obtain());
    }

    /**
     * 添加标签
     */
    public static void clickTagsEdit() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4387, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // click_tags_edit, reported with an empty DotExt.
        DYPointManager.getInstance().report("video_page.click.click_tags_edit.player-1009", DotExt.obtain());
    }
}
