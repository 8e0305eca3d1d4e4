/*
 * Builds a home screen with five category tiles filled from a server response, plus two toolbar
 * icons that open order screens. On creation it logs an analytics event, may schedule a one-time
 * guide dialog, inflates the layout, wires listeners and requests the home data. Pull-to-refresh,
 * and a preference flag checked when the fragment is shown or hidden, repeat that request. The
 * response reaches onSuccessful, which turns the JSON category array into maps and hands them to
 * setCategory, which places each one into the tile matching its weight. The target ids for tiles 1
 * and 4 live in fields that their click listeners read when tapped.
 */
package com.rennetor.ui.home;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.privilege.BeautifulOrderActivity;
import com.rennetor.ui.view.RefreshScrollView;
import com.rennetor.ui.view.RefreshScrollView.RefreshListener;
import com.rennetor.ui.view.TextImageButton;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeiyiHomeFragment extends BaseFragment implements OnClickListener, UICallBack, RefreshListener {
	
	/**
	 * Preference key: a stored value of 1 hides the header image, and any other value (default 0)
	 * shows it.
	 */
	public static String KEY_HEADER = "header";
	/**
	 * Filled from the head_img field of the last successful home response.
	 */
	public String headUrl="";
	private static final int GO_BEAUTIFUL_ORDER_LIST = 2;
	private static final int GO_BEAUTIFUL_BASKET_ORDER = 3;
	/**
	 * Sent with the home request and matched in onSuccessful; responses carrying any other token
	 * fall through to default.
	 */
	private static final int TOKEN_GET_HOME = 35;
	ImageView header;

	public int res = -1;
	TextImageButton bt2,bt5,bt3;
	TextView bt1tv,bt4tv;
	View btView1,btView4;
	RefreshScrollView mRefreshableView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Logged on every view creation, before the guide check and the inflation.
		MobclickAgent.onEvent(getActivity(), "houseserver_0_uv");
		// Runs before the layout exists; the dialog is only built inside a delayed runnable, so it
		// needs none of the views below.
		showGoHome();
		
		View vs = inflater.inflate(R.layout.fragment_main_meiyi2, container, false);
		initView(vs);
		return vs;
	}

	private void initView(View vs) {
		((ImageView)vs.findViewById(R.id.backBtn)).setImageResource(R.drawable.icon_ord_index);
		
		((ImageView)vs.findViewById(R.id.scan)).setImageResource(R.drawable.icon_order_basket);
		vs.findViewById(R.id.scan).setOnClickListener(this);
		
		vs.findViewById(R.id.backBtn).setOnClickListener(this);
		
		header=(ImageView) vs.findViewById(R.id.iv_header);
		if (PrefManager.getPrefInt(KEY_HEADER, 0)==1) {
			header.setVisibility(View.GONE);
		}else{
			header.setVisibility(View.VISIBLE);
		}
		
		// Tiles 1 and 4 are plain views with a separate label, and their click handling is
		// replaced in setCategory once data arrives; tiles 2, 3 and 5 get their target through
		// setTargetId instead.
		btView1 = vs.findViewById(R.id.iv_item1);
		btView1.setOnClickListener(this);
		
		btView4 = vs.findViewById(R.id.iv_item4);
		btView4.setOnClickListener(this);
		
		bt1tv = (TextView)vs.findViewById(R.id.tv_item1);
		bt4tv = (TextView)vs.findViewById(R.id.tv_item4);
		
		bt2 = (TextImageButton) vs.findViewById(R.id.iv_item2);
		bt2.setOnClickListener(this);
		bt2.setBackGround(R.drawable.icon_clothes);
		
		bt3 = (TextImageButton)vs.findViewById(R.id.iv_item3);
		bt3.setOnClickListener(this);
		bt3.setBackGround(R.drawable.icon_shoes);
		
		bt5 = (TextImageButton) vs.findViewById(R.id.iv_item5);
		bt5.setBackGround(R.drawable.icon_glass);
		bt5.setOnClickListener(this);
		
		mRefreshableView = (RefreshScrollView)vs.findViewById(R.id.view_scroller);
		mRefreshableView.setRefreshListener(this);
		
		// The first request is sent only after every view is found, because the callback writes
		// into the labels and buttons set up above.
		getHttpMenu();
	}

	
	/**
	 * Fields rather than locals because setCategory's click listeners read them at tap time; they
	 * stay 0 until a category with weight 1 or 4 arrives.
	 */
	int targetId4=0,targetId1=0;
	String title3Str="";
	/**
	 * Each category picks a tile by its weight: 1 to 5 choose a slot, any other weight is skipped,
	 * and when two share a weight the later one wins. A slot no category filled keeps a null title
	 * and shows the waiting text.
	 */
	private void setCategory(ArrayList<HashMap<String, Object>> categories){
		SpannableString title1=null,title2=null,title3=null,title4=null,title5=null;
		String  imgUrl1="",imgUrl2="",imgUrl3="",imgUrl4="",imgUrl5="";
		int  targetId2=0,targetId3=0,targetId5=0;
		if (categories!=null) {
			int len = categories.size();
			for(int i=0;i<len;i++){
				// Each map needs weight, title, title_en, image_url and id, or toString throws;
				// onSuccessful puts all five keys in every map.
				int weight = Integer.valueOf(categories.get(i).get("weight").toString());
				switch (weight) {
				case 1:
					// Example: title "X" and title_en "Y" give "X\nY"; the span covers index 0 to
					// 1, so only "X" is drawn at 28 dp converted to pixels.
					title1 = new SpannableString(categories.get(i).get("title").toString()+"\n"+categories.get(i).get("title_en").toString());
					title1.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(28)), 0, categories.get(i).get("title").toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					imgUrl1=categories.get(i).get("image_url").toString();
					targetId1=Integer.valueOf(categories.get(i).get("id").toString());
					break;
				case 2:
					title2 = new SpannableString(categories.get(i).get("title").toString()+"\n"+categories.get(i).get("title_en").toString());
					title2.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(28)), 0, categories.get(i).get("title").toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					imgUrl2=categories.get(i).get("image_url").toString();
					targetId2=Integer.valueOf(categories.get(i).get("id").toString());
					break;
				case 3:
					title3 = new SpannableString(categories.get(i).get("title").toString()+"\n"+categories.get(i).get("title_en").toString());
					title3.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(28)), 0, categories.get(i).get("title").toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					imgUrl3=categories.get(i).get("image_url").toString();
					targetId3=Integer.valueOf(categories.get(i).get("id").toString());
					break;
				case 4:
					title4 = new SpannableString(categories.get(i).get("title").toString()+"\n"+categories.get(i).get("title_en").toString());
					title4.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(28)), 0, categories.get(i).get("title").toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					imgUrl4=categories.get(i).get("image_url").toString();
					targetId4=Integer.valueOf(categories.get(i).get("id").toString());
					break;
				case 5:
					title5 = new SpannableString(categories.get(i).get("title").toString()+"\n"+categories.get(i).get("title_en").toString());
					title5.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(28)), 0, categories.get(i).get("title").toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					imgUrl5=categories.get(i).get("image_url").toString();
					targetId5=Integer.valueOf(categories.get(i).get("id").toString());
					break;
				}
				
				
		}
			// A built title holds at least the newline, so this is false only when no category had
			// weight 1.
			if (!TextUtils.isEmpty(title1)) {
				bt1tv.setText(title1);
				// Splitting on the newline recovers the title line alone for the list screen.
				final String title1Str = title1.toString().split("\n")[0];
			
				// Replaces the fragment-wide listener registered in initView for this tile.
				btView1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Zero or below means no usable target; onSuccessful defaults a missing id
						// to 1.
						if (targetId1 <= 0) {
							ToastUtil.showShort("请重新刷新数据");
						} else {
							// The fragment may be detached by tap time, so no screen is started
							// without an activity.
							if(getActivity() != null) {
								MobclickAgent.onEvent(getActivity(), "houseserver_3_item_1");
								MyHomeGoodListActivity.startActivity(getActivity(),targetId1,title1Str);
							}
						}
						
					}
				});
				
			} else {
				bt1tv.setText("敬请稍候...");
			}
			
			if (!TextUtils.isEmpty(title2)) {
				bt2.setText(title2);
				bt2.loadImageFromUrl(imgUrl2);
				// The last argument is this tile's slot number.
				bt2.setTargetId(targetId2, title2.toString().split("\n")[0],2);
			} else {
				bt2.setText("敬请稍候...");
			}
			
			if (!TextUtils.isEmpty(title3)) {
				bt3.setText(title3);
				title3Str = title3.toString().split("\n")[0];
				bt3.setTargetId(targetId3,title3Str,3);
				bt3.loadImageFromUrl(imgUrl3);
			} else {
				bt3.setText("敬请稍候...");
			}
			
			if (!TextUtils.isEmpty(title4)) {
				bt4tv.setText(title4);
				final String title4Str = title4.toString().split("\n")[0];
				btView4.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (targetId4 <= 0) {
							ToastUtil.showShort("请重新刷新数据");
						} else {
							if(getActivity() != null) {
								MobclickAgent.onEvent(getActivity(), "houseserver_3_item_4");
								MyHomeGoodListActivity.startActivity(getActivity(),targetId4,title4Str);
							}
						}
					}
				});
			} else {
				bt4tv.setText("敬请稍候...");
			}
			
			if (!TextUtils.isEmpty(title5)) {
				bt5.setText(title5);
				bt5.loadImageFromUrl(imgUrl5);
				bt5.setTargetId(targetId5,title5.toString().split("\n")[0],5);
			} else {
				bt5.setText("敬请稍候...");
			}
		}
		
	}
	
	private void getHttpMenu() {
		// Passes this fragment as the callback, so the result comes back to onSuccessful or
		// onNetError with TOKEN_GET_HOME.
		GApp.instance().getWtHttpManager().getMyHome(this,TOKEN_GET_HOME);
	}


	@Override
	public void onClick(View v) {
		// Only the two toolbar icons are handled here; other ids, including the tiles registered
		// in initView, fall through to default.
		switch (v.getId()) {
		
		case R.id.backBtn:
           MobclickAgent.onEvent(getActivity(),"houseserver_1");
			BeautifulOrderActivity.startActivity(getActivity(),100);
			break;
			
		case R.id.scan:
			MobclickAgent.onEvent(getActivity(), "houseserver_2");
			// The basket screen opens only when the shared order exists and holds at least one
			// shop id; both other cases show the same toast.
			MyOrderInfo myOrderInfo=GApp.instance().getMyOrder();
			if(myOrderInfo!=null){
				if(myOrderInfo.shopIds.size()>0){			
					MyOrderActivity.startActivity(getActivity(), GO_BEAUTIFUL_BASKET_ORDER);
				}else{
					ToastUtil.showShort("还没有选单品，快去挑选美衣吧");
				}
			}else{
				ToastUtil.showShort("还没有选单品，快去挑选美衣吧");
			}
			break;
			
		default:
			break;
		}
	}

	

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		switch (token) {
		case TOKEN_GET_HOME:
			// Stopped before any parsing, so the indicator ends even when the response fails or
			// cannot be parsed.
			if(mRefreshableView != null) {
				mRefreshableView.finishRefresh();
			}
			
			if(resultData!=null&&resultData.isSuccess()){
				JSONObject json=null;
				JSONArray data=null;
				ArrayList <HashMap<String, Object>> mdata=null;
				try {
					json = new JSONObject(resultData.getDataStr());
					// mdata stays null unless the body has a data key, so a missing key leaves the
					// tiles unchanged.
					if(json!=null&&json.has("data")){
					    	mdata=new ArrayList <HashMap<String, Object>>() ;
							JSONObject root = json.optJSONObject("data");
							if (root != null) {
								 data = root.optJSONArray("categorys");
								headUrl = root.optString("head_img");
								if (data!=null&&data.length()>0) {
									for(int i=0;i<data.length();i++){
										HashMap<String, Object> map = new HashMap<String, Object>();
										JSONObject obj = data.optJSONObject(i);
										if (obj!=null) {
											// A missing id defaults to 1 and a missing weight to
											// 0, which matches no tile slot.
											map.put("id",obj.optInt("id",1));
											map.put("image_url",obj.optString("image_url"));
											map.put("title",obj.optString("title"));
											map.put("title_en",obj.optString("title_en"));
											map.put("weight",obj.optInt("weight"));
											mdata.add(map);
										}
									}
								}
							}
					}
					// An empty category list keeps the current tiles instead of resetting them to
					// the waiting text.
					if (mdata!=null&&mdata.size()>0) {
						setCategory(mdata);
					}
				} catch (JSONException e) {
					// A malformed body is only logged; the tiles keep their previous content.
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// Stops the refresh indicator whatever the token.
		if(mRefreshableView != null) {
			mRefreshableView.finishRefresh();
		}
		ToastUtil.showShort("请检查网络");
	}
	@Override
	public void onRefresh(RefreshScrollView view) {  
		getHttpMenu();		
	}
	
	
	public void showGoHome(){
		// Defaults to true, so the guide shows until its button has been tapped once.
		boolean is=PrefManager.getPrefBoolean("is_guide_go_home", true);
		if (is) {
			// Posted with a 200 ms delay on the calling thread's looper; getActivity is read when
			// the runnable runs.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					final Dialog d = new Dialog(getActivity(), R.style.customDialog);
					View con = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_guide_go_home, null);
					d.setContentView(con);
					// Back cannot close it; only the button below dismisses it and clears the
					// flag, so until then it appears on each view creation.
					d.setCancelable(false);
					con.findViewById(R.id.img_I_know).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							PrefManager.setPrefBoolean("is_guide_go_home", false);
							d.dismiss();
						}
					});
					d.show();
				}
			}, 200);
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Logged on every hide and show, before the superclass call.
		MobclickAgent.onEvent(getActivity(), "houseserver_0_pv");
		super.onHiddenChanged(hidden);
		// A value of 1 triggers a reload; clearing it first means one reload per time the flag is
		// set.
		if (UserPrefManager.getPrefInt("pref.my.notice.is_seted", 0) == 1) {
			UserPrefManager.setPrefInt("pref.my.notice.is_seted",0);
			getHttpMenu();
		}
	}
	

}
