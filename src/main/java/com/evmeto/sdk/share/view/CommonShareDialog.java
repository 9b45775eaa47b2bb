/*
 * Builds the share-card dialog in code. A vertical layout holds a full-width image, then a
 * horizontal row with one equal-width text item for each default channel. setShareBitmap and
 * setOnShareClickListener can be called before or after the dialog is shown, because the image
 * view is kept and the listener field is read at click time.
 */
package com.evmeto.sdk.share.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.sdk.share.model.DYShareType;

/**
 * The share-card dialog: the card image above a row of the default channels. A click on a channel
 * goes to the click listener; the dialog stays open until it is closed.
 */
public class CommonShareDialog extends Dialog {

    private final ImageView cardView;
    private OnShareClickListener onShareClickListener;

    public interface OnShareClickListener {
        void onShareClick(DYShareType dyShareType);
    }

    public CommonShareDialog(Context context) {
        super(context);
        // 16 dp converted to pixels, used both as the outer padding and as each channel item's
        // vertical padding.
        int padding = DYDensityUtils.dpToPx(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        cardView = new ImageView(context);
        // With adjustViewBounds, the view's height follows the bitmap's aspect ratio across the
        // full width.
        cardView.setAdjustViewBounds(true);
        cardView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(cardView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout channels = new LinearLayout(context);
        channels.setOrientation(LinearLayout.HORIZONTAL);
        for (final DYShareType type : DYShareType.defaultTypes()) {
            TextView item = new TextView(context);
            item.setText(type.title);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            // The listener is read when the click happens, so one set after construction still
            // gets clicks; with none set, a click does nothing.
            item.setOnClickListener(v -> {
                if (onShareClickListener != null) {
                    onShareClickListener.onShareClick(type);
                }
            });
            // A width of 0 with weight 1 splits the row evenly across the five channels.
            channels.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(channels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * @param bitmap the card image; null leaves the image empty
     */
    public void setShareBitmap(Bitmap bitmap) {
        cardView.setImageBitmap(bitmap);
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.onShareClickListener = listener;
    }
}
