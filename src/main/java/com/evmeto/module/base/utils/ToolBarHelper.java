package com.evmeto.module.base.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

/**
 * Puts a toolbar above an activity's layout: the content view is the toolbar followed by the
 * inflated layout.
 */
public class ToolBarHelper {

    private final LinearLayout contentView;

    private final Toolbar toolbar;

    public ToolBarHelper(Context context, int layoutId) {
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(context);
        contentView.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater.from(context).inflate(layoutId, contentView, true);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public LinearLayout getContentView() {
        return contentView;
    }
}
