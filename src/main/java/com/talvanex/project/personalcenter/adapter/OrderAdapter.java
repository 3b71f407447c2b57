/*
 * Shows each OrderBean as a row with a book image, name, price, quantity and a CheckBox labelled
 * with the order state, and reuses rows through a holder in the view tag. The CheckBox is reset to
 * unchecked on every bind. Tapping it posts a message with the order id to the Handler passed in,
 * so the owning screen acts on the order. The list is held by reference, so the owner changes it
 * and then refreshes the adapter.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.project.personalcenter.bean.OrderBean;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class OrderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<OrderBean> list;
    /**
     * Every order-state tap sends through this Handler, so it must be non-null before the first
     * tap.
     */
    private Handler handler;
    public OrderAdapter(Context context, List<OrderBean> list, Handler handler){
        this.list=list;
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.handler=handler;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is the index, so an order's id changes when rows above it are removed.
     */
    @Override
    public long getItemId(int position) {
        return  position;
    }

    @SuppressLint("CutPasteId")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        final OrderBean item=list.get(position);


        // New rows inflate item_order_dfk and cache their five child views. Reused rows read the
        // holder back from the tag.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_order_dfk,null);
            holder.m_iv_books=(ImageView) convertView.findViewById(R.id.iv_books);
            holder.m_tv_goods_name=(TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.m_tv_goods_price=(TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.m_tv_goods_num=(TextView) convertView.findViewById(R.id.tv_goods_num);
            holder.m_order_state=(CheckBox) convertView.findViewById(R.id.order_state);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }


        holder.m_tv_goods_name.setText(item.getGoods_name());
        // Price and count go to setText as the bean returns them, with no "¥ " or "X " prefix as
        // the footprint rows use.
        holder.m_tv_goods_price.setText(item.getGoods_price());
        holder.m_tv_goods_num.setText(item.getGoods_num());
        holder.m_order_state.setText(item.getOrder_state());
        holder.m_order_state.setChecked(false);// 复用的行不带上一条订单的勾选


        // Book images load as an 80dp square with 1dp corners. icon_stub shows while loading and
        // icon_error on failure, and the memory cache lets a row scrolled back into view reuse its
        // decoded image.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
                .setRadius(DensityUtil.dip2px(1))
                .setCrop(true) // 很多时候设置了合适的scaleType也不需要它.
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                // 设置加载过程中的图片
                .setLoadingDrawableId(R.mipmap.icon_stub)
                // 设置加载失败的图片
                .setFailureDrawableId(R.mipmap.icon_error)
                // 使用缓存
                .setUseMemCache(true)
                // 支持gif
                .setIgnoreGif(false)
                .build();

        x.image().bind(holder.m_iv_books, item.getGoods_image(), imageOptions);

        // A CheckBox toggles itself when tapped, so after this listener runs the box stays checked
        // until the row is bound again and reset.
        holder.m_order_state.setOnClickListener(new OrderClickListener(position) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
        return convertView;
    }

    private final class ViewHolder {
        public ImageView m_iv_books;
        public TextView m_tv_goods_name;
        public TextView m_tv_goods_price;
        public TextView m_tv_goods_num;
        public CheckBox m_order_state;
    }

    /**
     * Keeps the row index from bind time, and the order id is read from the list only when the tap
     * happens.
     */
    private class OrderClickListener implements View.OnClickListener{
        int position;
        public OrderClickListener(int position){
            this.position=position;
        }
        @Override
        public void onClick(View v) {

            // Only the order_state id is handled, so a tap on any other view sends nothing.
            switch (v.getId()){
                case R.id.order_state:
                    Message msg = handler.obtainMessage();
                    Bundle bundle=new Bundle();
                    // The id is sent under "order_id", not the "msg_id" key the footprint and
                    // message rows use.
                    bundle.putString("order_id", list.get(position).getOrder_id());
                    msg.setData(bundle);
                    //将标记和结果返回给主窗体
                    msg.what=10;
                    // what 10 marks an order-state tap, and arg1 gives the row index; for example,
                    // the first row sends arg1 0.
                    msg.arg1=position;
                    handler.sendMessage(msg);
                    break;
            }
        }
    }


}
