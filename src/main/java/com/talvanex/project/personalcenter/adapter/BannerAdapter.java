/*
 * Supplies pages to a looping RollPagerView banner. When a list of image URLs is given, each page
 * is an ImageView filled by xUtils from the URL at that position. Without a list, the pages come
 * from a local fallback array holding a single default ad image. getRealCount reports whichever
 * source is active.
 */
package com.talvanex.project.personalcenter.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvanex.R;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 广告图轮播适配器
 */


public class BannerAdapter extends LoopPagerAdapter {

    /**
     * Fallback images used only when no URL list was passed; it has one entry.
     */
    private int[] imgs = {
            R.mipmap.default_ad,
    };
    /**
     * Page count for the fallback case, initially 1; getRealCount overwrites it with the list size
     * when a list exists.
     */
    private int count=imgs.length;
    private List<String>list=null;
    public BannerAdapter(RollPagerView viewPager,List<String> mImageList) {
        super(viewPager);
        list=mImageList;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        // The URL is loaded asynchronously and center-cropped; GIFs are not ignored.
        if (list != null) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setIgnoreGif(false)
                    .build();
            x.image().bind(view, list.get(position),imageOptions);
        }else {
            // The fallback path indexes imgs by position, so it only works while the count stays
            // at the array length.
            view.setImageResource(imgs[position]);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    @Override
    public int getRealCount() {
        // An empty list gives a count of 0, not the fallback count.
        if (list != null) {
            count=list.size();
        }
        return count;
    }
}
