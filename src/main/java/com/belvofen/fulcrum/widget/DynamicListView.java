/*
 * Lets a user drag a list row by its handle to a new place, moving the item inside the backing
 * ArrayAdapter as the finger crosses rows. onInterceptTouchEvent claims the gesture on ACTION_DOWN
 * only when drag and drop is on and the touch lands inside the visible handle of a row, and it
 * records that row in mDraggedPosition. onTouchEvent then moves the item one row at a time on each
 * move event and clears the position on up or cancel. While no drag is recorded, every touch goes
 * to ListView unchanged.
 */
package com.belvofen.fulcrum.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows can be reordered by dragging their handle (the child view with the drag view
 * id) while drag and drop is enabled. The adapter must be an ArrayAdapter: a dragged row's item is
 * moved within it as the finger passes other rows.
 */
public class DynamicListView extends ListView {

    private boolean mDragAndDropEnabled;
    private int mDragViewResId;
    /**
     * List position of the row being dragged, or INVALID_POSITION when no drag is in progress; it
     * decides whether onTouchEvent drags or passes the event to ListView.
     */
    private int mDraggedPosition = INVALID_POSITION;

    public DynamicListView(Context context) {
        this(context, null);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragAndDropEnabled(boolean enabled) {
        mDragAndDropEnabled = enabled;
    }

    /**
     * Id of the child view inside each row that starts a drag when touched; isOnDragView looks it
     * up in the touched row.
     */
    public void setDragViewResId(int dragViewResId) {
        mDragViewResId = dragViewResId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mDragAndDropEnabled && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION && isOnDragView(position, event)) {
                mDraggedPosition = position;
                // Returning true takes the gesture from ListView, so the following move and up
                // events come to onTouchEvent here instead of scrolling the list.
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDraggedPosition == INVALID_POSITION)
            return super.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                // The item moves one step at a time: if the finger crosses from row 3 into row 4,
                // the item at 3 moves to 4 and the drag continues from 4, so the dragged item
                // follows the finger. A point between rows gives INVALID_POSITION and is ignored.
                if (position != INVALID_POSITION && position != mDraggedPosition) {
                    moveItem(mDraggedPosition, position);
                    mDraggedPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDraggedPosition = INVALID_POSITION;
                break;
        }
        // Every event is consumed while a drag is recorded, including the up or cancel that ends
        // it.
        return true;
    }

    private boolean isOnDragView(int position, MotionEvent event) {
        // ListView's children are only the visible rows, so the adapter position is shifted by the
        // first visible position; if no child exists there, the result is null and no drag starts.
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(mDragViewResId);
        if (handle == null || handle.getVisibility() != VISIBLE)
            return false;
        Rect bounds = new Rect();
        handle.getHitRect(bounds);
        // getHitRect gives the handle's bounds in its parent's coordinates; offsetting them into
        // this list's coordinates lets them be compared with the event's x and y, which are
        // relative to the list.
        offsetDescendantRectToMyCoords((View) handle.getParent(), bounds);
        return bounds.contains((int) event.getX(), (int) event.getY());
    }

    @SuppressWarnings("unchecked")
    private void moveItem(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            // Positions from pointToPosition count header rows, but the wrapped adapter's
            // positions do not: with two headers, list position 5 is item 3.
            from -= getHeaderViewsCount();
            to -= getHeaderViewsCount();
        }
        // A header row gives a negative index, and a position past the last item gives one beyond
        // the count. In either case, or when the adapter is not an ArrayAdapter, the data stays
        // unchanged.
        if (!(adapter instanceof ArrayAdapter) || from < 0 || to < 0 || to >= adapter.getCount())
            return;
        ArrayAdapter<Object> items = (ArrayAdapter<Object>) adapter;
        Object item = items.getItem(from);
        // With automatic notification off, remove and insert do not each refresh the list, so it
        // redraws once after both.
        items.setNotifyOnChange(false);
        items.remove(item);
        items.insert(item, to);
        items.notifyDataSetChanged();
    }
}
