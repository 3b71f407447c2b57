/*
 * Builds text items for a wheel. getItem reuses or inflates an item view, finds its TextView and
 * fills it from the subclass's getItemText. The text is sized only when the view is first made.
 */
package com.talvanex.wheelview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 文字滚轮适配器：每项由 itemResource 生成，文字放进 itemTextResource 这个 TextView
 * （为 0 时整项就是 TextView）。当前项用 maxsize 字号，其余用 minsize。
 */
public abstract class AbstractWheelTextAdapter1 implements WheelViewAdapter {
    private Context context;
    private int itemResourceId;
    private int itemTextResourceId;
    private int currentItem;
    private int maxsize;
    private int minsize;
    // 已生成的文字控件
    private ArrayList<View> arrayList = new ArrayList<View>();

    protected AbstractWheelTextAdapter1(Context context, int itemResource, int itemTextResource, int currentItem,
                                        int maxsize, int minsize) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public ArrayList<View> getTestViews() {
        return arrayList;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // WheelView passes a null parent, so the inflated item has no LayoutParams until
            // WheelView adds them.
            view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        // With a text id of 0, the inflated root itself must be a TextView.
        TextView textView = itemTextResourceId == 0 ? (TextView) view : (TextView) view.findViewById(itemTextResourceId);
        textView.setText(getItemText(index));
        // Size is fixed at creation: the item matching the constructor's currentItem gets maxsize
        // and the rest get minsize, in sp, and a reused view keeps its size.
        if (convertView == null) {
            textView.setTextSize(index == currentItem ? maxsize : minsize);
            // Each new TextView is collected here, and getTestViews returns this same list.
            arrayList.add(textView);
        }
        return view;
    }

    protected abstract CharSequence getItemText(int index);
}
