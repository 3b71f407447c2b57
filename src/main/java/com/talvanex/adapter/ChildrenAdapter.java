/*
 * Binds each ChildrenInfo to a list row. It looks up the picture and three text views in the row
 * layout through the view holder. It then loads child_image into the picture and writes the brief,
 * follow count and click count into the text views.
 */
package com.talvanex.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.bean.ChildrenInfo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 儿童信息列表的适配器
 */
public class ChildrenAdapter extends CommonAdapter<ChildrenInfo>{
    public ChildrenAdapter(Context context, List<ChildrenInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder viewHolder, ChildrenInfo data, int position) {
        ImageView imageView = (ImageView) viewHolder.getView(R.id.iv_pic);
        TextView mTvChildDescribe = (TextView) viewHolder.getView(R.id.tv_child_describe);
        TextView mTvChildFollownum = (TextView) viewHolder.getView(R.id.tv_child_follownum);
        TextView mTvChildClicknum = (TextView) viewHolder.getView(R.id.tv_child_clicknum);

        // The options are rebuilt for every row. They crop the image to fill the view, show
        // icon_stub while loading and icon_error on failure, cache images in memory and allow
        // GIFs.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.icon_stub)
                .setFailureDrawableId(R.mipmap.icon_error)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .build();
        // Loading is asynchronous, so the row shows the stub drawable until its own image arrives.
        x.image().bind(imageView, data.getChild_image(), imageOptions);
        mTvChildDescribe.setText(data.getBrief());
        mTvChildFollownum.setText(data.getChild_follownum());
        mTvChildClicknum.setText(data.getChild_clicknum());
    }
}
