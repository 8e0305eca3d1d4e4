package com.rennetor.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.BusinessEventInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.methods.BusinessEventHelper;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.my.NoticeMsgListFragment;
import com.rennetor.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MessageFragment extends BaseFragment implements UICallBack,View.OnClickListener,MsgNoticeManager.MsgNoticeListener
{
	private View vs;
	private View  currentView =null;
	private View  currentLyView =null;
	private View  wflyView;
	private View  noteView;
	private View  cmtView;
	MUserInfo userInfo;
	View wefIv;
	View noticeIv;
	View cmtIv;
	View wefTv;
	View noticeTv;
	View cmtTv;
	private String inviteStr = "";
	private Fragment fragment;
	private FragmentTransaction fragmentTransaction;
	private String TAG="mainActivity";
	
	private static HashMap<String, Class<? extends BaseFragment>> mTabMap = new HashMap<String, Class<? extends BaseFragment>>();
	private final static String TAB_WELFARE = "welfare";
	private final static String TAB_NOTICE = "notice";
	private final static String TAB_COMMENT = "comment";
	private final static String TAB_SELLER_MSG= "seller_msg";
	private final static String TAB_SELLER_NOTICE = "seller_notice";
	//用来切换tab
	private static String[] tags={TAB_WELFARE,TAB_NOTICE,TAB_COMMENT,TAB_SELLER_MSG,TAB_SELLER_NOTICE};
	private static final int REQUEST_MSG_READ=13;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		userInfo = GApp.instance().getUserInfo();
		if(userInfo!=null){
			if(!userInfo.isShopUser()){
				vs = inflater.inflate(R.layout.fragment_main_message, container,false);
			}else{
				vs = inflater.inflate(R.layout.fragment_seller_message, container,false);
			}
		}
		initView(vs);
		MobclickAgent.onEvent(getActivity(), "message_0_uv");
		return vs;
	}
	
	private void initView(View v)
	{
	      if(userInfo!=null){
	    	  if(!userInfo.isShopUser()){
	    		  if(getActivity()==null){
						return;
				  } 
				mTabMap.put(TAB_WELFARE, WelfareFragment.class);
				mTabMap.put(TAB_NOTICE, NoticeFragment.class);
				mTabMap.put(TAB_COMMENT, CommentFragment.class);
				wflyView =v.findViewById(R.id.ly_wf);
				noteView = v.findViewById(R.id.ly_note);
				cmtView = v.findViewById(R.id.ly_cmt);
				wflyView.setOnClickListener(this);
				noteView.setOnClickListener(this);
				cmtView.setOnClickListener(this);
				v.findViewById(R.id.backupBtn).setOnClickListener(this);
				wefTv =v.findViewById(R.id.welfareTabTextView);
				wefTv.setOnClickListener(tabClick);
				noticeTv =v.findViewById(R.id.noticeTabTextView);
				noticeTv.setOnClickListener(tabClick);
				cmtTv =v.findViewById(R.id.commentTabTextView);
				cmtTv.setOnClickListener(tabClick);
				currentView = v.findViewById(R.id.welfareTabTextView);
				currentLyView =wflyView;
				wefIv =v.findViewById(R.id.iv_welfare_msg_point);
				cmtIv =v.findViewById(R.id.iv_comment_msg_point);
				noticeIv =v.findViewById(R.id.iv_notify_msg_point);
			}else{
				
				mTabMap.put(TAB_SELLER_NOTICE, NoticeMsgListFragment.class);
				mTabMap.put(TAB_SELLER_MSG, SellerMsgListFragment.class);
				cmtTv =v.findViewById(R.id.tv_seller_msg);
				cmtTv.setOnClickListener(tabClick);
				noticeTv =v.findViewById(R.id.tv_seller_notice);
				noticeTv.setOnClickListener(tabClick);
				
				currentView =v.findViewById(R.id.tv_seller_notice);
				v.findViewById(R.id.backupBtn).setOnClickListener(this);
				noteView = v.findViewById(R.id.ly_seller_notice);
				cmtView = v.findViewById(R.id.ly_seller);
				noteView.setOnClickListener(this);
				cmtView.setOnClickListener(this);
				currentLyView =noteView;
				cmtIv =v.findViewById(R.id.iv_seller_msg_point);
				noticeIv =v.findViewById(R.id.iv_seller_notify_msg_point);
			}
	      }
		
		currentView.setSelected(true);
		currentLyView.setSelected(true);
		showFragment(currentView);
		MsgNoticeManager.addMsgListener(this);
		initMsgStatus();

	}
	
	private void initMsgStatus(){

		int welfare=UserPrefManager.getPrefInt("pref.msg.welfare",0);
		int comment=UserPrefManager.getPrefInt("pref.msg.comment",0);
		int notify=UserPrefManager.getPrefInt("pref.msg.notify",0);
		if(cmtIv!=null)
		cmtIv.setVisibility(comment>0?View.VISIBLE:View.GONE);
		if(wefIv!=null)
		wefIv.setVisibility(welfare>0?View.VISIBLE:View.GONE);
		if(noticeIv!=null)
		noticeIv.setVisibility(notify>0?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.backupBtn:
			getActivity().finish();
			break;
		case R.id.ly_wf:
			showFragment(wefTv);
			break;
		case R.id.ly_note:
			showFragment(noticeTv);
			break;
		case R.id.ly_cmt:
			showFragment(cmtTv);
			break;
		case R.id.ly_seller_notice:
			showFragment(noticeTv);
			break;
		case R.id.ly_seller:
			showFragment(cmtTv);
			break;
		}
	}
	
	
	private void updateView(View v){
		if (currentView != null) {
			currentView.setSelected(false);
		}
		
		if (currentLyView != null) {
			currentLyView.setSelected(false);
		}
			if (TAB_WELFARE.equals(v.getTag())) {
				wflyView.setSelected(true);
				currentLyView = wflyView;
			}else if (TAB_NOTICE.equals(v.getTag())) {
				noteView.setSelected(true);
				currentLyView=noteView;
			}else if (TAB_COMMENT.equals(v.getTag())) {
				cmtView.setSelected(true);
				currentLyView=cmtView;
			}else if (TAB_SELLER_MSG.equals(v.getTag())) {
				cmtView.setSelected(true);
				currentLyView=cmtView;
			}else if (TAB_SELLER_NOTICE.equals(v.getTag())) {
				noteView.setSelected(true);
				currentLyView=noteView;
				
			}
			v.setSelected(true);
			currentView = v;
		}
		private void showFragment(View v) {
			if (v != null) {
				updateView(v);
				showFragmentByTag((String)v.getTag());
			}
		}

		public void showFragmentByTag(String tag) {
			if(TAB_COMMENT.equals(tag)){
				BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("main5", 0));
			}
			addFragment(tag, null);
		}
		public void addFragment(String tag,Bundle data) {
			if(userInfo!=null){
				if(!userInfo.isShopUser()){
					showFragment(tag,data,R.id.contain_message,Boolean.TRUE);
				}else{
					showFragment(tag,data,R.id.contain_seller,Boolean.TRUE);
				}
			}
		}
		
		private void showFragment(String tag,Bundle data,int viewContainer,boolean hideBehind) {
			LogUtil.show(TAG,"tag="+tag);
			FragmentManager mFragmentManager = getChildFragmentManager();
			fragment = mFragmentManager.findFragmentByTag(tag);
			fragmentTransaction = mFragmentManager.beginTransaction();
			if(hideBehind){
				for(String t:tags){
					if(!t.equals(tag)){
						Fragment oldfragment=mFragmentManager.findFragmentByTag(t);
						if(oldfragment !=null){
						fragmentTransaction.hide(oldfragment);
						}
					}
				}
			}
			if (fragment == null) {
				LogUtil.show(TAG,"fragment=null");
				Class<? extends Fragment> cl = mTabMap.get(tag);
				try {
					fragment = cl.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (fragment != null) {
					LogUtil.show(TAG,"new fragment !=null");
					fragment.setArguments(data);
					fragmentTransaction.add(viewContainer, fragment, tag);
				}else{
					LogUtil.show(TAG,"new fragment null");
				}
			} else{
				fragmentTransaction.show(fragment);
				fragment.setUserVisibleHint(true);
				LogUtil.show(TAG,"fragment show isAdd="+fragment.isAdded()+",hidden"+fragment.isHidden()+",tag="+fragment.getTag());
			}
			fragmentTransaction.commitAllowingStateLoss();
		}
		

	public static void startMainActivity(Context c) {
		Intent it = new Intent(c, MainActivity.class);
		c.startActivity(it);
	}
	
	
	@Override
	public void onStatusChange(String key, String values) {
		   if ("pref.msg.notify".equals(key)||
				"pref.msg.welfare".equals(key)||
				"pref.msg.comment".equals(key)||
				"pref.msg.notice.all".equals(key)){
			   initMsg();
		   }
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			initMsg();
		   }
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEvent(getActivity(), "message_0_pv");
		onHiddenChanged(false);
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		MsgNoticeManager.removeMsgListener(this);
	}
	
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		
	}
	
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		
	}
	
	private View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showFragment(v);
		}
	};
	
// refreshes the visible tab if it has unread messages and stores the total unread count
public  void initMsg(){
	int notice=UserPrefManager.getPrefInt("pref.msg.notice.msg",0);
	int mnotice=0;
	int welf=0,com=0,seller=0,notify=0;
	if(!userInfo.isShopUser()){
		if(fragment!=null&&fragment instanceof WelfareFragment){
			  welf=UserPrefManager.getPrefInt("pref.msg.welfare",0);
			  LogUtil.show("welf:"+welf);
			  if(welf>0)
			  ((WelfareFragment)fragment).startNoticeRefesh();
		}
		if(fragment!=null&&fragment instanceof CommentFragment){
			  com=UserPrefManager.getPrefInt("pref.msg.comment",0);
			  LogUtil.show("com:"+com);
			  if(com>0)
			  ((CommentFragment)fragment).startNoticeRefesh();
		}
		if(fragment!=null&&fragment instanceof NoticeFragment){
			  notify=UserPrefManager.getPrefInt("pref.msg.notify",0);
			  LogUtil.show("NOTIFY:"+notify);
			  if(notify>0)
			  ((NoticeFragment)fragment).startNoticeRefesh();
		}
		mnotice=com+welf+notify;
		if(mnotice!=notice){
			notice=mnotice;
		UserPrefManager.setPrefInt("pref.msg.notice.msg",notice);
		}
	}else{
		if(fragment!=null&&fragment instanceof SellerMsgListFragment){
			seller=UserPrefManager.getPrefInt("pref.msg.comment",0);
			LogUtil.show("seller:"+seller);
			if(seller>0)
			((SellerMsgListFragment)fragment).startNoticeRefesh();
		}
		if(fragment!=null&&fragment instanceof NoticeMsgListFragment){
			  notify=UserPrefManager.getPrefInt("pref.msg.notify",0);
			  LogUtil.show("NOTIFY:"+notify);
			  if(notify>0)
			  ((NoticeMsgListFragment)fragment).startNoticeRefesh();
		}
		
		mnotice=seller+notify;
		if(mnotice!=notice){
			notice=mnotice;
			UserPrefManager.setPrefInt("pref.msg.notice.msg",notice);
		}
	}
	initMsgStatus();
}
}
