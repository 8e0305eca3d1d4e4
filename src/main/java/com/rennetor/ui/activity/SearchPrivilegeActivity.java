/*
 * Lets the user search by typing a keyword, by tapping a saved history entry, or by choosing
 * several labels from server-provided categories, then opens SearchPrivilegeResultActivity with
 * the response. onCreate loads the saved history into the static JSON array, wires the views, then
 * requests the label categories. The history strip and the category panel are both built by
 * getLabelItemView, whose type argument decides whether a tap searches at once or toggles
 * selection. Chosen labels are kept in selectedLabelMap and shown as removable chips in the search
 * bar, and search() sends a label or a keyword request depending on whether that map is empty.
 * Every request answers through onSuccessful or onNetError, which tell requests apart by token.
 */
package com.rennetor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.SearchLabelInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.entity.ShopLabelInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShopLabelListParser;
import com.rennetor.ui.adapter.ShopListAdapter;
import com.rennetor.ui.view.FlowLayout;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.rennetor.utils.Utils;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchPrivilegeActivity extends BaseActivity implements UICallBack,
        AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Message code for the delayed keyword search; the handler runs it only when keyword is
     * non-empty.
     */
    private static final int HANDLER_GET_GOODS_LIST = 1;
    /**
     * Request tokens passed to the HTTP manager and returned in the callbacks, so onSuccessful and
     * onNetError can tell the two requests apart.
     */
    private static final int REQUEST_GET_SEARCH_COUPON_LIST = 2;
    private static final int REQUEST_GET_COUPON_LABEL_LIST = 3;
    private ListView listView;
    private ShopListAdapter adapter;
    private EditText searchEditText;
    private View searchImageView;
    private View searchProgressBar;
    private View noDataLayout;
    private ScrollView labelLayout;
    private LinearLayout ll_shop_lable_content;
    private LinearLayout search_history_title;
    private FlowLayout labelHistoryLayout;
    private View searchLableScrollView;
    private LinearLayout searchLableLayout;//选中的标签
    /**
     * Maps each selected label id to its view in the category panel, so removing a chip can also
     * hide that view's check mark; its key set is the id list sent for a label search.
     */
    private HashMap<Long, View> selectedLabelMap = new HashMap<Long, View>();
    /**
     * Current query text: set by the text watcher, set to null when the box is cleared, and set to
     * the joined label names for a label search; it is forwarded to the result screen as
     * "keyword".
     */
    private String keyword = "";
    private ArrayList<SearchLabelInfo> searchLabelInfos;
    /**
     * Parameters of the last search request, kept so onSuccessful can pass them to the result
     * screen; a keyword request sets labelIds2 to null, and a label request sets key_word2 to "".
     */
    private String key_word2;
    private long[] labelIds2;
    private String search_type;
    /**
     * Search history read from the "search_coupon_list" preference; being static, it is shared by
     * every instance of this activity in the process.
     */
    private static JSONArray array = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_privilege);
        // History must be loaded before initData, because showSearchHistory reads the static
        // array.
        getSearchHistory();
        initView();
        initData();
        MobclickAgent.onEvent(this, "search_0");

    }

    /**
     * Reloads history from preferences, removes duplicates and writes the result back, so every
     * later render sees unique entries.
     */
    private void getSearchHistory() {
        try {
            String str = UserPrefManager.getPrefString("search_coupon_list", "");
            if (!TextUtils.isEmpty(str)) {

                // A stored string that is not a JSON array throws here; the catch only logs it,
                // and the array keeps its previous value.
                array = new JSONArray(str);
                Set<String> set = new HashSet<String>();
                for (int i = 0; i < array.length(); i++) {
                    set.add(array.getString(i));
                }
                // Rebuilding from a HashSet removes duplicates but does not keep the saved order,
                // so entries can show in any order.
                array = new JSONArray(set);

                if (array != null) {
                    UserPrefManager.setPrefString("search_coupon_list", array.toString());
                }
            } else {
                // With no saved history the array becomes empty rather than null, so
                // showSearchHistory still clears the strip.
                array = new JSONArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        searchEditText = (EditText) this.findViewById(R.id.searchEditText);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter starts a search, so one press gives one search;
                // other keys fall through to the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    search();
                    return true;
                }
                return false;
            }
        });

        searchImageView = this.findViewById(R.id.searchImageView);
        searchProgressBar = this.findViewById(R.id.searchProgressBar);
        noDataLayout = this.findViewById(R.id.searchNoDataLayout);
        labelLayout = (ScrollView) this.findViewById(R.id.labelLayout);
        ll_shop_lable_content = (LinearLayout) this.findViewById(R.id.ll_shop_lable_content);
        search_history_title = (LinearLayout) this.findViewById(R.id.search_history_title);
        // The history title depends on the raw preference string, not on the parsed array, so it
        // also shows when the stored text holds no entries.
        String str = UserPrefManager.getPrefString("search_coupon_list", "");
        if (!TextUtils.isEmpty(str)) {
            search_history_title.setVisibility(View.VISIBLE);
        } else {
            search_history_title.setVisibility(View.GONE);
        }
        labelHistoryLayout = (FlowLayout) this.findViewById(R.id.labelHistoryLayout);
        searchLableScrollView = this.findViewById(R.id.searchLableScrollView);
        searchLableLayout = (LinearLayout) this.findViewById(R.id.searchLableLayout);
        listView = (ListView) this.findViewById(R.id.listView);
        // The adapter starts with no data; the results themselves are shown in the result
        // activity.
        adapter = new ShopListAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchEditText.addTextChangedListener(searchTextWarcher);
        searchImageView.setOnClickListener(this);
        findViewById(R.id.clear_search).setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    /**
     * The last visibility call wins, so the screen opens in the label panel with the search
     * history, whether or not the label list arrives.
     */
    private void initData() {
        showSearchResultView();
        showSearchHistory();
        showContentLayout();
        getShopLabelListData();
    }

    /**
     * 显示搜索历史
     */
    private void showSearchHistory() {
        // labelList is a shared field, so it is cleared first; otherwise each call would append
        // the whole history again.
        labelList.clear();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ShopLabelInfo labelInfo = new ShopLabelInfo();
                try {
                    // If an entry cannot be read as a string, the label is still added with no
                    // name.
                    labelInfo.labelName = array.getString(i);

                    // Entries of type 2 are the only ones setLabelData2 places in the history
                    // strip.
                    labelInfo.labelType = 2;// 标签类型 2 是历史搜索记录
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                labelList.add(labelInfo);
            }
            // Rendering also switches the screen to the label panel through setLabelData2.
            setLabelData2(labelList);
        }
    }

    ArrayList<ShopLabelInfo> labelList = new ArrayList<>();

    /**
     * Rebuilds the history strip from scratch; each entry gets type 0, so tapping it searches that
     * text at once, and the analytics line number 8.
     */
    private void setLabelData2(ArrayList<ShopLabelInfo> labelList) {
        showLabelSearchView();
        labelHistoryLayout.removeAllViews();

        for (ShopLabelInfo info : labelList) {
            View view = getLabelItemView(info, 0, 8);
            switch (info.labelType) {
                case 2:
                    labelHistoryLayout.addView(view);
                    break;
            }
        }
    }

    public void showContentLayout() {
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Builds one row per category, with its name and a flow of toggleable labels.
     */
    private void setLabelData(ArrayList<SearchLabelInfo> searchLabelInfos) {
        showLabelSearchView();
        ll_shop_lable_content.removeAllViews();
        int count = 1;
        for (final SearchLabelInfo searchLabelInfo : searchLabelInfos) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_search_label, null);
            TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            FlowLayout labelStyleLayout =
                    (FlowLayout) view.findViewById(R.id.labelStyleLayout);
            tv_type.setText(searchLabelInfo.label_type_name + "：");
            count++;
            for (final ShopLabelInfo info : searchLabelInfo.labelList) {
                // Type 1 makes each label toggle its selection instead of searching right away.
                View labelItemView = getLabelItemView(info, 1, count);
                labelStyleLayout.addView(labelItemView);
            }
            ll_shop_lable_content.addView(view);
        }
    }

    /**
     * 创建标签视图并设置点击事件
     *
     * @param type 0: 点击即按关键字搜索；其他: 切换选中状态
     * @param line 统计事件的行号
     */
    private View getLabelItemView(ShopLabelInfo info, final int type, final int line) {
        final View labelView = LayoutInflater.from(this).inflate(R.layout.item_shop_label, null);
        ViewGroup.MarginLayoutParams cardLayoutParam =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLayoutParam.rightMargin = DensityUtil.dip2px(10);
        labelView.setLayoutParams(cardLayoutParam);

        View crownImageView = labelView.findViewById(R.id.crownImageView);
        final TextView lableTextView = (TextView) labelView.findViewById(R.id.lableTextView);
        final View selectedImageView = labelView.findViewById(R.id.selectedImageView);

        lableTextView.setText(info.labelName);
        if (info.labelType == ShopLabelInfo.TYPE_FAVOR) {
            lableTextView.setTextColor(getResources().getColor(R.color.color_f56050));
            lableTextView.setBackgroundResource(R.drawable.shop_lable_red_bg);
        } else {
            lableTextView.setTextColor(getResources().getColor(R.color.color_666666));
            lableTextView.setBackgroundResource(R.drawable.shape_gray_border2);
        }
        // A crown replaces the favour or grey background with the red-border one, because the
        // crown check runs after the type check.
        if (info.crown == 1) {
            crownImageView.setVisibility(View.VISIBLE);
            lableTextView.setBackgroundResource(R.drawable.shop_lable_red_border_bg);
        } else {
            crownImageView.setVisibility(View.INVISIBLE);
        }

        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SearchPrivilegeActivity.this, "couponsearch_item_" + line);

                // History entries (type 0) put their text in the box and search by keyword
                // straight away; the watcher then sets keyword to the same text.
                if (type == 0) {
                    keyword = info.labelName;
                    searchEditText.setText(info.labelName);
                    showProgressDialog("正在搜索，请稍候...");
                    getKeywordSearchCouponListData(info.labelName);
                } else {
                    // The check-mark visibility holds each view's selection state; unchecking
                    // removes both the chip and the map entry.
                    if (selectedImageView.getVisibility() == View.VISIBLE) {// 取消选中
                        selectedImageView.setVisibility(View.GONE);
                        removeSearchLable(info.labelId);
                    } else {
                        selectedImageView.setVisibility(View.VISIBLE);
                        // The map check stops a second chip for the same id if the view is checked
                        // again while its id is still mapped.
                        if (!selectedLabelMap.containsKey(info.labelId)) {
                            addSearchLable(info);
                            selectedLabelMap.put(info.labelId, labelView);
                        }
                    }
                }
            }
        });
        return labelView;
    }

    /**
     * 添加已选标签到搜索栏
     */
    private void addSearchLable(final ShopLabelInfo info) {
        TextView textView = new TextView(this);
        textView.setText(info.labelName);
        textView.setTextColor(getResources().getColor(R.color.color_main));
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawablePadding(DensityUtil.dip2px(5));

        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_red_edittext_del, 0);
        textView.setPadding(0, 0, DensityUtil.dip2px(10), 0);
        textView.setTag(info);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSearchLable(info.labelId);
            }
        });
        searchLableLayout.addView(textView);
        searchLableScrollView.setVisibility(View.VISIBLE);
        // While chips are shown, the edit box gets a single space, no hint and no cursor, so the
        // chips act as the query; removeSearchLable restores it when the last chip goes.
        searchEditText.setText(" ");
        searchEditText.setHint("");
        searchEditText.setCursorVisible(false);
        searchEditText.setMaxLines(0);
        Utils.showSoftInputMethod(searchEditText);
        // Asking again for the keyboard after the current message is handled repeats the request
        // once the view changes above have been applied.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInputMethod(searchEditText);

            }
        });
    }

    /**
     * 移除已选标签
     */
    private void removeSearchLable(long labelId) {
        // Removes the first chip whose tagged label id matches, then stops; ids with no chip leave
        // the layout unchanged.
        for (int i = 0; i < searchLableLayout.getChildCount(); i++) {
            View view = searchLableLayout.getChildAt(i);
            if (view != null && view.getTag() instanceof ShopLabelInfo) {
                ShopLabelInfo itemInfo = (ShopLabelInfo) view.getTag();
                if (itemInfo.labelId == labelId) {
                    searchLableLayout.removeView(view);// 删除下方已选标签
                    // When the last chip goes, the edit box gets back its empty text, hint, cursor
                    // and single line.
                    if (searchLableLayout.getChildCount() == 0) {
                        searchEditText.setText("");
                        searchEditText.setHint("搜索品牌/店铺名称");
                        searchEditText.setCursorVisible(true);
                        searchEditText.setMaxLines(1);
                    }
                    break;
                }
            }
        }

        // Unchecks the matching view in the category panel, if one was mapped.
        View labelView = selectedLabelMap.get(labelId);
        if (labelView != null) {
            View selectedImageView = labelView.findViewById(R.id.selectedImageView);
            if (selectedImageView != null) {
                selectedImageView.setVisibility(View.GONE);// 上方已选标签取消选中
            }
        }
        selectedLabelMap.remove(labelId);
        // With no selection left, the chip bar is hidden and the label panel shown again.
        if (selectedLabelMap.isEmpty()) {
            searchLableScrollView.setVisibility(View.GONE);
            searchEditText.setVisibility(View.VISIBLE);
            showLabelSearchView();
        }
        // Rebuilds history from preferences after each removal, so the strip matches the stored
        // list.
        getSearchHistory();
        showSearchHistory();
    }

    private TextWatcher searchTextWarcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (StringUtil.isEmptyString(str)) {
                keyword = null;
                adapter.setKeyword(null);
                adapter.refreshList(null);
                handler.removeMessages(HANDLER_GET_GOODS_LIST);
                showLabelSearchView();
                showSearchHistory();
            } else {
                if (!str.equals(keyword)) {
                    keyword = str;
                }
            }
        }
    };

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, the main
     * thread, and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_GET_GOODS_LIST:
                    // A query cleared during the delay is skipped here, so no empty search is
                    // sent.
                    if (!StringUtils.isEmpty(keyword)) {
                        getKeywordSearchCouponListData(keyword);
                    }
                    break;
            }
        }
    };

    /**
     * Page number sent with every search request; nothing in this class changes it from 1.
     */
    private int page = 1;

    /**
     * Debounces searches: each call cancels the pending message and schedules a new one 500 ms
     * ahead, so calls at 0, 200 and 400 ms lead to one search at 900 ms.
     */
    private void delayGetOnLineData() {
        if (this != null) {
            showSearchLoadingView();
            handler.removeMessages(HANDLER_GET_GOODS_LIST);
            handler.sendEmptyMessageDelayed(HANDLER_GET_GOODS_LIST, 500);
        }
    }

    /**
     * The four show* methods each set all five views, so exactly one of the loading, result, label
     * and no-data states is visible after each call.
     */
    private void showSearchLoadingView() {
        searchProgressBar.setVisibility(View.VISIBLE);
        searchImageView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        labelLayout.setVisibility(View.GONE);
    }

    private void showSearchResultView() {
        searchProgressBar.setVisibility(View.GONE);
        searchImageView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        labelLayout.setVisibility(View.GONE);
    }

    private void showLabelSearchView() {
        searchProgressBar.setVisibility(View.GONE);
        searchImageView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        labelLayout.setVisibility(View.VISIBLE);
    }

    private void showSearchNoDataView() {
        searchProgressBar.setVisibility(View.GONE);
        searchImageView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        labelLayout.setVisibility(View.GONE);
    }


    /**
     * Records the keyword-search parameters that onSuccessful forwards, then sends the request
     * with no label ids; the reply comes back with token REQUEST_GET_SEARCH_COUPON_LIST.
     */
    private void getKeywordSearchCouponListData(String keyWord) {
        search_type = "key_word";
        key_word2 = keyWord;
        labelIds2 = null;
        GApp.instance().getWtHttpManager().getSearchCouponList(this, "key_word", keyWord, page,
                null, REQUEST_GET_SEARCH_COUPON_LIST);
    }

    /**
     * Records the label-search parameters that onSuccessful forwards, then sends the request with
     * no keyword and the given ids under the same token as keyword searches.
     */
    private void getLabelSearchCouponListData(long labelIds[]) {
        search_type = "label";
        labelIds2 = labelIds;
        key_word2 = "";
        GApp.instance().getWtHttpManager().getSearchCouponList(this, "label", null, page, labelIds,
                REQUEST_GET_SEARCH_COUPON_LIST);
    }

    private void getShopLabelListData() {
        GApp.instance().getWtHttpManager().getCouponLabelList(this, REQUEST_GET_COUPON_LABEL_LIST);
    }

    /**
     * Collects the selected ids, builds a display keyword from their names and sends a label
     * search.
     */
    private void searchLabelOnLine() {
        // 搜索选定的标签
        keyword = "";
        long labelIds[] = new long[selectedLabelMap.size()];
        int count = 0;
        Iterator<Map.Entry<Long, View>> iterator = selectedLabelMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, View> next = iterator.next();
            long labelId = next.getKey();
            labelIds[count] = labelId;
            count++;
        }
        if (labelIds != null && labelIds.length > 0) {
            String key_word = "";
            // Names are found by walking the loaded categories, so searchLabelInfos must already
            // hold the label list; each match is put in front of the names found so far.
            for (final SearchLabelInfo searchLabelInfo : searchLabelInfos) {
                for (final ShopLabelInfo info : searchLabelInfo.labelList) {
                    for (int i = 0; i < labelIds.length; i++) {
                        if (labelIds[i] == info.labelId) {
                            key_word = info.labelName + "，" + key_word;
                        }
                    }

                }
            }
            // Cuts off the trailing separator; for matches "A" then "B" the string grows "A，" then
            // "B，A，" and ends as "B，A".
            keyword = key_word.substring(0, key_word.length() - 1);
            getLabelSearchCouponListData(labelIds);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item, meaning no row at that position, opens nothing.
        ShopBaseInfo item = adapter.getItem(position);
        if(item!=null){
            ShopDetailActivity.startThisActivity(this,item.shopId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.searchImageView:
                search();
                break;
            // Clearing empties the saved string; getSearchHistory then sets the array to an empty
            // one, and showSearchHistory empties the strip.
            case R.id.clear_search:
                UserPrefManager.setPrefString("search_coupon_list", "");
                getSearchHistory();
                showSearchHistory();
                MobclickAgent.onEvent(this, "couponsearch_3");

                search_history_title.setVisibility(View.GONE);
            default:
                break;
        }
    }

    /**
     * 搜索
     */
    private void search() {
        // With no labels chosen, the typed text is searched as a keyword; otherwise the chosen
        // labels are searched and the text is ignored.
        if (selectedLabelMap.isEmpty()) {
            String editTextStr = searchEditText.getText().toString();
            if (StringUtil.isEmptyString(editTextStr)) {
                ToastUtil.showShort("请输入搜索文字");
            } else {
                // The search runs only when the box text equals keyword, which the text watcher
                // keeps in step with typing.
                if (editTextStr.equals(keyword)) {
                    showProgressDialog("正在搜索，请稍候...");
                    if (array == null) {
                        array = new JSONArray();
                    }
                    // The new text is appended and saved, then getSearchHistory removes
                    // duplicates; history ["a","b"] after searching "a" becomes ["a","b","a"] and
                    // reloads as two entries.
                    array.put(editTextStr);

                    UserPrefManager.setPrefString("search_coupon_list", array.toString());
                    search_history_title.setVisibility(View.VISIBLE);
                    getSearchHistory();
                    showSearchHistory();
                    MobclickAgent.onEvent(this, "search_1");

                    keyword = editTextStr;
                    getKeywordSearchCouponListData(editTextStr);
                }
            }
        } else {
            showProgressDialog("正在搜索，请稍候...");
            searchLabelOnLine();
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // A null or unsuccessful result closes the dialog and shows the failure toast whichever
        // request it answers.
        if (resultData != null && resultData.isSuccess()) {
            dismissDialog();
            switch (token) {
                case REQUEST_GET_COUPON_LABEL_LIST:
                    // The category list is rendered only when the parser returns one; otherwise
                    // the panel keeps its old rows.
                    ShopLabelListParser lableP = (ShopLabelListParser) resultData.inflater();
                    searchLabelInfos = lableP.searchLabelInfos;
                    if (searchLabelInfos != null) {
                        setLabelData(searchLabelInfos);
                    }
                    break;
                case REQUEST_GET_SEARCH_COUPON_LIST:
                    // A successful search does not change this screen's lists; it hides the
                    // keyboard and opens the result screen with the query and the raw response.
                    hideInput(this, searchEditText);
                    Intent intent =
                            new Intent(SearchPrivilegeActivity.this, SearchPrivilegeResultActivity.class);
                    intent.putExtra("keyword", keyword);
                    intent.putExtra("search_type", search_type);// 标签搜索还是关键字搜索
                    intent.putExtra("key_word2", key_word2);// 关键字
                    intent.putExtra("labelIds2", labelIds2);// 标签
                    String couponListStr = resultData.getDataStr();
                    // A missing data string is sent as "", so the extra is never null.
                    if (couponListStr == null) {
                        couponListStr = "";
                    }
                    intent.putExtra("couponListStr", couponListStr);// 列表
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        } else {
            dismissDialog();
            ToastUtil.showShort("搜索失败");
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        dismissDialog();
        ToastUtil.showShort("网络不好，请稍后再试");
        // A failed label request returns to the label panel; a failed search shows the result list
        // instead.
        if (token == REQUEST_GET_COUPON_LABEL_LIST) {
            showLabelSearchView();
        } else {
            showSearchResultView();
        }
        // Removing the delayed message stops a pending search from firing.
        handler.removeMessages(HANDLER_GET_GOODS_LIST);
    }

    @Override
    public void onDestroy() {
        if (selectedLabelMap != null) {
            selectedLabelMap.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first clears every selected label, and a second press leaves the screen.
        if (selectedLabelMap != null && !selectedLabelMap.isEmpty()) {
            Iterator<Map.Entry<Long, View>> iterator = selectedLabelMap.entrySet().iterator();
            // The ids are copied out before any removal, because removeSearchLable changes
            // selectedLabelMap and doing it during iteration would throw
            // ConcurrentModificationException.
            long labelIds[] = new long[selectedLabelMap.size()];
            int count = 0;
            while (iterator.hasNext()) {
                Map.Entry<Long, View> next = iterator.next();
                long labelId = next.getKey();
                labelIds[count] = labelId;
                count++;
            }
            for (long labelId : labelIds) {
                removeSearchLable(labelId);
            }
            selectedLabelMap.clear();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from any started activity resets keyword, whatever the request or result.
        keyword = "";
    }

    /**
     * Hides the keyboard using the given view's window token; the view must be attached to a
     * window for this to have any effect.
     */
    private void hideInput(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
    }
}
