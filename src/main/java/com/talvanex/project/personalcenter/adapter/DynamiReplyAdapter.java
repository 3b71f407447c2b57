/*
 * Renders a list of ReviewBean replies, each in a freshly inflated item_reply row showing avatar,
 * name, time and comment text. Tapping a row's comment text reports the reply through the
 * commentClickListener registered with setOnCommentClickListenern. DynamiAdapter creates one of
 * these per post and registers that listener right after creating it. addAll swaps in a new list
 * and refreshes.
 */
package com.talvanex.project.personalcenter.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvanex.R;
import com.talvanex.project.personalcenter.bean.ReviewBean;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 动态评论回复
 */

public class DynamiReplyAdapter extends BaseAdapter {


    private Context context;
    private List<ReviewBean> list;
    private LayoutInflater inflater;
    /**
     * These fields are reassigned on every getView call and only ever point at the views of the
     * row bound most recently.
     */
    private TextView replyContent;
    private SpannableString ss;
    private TextView m_tv_member_name;
    private TextView m_tv_add_time;
    private ImageView m_iv_member_avatar;

    public DynamiReplyAdapter(Context context, List<ReviewBean> list, int resourceId) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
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

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        final ReviewBean bean = list.get(position);
        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // between rows.
        View view = inflater.inflate(R.layout.item_reply, null);
        replyContent = (TextView) view.findViewById(R.id.replyContent);

        m_tv_member_name=(TextView)view.findViewById(R.id.tv_member_name);
        m_tv_add_time=(TextView)view.findViewById(R.id.tv_add_time);
        m_iv_member_avatar=(ImageView)view.findViewById(R.id.iv_member_avatar);

        // A trailing space is added to the name, and this padded string is also what the click
        // listener receives as realName.
        final String replyNickName = bean.getMember_name() + " ";
        final String replyContentStr = bean.getComment_content();
        String addTime= bean.getAdd_time();
        String member_avatar= bean.getMember_avatar();
        m_tv_member_name.setText(replyNickName);
        m_tv_add_time.setText(addTime);

        ss = new SpannableString(replyContentStr);
        replyContent.setText(ss);

        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(40), DensityUtil.dip2px(40))
                .setRadius(DensityUtil.dip2px(40))
                .setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.head045)
                .setFailureDrawableId(R.mipmap.head8767)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .build();
        x.image().bind(m_iv_member_avatar, member_avatar, imageOptions);


        // Tapping the comment text sends the padded name, the comment id, the member id and this
        // row's index to the registered listener; the listener must already be set, because it is
        // called without a null check.
        replyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commClickListener.OnCommentClick(replyNickName, bean.getComment_id(), bean.getMember_id(), position);
            }
        });
        return view;
    }

    /**
     * Clickable span that shows its stored name in a short toast and draws the span without an
     * underline.
     */
    private class TextSpanClick extends ClickableSpan {

        private String nam;

        public TextSpanClick(String name) {
            this.nam = name;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            //去掉下划线
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Toast.makeText(context, nam, Toast.LENGTH_SHORT).show();
        }
    }



    public interface commentClickListener {
        void OnCommentClick(String realName, String tuid, String parentid, int sonPosition);
    }

    private commentClickListener commClickListener;




    public void setOnCommentClickListenern(commentClickListener comListener) {
        this.commClickListener = comListener;
    }

    /**
     * Replaces the current list with the given one instead of appending to it, then refreshes the
     * rows.
     */
    public void addAll(List<ReviewBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
