package com.talvanex.project.readbooks.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.project.readbooks.bean.PressInfo;

import java.util.List;

/**
 * 筛选里的出版社适配器，选中的一项换背景色
 */
public class PressAdapter extends BaseAdapter {

    private List<PressInfo> mList;
    private Context mContext;
    private int selectorPosition = -1;

    public PressAdapter(Context context, List<PressInfo> list) {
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
        View view = View.inflate(mContext, R.layout.item_screen_grid, null);
        TextView m_tv_name = (TextView) view.findViewById(R.id.tv_name);
        m_tv_name.setText(mList.get(position).getPress_name());
        if (selectorPosition == position) {
            m_tv_name.setBackgroundColor(Color.parseColor("#FF8C00"));
            m_tv_name.setTextColor(Color.WHITE);
        }
        return view;
    }

    /**
     * 记下选中的位置，刷新各项
     */
    public void changeState(int pos) {
        selectorPosition = pos;
        notifyDataSetChanged();
    }
}
