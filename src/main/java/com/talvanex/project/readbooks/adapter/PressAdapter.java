/*
 * Filter-list adapter for PressInfo items; getName returns press_name, and all other behaviour
 * comes from ScreenAdapter.
 */
package com.talvanex.project.readbooks.adapter;

import android.content.Context;

import com.talvanex.project.readbooks.bean.PressInfo;

import java.util.List;

/**
 * 筛选里的出版社适配器
 */
public class PressAdapter extends ScreenAdapter<PressInfo> {

    public PressAdapter(Context context, List<PressInfo> list) {
        super(context, list);
    }

    @Override
    protected String getName(PressInfo item) {
        return item.getPress_name();
    }
}
