/*
 * Builds its back icon and title in code rather than from a layout, so inflation uses the
 * constructor that takes attributes, and the attributes themselves are not read. The icon fills
 * the bar's height at the start edge, and the title is centred in the whole bar.
 */
package com.dalroro.tribe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.tribe.lib.util.R;

/**
 * A screen's header: a back icon at the start and the title in the middle. The icon does nothing
 * until a click listener is set for it.
 */
public class TitleBar extends FrameLayout {

    private final ImageView leftIcon;

    private final TextView titleView;

    private View.OnClickListener leftIconClick;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp of padding on every side of the icon (36px at density 3.0) makes its touch area
        // larger than the drawable.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        leftIcon = new ImageView(context);
        leftIcon.setImageResource(R.drawable.cm_back_black_selector);
        leftIcon.setPadding(padding, padding, padding, padding);
        addView(leftIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(getResources().getColor(R.color.cm_fc05));
        titleView.setSingleLine();
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public View.OnClickListener getLeftIconClick() {
        return leftIconClick;
    }

    public void setLeftIconClick(View.OnClickListener leftIconClick) {
        // The listener is also kept for getLeftIconClick; passing null leaves the icon with no
        // action.
        this.leftIconClick = leftIconClick;
        leftIcon.setOnClickListener(leftIconClick);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
