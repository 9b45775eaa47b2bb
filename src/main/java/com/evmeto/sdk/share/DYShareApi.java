/*
 * Builds a list dialog of share channels and sends shares through UMeng's ShareAction. The Builder
 * sets the private fields, and build returns the instance. show reads those fields when it builds
 * the dialog and again on each click. share reads shareMode and the status callback, and passes
 * each UMShareListener outcome on to that callback.
 */
package com.evmeto.sdk.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.evmeto.sdk.share.listener.DYShareClickListener;
import com.evmeto.sdk.share.listener.DYShareDialogDismissListener;
import com.evmeto.sdk.share.listener.DYShareStatusCallback;
import com.evmeto.sdk.share.model.DYShareBean;
import com.evmeto.sdk.share.model.DYShareType;
import com.evmeto.sdk.share.model.DYShareTypeBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * The share dialog and the share itself. show lists the channels; a click goes to the click
 * listener, which decides what to share and calls share. Shares go through UMeng, and how one
 * ends reaches the status callback.
 */
public class DYShareApi {

    /** Shares text: the content followed by the link. */
    public static final int SHARE_MODE_TEXT = 0;
    /** Shares a web page: the link with the title and the content as its description. */
    public static final int SHARE_MODE_WEB = 1;

    /**
     * The context for both the dialog and the ShareAction. show returns without a dialog while it
     * is null or finishing.
     */
    private final Activity activity;
    private DYShareClickListener clickListener;
    private DYShareDialogDismissListener dismissListener;
    private DYShareStatusCallback statusCallback;
    /**
     * True unless setShowDefault(false) was called, so the five default channels lead the list.
     */
    private boolean showDefault = true;
    /**
     * Appended after the defaults, and null means none. Only the reference is kept, so the
     * caller's later edits appear on the next show.
     */
    private List<DYShareTypeBean> customTypes;
    /**
     * Any value other than SHARE_MODE_WEB behaves as SHARE_MODE_TEXT.
     */
    private int shareMode = SHARE_MODE_TEXT;

    private DYShareApi(Activity activity) {
        this.activity = activity;
    }

    public void setShareMode(int shareMode) {
        this.shareMode = shareMode;
    }

    /**
     * Shows the channels: the default ones (unless hidden), then the caller's. Closing the dialog
     * without a choice reports CANCEL to the click listener.
     */
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The list is rebuilt on each show, so the dialog index maps straight onto it. For
        // example, with the defaults shown and one custom entry, index 5 is that custom entry.
        final List<DYShareTypeBean> items = new ArrayList<>();
        if (showDefault) {
            for (DYShareType type : DYShareType.defaultTypes()) {
                // Default entries leave flag null, so the click listener gets null for them.
                items.add(new DYShareTypeBean(type, type.title, 0, 0));
            }
        }
        if (customTypes != null) {
            items.addAll(customTypes);
        }
        String[] titles = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            titles[i] = items.get(i).title;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(titles, (d, which) -> {
                    // Picking an item dismisses the list dialog without cancelling it, so a pick
                    // reports only this click and never CANCEL.
                    DYShareTypeBean item = items.get(which);
                    if (clickListener != null) {
                        clickListener.onShareClick(item.type, item.flag);
                    }
                })
                .setNegativeButton(DYShareType.CANCEL.title, (d, which) -> d.cancel())
                .setOnCancelListener(d -> {
                    // Reached through the negative button's d.cancel() or a back press, each
                    // reporting CANCEL with a null flag.
                    if (clickListener != null) {
                        clickListener.onShareClick(DYShareType.CANCEL, null);
                    }
                })
                .setOnDismissListener(d -> {
                    // Runs on every close after the click or cancel handler, so it always follows
                    // onShareClick.
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Shares bean to its channel. A channel with no UMeng platform (CANCEL, DY_CUSTOM) is
     * reported as failed.
     */
    public void share(final DYShareBean bean) {
        final DYShareType type = bean.shareType;
        // A null type is passed to onShareFailed as null.
        if (type == null || type.platform == null) {
            if (statusCallback != null) {
                statusCallback.onShareFailed(type, "不支持该分享渠道");
            }
            return;
        }
        ShareAction action = new ShareAction(activity).setPlatform(type.platform);
        // Web mode needs a link; with a null or empty url the share falls back to text.
        if (shareMode == SHARE_MODE_WEB && !TextUtils.isEmpty(bean.url)) {
            UMWeb web = new UMWeb(bean.url);
            web.setTitle(bean.title);
            web.setDescription(bean.content);
            action.withMedia(web);
        } else {
            action.withText(TextUtils.isEmpty(bean.url) ? bean.content : bean.content + " " + bean.url);
        }
        // Each outcome is reported with the type taken from the bean, not from the SHARE_MEDIA
        // argument.
        action.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                if (statusCallback != null) {
                    statusCallback.onShareSuccess(type);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                if (statusCallback != null) {
                    statusCallback.onShareFailed(type, t == null ? "" : t.getMessage());
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (statusCallback != null) {
                    statusCallback.onShareCancel(type);
                }
            }
        }).share();
    }

    /**
     * Each Builder wraps one DYShareApi and build returns that same instance, so setters called
     * after build still change it.
     */
    public static class Builder {

        private final DYShareApi api;

        public Builder(Activity activity) {
            api = new DYShareApi(activity);
        }

        public Builder setShareClickListener(DYShareClickListener listener) {
            api.clickListener = listener;
            return this;
        }

        public Builder setShowDefault(boolean showDefault) {
            api.showDefault = showDefault;
            return this;
        }

        public Builder setCustomTypes(List<DYShareTypeBean> customTypes) {
            api.customTypes = customTypes;
            return this;
        }

        public Builder setDismissListener(DYShareDialogDismissListener listener) {
            api.dismissListener = listener;
            return this;
        }

        public Builder setStatusCallback(DYShareStatusCallback callback) {
            api.statusCallback = callback;
            return this;
        }

        public DYShareApi build() {
            return api;
        }
    }
}
