/*
 * Shows the replies under one comment as single text rows of the form nickname, full-width colon,
 * reply text, and reports a tap on a row to the listener given through setOnCommentClickListenern.
 * Each row is built from the ReplyBean at its position in the current list, and addAll swaps that
 * list and asks the list view to redraw.
 */
package com.talvanex.project.readbooks.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.project.readbooks.bean.ReplyBean;

import java.util.List;

public class ComReplyAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ReplyBean> list;//回复数组
	private commentClickListener commClickListener;
	private TextView replyContent;
	private SpannableString ss = null;

	public ComReplyAdapter(Context context_, List<ReplyBean> list, int resourceId) {
		context = context_;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new reply_item view on every call instead of reusing convertView, so nothing from
	 * an earlier row carries over.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ReplyBean reply = list.get(position);
		convertView = inflater.inflate(R.layout.reply_item, null);
		//评论回复内容
		replyContent = (TextView) convertView.findViewById(R.id.replyContent);
		// A reply without a member name falls back to 用户 plus its member id, so member 42 with no
		// name reads 用户42：followed by the reply text.
		String replyNickName  = "";
		if(reply.getMember_name() != null) {
			replyNickName = reply.getMember_name();
		}else {
			replyNickName = "用户" + reply.getMember_id();
		}
		String replyContentStr = reply.getReply_content();
		if(!TextUtils.isEmpty(replyNickName)) {//回复人的昵称不为空
		 	ss = new SpannableString(replyNickName+ "："+ replyContentStr);
		 	
		}else {

            ss = new SpannableString(replyNickName+ "："+ replyContentStr);
			
		}

		replyContent.setText(ss);
		// Copied into a final local so the click listener below can capture it.
		final String nickName = replyNickName;
		replyContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the member id as both the second and third argument and this row's index
				// as sonPosition; a listener must already be set when a row is tapped, because it
				// is called directly.
				commClickListener.OnCommentClick(nickName, reply.getMember_id(), reply.getMember_id(), position);
			}
		});
		return convertView;
	}

	public interface commentClickListener{
		public void OnCommentClick(String realName, String tuid, String parentid,int sonPosition);
	}
	
	public void setOnCommentClickListenern(commentClickListener comListener) {
		this.commClickListener = comListener;
	}

	/**
	 * Replaces the list reference rather than appending, so earlier replies are dropped before the
	 * redraw.
	 */
	public void addAll(List<ReplyBean> list2) {
		this.list = list2;
		notifyDataSetChanged();
	}
	

}
