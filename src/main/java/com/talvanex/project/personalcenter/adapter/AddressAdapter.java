/*
 * Binds a caller-supplied list of AddressInfo records to rows of the item_address layout, showing
 * name, phone, joined address text and a default-address checkbox. Row views are recycled through
 * a ViewHolder kept in each view's tag. The checkbox, edit and delete controls report clicks by
 * sending a Message to the handler given at construction. Each message carries what 10, 11 or 12
 * respectively, arg1 as the row position and an "address_id" string in its data bundle. The
 * handler's owner decides what each action does.
 */
package com.talvanex.project.personalcenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.project.personalcenter.bean.AddressInfo;

import java.util.List;

/**
 * 地址适配器
 */
public class AddressAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; it must be non-null because getCount calls size() on it
     * directly.
     */
    private List<AddressInfo> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives every row click message built by mClickListener.
     */
    private Handler handler;

    public AddressAdapter(Context context, List<AddressInfo> list,Handler handler) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("CutPasteId")
    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        AddressInfo bean = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_address, null);
            holder.m_tv_receipt_name = (TextView) convertView.findViewById(R.id.tv_receipt_name);
            holder.m_tv_tel_phpone = (TextView) convertView.findViewById(R.id.tv_tel_phpone);
            holder.m_tv_address_info = (TextView) convertView.findViewById(R.id.tv_address_info);
            holder.m_cb_default_title = (CheckBox) convertView.findViewById(R.id.cb_default_title);
            holder.m_tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            holder.m_tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the exact string "1" checks the box; null or any other value unchecks it, which
        // also clears state left over from a recycled row.
        if ("1".equals(bean.getIs_default())) {
            holder.m_cb_default_title.setChecked(true);
        } else {
            holder.m_cb_default_title.setChecked(false);
        }
        holder.m_tv_receipt_name.setText(bean.getReceipt_name());
        holder.m_tv_tel_phpone.setText(bean.getTel_phpone());
        // Province, city and area fall back to empty strings so that a null part adds nothing. For
        // example, province "A", city null, area "C" and detail "D" give "A，，C，D".
        String province = "";
        if (bean.getProvince() != null) {
            province = bean.getProvince();
        }

        String city = "";
        if (bean.getCity() != null) {
            city = bean.getCity();
        }

        String area = "";
        if (bean.getArea() != null) {
            area = bean.getArea();
        }

        holder.m_tv_address_info.setText(province + "，" + city + "，" + area+ "，" + bean.getAddress_info());
        // New listeners are attached on every bind so each one holds the position of the row now
        // shown, not the row the recycled view held before.
        holder.m_cb_default_title.setOnClickListener(new mClickListener(position){
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
        holder.m_tv_edit.setOnClickListener(new mClickListener(position){
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
        holder.m_tv_delete.setOnClickListener(new mClickListener(position){
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private final class ViewHolder {
        public CheckBox m_cb_default_title;
        public TextView m_tv_edit;
        public TextView m_tv_delete;
        public TextView m_tv_receipt_name;
        public TextView m_tv_tel_phpone;
        public TextView m_tv_address_info;
    }

    /**
     * Shared click handler that branches on the clicked view's id; position is captured when the
     * row is bound.
     */
    private class mClickListener implements View.OnClickListener{
        int position;
        public mClickListener(int position){
            this.position=position;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cb_default_title:
                    // obtainMessage takes a pooled Message already targeted at this handler.
                    Message msg= handler.obtainMessage();
                    Bundle bundle=new Bundle();
                    // The address id is read from the list at click time, so it reflects the
                    // list's contents when the click happens.
                    bundle.putString("address_id",list.get(position).getAddress_id());
                    msg.setData(bundle);
                    // Code 10 marks a default-address tap, 11 an edit and 12 a delete; arg1
                    // carries the row index in every case.
                    msg.what=10;
                    msg.arg1=position;
                    handler.sendMessage(msg);
                    break;
                case R.id.tv_edit:
                    Message msg1= handler.obtainMessage();
                    Bundle bundle1=new Bundle();
                    bundle1.putString("address_id",list.get(position).getAddress_id());
                    msg1.setData(bundle1);
                    msg1.what=11;
                    msg1.arg1=position;
                    handler.sendMessage(msg1);
                    break;
                case R.id.tv_delete:
                    Message msg2= handler.obtainMessage();
                    Bundle bundle2=new Bundle();
                    bundle2.putString("address_id",list.get(position).getAddress_id());
                    msg2.setData(bundle2);
                    msg2.what=12;
                    msg2.arg1=position;
                    handler.sendMessage(msg2);
                    break;
                // Clicks from any other view id send nothing.
                default:
                    break;
            }
        }
    }
}
