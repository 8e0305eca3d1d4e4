/*
 * Collects a user's profile for an order and saves it to the server. The profile is a nickname, a
 * city and district, a mobile number, an address, a height, three garment sizes and remarks. On
 * create it starts two asynchronous requests, one for saved order info that prefills the form and
 * one for the city list that feeds the city picker, and both results arrive in onSuccessful,
 * routed by token. Bottom popups with wheel pickers fill the city and size fields, and the shared
 * flag tells the confirm button which field to write. A successful save updates the app's order
 * object and opens the pay screen, and a successful payment result finishes this screen with
 * RESULT_OK.
 */
package com.rennetor.ui.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.MUserInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.entity.SortCityInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.CityListParser;
import com.rennetor.network.http.packet.MyOrderUserInfoParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.ui.home.MyPayActivity;
import com.rennetor.ui.view.CustomDialog;
import com.rennetor.ui.view.cityselection.OnWheelChangedListener;
import com.rennetor.ui.view.cityselection.WheelView;
import com.rennetor.ui.view.cityselection.adapters.ArrayWheelAdapter;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写个人信息
 */
public class BeautifulPersonInfoActivity extends BaseActivity implements
        View.OnClickListener, UICallBack {

    /**
     * These tokens are passed to the HTTP manager and come back as the token argument of
     * onSuccessful and onNetError, which use them to tell the save, the order info and the city
     * list responses apart.
     */
    private static final int USERINFO_SAVE = 0; // 修改个人信息
    private static final int REQUEST_GET_ORDERINFO = 1; // 获取个人信息
    private static final int REQUEST_GET_CITY = 2; // 获取城市信息
    /**
     * Activity request code for the pay screen, checked in onActivityResult.
     */
    private static final int REQUEST_OF_GO_TO_PAY = 25;
    Intent intent;
    private MUserInfo user = null;
    Dialog dd = null;
    private EditText et_nick_name, et_mobile, et_addr, et_height, et_remarks;
    /**
     * These values are read from the form only on submit and are kept so that onSuccessful can
     * copy the same values into the order object once the save succeeds.
     */
    private String city_id, et_mobileStr, et_addrStr,
            et_heightStr, et_remarksStr;
    private String nick_name = "", tees_size = "",
            trousers_size = "", shoes_size = "";
    /**
     * Both popups reuse these wheel fields. In the size popup the province wheel shows only the
     * title, the city wheel shows the sex and the district wheel shows the sizes. The city popup
     * rebinds only the city and district wheels.
     */
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private PopupWindow popupWindow;
    private TextView mBtnConfirm, tv_select_city, tv_select_city_construct1,
            tv_select_trousers, tv_select_jacket, tv_select_shoes;
    private RelativeLayout rl_select_city;
    /**
     * Says which popup is open: 1 city, 2 jacket, 3 trousers, 4 shoes. The confirm handler in
     * onClick reads it to pick the text field to fill.
     */
    int flag = 0;
    private String currentCityCn;
    private List<SortCityInfo> cityList = new ArrayList<SortCityInfo>(); // 存放请求回来的城市基本信息列表
    /**
     * The city currently chosen on the city wheel, used as the key into mDistrictDatasMap and as
     * the source of city_id on confirm.
     */
    protected SortCityInfo mCurrentSortCityInfo;
    protected String mCurrentCityName;
    /**
     * Holds one entry, the popup title, so the province wheel of the size popup shows a single
     * fixed label.
     */
    protected String[] mProvinceDatas = new String[1];
    /**
     * Keys are the SortCityInfo objects of cityList, so lookups work with the entries taken from
     * that same list.
     */
    protected Map<SortCityInfo, List<SortCityInfo.Zone>> mDistrictDatasMap = new HashMap<SortCityInfo, List<SortCityInfo.Zone>>(); // 每个市中各个区的数据
    /**
     * Maps each entry of sex to the size array for the garment being picked, and is refilled in
     * onClick before each size popup opens.
     */
    protected Map<String, String[]> mCodeMap = new HashMap<String, String[]>(); // 当前尺码
    String[] sex = new String[]{"男", "女"}; // 尺码类型
    String[] manTrousersCode = new String[]{"28", "29", "30", "31", "32", "33", "34", "35", "36", "37", "37", "38", "39", "40", "41", "42", "43", "44"}; // 男性裤子尺码
    String[] womanTrousersCode = new String[]{"26", "27", "28", "29", "30", "31", "32"}; // 女性裤子尺码
    String[] manShoesCode = new String[]{"28", "29", "30", "31", "32", "33", "34", "35", "36", "37", "37", "38.5", "39", "40", "40.5", "41", "42", "42.5", "43", "44.5", "45", "45.5", "46", "46.5", "47", "47.5"}; // 男性鞋子尺码
    String[] womanShoesCode = new String[]{"35", "36", "37", "37", "38", "39", "39.5", "40", "40.5", "41", "41.5"}; // 女性鞋子尺码
    String[] JacketCode = new String[]{"XXS", "XS", "S", "M", "L", "XL", "XXL"}; // 上衣尺码
    protected String mCurrentSex;
    protected String mCurrentCode;
    private LinearLayout user_instruction;
    private CustomDialog dialog1;
    protected String mCurrentDistrictName = "";
    private MyOrderInfo info;

    /**
     * initView must run before getInfo, because the order info response writes into the views it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beautiful_person_info);
        this.intent = getIntent();
        // The order object held by the app, and it may be null. The save handler updates it and
        // opens payment only when it is non-null.
        info = GApp.instance().getMyOrder();
        initView();
        getInfo();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.titleTextView)).setText("填写个人信息");
        user_instruction = (LinearLayout) findViewById(R.id.user_instruction);
        // The instruction banner shows by default until the delete icon stores false under this
        // preference key.
        if (UserPrefManager.getPrefBoolean("is_show_construction", true))
            user_instruction.setVisibility(View.VISIBLE);
        else
            user_instruction.setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.icon_delete_img).setOnClickListener(this);
        tv_select_trousers = (TextView) findViewById(R.id.tv_select_trousers);
        tv_select_trousers.setOnClickListener(this);
        tv_select_jacket = (TextView) findViewById(R.id.tv_select_jacket);
        tv_select_jacket.setOnClickListener(this);
        tv_select_shoes = (TextView) findViewById(R.id.tv_select_shoes);
        tv_select_shoes.setOnClickListener(this);
        rl_select_city = (RelativeLayout) findViewById(R.id.rl_select_city);
        rl_select_city.setOnClickListener(this);
        tv_select_city = (TextView) findViewById(R.id.tv_select_city);
        tv_select_city_construct1 = (TextView) findViewById(R.id.tv_select_city_construct1);
        tv_select_city.setOnClickListener(this);
        et_nick_name = (EditText) findViewById(R.id.et_nick_name);
        et_nick_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (StringUtil.isEmptyString(et_nick_name.getText().toString()
                        .trim())) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_mobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (StringUtil.isEmptyString(et_mobile.getText().toString()
                        .trim())) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_addr = (EditText) findViewById(R.id.et_addr);
        et_height = (EditText) findViewById(R.id.et_height);
        et_remarks = (EditText) findViewById(R.id.et_remarks);
    }

    /**
     * Forwards every form value to the HTTP manager, and the response comes back to onSuccessful
     * under USERINFO_SAVE.
     */
    private void saveInfo(String city_id, String nick_name, String city_cn,
                          String et_mobileStr, String et_addrStr, String et_heightStr,
                          String tees_size, String trousers_size, String shoes_size,
                          String et_remarksStr) {
        GApp.instance().getWtHttpManager()
                .getSaveBeautifulInfo(this, city_id, nick_name, city_cn,
                        et_mobileStr, et_addrStr, et_heightStr, tees_size,
                        trousers_size, shoes_size, et_remarksStr, USERINFO_SAVE);
    }

    private void getInfo() {
        // The loading dialog is dismissed by dismissDialog in onSuccessful or onNetError.
        showProgressDialog("正在加载，请稍候...");
        GApp.instance().getWtHttpManager()
                .getOrderInfo(this, REQUEST_GET_ORDERINFO);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // The text fields are trimmed, but the city and size labels are taken exactly as
                // displayed.
                nick_name = et_nick_name.getText().toString().trim();
                et_mobileStr = et_mobile.getText().toString().trim();
                et_addrStr = et_addr.getText().toString().trim();
                et_heightStr = et_height.getText().toString().trim();
                et_remarksStr = et_remarks.getText().toString().trim();
                currentCityCn = tv_select_city.getText().toString();
                tees_size = tv_select_jacket.getText().toString();
                trousers_size = tv_select_trousers.getText().toString();
                shoes_size = tv_select_shoes.getText().toString();
                // A size picked in a popup is stored as sex and code joined by a comma, for
                // example "男,M", while the placeholder labels such as "上衣号码" have no comma. A
                // label without a comma therefore means nothing was picked and is sent as an empty
                // string.
                if (!tees_size.contains(",")) {
                    tees_size = "";
                }
                if (!trousers_size.contains(",")) {
                    trousers_size = "";
                }
                if (!shoes_size.contains(",")) {
                    shoes_size = "";
                }
                // The checks run in this order and the first one that fails shows a toast and
                // leaves the switch without sending anything, so the sizes, height and remarks are
                // optional.
                if (StringUtil.isEmptyString(nick_name)) {
                    ToastUtil.showShort("请输入昵称");
                    break;
                }
                // city_id comes either from the loaded order info or from the city wheel. It is
                // taken from the city wheel only when the city picker is confirmed.
                if (StringUtil.isEmptyString(city_id)) {
                    ToastUtil.showShort("请选择城市");
                    break;
                }
                // Only the length is checked. For example a ten-character entry is rejected, while
                // any entry of eleven or more characters passes, whatever its content.
                if (et_mobileStr.length() < 11) {
                    ToastUtil.showShort("手机号码不正确");
                    break;
                }
                if (StringUtil.isEmptyString(et_addrStr)) {
                    ToastUtil.showShort("请输入详细地址");
                    break;
                }
                // The dialog shown here is dismissed in the save callbacks.
                showProgressDialog("正在保存，请稍候...");
                MobclickAgent.onEvent(this, "housecustominfo_1"); // 统计提交点击
                saveInfo(city_id, nick_name, currentCityCn, et_mobileStr,
                        et_addrStr, et_heightStr, tees_size, trousers_size,
                        shoes_size, et_remarksStr);
                break;
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.icon_delete_img:
                // Stored in preferences, so the banner stays hidden on later visits as well.
                UserPrefManager.setPrefBoolean("is_show_construction", false);
                user_instruction.setVisibility(View.GONE);
                break;
            case R.id.rl_select_city:
            case R.id.tv_select_city:
            case R.id.tv_select_city_construct1:
                // All three city views open the same picker, and flag 1 makes confirm write the
                // city and district.
                flag = 1;
                showPopUpCity(tv_select_city);
                break;
            case R.id.tv_select_jacket:
                flag = 2;
                // Jacket sizes do not depend on sex, so both keys map to the same array.
                mCodeMap.put(sex[0], JacketCode);
                mCodeMap.put(sex[1], JacketCode);
                showPopUpCode(tv_select_jacket, "上衣号码");
                break;
            case R.id.tv_select_trousers:
                flag = 3;
                mCodeMap.put(sex[0], manTrousersCode);
                mCodeMap.put(sex[1], womanTrousersCode);
                showPopUpCode(tv_select_trousers, "裤子号码");
                break;
            case R.id.tv_select_shoes:
                flag = 4;
                mCodeMap.put(sex[0], manShoesCode);
                mCodeMap.put(sex[1], womanShoesCode);
                showPopUpCode(tv_select_shoes, "鞋码");
                break;
            case R.id.btn_confirm:
                // The popup is dismissed before the chosen values are copied, and the copy reads
                // the mCurrent values that the wheel listeners and update methods keep current.
                popupWindow.dismiss();
                if (flag == 1) {
                    // The label is set even when no city list has loaded. In that case
                    // mCurrentSortCityInfo stays null and city_id keeps its previous value.
                    tv_select_city.setText(mCurrentCityName + ","
                            + mCurrentDistrictName);
                    if (mCurrentSortCityInfo != null) {
                        city_id = "" + mCurrentSortCityInfo.city_id;
                    }
                } else if (flag == 2) {
                    // The comma joined format written here is the one the submit handler checks
                    // for.
                    tv_select_jacket.setText(mCurrentSex
                            + ","
                            + mCurrentCode);
                } else if (flag == 3) {
                    tv_select_trousers.setText(mCurrentSex
                            + ","
                            + mCurrentCode);
                } else if (flag == 4) {
                    tv_select_shoes.setText(mCurrentSex
                            + ","
                            + mCurrentCode);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Tells the caller that nothing was completed, in contrast to the RESULT_OK sent after
        // payment.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // The dialog is dismissed for every response, including the city list request, which never
        // showed one.
        dismissDialog();
        if (resultData != null && resultData.isSuccess()) {
            switch (token) {
                case USERINFO_SAVE: // 保存个人信息

                    // Copies the submitted snapshot into the shared order so that the pay screen
                    // and later readers see the saved values.
                    if (this.info != null) {
                        info.city_id = city_id;
                        info.nick_name = nick_name;
                        info.city_name = currentCityCn;
                        info.mobile = et_mobileStr;
                        info.address = et_addrStr;
                        info.figure = et_heightStr;
                        info.tees_size = tees_size;
                        info.trousers_size = trousers_size;
                        info.shoes_size = shoes_size;
                        info.memo = et_remarksStr;
                        GApp.instance().setMyOrder(info);
                        // The pay screen is started for a result, so its outcome comes back to
                        // onActivityResult.
                        ToastUtil.showShort("个人信息保存成功");
                        //支付界面
                        MyPayActivity.startActiity(this, info, REQUEST_OF_GO_TO_PAY);
                    }

                    break;
                case REQUEST_GET_ORDERINFO:
                    // The parser is cast by the token, and a response routed to the wrong token
                    // would fail this cast.
                    MyOrderUserInfoParser infoParser = (MyOrderUserInfoParser) resultData
                            .inflater();

                    MyOrderInfo orderInfo = infoParser.orderInfo;
                    if (orderInfo != null) {
                        if (tv_select_city_construct1 != null) {
                        }
                        if (tv_select_city_construct1 != null) {
                        }
                        // Prefilled fields can still be edited, because submit reads them again.
                        et_nick_name.setText(orderInfo.nick_name);
                        et_mobile.setText(orderInfo.mobile);
                        et_addr.setText(orderInfo.address);
                        et_height.setText(orderInfo.figure);
                        // An empty saved size restores the placeholder label, which submit then
                        // sends as an empty size.
                        if (!StringUtil.isEmptyString(orderInfo.tees_size))
                            tv_select_jacket.setText(orderInfo.tees_size);
                        else
                            tv_select_jacket.setText("上衣号码");
                        if (!StringUtil.isEmptyString(orderInfo.trousers_size))
                            tv_select_trousers.setText(orderInfo.trousers_size);
                        else
                            tv_select_trousers.setText("裤子号码");
                        if (!StringUtil.isEmptyString(orderInfo.shoes_size))
                            tv_select_shoes.setText(orderInfo.shoes_size);
                        else
                            tv_select_shoes.setText("鞋码");
                        // A saved city name also restores city_id, so a returning user can submit
                        // without opening the city picker.
                        if (!StringUtil.isEmptyString(orderInfo.city_name)) {
                            tv_select_city_construct1.setVisibility(View.GONE);
                            tv_select_city.setText(orderInfo.city_name);
                            city_id = orderInfo.city_id;
                        } else {
                            tv_select_city.setText("省、市、区");
                            tv_select_city_construct1.setVisibility(View.VISIBLE);
                        }
                        et_remarks.setText(orderInfo.memo);
                    }
                    break;
                case REQUEST_GET_CITY:
                    CityListParser cityListParser = (CityListParser) resultData
                            .inflater();
                    // The raw data string is parsed here into cityListParser.cityList before that
                    // list is read.
                    cityListParser.parser(resultData.getDataStr());
                    if (cityList != null)
                        cityList.clear();
                    // The field now points at the parser's list, and its order defines the city
                    // wheel indexes used by the listeners.
                    cityList = cityListParser.cityList;
                    if (cityList != null && cityList.size() > 0) {
                        for (int i = 0; i < cityList.size(); i++) {
                            SortCityInfo sortCityInfo = cityList.get(i);
                            List<SortCityInfo.Zone> zonesList = cityList
                                    .get(i).zonesList;
                            // Each city maps to its list of zones, and updateAreas reads these
                            // lists to fill the district wheel.
                            mDistrictDatasMap.put(sortCityInfo, zonesList);
                        }
                    }
                    break;
            }
        } else if (resultData != null) {
            // A response that is not a success is read as JSON, and its msg_text is shown as the
            // error toast.
            try {
                JSONObject json = new JSONObject(resultData.getDataStr());
                if (json != null && !"".equals(json)) {
                    String msg_text = json.optString("msg_text");
                    ToastUtil.showShort(msg_text);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc,
                           final int taskId, int token) {
        dismissDialog();
        if (responseCode == 401) {
            // A 401 response sends the user to login with request code 10, which onActivityResult
            // does not handle.
            LoginActivity.startLoginActivity(this, 10);
        }
        if (token == USERINFO_SAVE) {
            // Only the save request reports its failure here. A failure of the order info or city
            // list request just leaves the form or the picker empty.
            ToastUtil.showShort("保存失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful payment closes this screen and passes RESULT_OK on to the caller, and
        // any other result leaves the form open.
        if (requestCode == REQUEST_OF_GO_TO_PAY && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 设置尺码界面的值
     *
     * @param v
     * @param title
     */
    private void setUpCodeViews(View v, String title) {
        // The title goes into the one-entry array that setUpCodeData later binds to the province
        // wheel.
        mProvinceDatas[0] = title;
        mViewProvince = (WheelView) v
                .findViewById(R.id.id_province);
        mViewCity = (WheelView) v
                .findViewById(R.id.id_city);
        mViewDistrict = (WheelView) v
                .findViewById(R.id.id_district);
        mBtnConfirm = (TextView) v
                .findViewById(R.id.btn_confirm);
    }

    /**
     * 设置城市的值
     *
     * @param v
     */
    private void setUpCityViews(View v) {
        // The city layout is bound only through the city and district wheels, so mViewProvince is
        // left as it was.
        mViewCity = (WheelView) v
                .findViewById(R.id.id_city);
        mViewDistrict = (WheelView) v
                .findViewById(R.id.id_district);
        mBtnConfirm = (TextView) v
                .findViewById(R.id.btn_confirm);
    }

    /**
     * 设置尺码界面的监听
     */
    private void setUpCodeListener() {
        // 滚动监听
        mViewCity.addChangingListener(new OnWheelChangedListener() {
            // The sex and size wheels share one listener pattern: a change on the sex wheel
            // reloads the size list, and a change on the size wheel updates the current code.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The wheel index maps straight into sex, so index 1 selects "女", and the size
                // array for that sex is then loaded.
                mCurrentSex = sex[newValue];
                if (wheel == mViewCity) {
                    updateCode();
                } else if (wheel == mViewDistrict) {
                    // The index is used against the array stored for the current sex, which is the
                    // array updateCode bound to this wheel.
                    mCurrentCode = mCodeMap.get(mCurrentSex)[newValue];
                }
            }
        });
        mViewDistrict.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == mViewCity) {
                    updateCode();
                } else if (wheel == mViewDistrict) {
                    mCurrentCode = mCodeMap.get(mCurrentSex)[newValue];
                }
            }
        });
        // The confirm button goes to this activity's onClick under btn_confirm, where flag decides
        // the target field.
        mBtnConfirm.setOnClickListener(this);
    }

    /**
     * 设置城市的监听
     */
    private void setUpCityListener() {
        // 滚动监听
        mViewCity.addChangingListener(new OnWheelChangedListener() {
            // A change on the city wheel always reloads the district wheel through updateAreas,
            // which also resets the district name to the first zone.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The wheel index maps straight into cityList, because updateCities builds the
                // adapter from cityList in the same order. city_id is updated only on confirm.
                mCurrentSortCityInfo = cityList.get(newValue);
                if (wheel == mViewCity) {
                    updateAreas();
                } else if (wheel == mViewDistrict) {
                    mCurrentDistrictName = mDistrictDatasMap.get(
                            mCurrentSortCityInfo).get(newValue).zone_cn;
                }
            }
        });
        mViewDistrict.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == mViewCity) {
                    updateAreas();
                } else if (wheel == mViewDistrict) {
                    // The bounds check keeps a stale index from failing when the zone list of the
                    // new city is shorter or missing.
                    List<SortCityInfo.Zone> zones = mDistrictDatasMap.get(mCurrentSortCityInfo);
                    if (zones != null && newValue >= 0 && newValue < zones.size()) {
                        mCurrentDistrictName = zones.get(newValue).zone_cn;
                    }
                }
            }
        });
        mBtnConfirm.setOnClickListener(this);
    }

    /**
     * 设置城市的数据
     */
    private void setUpCityData() {
        // Seven rows are visible in the city popup, against three in the size popup.
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        // updateCities already calls updateAreas when it has data. The second call is enough to
        // refresh the districts for the current city, and it returns early when no list has
        // loaded.
        updateCities();
        updateAreas();
    }

    /**
     * 设置尺码界面的数据
     */
    private void setUpCodeData() {
        // The one-entry title array fills the province wheel, which only labels the popup.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        // 设置可见条目数量
        mViewProvince.setVisibleItems(3);
        mViewCity.setVisibleItems(3);
        mViewDistrict.setVisibleItems(3);
        // updateSex binds the sex wheel and then calls updateCode, so the size wheel starts on the
        // first size for "男".
        updateSex();
        updateCode();
    }

    /**
     * 更新市WheelView的信息
     */
    private void updateCities() {
        // When no city list has arrived yet, the wheels get no adapter and the popup opens empty.
        if (cityList != null && cityList.size() > 0) {
            // The selection resets to the first city each time the picker opens, so a previous
            // choice is not kept on the wheel.
            mCurrentSortCityInfo = cityList.get(0);

            String[] cities = new String[cityList.size()];
            for (int i = 0; i < cityList.size(); i++) {
                cities[i] = cityList.get(i).city_cn;
            }
            mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
            mViewCity.setCurrentItem(0);
            updateAreas();
        }
    }

    /**
     * 更新性别
     */
    private void updateSex() {
        // The current sex resets to the first entry to match setCurrentItem(0) below.
        mCurrentSex = sex[0];
        String sexes[] = sex;
        if (sexes == null) {
            sexes = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, sexes));
        mViewCity.setCurrentItem(0);
        updateCode();
    }

    /**
     * 更新尺码数据
     */
    private void updateCode() {
        // 尺码轮重置到第一项，当前尺码随之取第一项
        mCurrentCode = mCodeMap.get(mCurrentSex)[0];
        // The current code takes the first size, matching the wheel that is reset to position 0
        // below. For shoes with sex "女" that is "35".
        String codes[] = mCodeMap.get(mCurrentSex);

        if (codes == null) {
            codes = new String[]{""};
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, codes));
        mViewDistrict.setCurrentItem(0);
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateAreas() {
        if (cityList == null || cityList.isEmpty()) {
            return;
        }
        // The displayed city name comes from the wheel position, while the zone list comes from
        // mCurrentSortCityInfo. Both come from the same index of cityList, because the city
        // listener sets mCurrentSortCityInfo from newValue.
        int pCurrent = mViewCity.getCurrentItem();
        mCurrentCityName = cityList.get(pCurrent).city_cn;
        List<SortCityInfo.Zone> list = mDistrictDatasMap.get(mCurrentSortCityInfo);
        // A city without zones leaves the district wheel and mCurrentDistrictName as they were.
        if (list != null && list.size() > 0) {
            String[] areas = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                areas[i] = list.get(i).zone_cn;
            }
            mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this,
                    areas));
            mViewDistrict.setCurrentItem(0);
            // The first zone becomes the district, so confirming without scrolling gives
            // "city,first zone".
            mCurrentDistrictName = areas[0];
        }
    }

    private void initData() {
        // The city list arrives asynchronously, so it is missing if the city picker opens before
        // this response.
        GApp.instance().getWtHttpManager().getCitys(this, REQUEST_GET_CITY);
    }

    private void showPopUpCode(View v, String title) {
        // The keyboard is hidden and any open popup is closed, so only one popup exists at a time
        // and the popupWindow field always holds the current one.
        this.collapseSoftInputMethod();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // 设置滚动条渐变色
        WheelView.SHADOWS_COLORS = new int[]{0xE3E3E3, 0xEAE9E9, 0xCFE9E9E9};
        // A fresh view is inflated on each open, so the listeners added during setup attach to new
        // wheels and do not build up.
        View selectCodeView = LayoutInflater.from(this).inflate(
                R.layout.dialog_select_code, null);
        // The order matters: the views must be bound before the listeners are added and before the
        // data resets the wheels.
        setUpCodeViews(selectCodeView, title);
        setUpCodeListener();
        setUpCodeData();
        popupWindow = new PopupWindow(selectCodeView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Focusable together with outside touch and a transparent background lets a tap outside
        // the popup dismiss it.
        popupWindow.setFocusable(true); // 取得焦点
        // 设置PopupWindow外部可点击
        popupWindow.setOutsideTouchable(true);
        // 设置PopupWindow弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 获取控件的位置
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The popup sits at the bottom of the window, and its position does not depend on where
        // the tapped view is.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    private void showPopUpCity(View v) {
        this.collapseSoftInputMethod();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // 设置滚动条渐变色
        WheelView.SHADOWS_COLORS = new int[]{0xEFE9E9E9, 0xCFE9E9E9, 0x3FE9E9E9};
        View selectCityView = LayoutInflater.from(this).inflate(
                R.layout.dialog_select_citys, null);
        // The same sequence as showPopUpCode, using the city layout and the city setup methods.
        setUpCityViews(selectCityView);
        setUpCityListener();
        setUpCityData();
        popupWindow = new PopupWindow(selectCityView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true); // 取得焦点
        // 设置PopupWindow外部可点击
        popupWindow.setOutsideTouchable(true);
        // 设置PopupWindow弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 获取控件的位置
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The given context must be an Activity, because it is cast to start this screen for a result
     * under the given code.
     */
    public static void startThisActivity(Context activity, int code) {
        Intent intent = new Intent(activity,
                BeautifulPersonInfoActivity.class);
        ((Activity) activity).startActivityForResult(intent, code);
    }

    public void collapseSoftInputMethod() {
        // Hides the keyboard using the window token of the currently focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
