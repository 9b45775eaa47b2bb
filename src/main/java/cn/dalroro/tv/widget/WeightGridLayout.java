/*
 * Lays out adapter-supplied child views on a fixed grid of columns and rows, where each item
 * covers a rectangle of columnSpan by rowSpan cells, and moves D-pad focus among them. A
 * WeightGridAdapter supplies counts, spans, optional fixed start cells, spacing and edge padding.
 * Its change notifications reach MyDataSetObserver, which runs populateItems either at once or
 * through a posted task. populateItems rebuilds the items list and children while keeping focus on
 * the same position; onMeasure and measureChildren size each child from the cell size, and
 * layoutChildren places items into free cells tracked by occupiedCells. The needsLayout flag links
 * these steps: it forces fresh cell placement, and onLayout clears it once placement is done.
 */
package cn.dalroro.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;

import cn.dalroro.tv.util.ViewGroupSelector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * measureChildren and layoutChildren index items and the adapter's spans by the same i, so the two
 * match only while every adapter position produced a non-null view.
 */
public class WeightGridLayout extends ViewGroup implements IViewGroupSelector {

    /**
     * Tag for the debug message logged when an item finds no free area.
     */
    public static final String LOG_TAG = "WeightGridAdapter";
    public static final boolean DEBUG_ENABLED = false;
    /**
     * One ItemInfo per non-null child from the last populateItems, in adapter order. Each populate
     * replaces the list, so the previous list can still be read to reuse views.
     */
    public List<ItemInfo> items = new ArrayList<ItemInfo>();
    /**
     * A value of 2 makes findEmptySpot scan column by column, filling down and then across; any
     * other value scans row by row.
     */
    public int layoutOrder = 1;
    /**
     * When set, findEmptySpot starts from the bottom-right corner, and moveFocus mirrors the
     * direction it reports to the unhandled-direction listener.
     */
    public boolean reverseLayoutDirection = false;
    /**
     * When set and the grid does not hold focus yet, incoming focus goes to a selected child;
     * requestFocus, addFocusables and populateItems all follow this rule.
     */
    public boolean focusOnSelectedChildFirst = false;
    /**
     * One bit per cell at index row * columnCount + column. layoutChildren rebuilds it while
     * needsLayout is set, and drawDividers reads it to find empty cells.
     */
    public BitSet occupiedCells;
    /**
     * Smallest left and top edges among placed children, recomputed by each layoutChildren;
     * drawDividers uses them to spot children on the first column or row.
     */
    public int minChildLeft;
    public int minChildTop;
    /**
     * Pixel size of one cell, computed by measureChildren; it stays 0 until the first measure, and
     * onMeasure checks for that.
     */
    public int cellWidth;
    public int cellHeight;
    public WeightGridAdapter adapter;
    /**
     * Drawn in the spacing gaps; setDividers turns view drawing on only when at least one of the
     * two is non-null.
     */
    public Drawable verticalDivider;
    public Drawable horizontalDivider;
    /**
     * 开启后, 数据刷新时若条目数量与跨度未变, 则复用已有子视图而不重新布局.
     */
    public boolean populateOptimization = false;
    /**
     * True when cell positions must be computed anew. Setting an adapter, a count change, a span
     * change or a size change sets it, and onLayout clears it; while it is false, layoutChildren
     * reuses each ItemInfo.cellPosition.
     */
    public boolean needsLayout = true;
    /**
     * Holds this layout only through a weak reference, so being registered with an adapter does
     * not keep the layout reachable.
     */
    public MyDataSetObserver dataSetObserver = new MyDataSetObserver(this);
    /**
     * One-shot shift of the focused position, applied by the next populateItems and then reset to
     * 0. For example, focus on position 3 with offset -5 gives max(0, -2) = 0; with nothing
     * focused, the offset itself becomes the position.
     */
    public int populateFocusOffset = 0;
    /**
     * Scratch rectangle that addFocusables fills with each child's locally visible area.
     */
    public Rect visibleRect = new Rect();
    /**
     * When false, drawDividers stops after the per-child dividers and skips empty cells.
     */
    public boolean drawEmptyCellDivider = true;
    public static final int DEFAULT_LAYOUT_ORDER = 1;
    public static final int DEFAULT_SPAN_COUNT = 2;
    /**
     * When false, no divider is drawn next to a child that ends within one cell of the right or
     * bottom edge, and the outer first-row and first-column dividers are skipped.
     */
    public boolean drawDividerOnParentEdge = true;
    /**
     * Gets a drawing hook before and after the children in dispatchDraw, and is told to redraw
     * when a child sends a selected accessibility event.
     */
    public ViewGroupSelector selector;
    /**
     * An explicit listener set here takes precedence over an adapter that implements the same
     * interface.
     */
    public OnUnhandledFocusDirectionListener unhandledFocusDirectionListener;
    public OnKeyDispatchListener keyDispatchListener;

    public WeightGridLayout(Context context) {
        this(context, null);
    }

    public WeightGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeightGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The selector exists from construction on, so setSelector and setDrawSelectorOnTop work
        // before an adapter is set.
        selector = new ViewGroupSelector(this);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Turns adapter notifications into populateItems calls. pending marks a populate that is in
     * progress or queued, and refreshTask is the deferred populate run on the layout's handler.
     */
    public static class MyDataSetObserver extends DataSetObserver {
        public final WeakReference<WeightGridLayout> layoutRef;
        public volatile boolean pending = false;
        /**
         * The deferred path passes true, so a detached layout is skipped and a failing populate
         * does not throw into the message loop.
         */
        public Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                performLayout(true);
            }
        };

        public MyDataSetObserver(WeightGridLayout layout) {
            super();
            layoutRef = new WeakReference<WeightGridLayout>(layout);
        }

        /**
         * Besides returning the handler, this cancels any queued refreshTask, because getHandler
         * removes it. setAdapter, finalize and onWindowFocusChanged call it only for that effect.
         */
        public static Handler obtainHandler(MyDataSetObserver observer) {
            return observer.getHandler();
        }

        /**
         * Returns null when the layout has been collected or has no handler; otherwise it first
         * drops a queued refreshTask.
         */
        private Handler getHandler() {
            WeightGridLayout layout = layoutRef.get();
            if (layout == null) return null;
            Handler handler = layout.getHandler();
            if (handler != null) handler.removeCallbacks(refreshTask);
            return handler;
        }

        /**
         * With ignoreMore true (the posted path), a layout with no window token is skipped, and a
         * populate exception is printed and answered by removing all children, so no half-built
         * grid remains. With false (the synchronous path), exceptions go back to the code that
         * notified the adapter.
         */
        public void performLayout(boolean ignoreMore) {
            WeightGridLayout layout = layoutRef.get();
            if (layout == null) return;
            if (ignoreMore && layout.getWindowToken() == null) {
                //被detach或者未attach
                return;
            }
            pending = true;
            if (ignoreMore) {
                try {
                    populateLayout(layout);
                } catch (Exception e) {
                    e.printStackTrace();
                    layout.removeAllViews();
                }
            } else {
                populateLayout(layout);
            }
            pending = false;
        }

        /**
         * Without populateOptimization, every notification populates synchronously. With it, a
         * synchronous populate still happens when a relayout is due, the grid is empty or there is
         * no handler. Otherwise the populate is posted; getHandler has already removed any earlier
         * queued run, so a burst of notifications collapses into one. If a populate is still
         * pending, the run is delayed by 20 ms.
         */
        @Override
        public void onChanged() {
            WeightGridLayout layout = layoutRef.get();
            if (layout == null) return;

            Handler handler = getHandler();
            if (!isPopulateOptimization(layout)) {
                //没有开启优化
                performLayout(false);
                return;
            }
            if (isNeedsLayout(layout) || layout.getChildCount() == 0 || handler == null) {
                performLayout(false);
            } else {
                if (pending) {
                    handler.postDelayed(refreshTask, 20);
                } else {
                    pending = true;
                    handler.post(refreshTask);
                }
            }
        }
    }

    /**
     * These static accessors give MyDataSetObserver the layout's populate flags and its
     * populateItems entry point.
     */
    public static boolean isPopulateOptimization(WeightGridLayout layout) {
        return layout.populateOptimization;
    }

    public static boolean isNeedsLayout(WeightGridLayout layout) {
        return layout.needsLayout;
    }

    public static void populateLayout(WeightGridLayout layout) {
        layout.populateItems();
    }

    /**
     * Swaps left with right and up with down when reverseLayoutDirection is set. Any other
     * direction value, and every value when the flag is unset, comes back unchanged.
     */
    private int reverseDirection(int direction) {
        if (reverseLayoutDirection) {
            if (direction == View.FOCUS_LEFT) {
                return View.FOCUS_RIGHT;
            } else if (direction == View.FOCUS_UP) {
                return View.FOCUS_DOWN;
            } else if (direction == View.FOCUS_RIGHT) {
                return View.FOCUS_LEFT;
            } else if (direction == View.FOCUS_DOWN) {
                return View.FOCUS_UP;
            }
        }
        return direction;
    }

    /**
     * moveFocus consults it when no view inside the grid takes focus in the pressed direction;
     * returning true consumes the key.
     */
    public interface OnUnhandledFocusDirectionListener {
        boolean onUnhandledFocusDirection(int dir);
    }

    /**
     * Sees every key event first in dispatchKeyEvent; returning true stops all further handling,
     * including D-pad movement.
     */
    public static interface OnKeyDispatchListener {
        boolean onKeyDispatch(KeyEvent event);
    }

    /**
     * Rebuilds items from the adapter, offering each old child as the convertView for the same
     * position, then gives focus back to the item that held it or to its focused descendant, found
     * by id. Children are removed first unless populateOptimization is on and nothing forces a
     * relayout; in that case the children are measured and placed in place. Otherwise a full
     * layout pass is requested.
     */
    private synchronized void populateItems() {
        SystemClock.currentThreadTimeMillis();
        View focusViewTmp = null;
        boolean isUseDescendant = false;
        int focusIndex = -1;
        ItemInfo stillHasFocusInfo = null;
        int focusActualId = -1;
        // Selected-child focus applies only when no item holds focus; the loop below turns it off
        // when one does.
        isUseDescendant = focusOnSelectedChildFirst;

        // Only the first item that holds focus matters. Its copy is compared later with the new
        // item at that position to decide whether focus should move.
        for (ItemInfo info : items) {
            if (info.view.hasFocus()) {
                focusIndex = info.position;
                isUseDescendant = false;
                focusViewTmp = info.view;
                stillHasFocusInfo = info.copy();
                //检测下是否有实际的焦点控件, 有则保留焦点
                if (info.view instanceof ViewGroup) {
                    // A focused descendant's id is kept so the same descendant can be found again
                    // in the rebuilt child. A descendant without an id gives View.NO_ID, which is
                    // -1, and the whole child is used instead.
                    View tmp = ((ViewGroup) info.view).findFocus();
                    if (tmp != null && tmp != info.view) {
                        focusViewTmp = tmp;
                        focusActualId = tmp.getId();
                    }
                }
                break;
            }
        }

        if (populateFocusOffset != 0) {
            if (focusIndex == -1) {
                focusIndex = populateFocusOffset;
            } else {
                focusIndex = Math.max(0, focusIndex + populateFocusOffset);
            }

            populateFocusOffset = 0;
        }

        // The old list is kept for view reuse, while items starts empty and is refilled in adapter
        // order.
        final List<ItemInfo> oldItems = items;
        items = new ArrayList<ItemInfo>();

        int itemCount = adapter == null ? 0 : adapter.getCount();
        // A remembered position past the new end is clamped to the last item; focus on 7 with 5
        // items becomes 4. With 0 items the result is -1, meaning no focus target.
        if (focusIndex != -1 && focusIndex >= itemCount) focusIndex = itemCount - 1;
        // In FOCUS_AFTER_DESCENDANTS mode the grid itself is focusable only while it has items, so
        // an empty grid does not take focus.
        if (getDescendantFocusability() == FOCUS_AFTER_DESCENDANTS) {
            setFocusable(itemCount > 0);
        }

        // A changed count makes the stored cell positions meaningless, so placement starts over.
        if (oldItems == null || itemCount != oldItems.size()) {
            needsLayout = true;
        }
        if (needsLayout || !populateOptimization) {
            // Focus is first moved onto the grid, or cleared when the grid cannot take it, so the
            // child about to be removed no longer holds it.
            if (focusViewTmp != null) {
                requestFocusSelf(focusViewTmp);
            }

            removeAllViewsInLayout();
            // All children are gone, so every cell position must be recomputed, including when
            // this branch was entered only because optimization is off.
            needsLayout = true;
        }

        // Ends up as the ItemInfo of the child that will receive focus; each iteration that picks
        // no focus target sets it back to the previous value.
        ItemInfo additionalInfo = null;
        View transfer = null;
        for (int i = 0; i < itemCount; i++) {
            ItemInfo info;
            if (oldItems != null && oldItems.size() > i) {
                info = oldItems.get(i);
            } else {
                info = null;
            }

            Object obj = adapter.getItem(i);
            // The old child at this position is offered for reuse. After the removal above it has
            // no parent, and the code below adds it again if the adapter returns it.
            View child = adapter.getView(i, info == null ? null : info.view, this);

            final int columnSpan = adapter.getColumnSpan(i);
            final int rowSpan = adapter.getRowSpan(i);
            // additionalInfo 只保留需要恢复焦点的条目
            ItemInfo previousInfo = additionalInfo;
            if (info == null) {
                info = new ItemInfo(i, child, obj, columnSpan, rowSpan);
                additionalInfo = info;
            } else {
                // A new view in place of the convertView replaces the old child.
                if (info.view != child) {
                    removeViewInLayout(info.view);
                }
                info.view = child;
                info.item = obj;

                additionalInfo = info;
            }
            // A span change at any reused position makes every stored cell position stale, because
            // later items were placed around it.
            if (info != null && !needsLayout) {
                if (columnSpan != info.columnSpan || rowSpan != info.rowSpan) {
                    needsLayout = true;
                }
            }

            // A null view is skipped entirely: no ItemInfo enters items and additionalInfo
            // reverts, so items can be shorter than the adapter count.
            if (child != null) {
                ViewGroup.LayoutParams lp = child.getLayoutParams();

                if (lp == null) {
                    lp = generateDefaultLayoutParams();
                }

                // A reused child still attached from the previous pass keeps its place; only new
                // or detached children are added, at the end of the child list.
                if (child.getParent() == null) {
                    addViewInLayout(child, -1, lp, true);
                }
                items.add(additionalInfo);
            } else {
                additionalInfo = previousInfo;
                continue;
            }
            // The focus target is the remembered position, narrowed to its descendant by id when
            // one is known; failing that, a selected child is used while the grid holds focus and
            // selected-first applies.
            if (focusIndex == i) {
                if (focusActualId != -1) {
                    View f = child.findViewById(focusActualId);
                    transfer = f != null ? f : child;
                } else {
                    transfer = child;
                }

            } else if (this.hasFocus() && isUseDescendant && child.isSelected()) {
                transfer = child;
            } else {
                additionalInfo = previousInfo;
            }
        }

        // A GONE grid gets neither layout nor focus restore.
        if (getVisibility() != View.GONE) {
            // A full relayout goes through the framework's onMeasure and onLayout. The in-place
            // path measures and places the children directly, using the current measured size and
            // the stored cell positions.
            if (needsLayout) {

                forceLayout();
                requestLayout();
                postInvalidate();
            } else {
                measureChildren();
                layoutChildren();
            }

            // Focus is left alone when positions were kept and the item at the focused position is
            // equal under ItemInfo.equals: same position, same item object and same spans.
            final boolean no_need_change_focus = !needsLayout                   // 刷新布局的情况下, 无需判断焦点item对象是否相同
                    && stillHasFocusInfo != null && stillHasFocusInfo.equals(additionalInfo);
            if (transfer != null) { // 只有焦点视图为item子view, 才恢复焦点
                if (no_need_change_focus) {     // 焦点视图未改变, 且not need layout 不改变焦点
                    return;
                }
                // A target that is already focused is refocused through the grid and then
                // requested again. For any other target, a refused request falls back to the whole
                // item view.
                if (transfer.isFocused()) {
                    requestFocusSelf(transfer);
                    transfer.requestFocus();
                } else {
                    boolean requestFocus = transfer.requestFocus();
                    if (!requestFocus) {
                        additionalInfo.view.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Links an adapter position to its view, data, spans and assigned cell. equals compares
     * position, the item by identity and both spans, but not the view or cellPosition.
     */
    public class ItemInfo {
        public View view;
        public int columnSpan;
        public int rowSpan;
        /**
         * Column and row of the item's top-left cell, in that order. layoutChildren assigns it and
         * reuses it while needsLayout is false; it stays null until placement, and also when no
         * area fitted.
         */
        public int[] cellPosition;
        public Object item;
        public int position;

        public ItemInfo(int position, View view, Object obj, int columnSpan, int rowSpan) {
            this.position = position;
            this.view = view;
            item = obj;
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }

        /**
         * Shallow snapshot that leaves cellPosition out; populateItems uses it to remember the
         * focused item before the list changes.
         */
        public ItemInfo copy() {
            return new ItemInfo(position, view, item, columnSpan, rowSpan);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Delegates to copy, so it never throws CloneNotSupportedException.
            return copy();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ItemInfo) {
                ItemInfo temp = (ItemInfo) o;
                return position == temp.position && item == temp.item && columnSpan == temp.columnSpan && rowSpan == temp.rowSpan;
            } else {
                return super.equals(o);
            }
        }
    }

    /**
     * Rejects any area that crosses the right or bottom edge, then counts the occupied cells
     * inside it; the area is free when that count is zero. With 4 columns, a 2x2 area at row 1,
     * column 2 checks bits 6, 7, 10 and 11.
     */
    private boolean isAreaFree(
            BitSet occupiedCells,
            int columnCountTotal,
            int rowCountTotal,
            int row,
            int column,
            int columnSpan,
            int rowSpan) {

        boolean isFree = true;
        int itemsInBounds = 0;
        if (row + rowSpan > rowCountTotal || column + columnSpan > columnCountTotal) {
            return false;
        }

        for (int irow = row; irow < row + rowSpan; irow++) {
            for (int icolumn = column; icolumn < column + columnSpan; icolumn++) {
                boolean occupied = occupiedCells.get(irow * columnCountTotal + icolumn);

                if (occupied) {
                    itemsInBounds++;
                }
            }
        }

        isFree = itemsInBounds == 0;

        return isFree;
    }

    /**
     * Sets the same row-major bits that isAreaFree tests, with no bounds check. A column past the
     * grid width therefore lands in the next row's bits, because the index is row *
     * columnCountTotal + column.
     */
    private void markOccupied(
            BitSet occupiedCells,
            int columnCountTotal,
            int rowCountTotal,
            int row,
            int column,
            int columnSpan,
            int rowSpan) {

        for (int irow = row; irow < row + rowSpan; irow++) {
            for (int icolumn = column; icolumn < column + columnSpan; icolumn++) {
                occupiedCells.set(irow * columnCountTotal + icolumn);
            }
        }
    }

    /**
     * Scans candidate top-left cells in one of four orders, marks the first free area and returns
     * it as {column, row}, or null when nothing fits. The reverse scans start at the last start
     * that still fits; 3 columns with span 2 begins at column 1.
     */
    private int[] findEmptySpot(
            BitSet occupiedCells,
            int columnCountTotal,
            int rowCountTotal,
            int columnSpan,
            int rowSpan) {

        int[] pos = null;

        if (reverseLayoutDirection) {
            // Reverse column order: rightmost fitting column first, scanning each column from the
            // bottom up.
            if (layoutOrder == 2) {

                for (int column = columnCountTotal - columnSpan; column >= 0; column--) {
                    for (int row = rowCountTotal - rowSpan; row >= 0; row--) {
                        if (isAreaFree(
                                occupiedCells,
                                columnCountTotal,
                                rowCountTotal,
                                row,
                                column,
                                columnSpan,
                                rowSpan)) {

                            markOccupied(
                                    occupiedCells,
                                    columnCountTotal,
                                    rowCountTotal,
                                    row,
                                    column,
                                    columnSpan,
                                    rowSpan);
                            pos = new int[] { column, row };
                            break;
                        }
                    }
                    if (pos != null) {
                        break;
                    }
                }

            } else {

                // Reverse row order: bottom fitting row first, scanning each row from right to
                // left.
                for (int row = rowCountTotal - rowSpan; row >= 0; row--) {
                    for (int column = columnCountTotal - columnSpan; column >= 0; column--) {
                        if (isAreaFree(
                                occupiedCells,
                                columnCountTotal,
                                rowCountTotal,
                                row,
                                column,
                                columnSpan,
                                rowSpan)) {

                            markOccupied(
                                    occupiedCells,
                                    columnCountTotal,
                                    rowCountTotal,
                                    row,
                                    column,
                                    columnSpan,
                                    rowSpan);
                            pos = new int[] { column, row };
                            break;
                        }
                    }

                    if (pos != null) {
                        break;
                    }
                }
            }
        } else {
            if (layoutOrder == 2) {

                // Forward column order: fills column 0 top to bottom, then column 1, and so on.
                for (int column = 0; column <= columnCountTotal - columnSpan; column++) {
                    for (int row = 0; row <= rowCountTotal - rowSpan; row++) {
                        if (isAreaFree(
                                occupiedCells,
                                columnCountTotal,
                                rowCountTotal,
                                row,
                                column,
                                columnSpan,
                                rowSpan)) {

                            markOccupied(
                                    occupiedCells,
                                    columnCountTotal,
                                    rowCountTotal,
                                    row,
                                    column,
                                    columnSpan,
                                    rowSpan);
                            pos = new int[] { column, row };
                            break;
                        }
                    }
                    if (pos != null) {
                        break;
                    }
                }

            } else {

                // Forward row order, the default: (row 0, column 0), (0, 1) and so on, which fills
                // rows left to right.
                for (int row = 0; row <= rowCountTotal - rowSpan; row++) {
                    for (int column = 0; column <= columnCountTotal - columnSpan; column++) {
                        if (isAreaFree(
                                occupiedCells,
                                columnCountTotal,
                                rowCountTotal,
                                row,
                                column,
                                columnSpan,
                                rowSpan)) {

                            markOccupied(
                                    occupiedCells,
                                    columnCountTotal,
                                    rowCountTotal,
                                    row,
                                    column,
                                    columnSpan,
                                    rowSpan);
                            pos = new int[] { column, row };

                            break;
                        }
                    }
                    if (pos != null) {
                        break;
                    }
                }
            }
        }

        return pos;
    }

    /**
     * A multi-cell item also covers the gaps between its cells; span 3 with cell 100 and spacing
     * 10 gives 300 + 20 = 320. Span 1 adds no gap, and span 0 gives 0.
     */
    private int computeSpanSize(int span, int singleSpan, int spacing) {
        int result = span * singleSpan;

        if (span > 1) {
            result += (span - 1) * spacing;
        }

        return result;
    }

    /**
     * Offers only children that are visible and nearly fully on screen, or only the selected child
     * when the grid is entered with selected-first. If this filter admits nothing although
     * focusables exist, the default ViewGroup behaviour is used.
     */
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        final int focusableCount = views.size();
        final int descendantFocusability = getDescendantFocusability();

        if (descendantFocusability != FOCUS_BLOCK_DESCENDANTS) {
            int count = getChildCount();
            View target = null;
            // The selected child is preferred only on entry; once the grid holds focus, every
            // child takes part in the search.
            if (focusOnSelectedChildFirst && !hasFocus()) {
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (child.isSelected()) {
                        target = child;
                        break;
                    }
                }
            }
            if (target != null) {
                // 外部queue 让子view直接获取
                target.addFocusables(views, direction, focusableMode);
            } else
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (child.getVisibility() != VISIBLE) {
                        continue;
                    }

                    //判断可视才添加的焦点列表
                    child.getLocalVisibleRect(visibleRect);

                    final int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    final int screenHeight = getResources().getDisplayMetrics().heightPixels;

                    if (visibleRect.left < screenWidth && visibleRect.top < screenHeight && visibleRect.width() >= child.getWidth() - 4
                            && visibleRect.height() >= child.getHeight() - 4) {
                        child.addFocusables(views, direction, focusableMode);
                    }
                }
            // Grid has focusable views but none passed the filter, so the default ViewGroup
            // collection runs instead and returns early.
            if (hasFocusable() && focusableCount == views.size()) {
                super.addFocusables(views, direction, focusableMode);
                return;
            }
        }
        // we add ourselves (if focusable) in all cases except for when we are
        // FOCUS_AFTER_DESCENDANTS and there are some descendants focusable.  this is
        // to avoid the focus search finding layouts when a more precise search
        // among the focusable children would be more interesting.
        if (descendantFocusability == FOCUS_AFTER_DESCENDANTS && focusableCount != views.size()) {
            return;
        }
        // Invisible or touch mode cannot be focused on

        if (!isFocusable()) {

            return;
        }

        // In touch mode, a touch-mode request accepts the grid only if it is focusable in touch
        // mode.
        if ((focusableMode & FOCUSABLES_TOUCH_MODE) == FOCUSABLES_TOUCH_MODE && isInTouchMode() && !isFocusableInTouchMode()) {
            return;
        }

        if (views != null) {
            views.add(this);
        }

    }

    @Override
    public void bringChildToFront(View child) {
        super.bringChildToFront(child);
    }

    /**
     * When focus enters from outside with selected-first on, the first visible selected item that
     * accepts focus wins; otherwise normal ViewGroup focus rules apply.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {

        if (!hasFocus() && focusOnSelectedChildFirst && items != null) {
            for (ItemInfo itemInfo : items) {
                if (itemInfo.view != null && itemInfo.view.getVisibility() == VISIBLE && itemInfo.view.isSelected()) {
                    if (itemInfo.view.requestFocus(direction, previouslyFocusedRect)) {
                        invalidate();
                        return true;
                    }
                }
            }
        }

        boolean result = super.requestFocus(direction, previouslyFocusedRect);

        return result;
    }

    /**
     * Blocks descendants for a moment so that requestFocus lands on the grid itself rather than a
     * child, then restores the previous focusability. When the grid cannot take focus, the given
     * child's focus is cleared instead.
     */
    public void requestFocusSelf(View child) {
        int descendantFocusability = getDescendantFocusability();
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        if (isFocusable()) {
            if (!this.isFocused()) {
                this.requestFocus();
            }
        } else {
            child.clearFocus();
        }
        setDescendantFocusability(descendantFocusability);
    }

    /**
     * Searches items by view identity; returns -1 for any view not in items, including views
     * nested inside an item.
     */
    public int getPositionForView(View v) {
        for (ItemInfo itemInfo : items) {
            if (itemInfo.view == v) {
                return itemInfo.position;
            }
        }
        return -1;
    }

    /**
     * Reads items while the index is in range and falls back to the raw child list beyond it,
     * where getChildAt returns null past the last child.
     */
    public View getItemView(int position) {
        if (position < items.size()) {
            return items.get(position).view;

        } else {
            return getChildAt(position);
        }
    }

    /**
     * Derives the cell size from the measured size minus the adapter's edge padding, the view
     * padding and the gaps, with integer division dropping the remainder. Width 1000, no padding,
     * 4 columns and spacing 10 give (1000 - 30) / 4 = 242. Each child then gets an exact spec
     * covering its span. Adapter padding is read as {left, right, top, bottom}.
     */
    public void measureChildren() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int count = getChildCount();
        int columnCountTotal = adapter.getColumnCount();
        int horizontalSpacing = adapter.getHorizontalSpacing();
        int rowCountTotal = adapter.getRowCount();
        int verticalSpacing = adapter.getVerticalSpacing();
        int[] padding = adapter.getPadding();

        cellWidth = (width - padding[0] - padding[1] - getPaddingLeft() - getPaddingRight() - (columnCountTotal - 1) * horizontalSpacing)
                / columnCountTotal;
        cellHeight = (height - padding[2] - padding[3] - getPaddingTop() - getPaddingBottom() - (rowCountTotal - 1) * verticalSpacing)
                / rowCountTotal;

        for (int i = 0; i < count; i++) {
            final View child = getItemView(i);
            int columnSpan = adapter.getColumnSpan(i);
            int rowSpan = adapter.getRowSpan(i);

            int childWidth = computeSpanSize(columnSpan, cellWidth, horizontalSpacing);
            int childHeight = computeSpanSize(rowSpan, cellHeight, verticalSpacing);

            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    public static void forceLayoutRecursive(View view) {
        forceLayoutTree(view, true);
    }

    /**
     * Marks a view and its whole subtree for layout. Children always recurse through
     * forceLayoutRecursive, which forces, so the flag only affects the top view.
     */
    public static void forceLayoutTree(View view, boolean force) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forceLayoutRecursive(group.getChildAt(i));
            }
        }
        if (force) {
            view.forceLayout();
        }
    }

    /**
     * Places items in list order. A fresh BitSet is created only while needsLayout is set;
     * otherwise stored cellPositions are reused. A fixed start from getColumnStart and getRowStart
     * is marked as given, with no free check, and any other item takes the next free area. An item
     * that finds no room is logged and keeps its previous bounds.
     */
    public void layoutChildren() {
        int columnCountTotal = adapter.getColumnCount();
        int horizontalSpacing = adapter.getHorizontalSpacing();
        int rowCountTotal = adapter.getRowCount();
        int verticalSpacing = adapter.getVerticalSpacing();

        int itemCount = items.size();

        int initRight = getPaddingLeft();
        int initBottom = getPaddingTop();
        int[] padding = adapter.getPadding();
        if (needsLayout) {
            occupiedCells = new BitSet(columnCountTotal * rowCountTotal);
        }

        minChildLeft = Integer.MAX_VALUE;
        minChildTop = Integer.MAX_VALUE;

        for (int i = 0; i < itemCount; i++) {
            View child = getItemView(i);
            // Forcing the subtree makes child.layout lay out its contents again even when its
            // bounds have not changed.
            forceLayoutRecursive(child);

            int columnSpan = adapter.getColumnSpan(i);
            int rowSpan = adapter.getRowSpan(i);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int[] spot = null;

            int colStart = adapter.getColumnStart(i);
            int rowStart = adapter.getRowStart(i);
            ItemInfo info = items.get(i);
            //如果是刷新布局, 则重新生成位置策略则去掉
            spot = !needsLayout ? info.cellPosition : null;

            // occupiedCells stays null until the first pass with needsLayout set, and an item can
            // only be placed once it exists.
            if (spot == null && occupiedCells != null) {
                if (colStart >= 0 && rowStart >= 0) {
                    spot = new int[] { colStart, rowStart };
                    //重新标记占用的空间
                    markOccupied(
                            occupiedCells,
                            columnCountTotal,
                            rowCountTotal,
                            rowStart,
                            colStart,
                            columnSpan,
                            rowSpan);
                    info.cellPosition = spot;
                } else {
                    spot = findEmptySpot(
                            occupiedCells,
                            columnCountTotal,
                            rowCountTotal,
                            columnSpan,
                            rowSpan);
                    info.cellPosition = spot;
                }
            }

            if (spot != null) {
                // Cell origin plus the adapter's left padding for every column after the first.
                // Cell 242, spacing 10, left padding 20 and column 2 give paddingLeft + 504 + 20.
                int left = initRight + spot[0] * (cellWidth + horizontalSpacing);

                if (spot[0] > 0) {
                    left += padding[0];
                }

                int right = left + childWidth;

                int top = initBottom + spot[1] * (cellHeight + verticalSpacing);
                if (spot[1] > 0) {
                    top += padding[2];
                }

                int bottom = top + childHeight;

                // An item on the grid border grows by the adapter's edge padding on that side. If
                // isPaddingApplied, it also takes that padding as its own, so its content stays
                // within its cell. It is then measured again at the larger size; column 0 with
                // cell 242 and left padding 20 becomes 262 wide.
                int extraW = 0, extraH = 0;
                int paddingL = child.getPaddingLeft(), paddingR = child.getPaddingRight(), paddingT = child.getPaddingTop(), paddingB = child
                        .getPaddingBottom();
                if (spot[0] == 0) {
                    extraW += padding[0];
                    paddingL = padding[0];
                }
                if (spot[0] == columnCountTotal - 1) {
                    extraW += padding[1];
                    paddingR = padding[1];
                }
                if (spot[1] == 0) {
                    extraH += padding[2];
                    paddingT = padding[2];
                }
                if (spot[1] == rowCountTotal - 1) {
                    extraH += padding[3];
                    paddingB = padding[3];
                }
                if (extraW > 0 || extraH > 0) {
                    right += extraW;
                    bottom += extraH;
                    childWidth += extraW;
                    childHeight += extraH;
                    if (adapter.isPaddingApplied()) child.setPadding(paddingL, paddingT, paddingR, paddingB);
                    child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                }
                child.layout(left, top, right, bottom);

                // These minimums mark the first column and row for drawDividers.
                minChildLeft = Math.min(minChildLeft, left);
                minChildTop = Math.min(minChildTop, top);
            } else {
                Log.d(LOG_TAG, "can't find empty spot for child " + i);
            }
        }
    }

    /**
     * Extends BaseAdapter with grid geometry; onMeasure and onLayout do grid work only when both
     * counts are positive. By default the spacing is 10 px each way, there are no fixed starts,
     * the edge padding is zero and that padding is applied to border children.
     */
    public static abstract class WeightGridAdapter extends BaseAdapter {

        /**
         * Grid edge padding as {left, right, top, bottom}, added around border cells.
         */
        public int[] padding = new int[] { 0, 0, 0, 0 };

        public abstract int getColumnCount();

        public abstract int getRowCount();

        public abstract int getColumnSpan(int position);

        public abstract int getRowSpan(int position);

        public int[] getPadding() {
            return padding;
        }

        /**
         * A negative value means automatic placement; a fixed start is used only when both column
         * and row are at least 0.
         */
        public int getColumnStart(int position) {
            return -1;
        }

        public int getRowStart(int position) {
            return -1;
        }

        public int getHorizontalSpacing() {
            return 10;
        }

        public int getVerticalSpacing() {
            return 10;
        }

        public View getFocusedChild(WeightGridLayout parent) {
            return parent.getFocusedChild();
        }

        public boolean isPaddingApplied() {
            return true;
        }
    }

    /**
     * Does nothing without an adapter or positive counts. Otherwise it places children only when
     * positions are stale or the bounds changed, then clears needsLayout so later passes reuse the
     * positions.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        SystemClock.currentThreadTimeMillis();
        if (adapter == null || adapter.getColumnCount() <= 0 || adapter.getRowCount() <= 0) {
            return;
        }
        if (needsLayout || changed) {
            layoutChildren();
        }
        needsLayout = false;
        SystemClock.currentThreadTimeMillis();
    }

    /**
     * Uses the layout params size as the minimum, with MATCH_PARENT and WRAP_CONTENT turned into
     * 0, and lets getDefaultSize apply the spec. Any size change forces fresh placement. Children
     * are measured only when placement is stale or cells were never sized, so repeated passes at
     * the same size keep the earlier child measurements.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter == null || adapter.getColumnCount() <= 0 || adapter.getRowCount() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int min_width = Math.max(this.getLayoutParams().width, 0);
        int min_height = Math.max(this.getLayoutParams().height, 0);
        int width = getDefaultSize(min_width, widthMeasureSpec);
        int height = getDefaultSize(min_height, heightMeasureSpec);
        if (width != getMeasuredWidth() || height != getMeasuredHeight()) {
            needsLayout = true;
        }
        setMeasuredDimension(width, height);

        if (needsLayout || cellWidth == 0 || cellHeight == 0) {
            measureChildren();
        }
    }

    public WeightGridAdapter getAdapter() {
        return adapter;
    }

    /**
     * Cancels any queued refresh, moves the observer to the new adapter and populates at once,
     * while a null adapter removes all children. Clearing items first keeps old views from being
     * offered to the new adapter as convertViews.
     */
    public synchronized void setAdapter(WeightGridAdapter adapter) {
        MyDataSetObserver.obtainHandler(dataSetObserver);
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.adapter = adapter;

        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }

        items.clear();
        needsLayout = true;
        if (adapter != null) {
            populateItems();
        } else {
            removeAllViews();
        }
    }

    public void setFocusOnSelectedChildFirst(boolean focusOnSelectedChildFirst) {
        this.focusOnSelectedChildFirst = focusOnSelectedChildFirst;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The selector gets a drawing hook on each side of the normal child drawing.
        if (selector != null) selector.drawBeforeChildren(canvas);
        super.dispatchDraw(canvas);
        if (selector != null) selector.drawAfterChildren(canvas);
    }

    public void setSelector(Drawable d) {
        selector.setFocusDrawable(d);
    }

    public void setDrawSelectorOnTop(boolean onTop) {
        selector.setAfterChildrenMode(onTop);
    }

    public void setReverseLayoutDirection(boolean reverse) {
        // Only requestLayout is called and needsLayout is left as it is, so items keep their
        // stored cells until something else sets it; setLayoutOrder behaves the same way.
        reverseLayoutDirection = reverse;
        requestLayout();
    }

    /**
     * Searches for the next focusable only inside this grid, because FocusFinder is rooted here.
     * When nothing is found, or the found view refuses focus, the unhandled-direction listener
     * decides and receives the mirrored direction. The navigation sound plays only after a
     * successful move.
     */
    public boolean moveFocus(int dir) {
        View currentFocus = findFocus();
        // Focus on the grid itself counts as none, so the search starts from the grid's edge
        // instead of from a child.
        if (currentFocus == this) {
            currentFocus = null;
        }

        View nextFocus = FocusFinder.getInstance().findNextFocus(this, currentFocus, dir);
        boolean focused = false;
        if (nextFocus != null && nextFocus != currentFocus) {
            focused = nextFocus.requestFocus();
        }
        if (focused) {
            invalidate();
            playSoundEffect(SoundEffectConstants.getContantForFocusDirection(dir));
        }

        return focused || getOnUnhandledFocusDirectionListener() != null && getOnUnhandledFocusDirectionListener().onUnhandledFocusDirection(reverseDirection(dir));
    }

    /**
     * The key listener comes first, then D-pad moves on ACTION_DOWN only, then normal dispatch.
     * When moveFocus succeeds or a listener takes the direction, the arrow key never reaches the
     * children; key-up events always go on to normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        OnKeyDispatchListener keyListener = getOnKeyDispatchListener();
        if (keyListener != null && keyListener.onKeyDispatch(event)) {
            return true;
        }
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    handled = moveFocus(View.FOCUS_UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    handled = moveFocus(View.FOCUS_DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    handled = moveFocus(View.FOCUS_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = moveFocus(View.FOCUS_RIGHT);
                    break;
                default:
                    break;
            }
        }
        if (handled) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * With both drawables null, setWillNotDraw skips onDraw altogether; setting either one turns
     * drawing back on.
     */
    public void setDividers(Drawable vertical, Drawable horizontal) {
        if (horizontal == null && vertical == null) {
            setWillNotDraw(true);
        } else {
            setWillNotDraw(false);
        }
        verticalDivider = vertical;
        horizontalDivider = horizontal;

        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dividers depend on the adapter's spacing and counts, so nothing is drawn without an
        // adapter.
        if (adapter == null)
            return;
        drawDividers(canvas);
    }

    /**
     * Nothing is drawn when both spacings are 0, because dividers fill the gaps. Each child gets a
     * vertical divider in the gap to its right and a horizontal one in the gap below, the latter
     * stretched across the corner gap. Children on the first column or row also get an outer one
     * when the view padding is at least the spacing. Empty cells then get the same treatment.
     */
    public void drawDividers(Canvas c) {
        int horizontalSpacing = adapter.getHorizontalSpacing(), verticalSpacing = adapter.getVerticalSpacing();
        int columnCount = adapter.getColumnCount(), rowCount = adapter.getRowCount();
        if (horizontalSpacing > 0 || verticalSpacing > 0) {
            // Drawable state follows the grid's state, so the dividers can react to focus or
            // pressed states.
            if (verticalDivider != null) verticalDivider.setState(getDrawableState());
            if (horizontalDivider != null) horizontalDivider.setState(getDrawableState());

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                // With drawDividerOnParentEdge off, a child whose right edge lies within one cell
                // of the view's right edge gets no right divider; with width 1000 and cell 242,
                // right edges past 758 are skipped.
                if (verticalDivider != null && (drawDividerOnParentEdge ? true : child.getRight() <= getWidth() - cellWidth)) {
                    //draw vertical divider on the left and right border
                    if (drawDividerOnParentEdge && getPaddingLeft() >= horizontalSpacing && child.getLeft() == minChildLeft) {
                        verticalDivider.setBounds(child.getLeft() - horizontalSpacing, child.getTop(), child.getLeft(), child.getBottom());
                        verticalDivider.draw(c);
                    }
                    verticalDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + horizontalSpacing, child.getBottom());
                    verticalDivider.draw(c);
                }
                if (horizontalDivider != null && (drawDividerOnParentEdge ? true : child.getBottom() <= getHeight() - cellHeight)) {
                    int right = 0;
                    // The horizontal divider reaches into the corner gap on the right unless the
                    // child sits at the right edge, and into the left gap when the child starts at
                    // paddingLeft.
                    if (drawDividerOnParentEdge || child.getRight() <= getWidth() - cellWidth) right = child.getRight() + horizontalSpacing;
                    else right = child.getRight();
                    int left = child.getLeft();
                    if (drawDividerOnParentEdge && left == getPaddingLeft()) left -= horizontalSpacing;
                    if (drawDividerOnParentEdge && getPaddingTop() >= verticalSpacing && child.getTop() == minChildTop) {
                        horizontalDivider.setBounds(left, child.getTop() - verticalSpacing, right, child.getTop());
                        horizontalDivider.draw(c);
                    }
                    horizontalDivider.setBounds(left, child.getBottom(), right, child.getBottom() + verticalSpacing);
                    horizontalDivider.draw(c);
                }
            }

            if (!drawEmptyCellDivider) {
                return;
            }

            // Reads occupiedCells, which layoutChildren builds. The cell origin is padding + index
            // * (cell + spacing), so column 2 with cell 242 and spacing 10 starts 504 px right of
            // paddingLeft.
            for (int row = 0; row < rowCount; row++) {
                for (int column = 0; column < columnCount; column++) {
                    if (!occupiedCells.get(row * columnCount + column)) {
                        int left = getPaddingLeft() + (cellWidth + horizontalSpacing) * column;
                        int top = getPaddingTop() + (cellHeight + verticalSpacing) * row;
                        //draw vertical divider
                        if (verticalDivider != null && column < (drawDividerOnParentEdge ? columnCount : columnCount - 1)) 
                        {

                            if (drawDividerOnParentEdge && getPaddingLeft() >= horizontalSpacing && left == getPaddingLeft()) {
                                verticalDivider.setBounds(left - horizontalSpacing, top, left, top + cellHeight);
                                verticalDivider.draw(c);
                            }

                            verticalDivider.setBounds(left + cellWidth, top, left + cellWidth + horizontalSpacing, top + cellHeight);
                            verticalDivider.draw(c);
                        }
                        //draw horizontal divider
                        if (horizontalDivider != null && row < (drawDividerOnParentEdge ? rowCount : rowCount - 1)) 
                        {
                            int right = left + cellWidth;
                            if (drawDividerOnParentEdge || right <= getWidth() - cellWidth) right += horizontalSpacing;

                            if (drawDividerOnParentEdge && left == getPaddingLeft()) left -= horizontalSpacing;
                            if (drawDividerOnParentEdge && getPaddingTop() >= verticalSpacing && top == getPaddingTop()) {
                                horizontalDivider.setBounds(left, top - verticalSpacing, right, top);
                                horizontalDivider.draw(c);
                            }
                            horizontalDivider.setBounds(left, top + cellHeight, right, top + cellHeight + verticalSpacing);
                            horizontalDivider.draw(c);
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws at once; no layout is involved, because occupiedCells already tells which cells are
     * empty.
     */
    public void setDrawEmptyCellDivider(boolean drawEmptyCellDivider) {
        this.drawEmptyCellDivider = drawEmptyCellDivider;
        postInvalidate();
    }

    public void setLayoutOrder(int layoutOrder) {
        this.layoutOrder = layoutOrder;
        requestLayout();
    }

    public void setDrawDividerOnParentEdge(boolean bool) {
        this.drawDividerOnParentEdge = bool;
        postInvalidate();
    }

    @Override
    public void finalize() throws Throwable {
        // Drops a queued refresh when the grid is finalized.
        MyDataSetObserver.obtainHandler(dataSetObserver);
        super.finalize();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Any queued refreshTask is removed when the window regains focus.
            MyDataSetObserver.obtainHandler(dataSetObserver);
        }
    }

    /**
     * An explicitly set listener comes first, and the adapter second if it implements the
     * interface.
     */
    public OnUnhandledFocusDirectionListener getOnUnhandledFocusDirectionListener() {
        if (unhandledFocusDirectionListener != null) return unhandledFocusDirectionListener;
        else if (adapter instanceof OnUnhandledFocusDirectionListener) return (OnUnhandledFocusDirectionListener) adapter;
        return null;
    }

    public OnKeyDispatchListener getOnKeyDispatchListener() {
        if (keyDispatchListener != null) return keyDispatchListener;
        else if (adapter instanceof OnKeyDispatchListener) return (OnKeyDispatchListener) adapter;
        return null;
    }

    public void setOnUnhandledFocusDirectionListener(OnUnhandledFocusDirectionListener unhandledFocusDirectionListener) {
        this.unhandledFocusDirectionListener = unhandledFocusDirectionListener;
    }

    public void setOnKeyDispatchListener(OnKeyDispatchListener keyDispatchListener) {
        this.keyDispatchListener = keyDispatchListener;
    }

    @Override
    public ViewGroupSelector getViewGroupSelector() {
        return selector;
    }

    /**
     * The old selector is released before it is replaced; a null selector turns off the selector
     * hooks in dispatchDraw.
     */
    public void setViewGroupSelector(ViewGroupSelector selector) {
        if (this.selector != null) {
            this.selector.release();
        }
        this.selector = selector;
        postInvalidate();
    }

    @Override
    public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        // A child's selected event makes the selector schedule a redraw, and the event then
        // continues up the tree as usual.
        if (selector != null && event != null && event.getEventType() == AccessibilityEvent.TYPE_VIEW_SELECTED) {
            selector.scheduleInvalidate();
        }
        return super.requestSendAccessibilityEvent(child, event);
    }

    /**
     * 开启后, 数据刷新时若条目数量与跨度未变, 则复用已有子视图而不重新布局.
     * 
     * @param populateOptimization 是否开启
     */
    public void setPopulateOptimization(boolean populateOptimization) {
        this.populateOptimization = populateOptimization;
    }

    /**
     * Only the next populateItems reads this offset, and it resets it to 0 afterwards.
     */
    public void setPopulateFocusOffset(int populateFocusOffset) {
        this.populateFocusOffset = populateFocusOffset;
    }
}
