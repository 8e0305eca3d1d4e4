/*
 * Collects the shop, date and amount for a photographed receipt, then moves on to a confirmation
 * screen. onCreate reads a default shop id and the image paths, starts a network request for the
 * shop list, and tries to preselect the shop from the cached list. The list lives in allShopList.
 * getAllShopList fills it lazily from the on-disk cache, and onSuccessful replaces it, rewrites
 * the cache and refreshes the list if it is showing. Typing filters the list by name or pinyin
 * prefix. Picking a row or pressing finish sets shopBaseInfo, which setShopBaseLayout renders.
 * Next validates the inputs, and RESULT_OK from the confirm screen closes this screen with
 * RESULT_OK too.
 */
package com.rennetor.ui.scan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.EditReceiptShopListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.adapter.SearchShopListAdapter;
import com.rennetor.ui.view.ShopBaseLayout;
import com.rennetor.ui.view.indexlistview.CharacterParser;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.ToastUtil;
import com.rennetor.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 采集小票
 */
public class EditReceiptActivity extends BaseActivity implements
		OnClickListener, UICallBack {
	private TextView noticeTextView;

	// 店铺信息
	private ShopBaseLayout shopBaseLayout;
	private TextView noShopTextView;
	// 店铺名称
	private TextView shopTextView;

	// 时间
	private TextView dateTextView;

	// 金额
	private EditText priceEditText;

	// 店铺搜索列表
	private ListView shopListView;
	private SearchShopListAdapter shopListAdapter;
	private EditText searchEditText;
	/**
	 * Key under which the raw shop-list response text is saved and later read back by
	 * getAllShopList.
	 */
	private static final String RECEIPT_SHOP_LIST_CACHE_KEY = "receipt.shoplist";

	private ArrayList<String> imagePathList;

	private View finishBtn;
	private View listLayout;
	private View listLoadingLayout;
	/**
	 * Null until it is loaded from the cache or the network. The default-shop lookup, the search
	 * filter and the list display all read it.
	 */
	private ArrayList<ShopBaseInfo> allShopList = null;
	/**
	 * The currently chosen shop. Null means no known shop matched, and Next then builds a bare
	 * ShopBaseInfo from the typed name.
	 */
	private ShopBaseInfo shopBaseInfo = null;
	/**
	 * Any value of 0 or below, including the extra's default of 0, means no shop is preselected.
	 */
	private long defaultShopId = 0;

	private static final int GET_SHOP_LIST = 0;
	/**
	 * Request code for the confirm screen, matched in onActivityResult; GET_SHOP_LIST shares the
	 * value but is only used as a network token.
	 */
	private static final int RESULT_CONFIRM_RECIEPT = 0;

	/**
	 * 启动小票编辑页面，未拍小票时给出提示
	 * 
	 * @param activity
	 * @param shopId
	 * @param imagePathList
	 * @param requestCode
	 */
	public static void startThisActivity(Activity activity, long shopId,
			ArrayList<String> imagePathList, int requestCode) {
		// A null or empty list starts nothing, so the caller gets no activity result in that case.
		if (imagePathList != null && imagePathList.size() != 0) {
			Intent intent = new Intent(activity, EditReceiptActivity.class);
			intent.putExtra("shopId", shopId);
			intent.putExtra("imageList", imagePathList);
			activity.startActivityForResult(intent, requestCode);
		} else {
			ToastUtil.showShort("请先拍小票");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_receipt);
		Intent intent = getIntent();
		defaultShopId = intent.getLongExtra("shopId", 0);
		imagePathList = (ArrayList<String>) intent
				.getSerializableExtra("imageList");
		// initView must run first because initData writes to the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.titleTextView)).setText("完善小票信息");

		shopBaseLayout = (ShopBaseLayout) findViewById(R.id.shopBaseLayout);
		noShopTextView = (TextView) findViewById(R.id.noShopTextView);

		shopTextView = (TextView) findViewById(R.id.shopTextView);
		dateTextView = (TextView) findViewById(R.id.dateTextView);
		priceEditText = (EditText) findViewById(R.id.priceEditText);

		noticeTextView = (TextView) findViewById(R.id.noticeTextView);

		shopListView = (ListView) findViewById(R.id.shopListView);
		shopListAdapter = new SearchShopListAdapter(this);
		shopListView.setAdapter(shopListAdapter);
		shopListView.setOnItemClickListener(shopOnItemClick);

		searchEditText = (EditText) findViewById(R.id.searchEditText);

		finishBtn = findViewById(R.id.finishBtn);
		listLayout = findViewById(R.id.listLayout);
		listLoadingLayout = findViewById(R.id.loadingLayout);

		searchEditText.addTextChangedListener(searchTextWatcher);

		finishBtn.setOnClickListener(this);
		shopTextView.setOnClickListener(this);
		dateTextView.setOnClickListener(this);
		findViewById(R.id.nextBtn).setOnClickListener(this);
		listLoadingLayout.setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
	}

	private void initData() {
		// 获取店铺列表
		getShopList();
		// 设置默认店铺
		shopBaseInfo = getDefaultShop(defaultShopId);
		setShopBaseLayout();
		// 清除焦点
		priceEditText.clearFocus();
	}

	private ShopBaseInfo getDefaultShop(long shopId) {
		// Example: shopId 0 returns null without reading the cache. shopId 57 returns the first
		// entry whose shopId is 57, or null if there is no match or no list.
		if (shopId > 0) {
			ArrayList<ShopBaseInfo> list = getAllShopList();
			if (list != null) {
				for (ShopBaseInfo shop : list) {
					if (shopId == shop.shopId) {
						return shop;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 显示日期选择框
	 */
	private void showTimePicker() {
		int year = 2014;
		int month = 10;
		int day = 1;
		// The defaults above are replaced by today's date split from yyyy/MM/dd. A month part of
		// 03 becomes 3 and is passed as 2, because DatePickerDialog months are zero-based.
		String dateStr = TimeUtil.dateFormatToString(new Date(), "yyyy/MM/dd");
		if (!StringUtil.isEmptyString(dateStr)) {
			String[] darray = dateStr.split("/");
			year = Integer.valueOf(darray[0]);
			month = Integer.valueOf(darray[1]);
			day = Integer.valueOf(darray[2]);
		}
		DatePickerDialog dp = new DatePickerDialog(this,
				new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int y, int m, int d) {
						// Adds 1 back to the zero-based month and writes the date without zero
						// padding; month index 2 and day 5 end in /3/5. Next parses this text with
						// TimeUtil.parseStringToDate.
						String date = String.format("%d/%d/%d", y, m + 1, d);
						if (!StringUtil.isEmptyString(date)) {
							dateTextView.setText(date);
						}
					}
				}, year, month - 1, day);
		dp.show();
		noticeTextView.setVisibility(View.GONE);
	}

	private void hideSearchListView() {
		shopListView.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
		// The keyboard is hidden 500 ms later through a Handler on the calling thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Utils.hideSoftInputMethod(searchEditText);
			}
		}, 500);
	}

	private void setShopBaseLayout() {
		if (shopBaseInfo != null) {
			shopBaseLayout.setVisibility(View.VISIBLE);
			noShopTextView.setVisibility(View.GONE);

			shopBaseLayout.setShopBaseInfo(shopBaseInfo);
			shopTextView.setText(shopBaseInfo.shopName);
		} else {
			shopBaseLayout.setVisibility(View.GONE);
			noShopTextView.setVisibility(View.VISIBLE);
			// shopTextView is read before it is overwritten below. A name already shown gives the
			// not-yet-listed notice; an empty one gives the enter-a-name hint.
			if (!StringUtil.isEmptyString(shopTextView.getText().toString())) {
				noShopTextView.setText("本店铺暂未收录,稍后我们\n会手工匹配,请勿担心~");
			} else {
				noShopTextView.setText("填写店铺名称后可见\n店铺信息和返利条件");
			}
			// With no match, the label takes the raw search text, and Next later uses it as the
			// shop name.
			shopTextView.setText(searchEditText.getText().toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finishBtn:
			// 如果用户输入的与数据列表第一行店铺名完全一致，则选中该店铺，否则置空
			ShopBaseInfo info = shopListAdapter.getItem(0);
			if (info != null) {
				if (searchEditText.getText().toString()
						.equals(info.shopName)) {
					shopBaseInfo = info;
				} else {
					shopBaseInfo = null;
				}
			} else {
				shopBaseInfo = null;
			}
			hideSearchListView();
			setShopBaseLayout();
			break;

		case R.id.shopTextView:
			listLayout.setVisibility(View.VISIBLE);
			shopListView.setVisibility(View.VISIBLE);
			// A non-empty cached or downloaded list is shown at once. Otherwise the loading layout
			// stays up until onSuccessful hides it or a tap on it closes the list.
			ArrayList<ShopBaseInfo> list = getAllShopList();
			if (list != null && list.size() > 0) {
				listLoadingLayout.setVisibility(View.GONE);
				shopListAdapter.refreshList(list);
			} else {
				listLoadingLayout.setVisibility(View.VISIBLE);
			}
			Utils.showSoftInputMethod(searchEditText);
			break;

		case R.id.dateTextView:
			showTimePicker();
			break;

		case R.id.nextBtn:
			// 校验店铺、时间和价格后进入下一步
			if (StringUtil.isEmptyString(shopTextView.getText().toString())) {
				noticeTextView.setVisibility(View.VISIBLE);
				noticeTextView.setText("请先选择店铺");
				break;
			}
			if (StringUtil.isEmptyString(dateTextView.getText().toString())) {
				noticeTextView.setVisibility(View.VISIBLE);
				noticeTextView.setText("需要填写小票时间");
				break;
			}
			// A parse failure leaves time null, which falls into the not-after-today branch below.
			Date time = null;
			try {
				time = TimeUtil.parseStringToDate(dateTextView.getText()
						.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date today = new Date();
			if (time != null && time.compareTo(today) <= 0) {
				String price = priceEditText.getText().toString();
				if (StringUtil.isEmptyString(price)) {
					noticeTextView.setVisibility(View.VISIBLE);
					noticeTextView.setText("请先输入小票价格");
					break;
				}
				float priceFloat;
				try {
					// Text that cannot be parsed becomes 0, so it is rejected by the same check as
					// zero. For example, "." and "0.00" both fail the greater-than-0 test.
					priceFloat = Float.valueOf(price);
				} catch (NumberFormatException e) {
					priceFloat = 0;
				}
				if (priceFloat <= 0) {
					noticeTextView.setVisibility(View.VISIBLE);
					noticeTextView.setText("小票价格不能为零");
					break;
				}
				// With no matched shop, a new ShopBaseInfo that carries only the typed name is
				// passed on.
				if (shopBaseInfo == null) {
					shopBaseInfo = new ShopBaseInfo();
					shopBaseInfo.shopName = shopTextView.getText().toString();
				}
				ShoppingCheckActivity.startActivity(this, shopBaseInfo,
						priceFloat, dateTextView.getText().toString(),
						imagePathList, RESULT_CONFIRM_RECIEPT);
			} else {
				noticeTextView.setVisibility(View.VISIBLE);
				noticeTextView.setText("小票时间不得大于今天");
				break;
			}
			break;

		case R.id.loadingLayout:
			hideSearchListView();
			break;

		case R.id.backBtn:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the confirm screen is acted on: this screen then reports RESULT_OK
		// to its own caller and closes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_CONFIRM_RECIEPT:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	private OnItemClickListener shopOnItemClick = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Hides the list at once; hideSearchListView repeats this and also schedules hiding
			// the keyboard.
			shopListView.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			shopBaseInfo = shopListAdapter.getItem(position);
			setShopBaseLayout();
			hideSearchListView();
		}
	};

	private TextWatcher searchTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			// 当输入框内容改变后，根据筛选条件重新展示列表
			String filterStr = "";
			if (s != null) {
				filterStr = s.toString();
			}
			refreshShopListByKeyWord(filterStr);
		}

	};

	private void getShopList() {
		GApp.instance().getWtHttpManager()
				.getReceiptShopList(this, GET_SHOP_LIST);
	}

	/**
	 * 数据请求成功后的回调
	 */
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {

		// A null or unsuccessful result changes nothing here.
		if (resultData != null && resultData.isSuccess()) {
			switch (token) {
			case GET_SHOP_LIST:
				EditReceiptShopListParser parser = (EditReceiptShopListParser) resultData
						.inflater();
				if (parser != null) {
					// The raw response is cached only when external storage is present, which is
					// the same check getAllShopList makes before reading.
					if (FileUtil.isHasSdcard()) {
						CacheFileUtil.saveCache(RECEIPT_SHOP_LIST_CACHE_KEY,
								resultData.getDataStr());
					}
					// Network data replaces any list loaded earlier from the cache.
					allShopList = parser.shopList;

					// 如果数据返回较晚，导致当前是显示数据，则重新加载数据
					if (listLayout.getVisibility() == View.VISIBLE) {
						if (StringUtil.isEmptyString(searchEditText.getText()
								.toString())) {
							shopListAdapter.refreshList(allShopList);
						} else {
							refreshShopListByKeyWord(searchEditText.getText()
									.toString());
						}
					}
					// Preselection is retried only while no shop is set, so a shop the user has
					// already picked is kept.
					if (shopBaseInfo == null) {
						shopBaseInfo = getDefaultShop(defaultShopId);
						setShopBaseLayout();
					}

					listLoadingLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	private void refreshShopListByKeyWord(String filterStr) {
		ArrayList<ShopBaseInfo> filteredList = null;
		// An empty filter shows the whole list. If no list is available, null reaches the adapter
		// in either branch.
		if (TextUtils.isEmpty(filterStr)) {
			filteredList = getAllShopList();
		} else {
			// This local shadows the field, and getAllShopList may fill the field from the cache
			// first.
			ArrayList<ShopBaseInfo> allShopList = getAllShopList();

			if (allShopList != null) {
				filteredList = new ArrayList<ShopBaseInfo>();
				for (ShopBaseInfo shop : allShopList) {
					String shopName = shop.shopName;
					String pinyin = CharacterParser.getInstance().getSelling(
							shopName);
					// 店铺名包含输入内容或拼音以输入内容开头均可匹配
					if (shopName.toLowerCase().indexOf(filterStr.toLowerCase()) != -1
							|| pinyin.startsWith(filterStr.toString())) {
						filteredList.add(shop);
					}
				}
			}
		}
		shopListAdapter.setKeyword(filterStr);
		shopListAdapter.refreshList(filteredList);
	}

	private ArrayList<ShopBaseInfo> getAllShopList() {
		// The cache is read and parsed synchronously only while no list is held and external
		// storage exists. A missing or empty cache leaves the field null.
		if (allShopList == null && FileUtil.isHasSdcard()) {
			String cacheJson = CacheFileUtil
					.getCacheSync(RECEIPT_SHOP_LIST_CACHE_KEY);
			if (!StringUtil.isEmptyString(cacheJson)) {
				EditReceiptShopListParser parser = new EditReceiptShopListParser();
				parser.parser(cacheJson);
				allShopList = parser.shopList;
			}
		}
		return allShopList;
	}

	/**
	 * 数据请求失败后的回调
	 */
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		switch (token) {
		case GET_SHOP_LIST:
			// On failure, the list is closed and a toast is shown. The loading layout is left as
			// it was.
			shopListView.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			ToastUtil.showShort("获取店铺列表失败");
			break;
		default:
			break;
		}
	}
}
