/*
 * Full-screen popup with three cascading wheels for province, city and area, filled from the
 * server. The constructor asks for the province list. When the province wheel stops scrolling, the
 * chosen name is looked up to ask for its cities, and when the city wheel stops, the same is done
 * for its areas. All three requests post to Constants.WEB and answer through onSuccess, which
 * tells them apart by the tag given to Post ("1001", "1002", "1003"). onSuccess parses the data
 * into AreaInfo lists and matching name lists and installs new adapters. Confirming hands the held
 * names and ids to the listener and closes the window.
 */
package com.talvanex.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.constant.Constants;
import com.talvanex.project.personalcenter.bean.AreaInfo;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.wheelview.OnWheelChangedListener;
import com.talvanex.wheelview.OnWheelScrollListener;
import com.talvanex.wheelview.WheelView;
import com.talvanex.wheelview.adapter.AbstractWheelTextAdapter1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseAddressPopWin extends PopupWindow implements View.OnClickListener,
        HttpUtils.HttpCallback {
    private static final String TAG = "ChooseAddressPopWin";
    /**
     * Clicks on this panel are caught and ignored, so tapping inside it never closes the window.
     */
    private View lyChangeAddressChild;// 主布局的位置选择布局
    private WheelView wvProvince;// 省
    private WheelView wvCitys;// 城市
    private WheelView wvArea;// 区

    /**
     * Filled from each response in the same order as the name lists below. A wheel's current index
     * therefore picks both the shown name and its AreaInfo, which is how ids are found.
     */
    private List<AreaInfo> mProvinceList;
    private List<AreaInfo> mCitisDatasList;
    private List<AreaInfo> mAreaDatasMList;

    /**
     * Name lists shown by the wheels. Each adapter keeps a reference to its list, not a copy, so
     * clearing one here also changes what that adapter reports.
     */
    private ArrayList<String> arrProvinces = new ArrayList<>();

    private ArrayList<String> arrCitys = new ArrayList<>();

    private ArrayList<String> arrAreas = new ArrayList<>();
    /**
     * Ids and names stay empty until the matching wheel finishes a scroll, and the city's and area's
     * are emptied again when a wheel above them finishes one. Confirming before that passes empty strings.
     */
    private String province_id = "";
    private String city_id = "";
    private String area_id = "";


    private String strProvince = "";
    private String strCity = "";
    private String strArea = "";

    private TextView btnSure;
    private TextView btnCancel;

    private Context context;
    // 字体的大小。最大最小。
    private int maxsize = 14;
    private int minsize = 12;

    private OnAddressCListener onAddressCListener;

    /**
     * Inflates the layout, makes the window fill the screen and take focus, wires the clicks and
     * wheel listeners, and sends the province request. The city and area wheels stay empty until a
     * scroll on the wheel above them finishes.
     */
    public ChooseAddressPopWin(Context context) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.view_choose_address, null);

        // 地址选择控件
        wvProvince = (WheelView) view.findViewById(R.id.wv_address_province);
        wvCitys = (WheelView) view.findViewById(R.id.wv_address_city);
        wvArea = (WheelView) view.findViewById(R.id.wv_address_area);
        lyChangeAddressChild = view
                .findViewById(R.id.ly_myinfo_changeaddress_child);

        btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);

        // 设置弹出窗口的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true); // 设置弹出窗口可获得焦点
        this.setContentView(view);// 设置View
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        lyChangeAddressChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // 初始化
        initProvinces();
        // Only logs; the selection is read when scrolling finishes.
        wvProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                LogUtils.d(TAG, "=addChangingListener=");

            }
        });

        wvProvince.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                LogUtils.d(TAG, "=onScrollingStarted=");
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                LogUtils.d(TAG, "=onScrollingFinished=");
                String currentText = (String) provinceAdapter.getItemText(wheel
                        .getCurrentItem());

                setTextviewSize(currentText, provinceAdapter);
                strProvince = currentText;
                province_id = mProvinceList.get(wheel.getCurrentItem()).getArea_id()+"";
                // The chained assignment sets all four to the same empty string.
                strCity = city_id = strArea = area_id = "";// 换了省，市和区要重新选
                // Passes the name, not province_id; initCitys searches mProvinceList for it again.
                initCitys(strProvince);
            }
        });

        wvCitys.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

        wvCitys.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

                String currentText = (String) cityAdapter.getItemText(wheel
                        .getCurrentItem());
                setTextviewSize(currentText, cityAdapter);
                city_id = mCitisDatasList.get(wheel.getCurrentItem()).getArea_id()+"";
                strCity = currentText;
                strArea = area_id = "";// 换了市，区要重新选
                initAreas(currentText);
            }
        });

        wvArea.addChangingListener(new OnWheelChangedListener() {
            // Runs on each step of the wheel and updates only the name; area_id changes when the
            // scroll finishes.
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) areaAdapter.getItemText(wheel
                        .getCurrentItem());
                strArea = currentText;
                setTextviewSize(currentText, areaAdapter);

            }
        });

        wvArea.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) areaAdapter.getItemText(wheel
                        .getCurrentItem());
                strArea = currentText;
                area_id = mAreaDatasMList.get(wheel.getCurrentItem()).getArea_id()+"";
                setTextviewSize(currentText, areaAdapter);
            }
        });

    }

    /**
     * Handles all three responses. Each body is expected to carry code "ok" with a data array of
     * areas, or "fail" with an error text, which is toasted. Any other code leaves the wheels
     * untouched, and parse errors are only printed. Each successful case rebuilds its name list
     * and replaces the wheel's adapter, starting at the index of the held name.
     */
    @Override
    public void onSuccess(String result, String code) {
        // c=books&a=get_province_list 返回所有省的列表
        // c=books&a=get_ifrarea_list&area_id=id 返回指定下级地址列表
        switch (code){
            case "1001"://获取省的列表
                LogUtils.d(this.getClass().getName(),"onSuccess："+code+":"+result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(context, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }

                    // Runs whatever the status is, so even a failed province response empties the
                    // area names.
                    if(arrAreas!=null){
                        arrAreas.clear();
                    }

                    if ("ok".equals(status)) {
                        // The body is parsed again to take the data array, which is reserialised
                        // and parsed into AreaInfo objects.
                        JSONArray jsonArray = JSON.parseObject(result).getJSONArray("data");
                        mProvinceList = JSON.parseArray(jsonArray.toString(), AreaInfo.class);

                        for (int i = 0; i < mProvinceList.size(); i++) {
                            arrProvinces.add(mProvinceList.get(i).getArea_name());
                        }
                        // On the first load strProvince is still empty, so no name matches and
                        // getProvinceItem returns the list size.
                        provinceAdapter = new AddressTextAdapter(context, arrProvinces,
                                getProvinceItem(strProvince), maxsize, minsize);
                        wvProvince.setVisibleItems(5);
                        wvProvince.setViewAdapter(provinceAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "1002"://获取相关市的列表

                LogUtils.d(this.getClass().getName(),"onSuccess："+code+":"+result);

                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {

                        ToastUtils.toastShow(context, jsonObject.getString("error"), Toast.LENGTH_SHORT);

                    }

                    if ("ok".equals(status)) {

                        JSONArray jsonArray = JSON.parseObject(result).getJSONArray("data");
                        mCitisDatasList = JSON.parseArray(jsonArray.toString(), AreaInfo.class);

                        // Both lower lists are cleared, because a new city list means earlier area
                        // names no longer belong to the chosen city.
                        if(arrCitys!=null){
                            arrCitys.clear();
                        }

                        if (arrAreas != null) {
                            arrAreas.clear();
                        }

                        for (int i = 0; i < mCitisDatasList.size(); i++) {
                            arrCitys.add(mCitisDatasList.get(i).getArea_name());
                        }
                        // The province scroll that triggered this load set strCity to empty, so
                        // the start index is computed for an empty name.
                        cityAdapter = new AddressTextAdapter(context, arrCitys, getCityItem(strCity), maxsize,
                                minsize);
                        wvCitys.setVisibleItems(5);
                        wvCitys.setViewAdapter(cityAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "1003"://获取相关区的列表
                LogUtils.d(this.getClass().getName(),"onSuccess："+code+":"+result);

                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(context, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }

                    if ("ok".equals(status)) {
                        JSONArray jsonArray = JSON.parseObject(result).getJSONArray("data");
                        mAreaDatasMList = JSON.parseArray(jsonArray.toString(), AreaInfo.class);

                        if (arrAreas != null) {
                            arrAreas.clear();
                        }

                        for (int i = 0; i < mAreaDatasMList.size(); i++) {
                            arrAreas.add(mAreaDatasMList.get(i).getArea_name());
                        }
                        // strArea was emptied by the city scroll that triggered this load.
                        areaAdapter = new AddressTextAdapter(context, arrAreas, getAreaItem(strArea), maxsize, minsize);
                        wvArea.setVisibleItems(5);
                        wvArea.setViewAdapter(areaAdapter);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Errors are ignored, and the wheels keep whatever lists they showed before.
     */
    @Override
    public void onError(String errorMsg, String code) {

    }

    // 地区选择
    private AddressTextAdapter provinceAdapter;
    private AddressTextAdapter cityAdapter;
    private AddressTextAdapter areaAdapter;

    /**
     * Walks the text views the adapter has created and sizes them by text: views equal to the
     * given item get 14, all others 12. Matching is by text, so two rows with the same name are
     * both enlarged; with rows A, B, C and item B, only B becomes 14.
     */
    public void setTextviewSize(String curriteItemText,
                                AddressTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(14);
            } else {
                textvew.setTextSize(12);
            }
        }

    }

    /**
     * Without a listener, the confirm click only closes the window.
     */
    public void setAddresskListener(OnAddressCListener onAddressCListener) {
        this.onAddressCListener = onAddressCListener;
    }

    /**
     * Confirm reports the six values and then falls through to dismiss. A click on the panel
     * returns early, and cancel or any other click just dismisses.
     */
    @Override
    public void onClick(View v) {
        if (v == btnSure) {
            if (null != onAddressCListener) {
                onAddressCListener.onClick(strProvince, strCity, strArea,province_id,city_id,area_id);
            }
        } else if (v == lyChangeAddressChild) {
            // 点击选择区域不关闭窗口
            return;
        }
        dismiss();
    }

    /**
     * 初始化省市区数据
     */
    public void initProvinces() {
        // Posts c=books and a=get_province_list to Constants.WEB, tagged "1001", with this popup
        // as the callback.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("c","books");
        paramMap.put("a","get_province_list");
        new HttpUtils().Post("1001", Constants.WEB, paramMap, this);

    }

    /**
     * 地区级联
     *
     * @param strProvinces
     */
    public void initCitys(String strProvinces) {
        // Finds the province id by name, and the first match wins. If no name matches, parent_id
        // stays 0 and 0 is sent as area_id. mProvinceList must already be loaded.
        int parent_id = 0;
        for (int i = 0; i < mProvinceList.size(); i++) {
            if (strProvinces.equals(mProvinceList.get(i).getArea_name())) {
                parent_id = mProvinceList.get(i).getArea_id();
                break;
            }
        }

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("c","books");
        paramMap.put("a","get_ifrarea_list");
        paramMap.put("area_id",parent_id+"");

        // Tagged "1002", so onSuccess routes the answer to the city wheel.
        new HttpUtils().Post("1002", Constants.WEB, paramMap, this);

    }

    public void initAreas(String strAreas) {
        // Same search over mCitisDatasList for the city id, sending 0 when no name matches; the
        // request is tagged "1003".
        int parent_id = 0;
        for (int i = 0; i < mCitisDatasList.size(); i++) {
            if (strAreas.equals(mCitisDatasList.get(i).getArea_name())) {
                parent_id = mCitisDatasList.get(i).getArea_id();
                break;
            }
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("c","books");
        paramMap.put("a","get_ifrarea_list");
        paramMap.put("area_id",parent_id+"");

        new HttpUtils().Post("1003", Constants.WEB, paramMap, this);
    }

    /**
     * 设置省初始值
     *
     * @param currentProvince
     * @return
     */
    public int getProvinceItem(String currentProvince) {
        // Counts the names before the first one equal to currentProvince, which is its index. With
        // no match the loop runs out and the result equals the list size, e.g. 3 for three names.
        int provinceIndex = 0;
        int len = arrProvinces.size();
        for (int i = 0; i < len; i++) {
            if (!currentProvince.equals(arrProvinces.get(i))) {
                provinceIndex++;
            } else {
                break;
            }
        }

        return provinceIndex;
    }

    /**
     * 设置市初始位置
     *
     * @param currentCity
     * @return
     */
    public int getCityItem(String currentCity) {
        // Same count over arrCitys, printing each name to standard output as it goes.
        int cityIndex = 0;
        int len = arrCitys.size();

        for (int i = 0; i < len; i++) {
            System.out.println(arrCitys.get(i));
            if (!currentCity.equals(arrCitys.get(i))) {
                cityIndex++;
            } else {
                break;
            }
        }
        return cityIndex;
    }

    /**
     * 设置区的初始位置
     *
     * @param strArea
     * @return
     */
    public int getAreaItem(String strArea) {
        // The parameter shadows the field strArea; onSuccess passes that field in anyway.
        int areaIndex = 0;

        int len = arrAreas.size();

        for (int i = 0; i < len; i++) {
            System.out.println(arrAreas.get(i));
            if (!strArea.equals(arrAreas.get(i))) {
                areaIndex++;
            } else {
                break;
            }
        }
        return areaIndex;
    }

    /**
     * Receives the three names and their ids as strings. Each is empty if its wheel was not
     * scrolled since the wheels above it last were.
     */
    public interface OnAddressCListener {
        public void onClick(String province, String city, String area,
                            String province_id, String city_id, String area_id);

    }

    // Adapter
    private class AddressTextAdapter extends AbstractWheelTextAdapter1 {

        /**
         * The popup's own name list, held by reference, so it reflects later clears and additions.
         */
        ArrayList<String> list;

        protected AddressTextAdapter(Context context, ArrayList<String> list,
                                     int currentItem, int maxsize, int minsize) {

            // item_birth_year is the row layout, and setItemTextResource names the TextView in it
            // that shows each item's text.
            super(context, R.layout.item_birth_year, 0, currentItem,
                    maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            // Read from the shared list, so it drops to 0 as soon as the popup clears that list.
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenation turns a null name into the text "null" instead of failing.
            return list.get(index) + "";

        }

    }

}
