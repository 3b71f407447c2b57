/*
 * Holds one inflated row and caches the child views looked up in it, so binding a recycled row
 * again skips findViewById. The holder is stored as the row's tag and read back from it on reuse.
 */
package com.talvanex.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用 ViewHolder：缓存一行里查找过的控件
 */
public class CommonViewHolder {
    private SparseArray<View> mViews = new SparseArray<>();
    private View mConvertView;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * The tag is cast without a check, so every convertView passed in must have been built here;
     * layoutId only matters when a new row is inflated.
     */
    static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId);
        }
        return (CommonViewHolder) convertView.getTag();
    }

    View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过 id 取控件，取过的控件缓存起来
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // A miss is searched once and cached; a null result reads back as null, so it is
            // searched again next time.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }
}
