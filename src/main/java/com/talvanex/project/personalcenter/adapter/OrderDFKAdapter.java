/*
 * Shows each OrderBean of a caller-owned list as an order row and turns taps on the row's cancel
 * and payment buttons into Handler messages. getView inflates item_order_dfk only when there is no
 * row to recycle, keeps the looked-up views in a ViewHolder stored as the row's tag, and then
 * fills them from the bean at that position. Each button gets a new OrderClickListener that holds
 * the row position. On a click, the listener reads the bean at that position and sends a message
 * whose what code names the action and whose arg1 carries the position.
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
import com.talvanex.project.personalcenter.bean.OrderBean;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class OrderDFKAdapter extends BaseAdapter{

	/**
	 * The list is kept by reference, not copied. getCount, getView and the click listeners all
	 * read it live, so a click uses whichever bean sits at the saved position at the moment of the
	 * tap.
	 */
	private List<OrderBean> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The receiver of both click messages; messages are obtained from it so they are already
	 * targeted at it.
	 */
	private Handler handler;

	public OrderDFKAdapter(Context context,List<OrderBean> list,Handler handler) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
		// The id is the position itself, so it changes whenever items are inserted or removed
		// ahead of a row.
		return position;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OrderBean preferential = list.get(position);

		ViewHolder holder;
		// convertView is null only when the ListView has no spare row; then the layout is inflated
		// and searched once, and the tag lets later reuse skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_order_dfk, null);
			holder.m_iv_books = (ImageView)convertView.findViewById(R.id.iv_books);
			holder.m_tv_goods_name = (TextView)convertView.findViewById(R.id.tv_goods_name);
			holder.m_tv_goods_price = (TextView)convertView.findViewById(R.id.tv_goods_price);
			holder.m_tv_goods_num = (TextView)convertView.findViewById(R.id.tv_goods_num);
			holder.m_tv_num = (TextView)convertView.findViewById(R.id.tv_num);
			holder.m_tv_count = (TextView)convertView.findViewById(R.id.tv_count);
			holder.m_tv_cancel_order = (TextView)convertView.findViewById(R.id.tv_cancel_order);
			holder.m_tv_payment = (TextView)convertView.findViewById(R.id.tv_payment);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		holder.m_tv_goods_name.setText(preferential.getGoods_name());
		holder.m_tv_goods_price.setText(preferential.getGoods_price());
		holder.m_tv_goods_num.setText(preferential.getGoods_num());
		// For goods_num "3" this reads 共3件商品 ("3 items in total"); the next line prefixes
		// goods_price with 合计： ("Total:").
		holder.m_tv_num.setText("共"+preferential.getGoods_num()+"件商品");
		holder.m_tv_count.setText("合计："+preferential.getGoods_price());

		// Built again on every bind; asks for an 80dp square, center-cropped image with a 1dp
		// corner radius, icon_stub while loading, icon_error on failure, and the memory cache.
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
				.setRadius(DensityUtil.dip2px(1))
				.setCrop(true)
				.setImageScaleType(android.widget.ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.mipmap.icon_stub)
				.setFailureDrawableId(R.mipmap.icon_error)
				.setUseMemCache(true)
				.setIgnoreGif(false)
				.build();
		x.image().bind(holder.m_iv_books, preferential.getGoods_image(), imageOptions);

		//监听事件
		holder.m_tv_cancel_order.setOnClickListener(new OrderClickListener(position) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
			}
		});
		holder.m_tv_payment.setOnClickListener(new OrderClickListener(position) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
			}
		});

		return convertView;
	}

	private final class ViewHolder{
		public ImageView m_iv_books;
		public TextView m_tv_goods_name;
		public TextView m_tv_goods_price;
		public TextView m_tv_goods_num;
		public TextView m_tv_num;
		public TextView m_tv_count;
		public TextView m_tv_cancel_order;
		public TextView m_tv_payment;
	}

	//定义个接口点击事件
	private class OrderClickListener implements View.OnClickListener{

		int position;

		public OrderClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Picks the action from the clicked view's id, so one class serves both buttons; any
			// other id sends nothing.
			switch (v.getId()){
				//取消订单
				case R.id.tv_cancel_order://通过Handler将内容体传到目标界面
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("order_id", list.get(position).getOrder_id());
					msg.setData(bundle);
					// Code 10 is the cancel message: the Bundle holds order_id, and arg1 holds the
					// row position.
					msg.what = 10;
					msg.arg1 = position;
					handler.sendMessage(msg);
					break;
				//付款
				case R.id.tv_payment:
					Message msg1 = handler.obtainMessage();
					Bundle bundle1 = new Bundle();
					bundle1.putString("order_sn",list.get(position).getOrder_sn());
					msg1.setData(bundle1);
					// Code 11 is the payment message, and its Bundle holds order_sn instead of
					// order_id.
					msg1.what = 11;
					msg1.arg1 = position;
					handler.sendMessage(msg1);
					break;
			}
		}
	}
}
