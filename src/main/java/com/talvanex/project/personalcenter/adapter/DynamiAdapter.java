/*
 * Binds a caller-supplied list of DynamiBean posts to rows of item_friends, each with an avatar,
 * name, time, content text and a nested reply list. Every bind builds a new DynamiReplyAdapter for
 * that post's replies. Taps on the content, likes and discuss views send Messages to the handler
 * with a "dynamic_id" bundle and the row index in arg1. A tap on a nested reply is passed on
 * through the replyClickListener set by SetOnRepalClickListener, together with the outer and inner
 * positions. That listener must be set before any reply is tapped.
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
import com.talvanex.project.personalcenter.bean.DynamiBean;
import com.talvanex.view.NoScrollListView;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 个人中心动态
 */
public class DynamiAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; it must be non-null because getCount calls size() on it
     * directly.
     */
    private List<DynamiBean> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives the content, like and discuss messages built by TextviewClickListener.
     */
    private Handler handler;
    private String nid;
    int maxDescripLine = 5;

    public DynamiAdapter(String cat_id,Context context, List<DynamiBean> list, int resourceId, Handler handler) {
        this.nid=cat_id;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row views are cached in a ViewHolder on first inflation and reused from the view's
        // tag afterwards, so each visible field is set again on every call.
        final DynamiBean bean = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_friends, null);
            holder.nolast = convertView.findViewById(R.id.nolast);
            holder.last = convertView.findViewById(R.id.last);
            holder.m_iv_member_avatar = (ImageView) convertView.findViewById(R.id.iv_member_avatar);
            holder.m_tv_member_name = (TextView) convertView.findViewById(R.id.tv_member_name);
            holder.m_tv_dynami_content = (TextView) convertView.findViewById(R.id.tv_dynami_content);
            holder.m_tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);


            holder.replyList = (NoScrollListView) convertView.findViewById(R.id.replyList);
            holder.m_tv_likes = (TextView) convertView.findViewById(R.id.tv_likes);
            holder.m_tv_discuss = (TextView) convertView.findViewById(R.id.tv_discuss);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last row shows the "last" view and every other row shows "nolast". For example, with
        // 3 posts only position 2 takes the first branch. Both views are set every time so
        // recycled rows do not keep the wrong one.
        if (position == list.size() - 1) {
            holder.last.setVisibility(View.VISIBLE);
            holder.nolast.setVisibility(View.GONE);
        } else {
            holder.nolast.setVisibility(View.VISIBLE);
            holder.last.setVisibility(View.GONE);
        }
        // Avatars are sized to 40dp square with a 40dp corner radius and center-cropped, using
        // head045 while loading and head8767 on failure.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(40), DensityUtil.dip2px(40))
                .setRadius(DensityUtil.dip2px(40))
                .setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.head045)
                .setFailureDrawableId(R.mipmap.head8767)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .build();
        x.image().bind(holder.m_iv_member_avatar, bean.getMember_avatar(), imageOptions);
        // A new nested adapter is made on each bind; getReview_or_reply must return a non-null
        // list, since it is also sized below.
        DynamiReplyAdapter adapter = new DynamiReplyAdapter(context, bean.getReview_or_reply(), R.layout.reply_item);
        holder.replyList.setAdapter(adapter);

        // Listeners are replaced on each bind so the captured position matches the row being
        // shown.
        holder.m_tv_discuss.setOnClickListener(new TextviewClickListener(position){
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });//评论
        holder.m_tv_likes.setOnClickListener(new TextviewClickListener(position){
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });//点赞
        holder.m_tv_dynami_content.setOnClickListener(new TextviewClickListener(position){
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });//内容

        holder.m_tv_member_name.setText(bean.getMember_name());
        holder.m_tv_add_time.setText(bean.getAdd_time());
        // Looks up the same content TextView the holder already caches, from this row's view.
        final TextView descriptionView = (TextView) convertView.findViewById(R.id.tv_dynami_content);
                descriptionView.setText(bean.getDynami_content());


        // Forwards a nested reply tap to the outer listener, adding this post's position as the
        // first position argument and the reply's index as the second.
        adapter.setOnCommentClickListenern(new DynamiReplyAdapter.commentClickListener() {
            @Override
            public void OnCommentClick(String realName, String tuid, String parentid, int sonPosition) {
                rClickListener.onClick( realName,  tuid, parentid, position, sonPosition);
            }
        });

        // The reply list is hidden when the post has no replies and shown otherwise, on every
        // bind, since rows are recycled.
        if (bean.getReview_or_reply().size() > 0) {
            holder.replyList.setVisibility(View.VISIBLE);
        } else {
            holder.replyList.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Reports a reply tap: the reply's display name, two ids from the reply, the post's row index
     * and the reply's index within that post.
     */
    public interface replyClickListener {
        void onClick(String realName, String tuid, String parentid, int fsonPosition, int ssonPosition);
    }

    private replyClickListener rClickListener;

    public void SetOnRepalClickListener(replyClickListener rListener) {
        this.rClickListener = rListener;
    }


    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private final class ViewHolder {
        public NoScrollListView replyList;
        public TextView m_tv_dynami_content;
        public TextView m_tv_add_time;
        public TextView m_tv_member_name;
        public TextView m_tv_likes;
        public TextView m_tv_discuss;
        public View nolast;
        public View last;
        public ImageView m_iv_member_avatar;

    }
    /**
     * Click handler shared by the content, likes and discuss views, branching on the clicked
     * view's id and using the position captured at bind time.
     */
    private class TextviewClickListener implements View.OnClickListener{
        int position;
        public TextviewClickListener(int p){
            this.position=p;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dynami_content:
                    // Content taps and discuss taps both send what 11, so the handler cannot tell
                    // them apart by code; likes send what 10. Each message carries the post id
                    // read from the list at click time.
                    Message msg = new Message();
                    Bundle msgbundle = new Bundle();
                    msgbundle.putString("dynamic_id", list.get(position).getDynami_id());
                    msg.setData(msgbundle);
                    msg.what = 11;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                    break;
                case R.id.tv_likes:
                    Message digmsg = handler.obtainMessage();
                    Bundle digbundle = new Bundle();
                    digbundle.putString("dynamic_id", list.get(position).getDynami_id());
                    digmsg.setData(digbundle);
                    digmsg.what = 10;
                    digmsg.arg1 = position;
                    handler.sendMessage(digmsg);
                    break;
                case R.id.tv_discuss:  //评论
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("dynamic_id", list.get(position).getDynami_id());
                    message.setData(bundle);
                    message.what = 11;
                    message.arg1 = position;
                    handler.sendMessage(message);
                    break;
                // Clicks from any other view id send nothing.
                default:
                    break;
            }
        }
    }


}
