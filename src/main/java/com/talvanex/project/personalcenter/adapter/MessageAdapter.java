/*
 * Shows each MessageBean as a row with an avatar, a class label, content, an unread badge and
 * action links, and reuses rows through a holder kept in the view tag. A row whose class is "系统消息"
 * offers only the look link; every other row offers the agree and refuse links. Each link posts a
 * message to the Handler passed in. The value of what (10, 11 or 12) tells the receiver which link
 * was tapped, and arg1 gives the row index. The list is held by reference, so the owner changes it
 * and then refreshes the adapter.
 */
package com.talvanex.project.personalcenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.project.personalcenter.bean.MessageBean;
import com.jauker.widget.BadgeView;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MessageBean> list;
    /**
     * Every link tap sends through this Handler, so it must be non-null before any tap.
     */
    private Handler handler;
    public MessageAdapter(Context context, List<MessageBean> list, Handler handler){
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
     * The id is the index, so a message's id changes when rows above it are removed.
     */
    @Override
    public long getItemId(int position) {
        return  position;
    }

    @SuppressLint("CutPasteId")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        final MessageBean item=list.get(position);


        // Only a new row gets a holder. Its m_badge starts null and stays with the row when the
        // row is reused.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_message,null);
            holder.m_iv_member_avatar=(ImageView) convertView.findViewById(R.id.iv_member_avatar);
            holder.m_tv_msg_class=(TextView) convertView.findViewById(R.id.tv_msg_class);
            holder.m_tv_content=(TextView) convertView.findViewById(R.id.tv_content);
            holder.m_tv_looks=(TextView) convertView.findViewById(R.id.tv_looks);
            holder.m_tv_agree=(TextView) convertView.findViewById(R.id.tv_agree);
            holder.m_tv_refuse=(TextView) convertView.findViewById(R.id.tv_refuse);

            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        holder.m_tv_msg_class.setText(item.getMsg_class());
        holder.m_tv_content.setText(item.getContent());
        // Only state "0" shows a badge, with a count of 1, pinned to the top right of the class
        // label. A row makes its badge once and keeps it in the holder, so a recycled row hides it.
        if ("0".equals(item.getState()) && holder.m_badge == null){
            holder.m_badge = new BadgeView(context);
            holder.m_badge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            holder.m_badge.setTargetView(holder.m_tv_msg_class);
            holder.m_badge.setBadgeCount(1);
        }
        if (holder.m_badge != null) {
            holder.m_badge.setVisibility("0".equals(item.getState()) ? View.VISIBLE : View.GONE);
        }

        // Both branches set all three links, so a reused row never keeps the links of the message
        // it showed before.
        if("系统消息".equals(item.getMsg_class())){
            holder.m_tv_looks.setVisibility(View.VISIBLE);
            holder.m_tv_agree.setVisibility(View.GONE);
            holder.m_tv_refuse.setVisibility(View.GONE);
        }else{
            holder.m_tv_looks.setVisibility(View.GONE);
            holder.m_tv_agree.setVisibility(View.VISIBLE);
            holder.m_tv_refuse.setVisibility(View.VISIBLE);
        }


        // Avatars use a 50dp square with a 50dp corner radius, much rounder than the 1dp corners
        // on the goods images. The loading and failure drawables show while the URL loads or if it
        // fails.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                .setRadius(DensityUtil.dip2px(50))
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

        x.image().bind(holder.m_iv_member_avatar, item.getMember_avatar(), imageOptions);


        // All three links get new listeners on every bind. The hidden links also get listeners,
        // but a GONE view receives no taps.
        holder.m_tv_looks.setOnClickListener(new mClickListener(position){
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
        holder.m_tv_agree.setOnClickListener(new mClickListener(position) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
        holder.m_tv_refuse.setOnClickListener(new mClickListener(position) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });


        return convertView;
    }

    private final class ViewHolder {
        public ImageView m_iv_member_avatar;
        public TextView m_tv_msg_class;
        public TextView m_tv_content;
        public TextView m_tv_looks;
        public TextView m_tv_agree;
        public TextView m_tv_refuse;
        public BadgeView m_badge;
    }

    /**
     * One listener class serves all three links. It tells them apart by the id of the tapped view,
     * and only these three ids send anything.
     */
    private class mClickListener implements View.OnClickListener{
        int position;
        public  mClickListener(int position){
            this.position=position;
        }
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.tv_looks:
                    Message msg = handler.obtainMessage();
                    Bundle bundle=new Bundle();
                    // Each case reads msg_id from the list at tap time, using the index captured
                    // when the row was bound.
                    bundle.putString("msg_id", list.get(position).getMsg_id());
                    msg.setData(bundle);
                    //将标记和结果返回给主窗体
                    msg.what=10;
                    msg.arg1=position;
                    // sendMessage queues the message on the Handler's thread, so the receiver runs
                    // after this click returns, not inside it.
                    handler.sendMessage(msg);
                    break;
                case R.id.tv_agree:
                    // Same bundle as the look case, but with what 11. For example, tapping agree
                    // on the third row sends what 11 with arg1 2.
                    Message msg1 = handler.obtainMessage();
                    Bundle bundle1=new Bundle();
                    bundle1.putString("msg_id",list.get(position).getMsg_id());
                    msg1.setData(bundle1);
                    //将标记和结果返回给主窗体
                    msg1.what=11;
                    msg1.arg1=position;
                    handler.sendMessage(msg1);
                    break;
                case R.id.tv_refuse:
                    // Refuse differs from agree only in what 12, so the receiver tells the two
                    // apart by that value alone.
                    Message msg2 = handler.obtainMessage();
                    Bundle bundle2=new Bundle();
                    bundle2.putString("msg_id", list.get(position).getMsg_id());
                    msg2.setData(bundle2);
                    //将标记和结果返回给主窗体
                    msg2.what=12;
                    msg2.arg1=position;
                    handler.sendMessage(msg2);
                    break;
            }
        }
    }
}
