/*
 * Shows comments one page at a time, either for one buyer, taken from the "uid" extra, or for the
 * current user, chosen by the "type" extra. Each request asks the shared HTTP manager for the page
 * held in page, under TOKEN_GET_COMENTS. onSuccessful parses the reply with BuyerCommentParser,
 * replaces the list on screen, and updates the page counter and maxPage. page holds the requested
 * page and shownPage the one on screen; empty, failed or unreachable replies set page back to
 * shownPage. The previous and next buttons move page within 1..maxPage and request again.
 */
package com.rennetor.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.CommentBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.BuyerCommentParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.adapter.CommentDetailListAdapter;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 描述：评论详情列表界面（分页）.
 */
public class MyCmtListActivity extends NetActivity implements UICallBack, View.OnClickListener {
    
    public static int TYPE_FROM_USERS = 1;
    public static int TYPE_FROM_BUYER = 2;
    /**
     * Token attached to every comment request; replies carrying other tokens are ignored in
     * onSuccessful.
     */
    private static int TOKEN_GET_COMENTS = 37;
    private CommentDetailListAdapter adapter;
    private ListView lv;
    private ArrayList<CommentBaseInfo> comments = new ArrayList<CommentBaseInfo>();
    private int type =  TYPE_FROM_BUYER;
    /**
     * Used only to work out maxPage from the reported total; the requests do not send it.
     */
    private int pageSize = 15;
    /**
     * Set ahead of shownPage when a request is made; it stays ahead until the reply arrives or is
     * rolled back.
     */
    private int page = 1;
    private int shownPage = 1;
    private long buyid = 0;
    private TextView preTv;
    private TextView nextTv;
    private TextView currentTv;
    /**
     * Stays at 1 until a reply reports a total greater than 1.
     */
    private int maxPage = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        initView();
    }

    public void initView() {
        setTitleView("评价详情", null);

        // With no "type" extra the screen runs in buyer mode; in user mode buyid stays 0.
        type = this.getIntent().getIntExtra("type", TYPE_FROM_BUYER);
        if(type==TYPE_FROM_BUYER){
            buyid = this.getIntent().getLongExtra("uid", 0);
        }
        
        preTv = (TextView) findViewById(R.id.tv_pre);
        preTv.setOnClickListener(this);
        nextTv = (TextView) findViewById(R.id.tv_next);
        nextTv.setOnClickListener(this);
        currentTv = (TextView) findViewById(R.id.tv_current);
        
        lv = (ListView) findViewById(R.id.cmt_listview);
        adapter = new CommentDetailListAdapter(this, comments);
        lv.setAdapter(adapter);
        
        if(type==TYPE_FROM_BUYER){
            httpGetBuyerpCommentList();
        }else{
            httpGetUserCommentList();
        }

    }

    private void httpGetBuyerpCommentList (){
        showLoadingLayout();
        // The buyer id is sent as a decimal string.
        GApp.instance().getWtHttpManager().getComments(this, "" + buyid, page,
                TOKEN_GET_COMENTS);
    }
    
    private void httpGetUserCommentList (){
        showLoadingLayout(); 
        GApp.instance().getWtHttpManager().getUserComments(this,page,
                TOKEN_GET_COMENTS);
    }
    
    public static void startUserComments(Context c,long shopId){
        Intent it = new Intent(c, MyCmtListActivity.class);
        // Only the mode is put in the intent, so the screen loads the user's own comments.
        it.putExtra("type", TYPE_FROM_USERS);
        c.startActivity(it);
    }
    
    public static void startBuyerComments(Context c,long buyerid){
        Intent it = new Intent(c, MyCmtListActivity.class);
        it.putExtra("uid", buyerid);
        it.putExtra("type", TYPE_FROM_BUYER);
        c.startActivity(it);
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        if (token == TOKEN_GET_COMENTS) {
            showContentLayout();
            if (resultData != null) {
                if (resultData.isSuccess()) {
                    // The cast assumes this reply's inflater is a BuyerCommentParser; parsing
                    // fills comments and total.
                    BuyerCommentParser parser = (BuyerCommentParser) resultData.inflater();
                    parser.parser(resultData.getDataStr());
                    ArrayList<CommentBaseInfo> commentList = parser.comments;
                    if (commentList != null && commentList.size()>0 ) {
                        // Each page replaces the list rather than appending to it.
                        comments.clear();

                        comments.addAll(commentList);
                        shownPage = page;
                        // total is the comment count. Example: total 31 with pageSize 15 gives
                        // ceil(2.07) = 3 pages and the label "2/3" on page 2. When total is 1 or
                        // less, maxPage and the label keep their earlier values.
                        int len = parser.total;
                        if(len>1){
                            maxPage = (int) Math.ceil((float)len/pageSize);
                            currentTv.setText(page+"/"+maxPage);
                        }  
                        
                        // The paging bar is hidden when everything fits on one page.
                        if(maxPage<=1){
                            findViewById(R.id.layout_page).setVisibility(View.GONE);
                        }else{
                            findViewById(R.id.layout_page).setVisibility(View.VISIBLE);
                        }
                        
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty result with nothing on screen shows the no-data layout.
                        // Otherwise page goes back to the page on screen.
                        if(comments.isEmpty()){
                            setNoDataLayoutTextView("暂无评分/评价");
                            showNoDataLayout();
                        }else{
                            ToastUtil.showShort("没有再多评论了");
                            page = shownPage;
                        }
                    }
                } else {
                    // A reply that is not successful is handled the same way as an empty page.
                    if(comments.isEmpty()){
                        setNoDataLayoutTextView("暂无评分/评价");
                        showNoDataLayout();
                    }else{
                        page = shownPage;
                        ToastUtil.showShort("没有再多评论了");
                    }
                }
            }
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        dismissDialog();
        if (TOKEN_GET_COMENTS == token) {
            // Setting page back means the next previous or next tap counts from the page actually
            // on screen.
            page = shownPage;
            if (comments.isEmpty())
                showErrorLayout();
            else
                showContentLayout();
        }
        // This toast shows for every failed request, whatever its token.
        ToastUtil.showShort("请检查网络");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.tv_pre:
                // On the first page the previous tap sends no request.
                if(page==1){
                    break;
                }
                page--;
                if(page<1){
                    ToastUtil.showShort("已经是第一页了");
                    page = 1;
                }
                
                if(type==TYPE_FROM_BUYER){
                    httpGetBuyerpCommentList();
                }else{
                    httpGetUserCommentList();
                }

                break;
            case R.id.tv_next:
                // At the last known page the next tap sends no request.
                if(page<maxPage){
                    page++;
                }else{
                    break;
                }
                if(type==TYPE_FROM_BUYER){
                    httpGetBuyerpCommentList();
                }else{
                    httpGetUserCommentList();
                }

                break;
        }
    }
    
    @Override
    public void onRetryClick() {
        showLoadingLayout();
        // Retry starts again from the first page.
        page = 1;
        if(type==TYPE_FROM_BUYER){
            httpGetBuyerpCommentList();
        }else{
            httpGetUserCommentList();
        }
        
    }
}
