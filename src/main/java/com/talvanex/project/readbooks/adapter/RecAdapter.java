/*
 * Fills each recommended-item row of a CommonAdapter from a RecInfo, binding the same ids and
 * fields as GoodsAdapter: image into iv_books, then name, price and step number.
 */
package com.talvanex.project.readbooks.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.adapter.CommonViewHolder;
import com.talvanex.project.readbooks.bean.RecInfo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RecAdapter extends CommonAdapter<RecInfo> {

	public RecAdapter(Context context, List<RecInfo> list, int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(CommonViewHolder viewHolder, RecInfo data, int position) {
		ImageView imageView = viewHolder.getView(R.id.iv_books);
		TextView mTvTitle = viewHolder.getView(R.id.tv_title);
		TextView mTvPrice = viewHolder.getView(R.id.tv_price);
		TextView mTvStepNumber = viewHolder.getView(R.id.tv_step_number);
		// Center-cropped and memory-cached, with the stub image while loading and the error image
		// on failure; no size or corner radius is requested.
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
		// Prefixes the price with a yuan sign through string concatenation, so 8 becomes ¥8 and a
		// null price becomes ¥null.
		mTvPrice.setText("¥"+data.getGoods_price());
		mTvStepNumber.setText(data.getWalknum());

	}

}
