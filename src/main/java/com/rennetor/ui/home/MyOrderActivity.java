/*
 * Shows the try-on basket held in the app-wide order object as a grid through MyOrderAdapter, with
 * a running total, saving and item count. Removing a good asks for confirmation first, then
 * updates the order, the list and the totals. Checkout opens MyOrderSelectActivity with request
 * code 34. An OK result from it is passed back to this screen's caller; any other result reloads
 * the order from GApp and marks goods again. Leaving by back or the back button writes the order
 * back to GApp and returns RESULT_CANCELED.
 */
package com.rennetor.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.ui.activity.BeautifulGoodsDetailActivity;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.FloatUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
    public static String KEY_ORD="ord";
    ArrayList<GoodsBaseInfo>goods;
	GridView gv;
	MyOrderAdapter adapter;
	TextView priveTv,countTv;
	Dialog dd;
	GoodsBaseInfo addInfo;
	/**
	 * count is the number of goods in the basket and drives the empty-basket labels; currentPos is
	 * the index read by the delete dialog callback.
	 */
	int count=0,currentPos = 0;
	Intent it = null;
	/**
	 * total is the amount to pay and free is the amount saved; both change by FloatUtil steps as
	 * goods are removed.
	 */
	float total = 0.0f,free=0.0f;
	MyOrderInfo ord ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initView();
	}

	private void initView() {
		addInfo=new GoodsBaseInfo();
    	addInfo.mode=1;
    	it = getIntent();
    	if(it!=null){
    	}
    	// finish() does not stop initView from running, so an empty order is created to let the
    	// rest of this method run without a null order.
    	ord = GApp.instance().getMyOrder();
    	if(ord==null){
    		ord = new MyOrderInfo();
    		ToastUtil.showShort("试衣栏没有衣服了");
    		finish();
    	}
		findViewById(R.id.backBtn).setOnClickListener(this);
		((TextView) findViewById(R.id.titleTextView)).setText("试衣篮");
		findViewById(R.id.scan).setOnClickListener(this);
		gv = (GridView) findViewById(R.id.grid_ord);
		findViewById(R.id.tv_menu_check).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_menu_check)).setText("预约试衣");
		priveTv = (TextView)findViewById(R.id.tv_menu_price);
		countTv = (TextView)findViewById(R.id.tv_menu_count);
		// Must run after priveTv and countTv are found, because it writes to both.
		initPrice();
		goods = ord.selectShops;
        adapter = new MyOrderAdapter(this, goods);
        adapter.setOnItemClickListener(new MyOrderAdapter.GoodItemClickListener() {
			
			@Override
			public void onClick(View v, int pos) {
				// Stores the current basket in the app instance before opening the detail screen
				// with request code 34, which onActivityResult also handles.
				GApp.instance().setMyOrder(ord);
				BeautifulGoodsDetailActivity.startThisActivity(MyOrderActivity.this, goods.get(pos).goodsId, 34);
			}

			@Override
			public void onBuyIt(View v, final int pos) {
				if(goods!=null && pos <goods.size()){
					final int id=(int) goods.get(pos).goodsId;
					// Saved in a field because the dialog callback runs later and reads the
					// position from there.
					currentPos = pos;
		    		dd = OptionDialog.showSingleDialog(MyOrderActivity.this, "提示", "您将从试衣篮中删除该商品","确定删除","点错了",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dd.dismiss();
							// count is lowered before setLessPrice runs, because setLessPrice
							// switches to the empty-basket label when count reaches 0.
							count--;
							countTv.setText(""+count);
							GoodsBaseInfo gb = goods.get(currentPos);
							gb.isorder=0;
							goods.set(currentPos, gb);
							ord.removeFromOrder(gb);
							goods.remove(gb);
							adapter.refreshData(goods);
							setLessPrice(gb.price,gb.disprice);
							MobclickAgent.onEvent(MyOrderActivity.this, "houseproductbasket_1");
				    	}
				  },new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
			        	 dd.dismiss();
				     }
				   });
				}
			}

			@Override
			public void onAddIt() {
				MobclickAgent.onEvent(MyOrderActivity.this, "houseproductbasket_2");
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
        gv.setAdapter(adapter);
	}

	/**
	 * With a discount, both the total and the saving drop, for example total 300 and saving 50
	 * minus a good priced 120 with disprice 100 gives total 200 and saving 30; with disprice 0,
	 * only the price comes off the total.
	 */
	private void setLessPrice(float price,float disPrice){
		if(disPrice==0){
			total = FloatUtil.sub(total, price);
		}else{
			total = FloatUtil.sub(total , disPrice);
			float cha = FloatUtil.sub(price, disPrice);
			free=FloatUtil.sub(free , cha);
		}
		priveTv.setText("共￥"+StringUtil.getSimpleFloat(total)+"(省￥"+StringUtil.getSimpleFloat(free)+")");
		// A zero saving drops the saving part of the label, and a zero count then replaces the
		// whole label.
		if(free==0f){
			priveTv.setText("共￥"+StringUtil.getSimpleFloat(total)+"");
		}
		if(count==0){
			priveTv.setText("快去挑选美衣吧");
			countTv.setVisibility(View.GONE);
		}else{
			countTv.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Seeds the fields from the stored order; count comes from shopIds, so that list must not be
	 * null.
	 */
	private void initPrice(){

		total = ord.pay_total;
		free = ord.pay_free;
		priveTv.setText("共￥"+StringUtil.getSimpleFloat(total)+"(省￥"+StringUtil.getSimpleFloat(free)+")");
		count = ord.shopIds.size();
		if(free==0f) {
			priveTv.setText("共￥"+StringUtil.getSimpleFloat(total)+"");
		}
		if(count==0){
			priveTv.setText("快去挑选美衣吧");
			countTv.setVisibility(View.GONE);
		}else{
			countTv.setVisibility(View.VISIBLE);
			countTv.setText(""+count);
		}
	}
	/**
	 * c must be an Activity, since it is cast to start this screen for a result.
	 */
	public static void startActivity(Context c,int code) {
		Intent it = new Intent(c, MyOrderActivity.class);
		((Activity) c).startActivityForResult(it, code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			cancelOrder();
			break;
		case R.id.tv_menu_check:{
			// Checkout needs at least one good; with an empty basket the screen closes as
			// cancelled.
			if(count>0){
				MobclickAgent.onEvent(MyOrderActivity.this, "houseproductbasket_3");
				MyOrderSelectActivity.startActivity(MyOrderActivity.this, ord,34);
			}else{
				ToastUtil.showShort("快去选款~");
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			
			break;}
		case R.id.noDataLayout:
			cancelOrder();
			break;
		default:
			break;
		}
	}
    /**
     * Writes the possibly changed order back to GApp so other screens see the removals, then
     * returns the launching intent with RESULT_CANCELED.
     */
    public void cancelOrder(){
    	GApp.instance().setMyOrder(ord);
    	setResult(Activity.RESULT_CANCELED,it);
		finish();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==34){
			if(resultCode==Activity.RESULT_OK){
				setResult(Activity.RESULT_OK);
				finish();
			}else{
				// Any non-OK result reloads the order from GApp, because the checkout or detail
				// screen may have changed the basket there.
				MyOrderInfo mm =GApp.instance().getMyOrder();
				if(mm!=null && ord!=null && 
						( mm.shopIds!=null && ord.shopIds!=null )
						){
					ord = mm;
					refreshOrder(goods,ord);
					initMenu();
				}
				
			}
		}
	}

	/**
	 * Sets isorder to 1 for each good whose goodsId appears in shopIds and to 0 otherwise; every
	 * good is checked against every id.
	 */
	private void refreshOrder(ArrayList<GoodsBaseInfo> mgoods,MyOrderInfo minfo) {
		if(mgoods!=null && minfo!=null && minfo.selectShops!=null && minfo.shopIds!=null){
			for (int i = 0; i < mgoods.size(); i++) {
				GoodsBaseInfo ginfo = mgoods.get(i);
				ginfo.isorder = 0;
				for (int j = 0; j < minfo.shopIds.size(); j++) {
					if(ginfo.goodsId==minfo.shopIds.get(j).longValue()){
						ginfo.isorder=1;
					}
				}
				mgoods.set(i, ginfo);
			}
			// initMenu, which runs right after this in onActivityResult, sets count again from
			// shopIds.
			count = minfo.selectShops.size();
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Leaves the labels untouched when the order has no id list.
	 */
	private void initMenu() {
		// Unlike initPrice, this also shows or hides the bottom bar and keeps the saving text even
		// when the saving is 0.
		if (ord != null && ord.shopIds != null) {
			total =ord.pay_total;
			free=ord.pay_free;
			count = ord.shopIds.size();
			priveTv.setText("共￥" + StringUtil.getSimpleFloat(total) + "(省￥" +StringUtil.getSimpleFloat(free) + ")");
			if (count <= 0) {
				priveTv.setText("快去挑选美衣吧");
				countTv.setVisibility(View.GONE);
				findViewById(R.id.view_bottom).setVisibility(View.GONE);
			} else {
				countTv.setVisibility(View.VISIBLE);
				countTv.setText(count + "");
				findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * The no-data layout gets this activity as its click listener, and a tap there runs
	 * cancelOrder.
	 */
	private void showNodata() {
		findViewById(R.id.noDataLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.noDataLayout).setOnClickListener(this);
		gv.setVisibility(View.GONE);
		((TextView) findViewById(R.id.noDataTextView)).setText("暂无内容，先逛逛呗!");
	}

    /**
     * Same effect as cancelOrder, but no intent is passed back with the result.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
		GApp.instance().setMyOrder(ord);
        finish();
    }

}
