package com.dalroro.tribe.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with up to two buttons; a button is shown once its text is set, and a press closes
 * the dialog and is told to the EventCallBack.
 */
public class CommonAlertDialog extends AlertDialog {

    public interface EventCallBack {
        void positiveEvent();

        void negativeEvent();
    }

    private EventCallBack eventCallBack;

    public CommonAlertDialog(Context context) {
        super(context);
    }

    public void setEventCallBack(EventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }

    public void setPositiveText(CharSequence text) {
        setButton(BUTTON_POSITIVE, text, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (eventCallBack != null) {
                    eventCallBack.positiveEvent();
                }
            }
        });
    }

    public void setNegativeText(CharSequence text) {
        setButton(BUTTON_NEGATIVE, text, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (eventCallBack != null) {
                    eventCallBack.negativeEvent();
                }
            }
        });
    }
}
