/*
 * Last guide page, inflated by xUtils from fragment_guide_c. Its btn_start handler, bound through
 * @Event, stores isFirstIn as false in first_pref, opens MainActivity and closes the host
 * activity.
 */
package com.talvanex.project.welcome.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvanex.MainActivity;
import com.talvanex.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 引导页最后一页：“立即体验”记下已经看过引导，进入主界面
 */
@ContentView(R.layout.fragment_guide_c)
public class CFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Event(R.id.btn_start)
    private void getEvent(View v) {
        SharedPreferences preferences = getActivity().getSharedPreferences("first_pref", Context.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // later reads in this process see false.
        preferences.edit().putBoolean("isFirstIn", false).apply();
        startActivity(new Intent(getActivity(), MainActivity.class));
        // Closing the host activity takes the guide off the back stack, so Back from MainActivity
        // does not return to it.
        getActivity().finish();
    }
}
