/*
 * Extends the Material floating action button with attachToListView, which installs a scroll
 * listener on a list. The listener hides the button when the list scrolls further down and shows
 * it when the list scrolls back up. It finds the direction by comparing the first visible item's
 * index and top offset with the values saved at the previous scroll callback.
 */
package com.belvofen.fulcrum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * A floating action button that can follow a list: it hides while the list scrolls down and
 * shows again when it scrolls up.
 */
public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToListView(AbsListView listView) {
        // The list keeps only one scroll listener, so this replaces any listener it already had.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;
            private int mLastTop;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = view.getChildAt(0);
                int top = first == null ? 0 : first.getTop();
                // Scrolling down either advances the first visible item or moves the same item's
                // top upward, e.g. from -10 to -30. An unchanged item and offset is neither
                // direction and leaves the button as it is.
                boolean down = firstVisibleItem > mLastFirstVisibleItem
                        || (firstVisibleItem == mLastFirstVisibleItem && top < mLastTop);
                boolean up = firstVisibleItem < mLastFirstVisibleItem
                        || (firstVisibleItem == mLastFirstVisibleItem && top > mLastTop);
                if (down)
                    hide();
                else if (up)
                    show();
                mLastFirstVisibleItem = firstVisibleItem;
                mLastTop = top;
            }
        });
    }
}
