package com.dranorex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A page-state view; here the empty state: a centred message shown when a list has nothing to
 * show. setupView builds it; the owner shows or hides the whole view.
 */
public class DYStatusView extends FrameLayout {

    private TextView emptyTextView;

    public DYStatusView(Context context) {
        super(context);
    }

    public DYStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DYStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds the empty-state message view; a second call keeps the first one. */
    public void setupView() {
        if (emptyTextView != null) {
            return;
        }
        emptyTextView = new TextView(getContext());
        emptyTextView.setGravity(Gravity.CENTER);
        addView(emptyTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Size in pixels, as Resources.getDimension gives it. */
    public void setEmptyTextSize(float px) {
        setupView();
        emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setEmptyMessageTextView(String message) {
        setupView();
        emptyTextView.setText(message);
    }
}
