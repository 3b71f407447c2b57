/*
 * Fills each list row with one FootprintBean's goods name, price, quantity and image, and reuses
 * row views through a holder kept in the view tag. Tapping a row's image does nothing here; it
 * posts a message to the Handler passed in, and the screen that owns that Handler decides what
 * happens. The adapter and its click listeners share the caller's list, so the caller must change
 * that list and then refresh the adapter.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.project.personalcenter.bean.FootprintBean;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FootprintAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference, so every size and index lookup reads the caller's current list.
     */
    private List<FootprintBean> list;
    /**
     * Every image tap sends its message through this Handler, so it must be non-null before the
     * first tap.
     */
    private Handler handler;
    public FootprintAdapter(Context context, List<FootprintBean> list, Handler handler){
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
     * The id is only the index, so it shifts whenever rows are inserted or removed above it.
     */
    @Override
    public long getItemId(int position) {
        return  position;
    }

    @SuppressLint("CutPasteId")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        final FootprintBean item=list.get(position);


        // A null convertView means no row is free to reuse, so a new one is inflated and its four
        // child views are found once and cached in the holder. Otherwise the cached holder is read
        // back from the tag.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_footprint,null);
            holder.m_iv_goods_image=(ImageView) convertView.findViewById(R.id.iv_goods_image);
            holder.m_tv_goods_name=(TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.m_tv_goods_price=(TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.m_tv_goods_num=(TextView) convertView.findViewById(R.id.tv_goods_num);

            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        holder.m_tv_goods_name.setText(item.getGoods_name());
        // Price and count are joined into text; for example, a price of 39.8 and a count of 2 show
        // as "¥ 39.8" and "X 2".
        holder.m_tv_goods_price.setText("¥ "+item.getGoods_price());
        holder.m_tv_goods_num.setText("X "+item.getGoods_num());

        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                .setRadius(DensityUtil.dip2px(1))
                .setCrop(true) // 很多时候设置了合适的scaleType也不需要它.
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                // 设置加载过程中的图片
                .setLoadingDrawableId(R.mipmap.head045)
                // 设置加载失败的图片
                .setFailureDrawableId(R.mipmap.head0212115)
                // 使用缓存
                .setUseMemCache(true)
                // 支持gif
                .setIgnoreGif(false)
                .build();

        x.image().bind(holder.m_iv_goods_image, item.getGoods_image(), imageOptions);

        // A new listener is set on every bind, so a reused image view reports the position it
        // shows now and not the one it was built for.
        holder.m_iv_goods_image.setOnClickListener(new mClickListener(position) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });


        return convertView;
    }

    private final class ViewHolder {
        public ImageView m_iv_goods_image;
        public TextView m_tv_goods_name;
        public TextView m_tv_goods_price;
        public TextView m_tv_goods_num;
    }

    /**
     * Keeps the row index from bind time, and the goods id is read from the list only when the tap
     * happens.
     */
    private class mClickListener implements View.OnClickListener{
        int position;
        public mClickListener(int position){
            this.position=position;
        }
        @Override
        public void onClick(View v) {

            // Only the goods image id is handled, so a tap on any other view sends nothing.
            switch (v.getId()){
                case R.id.iv_goods_image:
                    Message msg = handler.obtainMessage();
                    Bundle bundle=new Bundle();
                    // The goods id is sent under the key "msg_id", so the receiver must read that
                    // key.
                    bundle.putString("msg_id", list.get(position).getGoods_id());
                    msg.setData(bundle);
                    //将标记和结果返回给主窗体
                    msg.what=10;
                    // what 10 marks an image tap, and arg1 carries the row index, so the receiver
                    // can find the item without reading the bundle.
                    msg.arg1=position;
                    handler.sendMessage(msg);
                    break;
            }
        }
    }


}
