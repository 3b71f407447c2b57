/*
 * Filter-list adapter for CategoryInfo items, differing from ScreenAdapter only in getName, which
 * returns each item's gc_name.
 */
package com.talvanex.project.readbooks.adapter;

import android.content.Context;

import com.talvanex.project.readbooks.bean.CategoryInfo;

import java.util.List;

/**
 * 筛选里的分类适配器
 */
public class CategoryAdapter extends ScreenAdapter<CategoryInfo> {

    public CategoryAdapter(Context context, List<CategoryInfo> list) {
        super(context, list);
    }

    @Override
    protected String getName(CategoryInfo item) {
        return item.getGc_name();
    }
}
