/*
 * Shows as child views only the rows within visibleItems/2 of the current item, and rebuilds them
 * whenever the item, the row count or the adapter's data changes. Drags move it by whole rows and
 * notify the changing listeners; the animated flag is ignored.
 */
package com.lanvevan.view.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.lanvevan.view.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's wheel-picker library, which can't be had: a column of the visible rows
 * around the current item. A vertical drag of one row's height turns it one row and tells the
 * changing listeners; the adapter's notify calls build the rows again.
 */
public class WheelView extends LinearLayout {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private float lastY;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildRows();
        }

        @Override
        public void onInvalidated() {
            buildRows();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        buildRows();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        buildRows();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index, boolean animated) {
        if (index == currentItem || index < 0 || index >= adapter.getItemsCount()) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) listener.onChanged(this, old, index);
        buildRows();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && getHeight() > 0) {
            int rowHeight = getHeight() / visibleItems;
            int rows = (int) ((lastY - event.getY()) / rowHeight);
            if (rows != 0) {
                lastY -= rows * rowHeight;
                setCurrentItem(currentItem + rows, false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        }
        return true;
    }

    private void buildRows() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
            if (i >= 0 && i < adapter.getItemsCount()) addView(adapter.getItem(i, null, this));
        }
    }
}
