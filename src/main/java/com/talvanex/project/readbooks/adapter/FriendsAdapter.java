/*
 * Fills each friend row of a CommonAdapter from a FriendsInfo: the member name goes into tv_name
 * and the avatar is loaded into iv_image.
 */
package com.talvanex.project.readbooks.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.adapter.CommonViewHolder;
import com.talvanex.project.readbooks.bean.FriendsInfo;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FriendsAdapter extends CommonAdapter<FriendsInfo> {

	public FriendsAdapter(Context context, List<FriendsInfo> list, int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(CommonViewHolder viewHolder, FriendsInfo data, int position) {
		ImageView mIvHead = viewHolder.getView(R.id.iv_image);
		TextView mTvUsername = viewHolder.getView(R.id.tv_name);
		// The name is set as given; a null name leaves the TextView empty rather than falling back
		// to the member id as the comment rows do.
		mTvUsername.setText(data.getMember_name());
		// Requested at 50 dp square with a 50 dp corner radius, center-cropped and memory-cached;
		// the loading image is the one the comment avatars use, but the failure image differs.
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
				.setRadius(DensityUtil.dip2px(50))
				// 如果ImageView的大小不是定义为wrap_content, 不要crop.
				.setCrop(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.mipmap.head045)
				.setFailureDrawableId(R.mipmap.head0212115)
				.setUseMemCache(true)
				.setIgnoreGif(false)
				.build();
		x.image().bind(mIvHead, data.getMember_avatar(), imageOptions);
	}

}
