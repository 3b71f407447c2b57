/*
 * Fills each goods row of a CommonAdapter from a GoodsInfo: cover image into iv_books, then name,
 * price and step number into their text views.
 */
package com.talvanex.project.readbooks.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.adapter.CommonViewHolder;
import com.talvanex.project.readbooks.bean.GoodsInfo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GoodsAdapter extends CommonAdapter<GoodsInfo> {

	public GoodsAdapter(Context context, List<GoodsInfo> list, int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(CommonViewHolder viewHolder, GoodsInfo data, int position) {
		ImageView imageView = viewHolder.getView(R.id.iv_books);
		TextView mTvTitle = viewHolder.getView(R.id.tv_title);
		TextView mTvPrice = viewHolder.getView(R.id.tv_price);
		TextView mTvStepNumber = viewHolder.getView(R.id.tv_step_number);
		// Generic stub and error images rather than avatar ones, center-cropped and memory-cached,
		// with no fixed size or corner radius.
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setCrop(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.mipmap.icon_stub)
				.setFailureDrawableId(R.mipmap.icon_error)
				.setUseMemCache(true)
				.setIgnoreGif(false)
				.build();
		x.image().bind(imageView, data.getGoods_image(), imageOptions);
		mTvTitle.setText(data.getGoods_name());
		// Price is shown after a yuan sign by string concatenation, so a price of 12.50 reads
		// ¥12.50 and a null price reads ¥null.
		mTvPrice.setText("¥"+data.getGoods_price());
		mTvStepNumber.setText(data.getWalknum());

	}
}
