/*
 * Builds the rows of a comment list: each row shows the commenter's avatar, name, time, like count
 * and text, and nests a ComReplyAdapter for that comment's replies. Taps on the text, the reply
 * area and the like area become Handler messages carrying the comment's ids and row position. A
 * tap on a nested reply goes instead to the replyClickListener set through
 * SetOnRepalClickListener, with both the comment index and the reply index. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.talvanex.project.readbooks.adapter;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.project.readbooks.bean.CommentBean;
import com.talvanex.view.NoScrollListView;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CommentBean> list;//评论数组

	private String nid;
	private replyClickListener rClickListener;
	
	private Handler handler;
	int maxDescripLine = 5;
	/**
	 * The handler receives every message sent by the click listeners below, so it must be non-null
	 * before any row is tapped.
	 */
	public CommentAdapter(String nid,Context context_, List<CommentBean> list, int resourceId, Handler handler) {
		this.nid = nid;
		this.list = list;
		context = context_;
		inflater = LayoutInflater.from(context);
		this.handler = handler;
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

	@SuppressLint("CutPasteId")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommentBean comment = list.get(position);
		ViewHolder holder;
		// A recycled row brings its ViewHolder in the tag, so the view lookups run once per
		// inflated row; everything set below must be set on every call, because the same holder
		// may have shown another comment.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.all_comment_item, null);
			holder.nolast = convertView.findViewById(R.id.nolast);
			holder.last = convertView.findViewById(R.id.last);
			holder.commentItemImg = (ImageView) convertView.findViewById(R.id.commentItemImg);
			holder.commentNickname = (TextView) convertView.findViewById(R.id.commentNickname);
			holder.likeNum = (TextView) convertView.findViewById(R.id.like_num);
			holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
			holder.commentItemContent = (TextView) convertView.findViewById(R.id.commentItemContent);
			holder.replyList = (NoScrollListView) convertView.findViewById(R.id.replyList);
			holder.digLayout = (LinearLayout)convertView.findViewById(R.id.ll_dig);
			holder.comLayout = (LinearLayout)convertView.findViewById(R.id.ll_comm);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the final row shows last and hides nolast; both views are set on each call so a
		// recycled row does not keep the previous row's choice.
		if(position == list.size() - 1) {
			holder.last.setVisibility(View.VISIBLE);
			holder.nolast.setVisibility(View.GONE);
		}else {
			holder.nolast.setVisibility(View.VISIBLE);
			holder.last.setVisibility(View.GONE);
		}
		// Avatar is requested at 40 dp square with a 40 dp corner radius, center-cropped,
		// memory-cached, with one image while loading and another on failure.
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(40), DensityUtil.dip2px(40))
				.setRadius(DensityUtil.dip2px(40))
				// 如果ImageView的大小不是定义为wrap_content, 不要crop.
				.setCrop(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.mipmap.head045)
				.setFailureDrawableId(R.mipmap.head8767)
				.setUseMemCache(true)
				.setIgnoreGif(false)
				.build();
		x.image().bind(holder.commentItemImg, comment.getMember_avatar(), imageOptions);
		// A fresh reply adapter per call means a recycled row never keeps the previous comment's
		// replies.
		final ComReplyAdapter replyadapter = new ComReplyAdapter(context, comment.getReply(), R.layout.reply_item);
		holder.replyList.setAdapter(replyadapter);
		// Each listener captures this row's position; TextviewClickListener picks the message by
		// the clicked view's id, so one class serves all three views.
		holder.comLayout.setOnClickListener(new TextviewClickListener(position){
			@Override
			public void onClick(View v) {
				super.onClick(v);
			}
		});
		holder.digLayout.setOnClickListener(new TextviewClickListener(position){
			@Override
			public void onClick(View v) {
				super.onClick(v);
			}
		});
		holder.commentItemContent.setOnClickListener(new TextviewClickListener(position){
			@Override
			public void onClick(View v) {
				super.onClick(v);
			}
		});
		//点赞数量
		holder.likeNum.setText(comment.getReview_like());
		// Same fallback as the replies: no member name shows 用户 followed by the member id.
		if(comment.getMember_name()!= null) {
			holder.commentNickname.setText(""+comment.getMember_name()); //评论会员昵称
		}else {
			holder.commentNickname.setText("用户"+comment.getMember_id()); //评论会员昵称

		}
		holder.commentItemTime.setText(comment.getAdd_time());
		// Same view the holder already holds as commentItemContent.
		TextView textView = (TextView) convertView.findViewById(R.id.commentItemContent);

		textView.setText(comment.getReview_content());

		// Wraps the reply adapter's callback to add this comment's position, so the outer listener
		// gets both the comment index and the reply index; SetOnRepalClickListener must have been
		// called before a reply is tapped.
		replyadapter.setOnCommentClickListenern(new ComReplyAdapter.commentClickListener() {
			@Override
			public void OnCommentClick(String realName, String tuid, String parentid, int sonPosition) {
				rClickListener.onClick(realName, tuid, parentid, position, sonPosition);
			}
		});
		// Hides the nested list when the comment has no replies; getReply() must return a list
		// here, since both the reply adapter and this size check use it.
		if (comment.getReply().size()>0) {
			holder.replyList.setVisibility(View.VISIBLE);
		}else{
			holder.replyList.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void SetOnRepalClickListener(replyClickListener rListener){
		this.rClickListener = rListener;
	}	
	public interface replyClickListener{
		public void onClick(String recall,String uid, String tId, int position, int sonPosition);
	}
	/**
	 * Child views of one inflated row, looked up once and reused on every rebind.
	 */
	private final class ViewHolder {
		public View nolast;
		public View last;
		public LinearLayout digLayout;
		public LinearLayout comLayout;
		public ImageView commentItemImg;
		public TextView commentNickname;
		public TextView likeNum;
		public TextView commentItemTime;
		public TextView commentItemContent;
		public NoScrollListView replyList;
	}

	/**
	 * Holds the row position captured when the row was bound, and reads the comment from the
	 * adapter's current list at click time.
	 */
	private class TextviewClickListener implements View.OnClickListener {


		int position;

		public TextviewClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Text and reply-area taps both send what 11 with parent_id (the commenter's member
			// id) and review_id; a like-area tap sends what 10 with review_id only; arg1 is the
			// row position in each case.
			switch (v.getId()) {
				case R.id.commentItemContent:
					Message msg = new Message();
					Bundle msgbundle = new Bundle();
					msgbundle.putString("parent_id", list.get(position).getMember_id());
					msgbundle.putString("review_id", list.get(position).getReview_id());
					msg.setData(msgbundle);
					msg.what = 11;
					msg.arg1 = position;
					handler.sendMessage(msg);
					break;
				case R.id.ll_dig:
					Message digmsg = handler.obtainMessage();
					Bundle digbundle = new Bundle();
					digbundle.putString("review_id", list.get(position).getReview_id());
					digmsg.setData(digbundle);
					digmsg.what = 10;
					digmsg.arg1 = position;
					handler.sendMessage(digmsg);
					break;
				case R.id.ll_comm:
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("parent_id", list.get(position).getMember_id());
					bundle.putString("review_id", list.get(position).getReview_id());
					message.setData(bundle);
					message.what = 11;
					message.arg1 = position;
					handler.sendMessage(message);
					break;
				// Any other view id sends nothing.
				default:
					break;
			}
		}
	}
}
