/*
 * Adapts an array to the wheel by returning each element's string form, with null elements shown
 * as empty text.
 */
package com.rennetor.ui.view.cityselection.adapters;

import android.content.Context;

import com.rennetor.ui.view.cityselection.WheelAdapter;

/**
 * 以数组为数据的滚轮适配器, 显示各项的 toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index] == null ? "" : items[index].toString();
        }
        // Out-of-range indices give null, which WheelView uses to skip rows beyond the ends.
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        // Length of the longest item string; 0 for an empty array.
        int max = 0;
        for (int i = 0; i < items.length; i++) {
            max = Math.max(max, getItem(i).length());
        }
        return max;
    }
}
