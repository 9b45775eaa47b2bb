/*
 * Layout that, on every measure, compares its given height with the window's visible frame and
 * tells an optional listener which case it is in before measuring normally.
 */
package com.tencent.open.c;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.evmeto.lib.huskar.base.PatchRedirect;

public class a extends RelativeLayout {

    public static PatchRedirect patch$Redirect;

    public Rect b;

    public a_2 d;
    public static final String a = a.class.getName();
    public boolean c = false;

    public interface a_2 {
        PatchRedirect patch$Redirect = null;

        void a();

        void a(int height);
    }

    public a(Context context) {
        super(context);
        this.b = null;
        this.d = null;
        if (0 == 0) {
            this.b = new Rect();
        }
    }

    public void a(a_2 listener) {
        this.d = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) getContext();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(this.b);
        int visibleTop = this.b.top;
        // Example: display height 1920, visible top 72 and measured height 1000 give 848, over the
        // 100 threshold; a measured height of 1848 gives 0, so a() without arguments is called.
        int hiddenHeight = (activity.getWindowManager().getDefaultDisplay().getHeight() - visibleTop) - size;
        a_2 listener = this.d;
        // A zero height spec or no listener skips the callback.
        if (listener != null && size != 0) {
            // More than 100px of the screen not covered by this layout reports the visible frame height
            if (hiddenHeight > 100) {
                listener.a((Math.abs(this.b.height()) - getPaddingBottom()) - getPaddingTop());
            } else {
                listener.a();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
