/*
 * Filter-list adapter for AuthorAreaInfo items; its one item-specific part is getName, which
 * returns each item's name, and everything else comes from ScreenAdapter.
 */
package com.talvanex.project.readbooks.adapter;

import android.content.Context;

import com.talvanex.project.readbooks.bean.AuthorAreaInfo;

import java.util.List;

/**
 * 筛选里的作者地区适配器
 */
public class AuthorAreaAdapter extends ScreenAdapter<AuthorAreaInfo> {

    public AuthorAreaAdapter(Context context, List<AuthorAreaInfo> list) {
        super(context, list);
    }

    @Override
    protected String getName(AuthorAreaInfo item) {
        return item.getName();
    }
}
