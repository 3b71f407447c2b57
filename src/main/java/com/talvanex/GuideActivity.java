/*
 * Shows three fixed introduction pages in a swipeable pager the first time the app runs. onCreate
 * builds the AFragment, BFragment and CFragment list once. An inline FragmentPagerAdapter serves
 * pages straight from that list, so list order is page order and list size is the page count.
 */
package com.talvanex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.talvanex.project.welcome.fragment.AFragment;
import com.talvanex.project.welcome.fragment.BFragment;
import com.talvanex.project.welcome.fragment.CFragment;
import com.talvanex.project.welcome.view.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 第一次启动展示的引导页面
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends FragmentActivity {
    @ViewInject(R.id.viewpager)
    private ViewPager mViewPager;

    private List<Fragment> mFragment = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before the content view is set. x.view().inject
        // sets it from the ContentView annotation, so moving this call after inject would throw at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // mViewPager stays null until this injection runs, so injection must come before any use
        // of the pager.
        x.view().inject(this);

        Fragment guideFragmentOne = new AFragment();
        Fragment guideFragmentTwo = new BFragment();
        Fragment guideFragmentThree = new CFragment();
        mFragment.add(guideFragmentOne);
        mFragment.add(guideFragmentTwo);
        mFragment.add(guideFragmentThree);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragment.get(position);
            }

            @Override
            public int getCount() {
                return mFragment.size();
            }
        };
        // Passing true draws pages in reverse order while the zoom-out transform is applied during
        // swipes.
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.setAdapter(mAdapter);
    }
}
