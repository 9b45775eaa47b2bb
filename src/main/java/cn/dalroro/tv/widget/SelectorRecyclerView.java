/*
 * Pairs a RecyclerView with a ViewGroupSelector and remembers the adapter position of the child
 * that last took focus. When focus comes back, requestFocus tries that item before the default
 * search. setStrokeFocus builds a rounded, transparent-filled outline and installs it as the
 * selector with focus tracking enabled. Drawing, selector swapping and selected-event redraws
 * follow the same path as in the layouts, with the selector painted around super.dispatchDraw.
 */
package cn.dalroro.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.RecyclerView;

import cn.dalroro.stellarPlayer.tv.R;
import cn.dalroro.tv.util.ViewGroupSelector;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

public class SelectorRecyclerView extends RecyclerView implements IViewGroupSelector {
    public static PatchRedirect patchRedirect;
    /**
     * Constructed with this view as owner, so setStrokeFocus and setSelector can use it right
     * after construction.
     */
    public ViewGroupSelector selector = new ViewGroupSelector(this);
    /**
     * Starts at 0, so before any child takes focus, requestFocus first tries the item at adapter
     * position 0. requestChildFocus overwrites it with getAdapterPosition, which is
     * RecyclerView.NO_POSITION (-1) when the holder has no adapter position.
     */
    public int selectedPosition;

    public SelectorRecyclerView(Context context) {
        super(context);
    }

    public SelectorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSelector(Drawable drawable) {
        // With isSupport set by PatchProxy.proxy, the body is skipped. The other methods with
        // logic here open with the same guard.
        if (PatchProxy.proxy(new Object[]{drawable}, this, patchRedirect, false, 2761, new Class[]{Drawable.class}, Void.TYPE).isSupport) {
            return;
        }
        this.selector.setFocusDrawable(drawable);
    }

    public void setStrokeFocus(float radius) {
        if (PatchProxy.proxy(new Object[]{new Float(radius)}, this, patchRedirect, false, 2758, new Class[]{Float.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // For example, radius 8f gives an outline with 8-pixel corners. The stroke width comes
        // from R.dimen.px4 and its color from R.color.focus_color, and the fill is
        // R.color.transparent, so only the border shows over the item.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(radius);
        backgroundDrawable.setStroke(getContext().getResources().getDimensionPixelSize(R.dimen.px4), getContext().getResources().getColor(R.color.focus_color));
        backgroundDrawable.setColor(getContext().getResources().getColor(R.color.transparent));
        setSelector(backgroundDrawable);
        // Focus tracking and an animation duration of 100 are set on the selector after the
        // drawable, through getViewGroupSelector.
        getViewGroupSelector().setTrackingFocus(true);
        getViewGroupSelector().setAnimationDuration(100);
    }

    public void setDrawSelectorOnTop(boolean onTop) {
        if (PatchProxy.proxy(new Object[]{new Byte(onTop ? (byte) 1 : 0)}, this, patchRedirect, false, 2762, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        this.selector.setAfterChildrenMode(onTop);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 2764, new Class[]{Canvas.class}, Void.TYPE).isSupport) {
            return;
        }
        // Output from drawBeforeChildren goes under the items drawn by super, and output from
        // drawAfterChildren goes over them. Both calls are skipped while the selector is null.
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
        if (PatchProxy.proxy(new Object[]{newSelector}, this, patchRedirect, false, 2763, new Class[]{ViewGroupSelector.class}, Void.TYPE).isSupport) {
            return;
        }
        // The previous selector is released before replacement. A null argument stops selector
        // drawing.
        if (this.selector != null) {
            this.selector.release();
        }
        this.selector = newSelector;
        // Queues a redraw through postInvalidate, which may be called from any thread.
        postInvalidate();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        if (PatchProxy.proxy(new Object[]{child, focused}, this, patchRedirect, false, 2759, new Class[]{View.class, View.class}, Void.TYPE).isSupport) {
            return;
        }
        // super runs first so RecyclerView's own focus handling is done before the position is
        // recorded. A null child leaves selectedPosition unchanged.
        super.requestChildFocus(child, focused);
        if (child != null) {
            RecyclerView.ViewHolder childHolder = getChildViewHolder(child);
            this.selectedPosition = childHolder.getAdapterPosition();
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(direction), previouslyFocusedRect}, this, patchRedirect, false, 2760, new Class[]{Integer.TYPE, Rect.class}, Boolean.TYPE);
        if (proxy.isSupport) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // Restore focus to the child that last held it
        View focusedChild = getLayoutManager().findViewByPosition(this.selectedPosition);
        if (focusedChild != null && focusedChild.requestFocus()) {
            return true;
        }
        // When the child does not take focus, the result comes from super.
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{child, event}, this, patchRedirect, false, 2765, new Class[]{View.class, AccessibilityEvent.class}, Boolean.TYPE);
        if (proxy.isSupport) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // A redraw is scheduled only for a TYPE_VIEW_SELECTED event while a selector exists. Every
        // event is still passed to super, which supplies the result.
        if (!(this.selector == null || event == null || event.getEventType() != AccessibilityEvent.TYPE_VIEW_SELECTED)) {
            this.selector.scheduleInvalidate();
        }
        return super.requestSendAccessibilityEvent(child, event);
    }
}
