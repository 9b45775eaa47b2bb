package com.dranorex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The empty-state view a list page shows in its place: one centred message. The page shows or
 * hides the whole view.
 */
public class DYStatusView extends FrameLayout {

    private TextView emptyMessageView;

    public DYStatusView(Context context) {
        super(context);
    }

    public DYStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the message view; called once before the setters below.
     */
    public void setupView() {
        if (emptyMessageView != null) {
            return;
        }
        emptyMessageView = new TextView(getContext());
        emptyMessageView.setGravity(Gravity.CENTER);
        emptyMessageView.setTextColor(0x99FFFFFF);
        addView(emptyMessageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * size in pixels.
     */
    public void setEmptyTextSize(float size) {
        setupView();
        emptyMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setEmptyMessageTextView(String message) {
        setupView();
        emptyMessageView.setText(message);
    }
}
