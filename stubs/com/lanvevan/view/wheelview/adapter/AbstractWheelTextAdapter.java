package com.lanvevan.view.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's wheel-picker library, which can't be had: gives a wheel its rows and
 * tells it when they must be built again.
 */
public abstract class AbstractWheelTextAdapter {
    private final List<DataSetObserver> observers = new ArrayList<>();
    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract View getItem(int index, View convertView, ViewGroup parent);

    protected abstract CharSequence getItemText(int index);

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    public void notifyDataChangedEvent() {
        for (DataSetObserver observer : observers) observer.onChanged();
    }

    public void notifyDataInvalidatedEvent() {
        for (DataSetObserver observer : observers) observer.onInvalidated();
    }
}
