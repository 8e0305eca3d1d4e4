/*
 * Shows the items of one order in a grid and lets the user remove or restore each item through
 * server calls, then reports back to the caller. The order id and an edit permission come from the
 * starting intent; the list is fetched with token 335, removal uses 334 and restore 336, all
 * answered in onSuccessful or onNetError. A tap records its position in currentPos and the item id
 * in ids, which the callback reads to update that item's status, where 1 means in the basket and 2
 * removed. A successful change sets ichange so the back key returns the updated list.
 */
package com.rennetor.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.MyOrderInfoParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

public class MyBasketOrderActivity extends BaseActivity implements OnClickListener, UICallBack {
	
	GridView lv;
	int count =0 ;
	TextView priveTv,countTv;//总额、总件数
	String ordId="";
	MyBasketOrderAdapter adapter;
	/**
	 * Position of the last tapped item, read by the 334 and 336 responses and by onNetError to
	 * pick the item to update.
	 */
	int currentPos = 0;
	ArrayList<GoodsBaseInfo> goods;
	Intent it = null;
	/**
	 * Set to 1 after any successful remove or restore; onBackPressed then returns the list with
	 * RESULT_OK.
	 */
	private int ichange = 0;
	/**
	 * 0 blocks every item edit; defaults to 1 when the intent lacks the extra.
	 */
	int isdel = 1;
	Dialog dd ; 
	
	public static String KEY_ORD = "ord";

	public static String KEY_ISDEL = "isdel";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initView();
	}

	private void initView() {
		it =getIntent();
		if(it!=null){
			ordId = getIntent().getStringExtra(KEY_ORD);
			isdel = getIntent().getIntExtra(KEY_ISDEL, 1);
		}
		findViewById(R.id.view_bottom).setVisibility(View.GONE);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
		((TextView)findViewById(R.id.titleTextView)).setText("试衣篮");
		findViewById(R.id.scan).setOnClickListener(this);
		lv = (GridView)findViewById(R.id.grid_ord);
		findViewById(R.id.tv_menu_check).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_menu_check)).setText("预约试衣");
		priveTv = (TextView)findViewById(R.id.tv_menu_price);	
		countTv = (TextView)findViewById(R.id.tv_menu_count);	
		
		httpGetItem();
	}

	public void removeItem(){
		// Sends the single id held in ids for removal under token 334.
		GApp.instance().getWtHttpManager().delProductItem(this, ordId, ids, 334);
	}
	
	/**
	 * Id of the item being changed, goodsId turned into text.
	 */
	String ids ="";
	/**
	 * Status the tapped item had at tap time: 1 leads to a removal, 2 to a restore.
	 */
	int chgStatus =1;
	public void addItem(){
		GApp.instance().getWtHttpManager().addProductItem(this, ordId, ids, 336);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			cancelOrder();
			break;

		default:
			break;
		}
	}
	
	public void cancelOrder(){
		// Returns RESULT_CANCELED with the launching intent even after changes; only the back key
		// reports them.
		setResult(RESULT_CANCELED, it);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// When a screen started with request code 34 returns RESULT_OK, this screen also closes
		// with RESULT_OK.
		case 34:
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onBackPressed() {
		if(ichange == 1){
			// Same extra name as KEY_ORD, but now carrying the item list instead of the order id.
			it.putExtra("ord", goods);
			setResult(RESULT_OK, it);
		}else{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	private void httpGetItem(){
		GApp.instance().getWtHttpManager().getProductItem(this, ordId, 335);
	}

	/**
	 * c must be an Activity for the cast below, since the result comes back through
	 * startActivityForResult.
	 */
	public static void startActivity(Context c,String ord,int del,int code) {
		Intent it = new Intent(c, MyBasketOrderActivity.class);
		it.putExtra(KEY_ORD, ord);
		it.putExtra(KEY_ISDEL, del);
		((Activity)c).startActivityForResult(it, code);
	}
	
	
	@Override
	public void onSuccessful(ResultData result, int taskId, int token) {
		// Any progress dialog is closed for every token before handling.
		dismissDialog();
		switch (token) {
		case 335:
			if(result!=null&&result.isSuccess()){
				MyOrderInfoParser p =(MyOrderInfoParser)result.inflater();
				MyOrderInfo o = p.orderInfo;
				if(o!=null){
					goods = o.selectShops;
					// Replaces the intent's order id with the response's, which later remove and
					// restore calls send.
					ordId =o.ordId;
					if(goods!=null){
						setAdapter();		
					}
				}
			}
			break;
		case 334:
			if(result!=null&&result.isSuccess()){
				ToastUtil.showShort("移除成功");
				ichange=1;
				// The status was already set to 2 before the request; the guard skips the update
				// if the list or position no longer fits.
				if(goods!=null&&currentPos>=0&&currentPos<goods.size()){
					GoodsBaseInfo gb =goods.get(currentPos);
					gb.sproduct_status=2;
					goods.set(currentPos, gb);
				}
				adapter.notifyDataSetChanged();
			}else if(goods!=null&&currentPos>=0&&currentPos<goods.size()){
				goods.get(currentPos).sproduct_status=1;
			}
			break;
		case 336:
			if(result!=null&&result.isSuccess()){
				ToastUtil.showShort("恢复成功");
				ichange=1;
				if(goods!=null&&currentPos>=0&&currentPos<goods.size()){
					GoodsBaseInfo gb =goods.get(currentPos);
					gb.sproduct_status=1;
					// Restores change status only after the server confirms, so no rollback is
					// needed.
					goods.set(currentPos, gb);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		default :
			break;
		}

		
		
	}
	
	private void setAdapter(){	
		adapter = new MyBasketOrderAdapter(this, goods);
		adapter.setOnBasketItemClickListener(new MyBasketOrderAdapter.BasketGoodItemClickListener() {
			
			@Override
			public void onClick(View v, int pos) {
			}

			@Override
			public void onBuyIt(View v, int pos) {
				if(isdel==0){
					ToastUtil.showShort("顾问已确认，不可编辑单品！");
				}else {
					int i = (int) goods.get(pos).goodsId;
					chgStatus= goods.get(pos).sproduct_status;
					currentPos = pos;
					// Counts items still in the basket. Example: statuses 1, 2, 1 give 2, so
					// removing either active item goes straight to the server; statuses 1, 2, 2
					// give 1, so removing the last one asks for confirmation first.
					int count =0;
					for (GoodsBaseInfo g : goods) {
						if (g.sproduct_status==1) count++;
					}
					if(chgStatus==1){
						if (count==1) {
							      dd= OptionDialog.showSingleDialog(MyBasketOrderActivity.this, "提示", "您要取消订单吗", "去意已决", "再想一想", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dd.dismiss();
										    GoodsBaseInfo gb =goods.get(currentPos);
											// Marked removed before the request; a failed 334
											// response or a network error puts it back to 1.
											gb.sproduct_status=2;
											ids=gb.goodsId+"";
											removeItem();
									}
								}, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dd.dismiss();
									}
								});
							
						}else {
							GoodsBaseInfo gb =goods.get(currentPos);
							gb.sproduct_status=2;
							ids=gb.goodsId+"";
							removeItem();
						}
					
					}else if(chgStatus==2){
						
						GoodsBaseInfo gb =goods.get(currentPos);
						ids=gb.goodsId+"";
						addItem();
					}
				}

			}
		});
		if(lv!=null){
			lv.setAdapter(adapter);
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		ToastUtil.showShort("网络故障");
		// Only removals are rolled back, since only they change the status before the response.
		if(token==334&&goods!=null&&currentPos>=0&&currentPos<goods.size()){
			goods.get(currentPos).sproduct_status=1;
		}
	}



}
