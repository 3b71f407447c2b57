/*
 * Loads each followed member's avatar into the iv_head circle image view of a CommonAdapter row;
 * no text is set on the row.
 */
package com.talvanex.project.readbooks.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.adapter.CommonViewHolder;
import com.talvanex.project.readbooks.bean.FollowInfo;
import com.talvanex.view.CircleImageView;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FollowAdapter extends CommonAdapter<FollowInfo> {

	public FollowAdapter(Context context, List<FollowInfo> list, int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(CommonViewHolder viewHolder, FollowInfo data, int position) {
		CircleImageView imageView = viewHolder.getView(R.id.iv_head);
		// Center-cropped and memory-cached, with its own loading and failure images; unlike the
		// comment and friend avatars, no size or corner radius is requested, so the view's own
		// bounds decide the drawn size.
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setCrop(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.mipmap.headimg0890)
				.setFailureDrawableId(R.mipmap.head02121435)
				.setUseMemCache(true)
				.setIgnoreGif(false)
				.build();
		x.image().bind(imageView, data.getMember_avatar(), imageOptions);

	}
}
