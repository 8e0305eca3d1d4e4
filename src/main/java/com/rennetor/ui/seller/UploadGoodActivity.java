/*
 * Lets a seller create a new product or edit an existing one, with name, price, optional discount,
 * a required description, up to nine pictures and an optional stamp. onCreate switches to edit
 * mode when a goods object is passed in. init builds the form only when the user is signed in;
 * otherwise it opens the sign-in screen and runs again once that returns OK. Every network answer
 * comes back through onSuccessful or onNetError, and the token picks the branch. Chosen pictures
 * are compressed on a worker thread and handed to the picture grid through updateHandler.
 */
package com.rennetor.ui.seller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.data.ShopInfoDB;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.GoodsDetailInfo;
import com.rennetor.entity.StampBaseInfo;
import com.rennetor.network.WTHttpManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.GoodsDetailParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.StampInfoParser;
import com.rennetor.network.http.packet.UploadGoodsParser;
import com.rennetor.ui.activity.GoodsDetailActivity2;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.ui.view.InnerGridView;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class UploadGoodActivity extends NetActivity implements View.OnClickListener,UICallBack {
	
	public static final String GOODS = "good";
	
	/**
	 * Serves twice: as the request code for the sign-in screen, checked in onActivityResult, and
	 * as the network token of the product detail request, checked in onSuccessful.
	 */
	private static final int REQUEST_GET_GOODS_DETAIL = 15;
	private View redHintView1;
	private View redHintView2;
	private EditText goodNameEt;
	private EditText goodPriceEt;
	private EditText discoutPriceEditText;
	private EditText goodDescEt;
	private TextView submitBtn;
	private RecPicListAdapter adapter;
	private TextView addStampTv = null;
	private InnerGridView gv;
	private InnerGridView stampGv;
	private StampListAdapter stampAdapter;
	/**
	 * shopId and senderId are filled from the signed-in user in init and stay 0 while signed out.
	 */
	private long shopId = 0;
	private long senderId = 0;
	/**
	 * Id of the chosen stamp; 0 means none, because the stamp grid only marks a row when stampId
	 * is above 0.
	 */
	private long stampId = 0;
	/**
	 * Server-side image paths the seller removed from the grid in edit mode; submitEdit sends them
	 * so the server can drop them.
	 */
	private ArrayList<String> delImageList = new ArrayList<String>(); 
	private static int CODE_SAVE_REC = 224;
	/**
	 * Tokens tell onSuccessful which request answered; their values 0, 1 and 3 differ from each
	 * other and from REQUEST_GET_GOODS_DETAIL (15).
	 */
	private static int TOKEN_EDIT_GOODS = 0;
	private static int TOKEN_SAVE_GOODS = 1;
	private static int TOKEN_GET_STAMPS = 3;
	/**
	 * The goods being edited: first the object passed in, later replaced by the server copy, and
	 * after a saved edit handed back to the caller with the new values.
	 */
	private  GoodsBaseInfo editGoodsInfo;

	private boolean isEditMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_goods);
		Intent intent = getIntent();
		// Edit mode needs the extra to hold a non-null object; without it the screen creates a new
		// product.
		if (intent.hasExtra("goods")) {
			editGoodsInfo = (GoodsBaseInfo) intent.getSerializableExtra("goods");
			if (editGoodsInfo != null) {
				isEditMode = true;
			}
		}
		init();
	}

	/**
	 * Can run twice: from onCreate, and again when sign-in returns OK. Signed out, it only sets
	 * the title and button and opens the sign-in screen, so the form's views stay null until the
	 * second run.
	 */
	private void init() {
		submitBtn =new TextView(this);
		submitBtn.setText("发布");
		submitBtn.setTextColor(getResources().getColor(R.color.white));
		submitBtn.setTextSize(15);
		submitBtn.setBackgroundResource(R.drawable.shape_white_border_bg);
		int dip5 = DensityUtil.dip2px(5);
		submitBtn.setPadding(dip5*2, dip5, dip5*2, dip5);
		if(!isEditMode){
			setTitleView("上传新产品",submitBtn);
		}else{
			setTitleView("编辑单品",submitBtn);
			// Issued before the sign-in check, so in edit mode the request also goes out while
			// signed out; its answer is handled in onSuccessful under REQUEST_GET_GOODS_DETAIL.
			httpGetProduct();
		}
		if(GApp.instance().isLogin()){
			shopId = GApp.instance().getUserInfo().shopId;
			senderId = GApp.instance().getUid();
			gv = (InnerGridView) findViewById(R.id.pic_gv);
			findViewById(R.id.backBtn).setOnClickListener(this);
			findViewById(R.id.tv_preview).setOnClickListener(this);
			goodNameEt = (EditText)findViewById(R.id.et_goods_name);
			goodPriceEt = (EditText)findViewById(R.id.et_goods_price);
			discoutPriceEditText = (EditText)findViewById(R.id.discoutPriceEditText);
			goodDescEt = (EditText)findViewById(R.id.et_goods_desc);
			goodDescEt.setHint(Html.fromHtml("<font color='#aaaaaa'>点此输入商品描述</font>" +
					"<font color='#7ff56050'>(必填)</font>"));
			
			addStampTv  = (TextView) findViewById(R.id.tv_add_pics);
			redHintView1 = findViewById(R.id.redHintView1);
			redHintView2 = findViewById(R.id.redHintView2);
			addStampTv.setText("点此添加图章(可选)");
			addStampTv.setOnClickListener(this);
			adapter = new RecPicListAdapter();
			gv.setAdapter(adapter);
			goodDescEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// The red hint beside the required description shows only while the field is
					// empty.
					redHintView2.setVisibility(s.length()==0?View.VISIBLE:View.GONE);
				}
			});
			// Runs after the adapter is set, because initData hands the existing pictures to it.
			initData();
			findViewById(R.id.backBtn).setOnClickListener(this);
		}else{
			// onActivityResult runs init again on RESULT_OK and closes this screen otherwise.
			LoginActivity.startLoginActivity(this,REQUEST_GET_GOODS_DETAIL);
		}
		submitBtn.setOnClickListener(this);
	}
	
	private void httpGetProduct() {
		long goodsId = editGoodsInfo.goodsId;
		GApp.instance().getWtHttpManager().getGoodsDetail(this, goodsId, REQUEST_GET_GOODS_DETAIL);
	}
	
	/**
	 * Each call builds a new dialog and adapter over the shared stampList, so the grid shows
	 * whatever the last stamp request stored. Tapping a stamp sets stampId and the label, moves
	 * the check mark and closes the dialog.
	 */
	private void showPopu() {
		View conv = LayoutInflater.from(this).inflate(R.layout.view_stamps_show, null);
		stampGv = (InnerGridView) conv.findViewById(R.id.gv_stamps);
		conv.findViewById(R.id.bt_close).setOnClickListener(this);
		stampAdapter = new StampListAdapter();
		stampGv.setAdapter(stampAdapter);
		stampGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
				// getItemId returns the position, so id is the index into stampList.
				final int pos = (int) id;
				if(stampSelected!=null){
					stampSelected.setSelected(false);
				}
				View stampv = view.findViewById(R.id.item_stamp_select);
				
				addStampTv.setText(stampList.get(pos).stampName );
				stampId = stampList.get(pos).stampId;
				// Only the grid's visible children are walked: the tapped row's check view is
				// selected and every other one is cleared.
				for(int i=0; i<parent.getChildCount(); i++){
					View child = parent.getChildAt(i);
					if(child!=null){
						View cch = child.findViewById(R.id.item_stamp_select);
						if(cch==stampv){
							cch.setSelected(true);
						}else{
							cch.setSelected(false);
						}
					}
				}
				stampv.setSelected(true);
				stampDialog.dismiss();
			}
		});
		stampDialog = OptionDialog.showSimpleViewDialog(this, conv);
	}
	
	/**
	 * Copies editGoodsInfo into the form in edit mode, then asks for the stamp list in both modes.
	 * Called from init and again when the server copy of the goods arrives.
	 */
	private void initData(){
		if(isEditMode){
			goodNameEt.setText(editGoodsInfo.goodName);
			// A price of 0 or less leaves the field blank; for example, a stored 0 shows as empty,
			// so the required-price check applies on submit.
			if (editGoodsInfo.getPrice()<=0) {
				goodPriceEt.setText("");
			}else {				
				goodPriceEt.setText(""+editGoodsInfo.getPrice());
			}
			if (editGoodsInfo.getDiscountPrice()<=0) {
				discoutPriceEditText.setText("");
			}else {				
				discoutPriceEditText.setText(""+editGoodsInfo.getDiscountPrice());
			}
			// Existing images are marked isUrl so they load from the server and are not uploaded
			// again; refreshList adopts this list as the adapter's backing list.
			if (editGoodsInfo.imgIds!=null) {
				PicInfo picInfo;
				ArrayList<PicInfo> list = new ArrayList<PicInfo>();
				for(String img:editGoodsInfo.imgIds){
					picInfo = new PicInfo();
					picInfo.path = img;
					picInfo.isUrl = true;
					list.add(picInfo);
				}
				adapter.refreshList(list);
			}
			goodDescEt.setText(editGoodsInfo.desc);
			// Set before getStamps so the stamp answer can show the stored stamp's name.
			stampId = editGoodsInfo.getStampId();
		}
		getStamps();
	}
	
	/**
	 * The answer arrives in onSuccessful under TOKEN_SAVE_GOODS; images holds only local file
	 * paths.
	 */
	public void submit(String proName,float price,float discountPrice,
			String desc,long stampId,ArrayList<String> images){
		showProgressDialog("正在上传数据...");
		GApp.instance().getWtHttpManager().uploadGoods(this, shopId, senderId, proName, price, discountPrice,
				desc, stampId, images,TOKEN_SAVE_GOODS);
	}
	
	/**
	 * The answer arrives under TOKEN_EDIT_GOODS; delImages are removed server paths and images are
	 * new local files only.
	 */
	public void submitEdit(long goodsId,String proName,float price,float discountPrice,
			String desc,long stampId,ArrayList<String> delImages,ArrayList<String> images){
		showProgressDialog("正在上传数据...");
		GApp.instance().getWtHttpManager().uploadEditGoods(this, goodsId, shopId, senderId, proName, price,discountPrice,
				desc, stampId,delImages,images,TOKEN_EDIT_GOODS);
	}
	/**
	 * 获取图章
	 */
	private void getStamps() {
		// The answer is handled in onSuccessful under TOKEN_GET_STAMPS.
		GApp.instance().getWtHttpManager().getStampsForGoods(this, TOKEN_GET_STAMPS);
	}

	@Override
	public void onClick(View v) {
		// Submit checks in this order: name, price, description, at least one picture, then a
		// discount below the price. The first failure shows a toast and stops.
		if(v == submitBtn){
			String goodName = goodNameEt.getText().toString();
			String goodDesc = goodDescEt.getText().toString();
			String goodPrice = goodPriceEt.getText().toString();
			if(goodName==null || "".equals(goodName)){
				ToastUtil.showShort("请填写单品名称！");
				return;
			}else if (StringUtil.isEmptyString(goodPrice)) {
				ToastUtil.showShort("请填写单品价格！");
				return;
			}else if(goodDesc==null || "".equals(goodDesc)){
				ToastUtil.showShort("请填写上新商品描述！");
				return;
			}
			float price = 0;
			if(!(goodPrice==null || "".equals(goodPrice))){
				// Text that does not parse as a number counts as 0, which the check below rejects.
				try {
					price = Float.valueOf(goodPrice);
				} catch (NumberFormatException e) {
					price = 0;
				}
			}
			// The adapter's list holds only pictures, never the add tile, so its size counts real
			// images.
			ArrayList<PicInfo> picList = adapter.getList();
			if(picList==null || picList.size()<=0){
				ToastUtil.showShort("请添加单品图片！");
				return;
			}
			// Only local pictures are sent; server pictures stay unless their paths are in
			// delImageList.
			ArrayList<String> pics = new ArrayList<String>();
			for(int i=0;i<picList.size();i++){
				PicInfo picInfo = picList.get(i);
				if (!picInfo.isUrl) {
					pics.add(picInfo.path);
				}
			}
			float discountPrice = 0;
			if(!StringUtil.isEmptyString(discoutPriceEditText.getText().toString())){
				try {
					discountPrice = Float.valueOf(discoutPriceEditText.getText().toString());
				} catch (NumberFormatException e) {
					discountPrice = 0;
				}
			}
			// An empty discount counts as 0. Example: price 12.5 with no discount passes, since 0
			// < 12.5; price 10 with discount 10 or 12 fails.
			if (discountPrice>=price) {
				ToastUtil.showShort("折扣价必须小于原价");
				return;
			}
			// The new values are written into editGoodsInfo before sending, because onSuccessful
			// returns this same object to the caller.
			if (isEditMode && editGoodsInfo!=null) {
				editGoodsInfo.goodName = goodName;
				editGoodsInfo.setPrice(price);
				editGoodsInfo.setDiscountPrice(discountPrice);
				editGoodsInfo.desc = goodDesc;
				editGoodsInfo.setStampId(stampId);
				submitEdit(editGoodsInfo.goodsId, goodName, price,discountPrice, goodDesc, stampId, delImageList, pics);
			} else {				
				submit(goodName, price,discountPrice, goodDesc, stampId, pics);
			}
		}else{
			switch (v.getId()) {
			case R.id.backBtn:
				onBackPressed();
				break;
			case R.id.tv_add_pics:
				showPopu();
				break;
			// Preview needs only a name and a description; price and discount fall back to 0, and
			// pictures may be empty. Both local and server paths go into imgIds.
			case R.id.tv_preview:
				GoodsDetailInfo info = new GoodsDetailInfo();
				String goodName1 = goodNameEt.getText().toString();
				String goodDes1 = goodDescEt.getText().toString();
				String goodPrice1 = goodPriceEt.getText().toString();
				if(goodName1==null || "".equals(goodName1)){
					ToastUtil.showShort("请填写上新商品名称！");
					return;
				}
				if(goodDes1==null || "".equals(goodDes1)){
					ToastUtil.showShort("请填写上新商品描述！");
					return;
				}
				float price1 = 0;
				if(!(goodPrice1==null || "".equals(goodPrice1))){
					try {
						price1 = Float.valueOf(goodPrice1);
					} catch (NumberFormatException e) {
						price1 = 0;
					}
				}
				float discountPrice = 0;
				if(!StringUtil.isEmptyString(discoutPriceEditText.getText().toString())){
					try {
						discountPrice = Float.valueOf(discoutPriceEditText.getText().toString());
					} catch (NumberFormatException e) {
						discountPrice = 0;
					}
				}
				
				ArrayList<PicInfo> list = adapter.getList();
				ArrayList<String>       imgArr = new ArrayList<String>();
				for(int i=0;i<list.size();i++){
					PicInfo picInfo = list.get(i);
					imgArr.add(picInfo.path);
				}
				info.desc = goodDes1;
				info.setStampId(stampId);
				info.goodName = goodName1;
				info.setPrice(price1);
				info.setDiscountPrice(discountPrice);
				info.imgIds = imgArr.toArray(new String[imgArr.size()]);
				info.updateTimeStr = "未发布";
				// Shop details come from local storage, looked up by the signed-in user's shop id.
				info.shopBaseInfo = ShopInfoDB.getShopInfo(GApp.instance().getUserInfo().shopId);
				GoodsDetailActivity2.startThisActivity(this, info);
				break;
			// Close button inside the stamp dialog built by showPopu, which registers this
			// activity as its listener.
			case R.id.bt_close:
				if(stampDialog!=null){
					stampDialog.dismiss();
				}
				break;
			}
		}
	}
	
	/**
	 * Clears the form after a successful new upload so another product can be entered;
	 * refreshList(null) empties the picture list in place and shows its red hint again.
	 */
	public void reset(){
		adapter.refreshList(null);
		addStampTv.setText("");
		goodDescEt.setText("");
		goodNameEt.setText("");
		goodPriceEt.setText("");
		addStampTv.setText("点此添加图章（可选）");
	}
	
	/**
	 * Kept in a field so the dialog's own buttons can dismiss it.
	 */
	Dialog stopDialog = null;
	@Override
	public void onBackPressed() {
		// Asks before leaving only when the grid holds at least two pictures; with one picture,
		// back closes at once.
		if(adapter.getList()!=null&&adapter.getList().size()>1){
			stopDialog = OptionDialog.showSingleDialog(this, null, "离开本界面会放弃已添加的内容！", "留下", "离开", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopDialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopDialog.dismiss();
					finish();
				}
			});
		}else{
			finish();
		}
	}
	
	/**
	 * stampSelected is the check view of the row last bound as matching stampId; a stamp tap
	 * clears its selection.
	 */
	private Dialog stampDialog = null;
	private View stampSelected =  null;
	/**
	 * Filled by the stamp response and shared by showPopu, its adapter and onSuccessful.
	 */
	ArrayList<StampBaseInfo> stampList = new ArrayList<StampBaseInfo>();
	
	public class StampListAdapter extends BaseAdapter{
		

		@Override
		public int getCount() {
			return stampList.size();
		}

		@Override
		public Object getItem(int position) {
			return stampList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int pos, View conv, ViewGroup parent) {
			StampTemp temp = null;
			if(conv != null && conv.getTag() != null ) {
				temp  = (StampTemp) conv.getTag();
			}else {
				conv = LayoutInflater.from(UploadGoodActivity.this).inflate(R.layout.item_stamp_pic, null);
				temp = new StampTemp();
				temp.stampIv = (ImageView) conv.findViewById(R.id.item_stamp_pic);
				temp.checkIv = (ImageView) conv.findViewById(R.id.item_stamp_select);
				conv.setTag(temp);
			}
			// Marks the row whose stamp matches stampId and remembers its check view in
			// stampSelected.
			if(stampId>0 && stampId==stampList.get(pos).stampId){
				temp.checkIv.setSelected(true);
				stampSelected = temp.checkIv;
			}
			// Stamp images are cached in memory only and show the default stamp icon while loading
			// or on failure.
			ImageLoader.getInstance().displayImage(StampBaseInfo.getStampUrl(stampList.get(pos).stampId),
					temp.stampIv, new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.icon_default_stamp).showImageOnFail(R.drawable.icon_default_stamp).cacheInMemory(true)
							.cacheOnDisk(false).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
							.bitmapConfig(Bitmap.Config.ARGB_4444).build());
			return conv;
		}
		public class StampTemp{
			public ImageView stampIv;
			public ImageView checkIv;
		}
	}

		/**
		 * Request codes: 223 is picture selection, CODE_SAVE_REC a save screen, 11 the result
		 * screen after a new upload, and REQUEST_GET_GOODS_DETAIL the sign-in screen.
		 */
		@Override
		protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(requestCode == 223){
				if(resultCode==RESULT_OK && data !=null ){
					final ArrayList<String> pics = data.getStringArrayListExtra("list");
					if(pics ==null ||pics.size() == 0 ){
						return ;
					}
					showProgressDialog("处理中,请稍候...");
					// Compression runs off the main thread. Each file posts what=1 with the path
					// FileUtil.getComp returns, and a final what=2 closes the progress dialog once
					// all are done.
					new Thread(){
						@Override
						public void run() {
							for (int i = 0; i < pics.size(); i++) {
								String fn = FileUtil.getComp(pics.get(i),640);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = fn;
								updateHandler.sendMessage(msg);
							}
							updateHandler.sendEmptyMessage(2);
						}
					}.start();
				}
			}else if(requestCode == CODE_SAVE_REC){
				if(resultCode==RESULT_OK){
					setResult(RESULT_OK);
					finish();
				}else{
					setResult(RESULT_CANCELED);
				}
			}else if(requestCode == 11){
				if(resultCode==RESULT_OK){
					finish();
				}else{
					// Back from the result screen without OK after a successful upload: the stamp
					// and the form are cleared for another product.
					if(isSuccess){
						stampId = 0 ;
						reset();
					}
				}
			}else if(requestCode == REQUEST_GET_GOODS_DETAIL){
				// Signed in: clear the stamp and build the form again. Cancelled: leave.
				if(resultCode==RESULT_OK){
					stampId = 0 ;
					init();
				}else{
					finish();
				}
			}
		}
	
	/**
	 * Created with the activity on the main thread, so the adapter and dialog are touched there
	 * and not on the compression thread. addToList caps the grid at nine: with five pictures held
	 * and six chosen, four are added and two dropped.
	 */
	Handler updateHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				if(adapter!=null){
					String fn = (String) msg.obj;
					adapter.addToList(fn);
				}
			}else if(msg.what==2){
				dismissDialog();
			}
		}
	};

	public class RecTemp{
		ImageView picIv;
		ImageView delIv;
	}

	/**
	 * Picture grid of up to nine images, plus a trailing add tile while fewer than nine are
	 * present.
	 */
	public class RecPicListAdapter extends BaseAdapter{
		private ArrayList<PicInfo> picList = new ArrayList<PicInfo>();

		/**
		 * Example: 3 pictures give 4 cells, the last being the add tile; 9 pictures give 9 cells
		 * and no add tile.
		 */
		@Override
		public int getCount() {
			if(picList == null){
				return 1;
			}else{
				if(picList.size() == 9 ){
					return picList.size() ;
				}
				return picList.size() + 1;
			}
		}

		@Override
		public Object getItem(int pos) {
			return picList == null?null:picList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int pos, View conv, ViewGroup parent) {
			RecTemp temp = null;
			if (conv != null && conv.getTag()!=null) {
				temp = (RecTemp) conv.getTag();
			} else {
				conv = LayoutInflater.from(UploadGoodActivity.this).inflate(R.layout.item_good_pic, null);
				temp = new RecTemp();
				temp.picIv = (ImageView) conv.findViewById(R.id.item_good_pic);
				temp.delIv = (ImageView) conv.findViewById(R.id.item_good_pic_del);
				conv.setTag(temp);
			}
			// The add tile is the last cell while fewer than nine pictures exist; its delete icon
			// is hidden.
			if(picList ==null || ( picList.size()<9 && pos==this.getCount()-1)){
				temp.picIv.setImageResource(R.drawable.icon_add);
				temp.delIv.setVisibility(View.GONE);
			}else{
				temp.delIv.setVisibility(View.VISIBLE);
				final  RecTemp newTemp = temp;
				if(pos<picList.size()){
					PicInfo picInfo = picList.get(pos);
					String url = null;
					// Local files load through the file scheme; server paths load through their
					// thumbnail URL.
					if (!picInfo.isUrl) {						
						url = ImageDownloader.Scheme.FILE.wrap(picInfo.path);
					} else {
						url = WTHttpManager.getThumImgUrl(picInfo.path);
					}
					// The cell switches to center crop only once loading completes.
					ImageLoader.getInstance().displayImage(url, temp.picIv, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							newTemp.picIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
					});
				}
			}
			// pos is captured at bind time. Removing a server picture records its path in
			// delImageList before refreshList redraws the grid and updates the hint.
			temp.delIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pos<picList.size()){
						PicInfo picInfo = picList.get(pos);
						if (picInfo!=null && picInfo.isUrl) {
							
							delImageList.add(picInfo.path);
						}
						picList.remove(pos);
						refreshList(picList);
					}
				}
			});
			// Only the last cell opens the picture picker with request 223; its result comes back
			// in onActivityResult.
			temp.picIv.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pos==getCount()-1){
						SelectPicActivity.startSelectPicActivity(UploadGoodActivity.this, 223);
					}
				}
			});
			return conv;
		}
		
		/**
		 * null empties the current list in place; any other list becomes the backing list itself,
		 * so later removals also change the caller's list.
		 */
		public  void refreshList(ArrayList<PicInfo> list){
			if(list==null){
				if(this.picList!=null)
					picList.clear();
			}else{
				picList = list;
			}
			this.notifyDataSetChanged();
			// The red picture hint shows only while no picture is held.
			if(picList ==null || picList.size()==0){
				redHintView1.setVisibility(View.VISIBLE);
			}else{
				redHintView1.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Appends a local picture only while fewer than nine are held; past that the path is
		 * ignored, but the hint is still updated.
		 */
		public  void addToList(String path){
			if(picList!=null&&picList.size()<9){
				PicInfo in = new PicInfo();
				in.path = path;
				picList.add(in);
				adapter.notifyDataSetChanged();
			}
			if(picList ==null || picList.size()==0){
				redHintView1.setVisibility(View.VISIBLE);
			}else{
				redHintView1.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Returns the backing list itself, not a copy.
		 */
		public ArrayList<PicInfo> getList(){
			return picList;
		}
	}
	public class PicInfo{
		public String path; //网络地址，或者本地地址
		/**
		 * true for pictures from the goods record: shown by thumbnail URL, never uploaded, and
		 * added to delImageList when removed.
		 */
		public boolean isUrl = false; 
	}

	/**
	 * Every answer first closes the progress dialog; then the token picks the branch.
	 */
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		if(TOKEN_GET_STAMPS==token){
			if(resultData!= null && resultData.isSuccess()){
				StampInfoParser p =  (StampInfoParser) resultData.inflater();
				ArrayList<StampBaseInfo> ps = p.stampList;
				// An empty or missing list leaves the previous stamps as they were. Otherwise the
				// label shows the name of the stamp matching stampId.
				if(ps!= null && ps.size() > 0){
					stampList.clear();
					stampList.addAll(ps);
					for(StampBaseInfo info:stampList){
						if(info.stampId == stampId){
							addStampTv.setText(info.stampName);
							break;
						}
					}
				}
			}
		}else if(token==TOKEN_SAVE_GOODS){
			// Opens the result screen with request 11; isSuccess lets onActivityResult reset the
			// form when the seller returns.
			if(resultData!= null && resultData.isSuccess()){
				isSuccess  = true;
				ResultGoodActivity.startResultActivity(this,true, 11);
			}
		}else if (token == TOKEN_EDIT_GOODS) {
			if (resultData != null && resultData.isSuccess()) {
				UploadGoodsParser editGoodsP = (UploadGoodsParser) resultData.inflater();
				Intent intent = new Intent();
				// The server's image list replaces the old one, so the caller gets the saved
				// images.
				editGoodsInfo.imgIds = editGoodsP.imgs;
				intent.putExtra("goods", editGoodsInfo);
				setResult(RESULT_OK, intent);
				finish();
			}
		}else if (token == REQUEST_GET_GOODS_DETAIL) {
			showContentLayout();
			GoodsDetailParser p = (GoodsDetailParser) resultData.inflater();
			if (p != null) {
				// A deleted product shows a dialog, and this screen closes when the dialog is
				// confirmed.
				if (p.goodsInfo.isDelete==1) {
					OptionDialog.showOneButtonDialog(this, "提示",
							"该商品已被删除!", "确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
				}else {
					// The server copy replaces the info passed in before the form is refilled. Signed
					// out, the form is not built yet: init() asks again after the sign-in.
					editGoodsInfo = p.goodsInfo;
					if (goodNameEt != null) {
						initData();
					}
				}
			}
		}
	}
	
	/**
	 * Set once a new product upload succeeds.
	 */
	private boolean isSuccess = false;

	/**
	 * Shared by all requests: closes the progress dialog and shows a generic network toast.
	 */
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		dismissDialog();
		ToastUtil.showShort("网络故障!");
	}
	
	/**
	 * Opens the screen with no goods extra, which means new-product mode.
	 */
	public static void startActivity(Context context){
		Intent it = new Intent(context,UploadGoodActivity.class);
		context.startActivity(it);
	}
	
	/**
	 * Edit mode; on a saved edit the caller receives RESULT_OK with the updated goods under the
	 * "goods" extra.
	 */
	public static void startEditActivity(Activity activity,GoodsBaseInfo info,int requestCode){
		Intent it = new Intent(activity,UploadGoodActivity.class);
		it.putExtra("goods", info);
		activity.startActivityForResult(it, requestCode);
	}

	@Override
	public void onRetryClick() {
		
	}
}
