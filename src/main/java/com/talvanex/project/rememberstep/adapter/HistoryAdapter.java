/*
 * Binds one history record per list row, filling the add-time and walk-count text views fetched
 * from the shared view holder.
 */
package com.talvanex.project.rememberstep.adapter;

import android.content.Context;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.adapter.CommonViewHolder;
import com.talvanex.project.rememberstep.bean.HistoryInfo;

import java.util.List;

public class HistoryAdapter extends CommonAdapter<HistoryInfo> {

	public HistoryAdapter(Context context, List<HistoryInfo> list, int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(CommonViewHolder viewHolder, final HistoryInfo data,
			int position) {
		TextView mTvAddtime = (TextView) viewHolder.getView(R.id.tv_addtime);
		TextView mTvWalknum = (TextView) viewHolder.getView(R.id.tv_walknum);
		// Concatenating with an empty string turns the value into text whatever its type, so a
		// null object would show as "null".
		mTvAddtime.setText("" + data.getAddtime());
		mTvWalknum.setText("" + data.getWalknum());

	}

}
