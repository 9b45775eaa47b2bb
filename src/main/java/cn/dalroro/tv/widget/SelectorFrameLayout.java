/*
 * Pairs a FrameLayout with a ViewGroupSelector so a selector drawable is painted together with the
 * stacked children. The setters pass the drawable and the draw-on-top flag to the selector.
 * dispatchDraw brackets the child pass with the selector's before and after calls, and a child's
 * selected accessibility event schedules a selector redraw. setViewGroupSelector releases the
 * current selector before adopting the next.
 */
package cn.dalroro.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import cn.dalroro.tv.util.ViewGroupSelector;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

public class SelectorFrameLayout extends FrameLayout implements IViewGroupSelector {
    public static PatchRedirect patchRedirect;
    /**
     * Created with this view as owner when the instance is built, so setSelector works right after
     * any constructor. It is null only after setViewGroupSelector(null).
     */
    public ViewGroupSelector selector = new ViewGroupSelector(this);

    public SelectorFrameLayout(Context context) {
        super(context);
    }

    public SelectorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelector(Drawable drawable) {
        // If PatchProxy.proxy returns isSupport, the body is skipped. The same guard opens the
        // other setters, dispatchDraw and requestSendAccessibilityEvent.
        if (PatchProxy.proxy(new Object[]{drawable}, this, patchRedirect, false, 2605, new Class[]{Drawable.class}, Void.TYPE).isSupport) {
            return;
        }
        this.selector.setFocusDrawable(drawable);
    }

    public void setDrawSelectorOnTop(boolean onTop) {
        if (PatchProxy.proxy(new Object[]{new Byte(onTop ? (byte) 1 : 0)}, this, patchRedirect, false, 2606, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        this.selector.setAfterChildrenMode(onTop);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 2608, new Class[]{Canvas.class}, Void.TYPE).isSupport) {
            return;
        }
        // The order matters: output from drawBeforeChildren lands under the children drawn by
        // super, and output from drawAfterChildren lands over them. Each call is skipped while the
        // selector is null.
        if (this.selector != null) {
            this.selector.drawBeforeChildren(canvas);
        }
        super.dispatchDraw(canvas);
        if (this.selector != null) {
            this.selector.drawAfterChildren(canvas);
        }
    }

    @Override
    public ViewGroupSelector getViewGroupSelector() {
        return this.selector;
    }

    public void setViewGroupSelector(ViewGroupSelector newSelector) {
        if (PatchProxy.proxy(new Object[]{newSelector}, this, patchRedirect, false, 2607, new Class[]{ViewGroupSelector.class}, Void.TYPE).isSupport) {
            return;
        }
        // Releasing first means the replaced selector does not stay tied to this view. A null
        // argument turns selector drawing off.
        if (this.selector != null) {
            this.selector.release();
        }
        this.selector = newSelector;
        // Redraw is requested through postInvalidate, which is allowed from any thread.
        postInvalidate();
    }

    @Override
    public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{child, event}, this, patchRedirect, false, 2609, new Class[]{View.class, AccessibilityEvent.class}, Boolean.TYPE);
        if (proxy.isSupport) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // Only a non-null TYPE_VIEW_SELECTED event with a selector present triggers
        // scheduleInvalidate. The event is forwarded to super in every case, and super decides the
        // return value.
        if (!(this.selector == null || event == null || event.getEventType() != AccessibilityEvent.TYPE_VIEW_SELECTED)) {
            this.selector.scheduleInvalidate();
        }
        return super.requestSendAccessibilityEvent(child, event);
    }
}
