package com.lanvevan.view.wheelview;

/**
 * Stand-in for the maker's wheel-picker library, which can't be had: told of each turn of a wheel.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
