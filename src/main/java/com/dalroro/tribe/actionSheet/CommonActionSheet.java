/*
 * Builds a new AlertDialog on each show from the title, item names and cancel button set
 * beforehand. itemNames and itemListeners are parallel lists, so the dialog's item index selects
 * the listener. The picked flag keeps the dismiss listener quiet after an item is chosen.
 */
package com.dalroro.tribe.actionSheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of actions under an optional title, with a cancel button below; pressing an item or
 * cancel closes the sheet and tells that item's ItemClickListener or the cancel listener.
 */
public class CommonActionSheet {

    private final Context context;
    private CharSequence title;
    private final List<CharSequence> itemNames = new ArrayList<>();
    private final List<ItemClickListener> itemListeners = new ArrayList<>();
    private View.OnClickListener cancelClickListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * An item press sets this before the dialog's own dismiss runs, and onDismiss reads it.
     */
    private boolean picked;

    public CommonActionSheet(Context context) {
        this.context = context;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void addItem(CharSequence name, ItemClickListener listener) {
        // The two lists grow only together here, so index which in show names this item's
        // listener. A null listener is allowed and is skipped.
        itemNames.add(name);
        itemListeners.add(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
    }

    /** Told when the sheet closes without a pick: by cancel or back. */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        // The flag is reset so that a sheet shown again after a pick still reports a later cancel.
        picked = false;
        // The names are copied into an array when the sheet opens, so items added while it is open
        // appear only at the next show.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(itemNames.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picked = true;
                        ItemClickListener listener = itemListeners.get(which);
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves picked false, so the dismiss listener also runs after this
                        // one. The cancel listener receives a null view.
                        if (cancelClickListener != null) {
                            cancelClickListener.onClick(null);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!picked && dismissListener != null) {
                            dismissListener.onDismiss(dialog);
                        }
                    }
                })
                .show();
    }
}
