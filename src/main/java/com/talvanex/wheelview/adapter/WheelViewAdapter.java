/*
 * Supplies a wheel with its item count and the view for each index.
 */
package com.talvanex.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据适配器
 */
public interface WheelViewAdapter {
    int getItemsCount();

    /**
     * convertView 为 null 时新建一项，否则复用它
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
