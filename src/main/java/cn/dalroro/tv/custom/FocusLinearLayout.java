/*
 * Gives a SelectorRelativeLayout subclass a focus outline that is configured only while the view
 * is constructed. The one- and two-argument constructors delegate to the three-argument one, which
 * calls super and then applyFocusSelector. That method takes the FocusView_round_corner size into
 * cornerRadius and either uses a stroke drawable resource or builds a rounded one. It installs the
 * result with setSelector and enables focus tracking with animation duration 100.
 */
package cn.dalroro.tv.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import cn.dalroro.stellarPlayer.tv.R;
import cn.dalroro.tv.widget.SelectorRelativeLayout;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

public class FocusLinearLayout extends SelectorRelativeLayout {
    public static PatchRedirect patchRedirect;

    public FocusLinearLayout(Context context) {
        this(context, null);
    }

    /**
     * Set only while constructing; later writes leave the installed selector unchanged.
     */
    public int cornerRadius;

    @SuppressLint("UseCompatLoadingForDrawables")
    private void applyFocusSelector(AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{attrs}, this, patchRedirect, false, 2366, new Class[]{AttributeSet.class}, void.class).isSupport) {
            return;
        }
        // Null attrs, as from the one-argument constructor, skip the styled lookup and keep
        // cornerRadius at 0.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FocusView);
            cornerRadius = typedArray.getDimensionPixelSize(R.styleable.FocusView_round_corner, 0);
            // Recycling releases the TypedArray once its single value is read, so it must not be
            // touched afterwards.
            typedArray.recycle();
        }

        // 没有圆角时使用默认描边，否则按圆角生成描边背景
        Drawable selector;
        // Example: a round_corner of 6px yields a GradientDrawable with corner radius 6, a px4
        // stroke in focus_color and a transparent fill; any value of 0 or below uses
        // stroke_focus_radius_8.
        if (cornerRadius <= 0) {
            selector = getContext().getResources().getDrawable(R.drawable.stroke_focus_radius_8);
        } else {
            final GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(cornerRadius);
            gradientDrawable.setStroke(getContext().getResources().getDimensionPixelSize(R.dimen.px4), getContext().getResources().getColor(R.color.focus_color));
            gradientDrawable.setColor(getContext().getResources().getColor(R.color.transparent));
            selector = gradientDrawable;
        }

        setSelector(selector);
        getViewGroupSelector().setTrackingFocus(true);
        getViewGroupSelector().setAnimationDuration(100);

    }

    public FocusLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs after super so that the context and the selector are ready.
        applyFocusSelector(attrs);
    }

}
