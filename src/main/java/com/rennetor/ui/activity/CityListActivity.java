/*
 * Lets the user pick a city from a list fetched from the server, either by tapping a row or by
 * tapping the label that shows the located current city. onCreate wires the views and then
 * requests the list; onSuccessful replaces cityList, starts location updates, sorts the list by
 * index and hands it to the adapter. The location listener shows the located name and sets isclick
 * only when that name matches a city_cn in cityList. Both ways of choosing store the city's
 * Chinese name in MyLocationManager, put "city_id" into the launching Intent, set RESULT_OK and
 * leave through onBackPressed, which stops location and finishes.
 */
package com.rennetor.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.SortCityInfo;
import com.rennetor.methods.MyLocationManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.CityListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.adapter.CityListAdapter;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.ui.view.indexlistview.SideBar;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CityListActivity extends BaseActivity implements View.OnClickListener, UICallBack {
    /**
     * List
     */
    private ListView listView;
    /**
     * List适配器
     */
    private CityListAdapter adapter;
    /**
     * 定位
     */
    private AMapLocationListener listener;
    /**
     * OnItemClickListener
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter's list, which is the sorted list handed to refreshView.
            SortCityInfo city = adapter.getList().get(position);
            // setCurrentCityPy receives the row's city field and marks that row as current;
            // notifyDataSetChanged redraws the list with the new mark.
            adapter.setCurrentCityPy(city.city);// 设置当前城市
            MyLocationManager.getInstance().setCurrentCity_CN(city.city_cn);
            adapter.notifyDataSetChanged();
            // The launching Intent is reused as the result, so the caller gets back its own extras
            // plus "city_id". Appending "" turns the id into text, e.g. 12 becomes "12".
            Intent data = getIntent();
            if (data != null) {
                data.putExtra("city_id", city.city_id + "");
            }

            setResult(Activity.RESULT_OK, data);
            // onBackPressed is used instead of finish so that location updates are stopped as
            // well.
            onBackPressed();
        }
    };
    /**
     * 城市数据
     */
    private ArrayList<SortCityInfo> cityList = new ArrayList<SortCityInfo>();
    /**
     * indexListViewSidebar
     */
    private SideBar indexListViewSidebar;
    /**
     * indexListViewDialog
     */
    private TextView indexListViewDialog;
    private static final String TextView = null;
    /**
     * currentCityTextView
     */
    private TextView currentCityTextView;
    /**
     * Token that marks the city-list reply in onSuccessful.
     */
    private static final int REQUEST_GET_CITY = 0x0;
    /**
     * 城市名称cn
     */
    private String cityCn;
    /**
     * Kept in a field so the dialog's own OK button can dismiss it.
     */
    private Dialog mdialog;
    /**
     * 默认为false,表示无此城市
     */
    private boolean isclick;

    /*
     * (non-Javadoc)
     * @see com.rennetor.base.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText("城市选择");
        findViewById(R.id.backBtn).setOnClickListener(this);
        currentCityTextView = (TextView) findViewById(R.id.currentCityTextView);
        currentCityTextView.setOnClickListener(this);
        indexListViewDialog = (TextView) findViewById(R.id.indexListViewDialog);
        indexListViewSidebar = (SideBar) findViewById(R.id.indexListViewSidebar);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new CityListAdapter(this, cityList);
        // Pauses image loading while the list is scrolled or flung (both flags true) and resumes
        // it when scrolling stops.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(adapter);
        // The sidebar shows the letter being touched in indexListViewDialog.
        indexListViewSidebar.setTextView(indexListViewDialog);
        indexListViewSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // The adapter returns -1 when no city falls under that letter; the list then stays
                // where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        // 定位监听，定位后从AMapLocation中获取城市信息
        listener = new AMapLocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    Double geoLat = location.getLatitude();
                    Double geoLng = location.getLongitude();
                }
            }

            @Override
            public void onLocationChanged(AMapLocation location) { // 定位之后设置相应的信息
                // getCity can come back empty when location fails; that case shows "定位失败" on a
                // grey background and leaves cityCn empty.
                cityCn = "";
                cityCn = location.getCity();// 当前城市
                String chData = "";
                if (StringUtil.isEmptyString(cityCn)) {
                    cityCn = "";
                    currentCityTextView.setText("定位失败");
                    currentCityTextView.setBackgroundColor(getResources().getColor(R.color.color_e1dfdf));
                } else {
                    // The last character of the located name is dropped before it is compared with
                    // city_cn, e.g. a three-character name keeps its first two.
                    cityCn = cityCn.substring(0, cityCn.length() - 1);// 去掉最后一个字
                    currentCityTextView.setText(cityCn);
                }
                // Each entry is compared with the trimmed name. Because location only starts after
                // cityList holds the server data, this loop sees the full list.
                for (SortCityInfo sortCityInfo : cityList) {
                    if (sortCityInfo.city_cn.equals(cityCn.trim())) { // 当前存在此城市
                        chData = cityCn;
                    }
                }

                // isclick is true only when the located city was found in cityList; the
                // current-city label then returns that city instead of showing the not-covered
                // dialog.
                if (StringUtil.isEmptyString(chData)) {
                    isclick = false;
                } else {
                    isclick = true;
                }
            }
        };

    }

    /**
     * The progress dialog shown here is dismissed in both onSuccessful and onNetError.
     */
    private void initData() {
        showProgressDialog("获取数据中...");
        GApp.instance().getWtHttpManager().getCitys(this, REQUEST_GET_CITY);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * 
     * @param filterStr
     */
    @SuppressWarnings("unused")
    private void filterDataByKeyStr(String filterStr) {
        // A city matches when its city_cn contains filterStr, ignoring case, or when its city
        // field starts with filterStr, with case counted.
        ArrayList<SortCityInfo> filterDateList = new ArrayList<SortCityInfo>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter hands over cityList itself rather than a copy.
            filterDateList = cityList;
        } else {
            filterDateList.clear();
            for (SortCityInfo sortCityInfo : cityList) {
                if (sortCityInfo.city_cn.toLowerCase().indexOf(filterStr.toLowerCase()) != -1
                        || sortCityInfo.city.startsWith(filterStr.toString())) {
                    filterDateList.add(sortCityInfo);
                }
            }
        }
        adapter.refreshView(filterDateList);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.currentCityTextView:
                // isclick stays false until a location callback finds a match, so a tap before
                // location arrives, after it fails or for an unknown city shows the not-covered
                // dialog.
                if (!isclick) {
                    mdialog = OptionDialog.showSimpleNewDialog(this, "您的城市还不在我们覆盖范围中，请关注微信服务号 exampleservice 联系我们", "提示",// title
                            "确定", null, // 确定、取消按钮的内容文字
                            new View.OnClickListener() {// 确定事件响应
                                @Override
                                public void onClick(View v) {
                                    mdialog.dismiss();
                                }
                            },
                            null);

                } else {
                    // With no list or no located name the tap does nothing.
                    if (cityList == null || cityList.size() <= 0 || StringUtil.isEmptyString(cityCn)) {

                    } else {
                        // The located name is looked up again to get its city_id, then returned
                        // the same way as a row tap.
                        for (SortCityInfo sortCityInfo : cityList) {
                            if (sortCityInfo.city_cn.equals(cityCn.trim())) {
                                MyLocationManager.getInstance().setCurrentCity_CN(sortCityInfo.city_cn);
                                Intent data = getIntent();
                                if (data != null) {
                                    data.putExtra("city_id", sortCityInfo.city_id + "");
                                }
                                setResult(Activity.RESULT_OK, data);
                                onBackPressed();
                            }
                        }
                    }

                }

                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Location updates must stop before finish, or the listener would keep getting callbacks
        // for a closed screen.
        MyLocationManager.getInstance().stopLocation(listener);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also stops the location updates when the screen closes without onBackPressed.
        MyLocationManager.getInstance().stopLocation(listener);
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see com.rennetor.network.http.UICallBack#onSuccessful(com.rennetor.network.http.packet.ResultData, int, int)
     */
    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Dismisses the dialog from initData whatever the reply holds.
        dismissDialog();
        if (resultData != null && resultData.isSuccess()) {
            switch (token) {
                case REQUEST_GET_CITY:
                    // inflater yields the parser for this reply; parser then fills
                    // cityListParser.cityList from the data string.
                    CityListParser cityListParser = (CityListParser) resultData.inflater();
                    cityListParser.parser(resultData.getDataStr());
                    // The old list, which the adapter was built with, is emptied before the field
                    // points at the parser's list; the adapter gets the new list through
                    // refreshView below.
                    if (cityList != null) {
                        cityList.clear();
                    }
                    cityList = cityListParser.cityList;
                    // Location starts only once cityList holds the server data, because the
                    // listener compares the located name against that list, and not after the
                    // screen was left.
                    if (!isFinishing()) {
                        MyLocationManager.getInstance().startLocation(listener);
                    }

                    CityComparator cityComparator = new CityComparator();
                    // Sorted in place before the adapter sees it, so rows appear in index order
                    // and the sidebar's letter lookup runs against the sorted order.
                    Collections.sort(cityList, cityComparator);

                    adapter.refreshView(cityList);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.rennetor.network.http.UICallBack#onNetError(int, java.lang.String, int, int)
     */
    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // On a network failure the list stays empty and only a toast is shown; location is not
        // started.
        dismissDialog();
        ToastUtil.showShort("网络故障");
    }

    /**
     * 根据索引将城市排序
     * 
     */
    public class CityComparator implements Comparator<SortCityInfo> {

        @Override
        public int compare(SortCityInfo lhs, SortCityInfo rhs) {
            // Ascending by getIndex: indexes 3 and 5 give -1, so 3 comes first. Equal indexes give
            // 0, and Collections.sort is stable, so those cities keep the server's order.
            return lhs.getIndex() > rhs.getIndex() ? 1 : (lhs.getIndex() < rhs.getIndex() ? -1 : 0);
        }
    }
}
