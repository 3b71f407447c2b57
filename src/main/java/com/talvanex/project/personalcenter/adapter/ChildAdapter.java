/*
 * Fills each child row of a CommonAdapter list with the child's image and short description.
 * CommonAdapter handles view creation and recycling and calls convert for every row it binds.
 */
package com.talvanex.project.personalcenter.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.adapter.CommonViewHolder;
import com.talvanex.project.personalcenter.bean.ChildInfo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**  限书小朋友列表适配器 */

public class ChildAdapter extends CommonAdapter<ChildInfo> {
    /**
     * The third argument is the row layout id, passed unchanged to CommonAdapter.
     */
    public ChildAdapter(Context applicationContext, List<ChildInfo> mChildList, int itemTorrentChild) {
        super(applicationContext, mChildList, itemTorrentChild);
    }

    @Override
    public void convert(CommonViewHolder viewHolder, ChildInfo data, int position) {

        ImageView imageView = (ImageView) viewHolder.getView(R.id.iv_pic);  //小朋友图片
        TextView mTvChildDescribe = (TextView) viewHolder.getView(R.id.tv_content); // 描述

        // Shows icon_stub while loading and icon_error if loading fails, center-crops the image
        // and lets xUtils cache decoded bitmaps in memory.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.icon_stub)
                .setFailureDrawableId(R.mipmap.icon_error)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .build();
        x.image().bind(imageView, data.getChild_image(), imageOptions); // 绑定图

        mTvChildDescribe.setText(data.getBrief());
    }
}
