package com.dalroro.tribe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmeto.tribe.lib.util.R;

/**
 * A one-line text input with a confirm and a cancel button; a press closes the dialog and is told
 * to the EventCallBack (confirm with the text typed). Texts left unset keep the layout's.
 */
public class EditDialog extends Dialog {

    public interface EventCallBack {
        void positiveEvent(String content);

        void negativeEvent();
    }

    private EventCallBack eventCallBack;
    private String confirmText;
    private String cancelText;
    private String hint;
    private String content;
    private int maxLength;

    public EditDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tribe_dialog_edit);
        final EditText input = findViewById(R.id.tribe_edit_input);
        Button confirm = findViewById(R.id.tribe_edit_confirm);
        Button cancel = findViewById(R.id.tribe_edit_cancel);
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (!TextUtils.isEmpty(hint)) {
            input.setHint(hint);
        }
        if (content != null) {
            input.setText(content);
            input.setSelection(input.getText().length());
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirm.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancel.setText(cancelText);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (eventCallBack != null) {
                    eventCallBack.positiveEvent(input.getText().toString());
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (eventCallBack != null) {
                    eventCallBack.negativeEvent();
                }
            }
        });
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /** The grey text shown while the input is empty. */
    public void setHint(String hint) {
        this.hint = hint;
    }

    /** The text the input starts with. */
    public void setContent(String content) {
        this.content = content;
    }

    /** The most characters the input takes; 0 or less for no limit. */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setEventCallBack(EventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }
}
