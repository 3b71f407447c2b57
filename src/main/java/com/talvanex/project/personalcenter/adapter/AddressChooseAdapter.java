/*
 * Shows AddressInfo entries from the item_address_buy layout as a list for choosing an address,
 * and highlights one row whose index is held in selectorPosition. A null list is reported as
 * empty. Calling changeState updates the index and refreshes the list so the highlight moves to
 * the chosen row.
 */
package com.talvanex.project.personalcenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.project.personalcenter.bean.AddressInfo;

import java.util.List;

/**
 * 地址选择适配器
 */
public class AddressChooseAdapter extends BaseAdapter {


    private List<AddressInfo> mList;
    private Context mContext;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until
     * changeState is called.
     */
    private int selectorPosition;

    public AddressChooseAdapter(Context context, List<AddressInfo> list) {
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
        return mList != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so no background
        // colour carries over from another row.
        View view = View.inflate(mContext, R.layout.item_address_buy, null);
        TextView m_tv_address_info = (TextView) view.findViewById(R.id.tv_address_info);
        TextView m_tv_tel_phpone = (TextView) view.findViewById(R.id.tv_tel_phpone);
        TextView m_tv_receipt_name = (TextView) view.findViewById(R.id.tv_receipt_name);

        m_tv_receipt_name.setText(mList.get(position).getReceipt_name());
        m_tv_tel_phpone.setText(mList.get(position).getTel_phpone());
        // The parts are joined with full-width commas; a null part is printed as "null" by string
        // concatenation.
        m_tv_address_info.setText(mList.get(position).getProvince() + "，" + mList.get(position).getCity() + "，" + mList.get(position).getArea() + "，" + mList.get(position).getAddress_info());
        // Only the selected row gets the light orange background; all others keep the layout's
        // default.
        if (selectorPosition == position) {
            view.setBackgroundColor(Color.parseColor("#FFE0B2"));
        }
        return view;
    }

    /**
     * Stores the chosen index and triggers a redraw so the highlight follows the selection.
     */
    public void changeState(int pos) {
        selectorPosition = pos;
        notifyDataSetChanged();
    }
}
