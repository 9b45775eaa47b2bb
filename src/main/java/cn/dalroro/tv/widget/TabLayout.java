/*
 * Lays out a row or column of tab views and tracks one selected tab by index, moving the selection
 * with focus or clicks and reporting each change to an OnTabChangeListener. A global focus
 * listener, registered only while attached, turns focus on the layout itself into focus on the
 * selected child, and turns focus on any direct child into a selection. Clicks go through
 * selectTabAt to the same selectTab path. addFocusables steers focus searches from outside onto
 * the selected tab. Drawing is wrapped by a ViewGroupSelector that gets a call before and after
 * the children, and most methods first hand the call to PatchProxy and return early when it
 * reports isSupport.
 */
package cn.dalroro.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import cn.dalroro.tv.util.ViewGroupSelector;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.util.ArrayList;

public class TabLayout extends LinearLayout implements IViewGroupSelector {
    public static PatchRedirect patchRedirect23;

    public ViewGroupSelector viewGroupSelector = new ViewGroupSelector(this);
    /**
     * Index of the selected child, or -1 while none has been chosen; onAttachedToWindow turns -1
     * into 0 when children exist, and selectTab updates it only for direct children.
     */
    public int selectedIndex = -1;
    /**
     * Called on every selection change and once more on each attach for the current tab; set it
     * before the layout is attached to hear that first call.
     */
    public OnTabChangeListener onTabChangeListener;
    /**
     * Created in init but registered with the view tree only between onAttachedToWindow and
     * onDetachedFromWindow, so focus changes in the window are heard only while attached.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener;

    /**
     * Receives the new tab's index and view; selectTab skips the call when the tab that is already
     * selected is selected again.
     */
    public interface OnTabChangeListener{
        public static PatchRedirect patchRedirect = null;

        void onTabChanged(int tabIndex, View newView);
    }

    public TabLayout(Context context) {
        super(context);
        init();
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect23, false, 2640, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // The layout takes focus before its children so the global focus listener can see focus
        // land on the layout itself and pass it on to the selected tab.
        setFocusable(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (PatchProxy.proxy(new Object[]{oldFocus, newFocus}, this, patchRedirect, false, 2370, new Class[]{View.class, View.class}, Void.TYPE).isSupport) {
                    return;
                }
                // Focus reached the layout: forward it to the selected child, or to child 0 while
                // nothing is selected, e.g. selectedIndex 2 sends focus to the third tab.
                if (newFocus == TabLayout.this) {
                    View child = getChildAt(selectedIndex == -1 ? 0 : selectedIndex);
                    if (child != null) {
                        child.requestFocus();
                    }
                } else if (newFocus != null) {
                    // Only direct children count as tabs; focus on a deeper descendant, whose
                    // parent is an inner view, leaves the selection unchanged.
                    ViewParent parent = newFocus.getParent();
                    if (parent == TabLayout.this) {
                        selectTab(newFocus);
                    }
                }
            }
        };
    }

    @Override
    public void addView(View child) {
        if (PatchProxy.proxy(new Object[]{child}, this, patchRedirect23, false, 2643, new Class[]{View.class}, Void.TYPE).isSupport) {
            return;
        }
        super.addView(child);
    }

    @Override
    public void onAttachedToWindow() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect23, false, 2644, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);
        // Each attach defaults an empty selection to the first tab, marks that child selected and
        // fires the listener, so a listener set before attach hears the initial tab even though
        // selectTab was never called.
        if (selectedIndex == -1 && getChildCount() > 0) {
            selectedIndex = 0;
        }
        // Skips marking when a stored index no longer fits the current child count.
        if (selectedIndex != -1 && selectedIndex < getChildCount()) {
            View view = getChildAt(selectedIndex);
            view.setSelected(true);
            if (onTabChangeListener != null) {
                onTabChangeListener.onTabChanged(selectedIndex, view);
            }
        }
        if (getChildCount() > 0) {
            View firstTab = getChildAt(0);
            // In a horizontal row the first tab's left neighbour is itself, so pressing left on it
            // keeps focus there instead of leaving the layout.
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                firstTab.setNextFocusLeftId(firstTab.getId());
            }
        }
        if (getChildCount() > 0) {
            // Click handlers go only to children present at attach time, each capturing its own
            // index; a child added afterwards gets no handler until the next attach.
            for (int i = 0; i < getChildCount(); i++) {
                final int tabIndex = i;
                getChildAt(i).setOnClickListener(new OnClickListener() {
                    public static PatchRedirect patchRedirect;

                    @Override
                    public void onClick(View v) {
                        if (PatchProxy.proxy(new Object[]{v}, this, patchRedirect, false, 2511, new Class[]{View.class}, Void.TYPE).isSupport) {
                            return;
                        }
                        selectTabAt(tabIndex);
                    }
                });
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters the listener added on attach so the layout stops reacting to window focus
        // changes once it leaves the window.
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int mode) {
        if (PatchProxy.proxy(new Object[]{views, Integer.valueOf(direction), Integer.valueOf(mode)}, this, patchRedirect23, false, 2645, new Class[]{ArrayList.class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // While no child holds focus, a search entering the layout is offered only the selected
        // tab rather than the nearest one; with selectedIndex -1 getChildAt returns null and the
        // normal search runs.
        if (getFocusedChild() == null) {
            View child = getChildAt(selectedIndex);
            if (child != null && child.hasFocusable()) {
                views.add(child);
                return;
            }
        }
        super.addFocusables(views, direction, mode);
    }

    public void selectTabAt(int tabIndex) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(tabIndex)}, this, patchRedirect23, false, 2642, new Class[]{Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // Indexes at or beyond the child count are ignored; valid ones go through selectTab so the
        // same deselect and notify steps apply.
        if (tabIndex < getChildCount()) {
            View child = getChildAt(tabIndex);
            selectTab(child);
        }
    }

    public void selectTab(View newTab) {
        if (PatchProxy.proxy(new Object[]{newTab}, this, patchRedirect23, false, 2641, new Class[]{View.class}, Void.TYPE).isSupport) {
            return;
        }
        int index = indexOfChild(newTab);
        // A view that is not a direct child gives -1 and is ignored, and reselecting the current
        // tab does nothing, so the listener fires only on a real change.
        if (index != -1 && index != selectedIndex) {
            // no previous tab while nothing has been selected yet
            View previousTab = getChildAt(selectedIndex);
            if (previousTab != null) {
                previousTab.setSelected(false);
            }
            newTab.setSelected(true);
            // Stored only after the old tab is cleared, because getChildAt(selectedIndex) above
            // must still find the previous tab.
            selectedIndex = index;
            if (onTabChangeListener != null) {
                onTabChangeListener.onTabChanged(index, newTab);
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect23, false, 2638, new Class[]{Canvas.class}, Void.TYPE).isSupport) {
            return;
        }
        // The selector gets one draw call on each side of the children, with setDrawSelectorOnTop
        // setting its after-children mode; a null selector skips both calls.
        if (viewGroupSelector != null) {
            viewGroupSelector.drawBeforeChildren(canvas);
        }
        super.dispatchDraw(canvas);
        if (viewGroupSelector != null) {
            viewGroupSelector.drawAfterChildren(canvas);
        }
    }

    @Override
    public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{child, event}, this, patchRedirect23, false, 2639, new Class[]{View.class, AccessibilityEvent.class}, Boolean.TYPE);
        if (proxy.isSupport) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // A selection event bubbling up from a child schedules a selector redraw, then the event
        // continues to the parent as usual.
        if (viewGroupSelector != null && event != null
                && event.getEventType() == AccessibilityEvent.TYPE_VIEW_SELECTED) {
            viewGroupSelector.scheduleInvalidate();
        }
        return super.requestSendAccessibilityEvent(child, event);
    }

    @Override
    public ViewGroupSelector getViewGroupSelector() {
        return viewGroupSelector;
    }

    public void setViewGroupSelector(ViewGroupSelector viewGroupSelector) {
        if (PatchProxy.proxy(new Object[]{viewGroupSelector}, this, patchRedirect23, false, 2637, new Class[]{ViewGroupSelector.class}, Void.TYPE).isSupport) {
            return;
        }
        // The outgoing selector is released before being replaced and postInvalidate redraws with
        // the new one; null is accepted and makes dispatchDraw skip selector drawing.
        if (this.viewGroupSelector != null) {
            this.viewGroupSelector.release();
        }
        this.viewGroupSelector = viewGroupSelector;
        postInvalidate();
    }

    /**
     * 是否在child之后绘制selector
     */
    public void setDrawSelectorOnTop(boolean drawSelectorOnTop) {
        if (PatchProxy.proxy(new Object[]{new Byte(drawSelectorOnTop ? (byte) 1 : (byte) 0)}, this, patchRedirect23, false, 2636, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        viewGroupSelector.setAfterChildrenMode(drawSelectorOnTop);
    }

    public void setSelector(Drawable drawable) {
        if (PatchProxy.proxy(new Object[]{drawable}, this, patchRedirect23, false, 2635, new Class[]{Drawable.class}, Void.TYPE).isSupport) {
            return;
        }
        // Applies only to the selector installed at call time, as that selector's focus drawable.
        viewGroupSelector.setFocusDrawable(drawable);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        // Plain assignment with no patch check; replaces any earlier listener.
        onTabChangeListener = listener;
    }
}
