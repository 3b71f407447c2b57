/*
 * Puts each LevelInfo into a row supplied by the shared CommonAdapter base. convert writes the
 * grade as text and wraps the price in a fixed spending-limit sentence.
 */
package com.talvanex.project.personalcenter.adapter;

import android.content.Context;
import android.widget.TextView;

import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.adapter.CommonViewHolder;
import com.talvanex.project.personalcenter.bean.LevelInfo;

import java.util.List;

public class LevelAdapter extends CommonAdapter<LevelInfo> {

    public LevelAdapter(Context context, List<LevelInfo> mDatas, int layoutId){
        super(context, mDatas, layoutId);
    }

    public void convert(CommonViewHolder viewHolder, LevelInfo data, int i){

        TextView m_tv_grade = (TextView) viewHolder.getView(R.id.tv_grade);
        TextView m_tv_price = (TextView)viewHolder.getView(R.id.tv_price);
        // Joining the grade to an empty string always passes a String to setText.
        m_tv_grade.setText(""+data.getGrade());
        m_tv_price.setText("购买图书总额"+data.getPrice()+"元以下；");
    }
}
