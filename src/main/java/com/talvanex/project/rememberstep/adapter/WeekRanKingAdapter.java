/*
 * Feeds a weekly ranking list, reusing recycled rows through a holder kept in each row's tag. Each
 * row shows an avatar loaded by xUtils, a name, walk count, distance and rank. Tapping the likes
 * view only posts a message with that row's member and walk ids to the handler given at
 * construction.
 */
package com.talvanex.project.rememberstep.adapter;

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
import com.talvanex.project.rememberstep.bean.WeekRanKingInfo;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class WeekRanKingAdapter extends BaseAdapter {
	/**
	 * Kept as the passed reference; count, items and click lookups read it on each call.
	 */
	private List<WeekRanKingInfo> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Receives like-tap messages, so it must be non-null before any likes view is clicked.
	 */
	private Handler handler;

	public WeekRanKingAdapter(Context context, List<WeekRanKingInfo> list,
                              Handler handler) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final WeekRanKingInfo bean = list.get(position);
		ViewHolder holder = null;

		// Only a fresh row inflates the layout and looks up its child views; recycled rows get the
		// same holder back from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_weekranking, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_head);
			holder.mTvMemberName = (TextView) convertView
					.findViewById(R.id.tv_member_name);
			holder.mTvWalknum = (TextView) convertView
					.findViewById(R.id.tv_walknum);
			holder.mTvKilometreNum = (TextView) convertView
					.findViewById(R.id.tv_kilometre_num);
			holder.mRanking = (TextView) convertView
					.findViewById(R.id.tv_ranking);
			holder.m_tv_likes = (TextView) convertView
					.findViewById(R.id.tv_likes);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 1、要创建一个ImageOptions.Builder对象（实例化)。
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
				.setRadius(DensityUtil.dip2px(50))

				.setCrop(true)// 是否进行裁剪
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				// 设置占位图片，加载过程中的图片
				.setLoadingDrawableId(R.mipmap.head02155)
				// 加载失败后默认显示的图片
				.setFailureDrawableId(R.mipmap.head0212115).setUseMemCache(true)
				.setIgnoreGif(false).build();

		// 第一个参数是ImageView,第二个参数表示网址
		x.image().bind(holder.imageView, bean.getMember_avatar(), imageOptions);
		// Falls back to the fixed prefix plus member id only when the name is null; an empty name
		// still counts as present.
		if (bean.getMember_name() != null) {
			holder.mTvMemberName.setText("" + bean.getMember_name());
		} else {
			holder.mTvMemberName.setText("用户" + bean.getMember_id());
		}
		holder.mTvWalknum.setText("" + bean.getWalknum());
		holder.mTvKilometreNum.setText("" + bean.getKilometre_num());

		holder.mRanking.setText(bean.getRanking());
		// A new listener is set on every bind, so a recycled row carries its current position
		// rather than the one it was first built for.
		holder.m_tv_likes.setOnClickListener(new OrderClickListener(position) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	private final class ViewHolder {
		public ImageView imageView;
		public TextView mTvMemberName;
		public TextView mTvWalknum;
		public TextView mTvKilometreNum;
		public TextView m_tv_likes;
		public TextView mRanking;

	}

	private class OrderClickListener implements View.OnClickListener {
		/**
		 * Position captured at bind time and used to read the row's bean at click time, so the
		 * list must still hold that index when tapped.
		 */
		int position;

		public OrderClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_likes:
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				bundle.putString("member_id",
						"" + list.get(position).getMember_id());
				bundle.putString("walknum_id",
						"" + list.get(position).getWalknum_id());
				msg.setData(bundle);
				// Code 10 marks a like tap, and arg1 carries the row position for the handler.
				msg.what = 10;
				msg.arg1 = position;// 标记位
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	}

}
