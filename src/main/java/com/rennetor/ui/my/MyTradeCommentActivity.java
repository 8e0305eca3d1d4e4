/*
 * Shows the user's trade records one page at a time, with previous and next buttons and a
 * "page/max" counter. Each request sends the page number, page size and the id of the last item
 * from the previous response. maxPage comes from the server's total count. When a request fails or
 * returns nothing, the page change is undone.
 */
package com.rennetor.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.CompleteTradeItemInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.SellerCompleteTradeListParser;
import com.rennetor.ui.adapter.MyTradeCommentAdapter;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

public class MyTradeCommentActivity extends NetActivity implements UICallBack,View.OnClickListener {
	private static int TOKEN_GET_COMENTS = 37;
	private MyTradeCommentAdapter adapter;

	private ListView lv;
	private int pageSize = 15;
	private int page = 1;
	private TextView preTv, nextTv, currentTv;
	/**
	 * lastId is cleared before moving backwards.
	 */
	private String lastId = "";
	private int maxPage = 1;
	/**
	 * pageStep records the direction of the last move, 1 for next and -1 for previous, so that
	 * page -= pageStep undoes a failed move. For example, going back from page 3 sets page 2 and
	 * step -1, and a failure restores page 3.
	 */
	private int pageStep = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		initView();
		initData();
	}

	/** 初始化View */
	public void initView() {
		setTitleView("交易记录", null);

		preTv = (TextView) findViewById(R.id.tv_pre);
		preTv.setOnClickListener(this);
		
		nextTv = (TextView) findViewById(R.id.tv_next);
		nextTv.setOnClickListener(this);
		
		currentTv = (TextView) findViewById(R.id.tv_current);

		lv = (ListView) findViewById(R.id.cmt_listview);
		adapter = new MyTradeCommentAdapter(this);
		
		lv.setAdapter(adapter);

		showLoadingLayout();
		httpGetList();
	}

	private void initData() {

	}

	private void httpGetList() {
		GApp.instance().getWtHttpManager()
				.getMyTradeCommentList(this, page, pageSize, lastId, TOKEN_GET_COMENTS);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		if (token == TOKEN_GET_COMENTS) {
			showContentLayout();
			if (resultData != null) {
				if (resultData.isSuccess()) {
					SellerCompleteTradeListParser p = (SellerCompleteTradeListParser) resultData
							.inflater();
					p.parser(resultData.getDataStr());

					ArrayList<CompleteTradeItemInfo> mm = p.list;
					if (mm != null && mm.size() > 0) {
						lastId = mm.get(mm.size()-1).id;
						int len=p.total;
						if(len>0){
							// For example, a total of 31 with pageSize 15 gives ceil(2.07) = 3,
							// shown as "1/3" on the first page. With 15 or fewer records the pager
							// is hidden.
							maxPage=(int) Math.ceil((float)len/pageSize);
							currentTv.setText(page+"/"+maxPage);
						}
						if(maxPage<=1){
							findViewById(R.id.layout_page).setVisibility(View.GONE);
						}
						
						// Each page replaces the adapter's rows instead of appending them.
						adapter.refreshList(mm);
						adapter.notifyDataSetChanged();
						
						
					} else {
						// An empty later page shows a toast and steps page back by one.
						if(page==1){
							setNoDataLayoutTextView("暂无交易信息");
							showNoDataLayout();
						}else{
							ToastUtil.showShort("没有更多交易信息");
							page--;
						}
					}

				} else {
					if(page==1){
						setNoDataLayoutTextView("暂无交易信息");
						showNoDataLayout();
					}else{
						page -= pageStep;
						ToastUtil.showShort("没有更多交易信息");
					}
					
				}
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();
		// A failure on page 1 shows the error layout. On later pages the move is reverted and the
		// current rows stay. The network toast is shown for every token.
		if (TOKEN_GET_COMENTS == token) {
			if(page==1)
			showErrorLayout();
			else {
			page -= pageStep;
			showContentLayout();
			}
		}
		ToastUtil.showShort("请检查网络");
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.tv_pre:
			// Going back stops at page 1, and going forward stops at maxPage.
			if (page == 1) {
				break;
			}
			page--;
			pageStep = -1;
			if (page < 1) {
				ToastUtil.showShort("已经是第一页了");
				page = 1;
			}
			lastId="";
			showLoadingLayout();
			httpGetList();
			break;
		case R.id.tv_next:
			if (page >= maxPage) {
				break;
			}
			page++;
			pageStep = 1;
			showLoadingLayout();
			httpGetList();
			break;
		}
	}

	@Override
	public void onRetryClick() {
		showLoadingLayout();
		httpGetList();
	}
}
