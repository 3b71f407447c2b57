/*
 * First guide page. The @ContentView annotation names fragment_guide_a, and onCreateView lets
 * x.view().inject inflate that layout into the container and return it.
 */
package com.talvanex.project.welcome.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvanex.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 引导页第一页
 */
@ContentView(R.layout.fragment_guide_a)
public class AFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }
}
