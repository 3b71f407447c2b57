/*
 * Adapter that shows each item of a given list as a text cell from item_screen_grid, with the cell
 * text supplied by a subclass through getName. changeState stores one selected position and
 * refreshes the list; getView then paints that cell orange with white text, and -1 means no cell
 * is highlighted.
 */
package com.talvanex.project.readbooks.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvanex.R;

import java.util.List;

/**
 * 筛选里各组（分类、作者地区、出版社）的适配器，选中的一项换背景色
 */
public abstract class ScreenAdapter<T> extends BaseAdapter {

    private List<T> mList;
    private Context mContext;
    private int selectorPosition = -1;

    public ScreenAdapter(Context context, List<T> list) {
        super();
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so a highlighted cell
        // never carries its colours over to a cell that is no longer selected.
        View view = View.inflate(mContext, R.layout.item_screen_grid, null);
        TextView m_tv_name = (TextView) view.findViewById(R.id.tv_name);
        m_tv_name.setText(getName(mList.get(position)));
        if (selectorPosition == position) {
            m_tv_name.setBackgroundColor(Color.parseColor("#FF8C00"));
            m_tv_name.setTextColor(Color.WHITE);
        }
        return view;
    }

    /**
     * Subclasses turn one item into the text shown in its cell.
     */
    protected abstract String getName(T item);

    /**
     * 记下选中的位置，刷新各项
     */
    public void changeState(int pos) {
        selectorPosition = pos;
        notifyDataSetChanged();
    }
}
