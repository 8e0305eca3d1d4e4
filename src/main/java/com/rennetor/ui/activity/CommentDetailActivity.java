/*
 * Shows the comments of a shop or of a product one page at a time, with previous and next buttons.
 * The two static launchers set "type" and either "shopid" or "pid"; initView reads them, sets up
 * the list and asks for page 1. The buttons change page and record the move in pageStep before
 * each request. onSuccessful replaces the shown comments and derives maxPage from the total. When
 * a later page comes back empty, fails or hits a network error, the move is undone by subtracting
 * pageStep. Retry asks for the current page again.
 */
package com.rennetor.ui.activity;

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
import com.rennetor.network.http.packet.CommentParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.adapter.CommentDetailListAdapter;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

public class CommentDetailActivity extends NetActivity implements UICallBack, View.OnClickListener {
    private ArrayList<CommentBaseInfo> comments = new ArrayList<CommentBaseInfo>();
    /**
     * Values of the "type" extra; anything other than TYPE_FROM_SHOP is treated as a product.
     */
    public static int TYPE_FROM_SHOP = 2;
    public static int TYPE_FROM_GOODS = 1;
    private int type = TYPE_FROM_GOODS;
    /**
     * Token shared by the shop and product requests so one reply handler serves both.
     */
    private static int TOKEN_GET_COMENTS = 0x25;
    private CommentDetailListAdapter adapter;
    private ListView lv;
    private int pageSize = 15;
    /**
     * One-based page number sent with each request.
     */
    private int page = 1;
    private long pid = 0;
    private long shopid = 0;
    /**
     * Sent with every request; the previous button sets it back to 0.
     */
    private long lastId = 0;
    private TextView nextTv;
    private TextView preTv;
    private TextView currentTv;

    /**
     * Starts at 1, so the next button does nothing until a reply with a total above 1 raises it.
     */
    private int maxPage = 1;
    /**
     * +1 after next, -1 after previous; subtracting it undoes the last move, e.g. next from page 3
     * to 4 followed by an empty reply brings page back to 3.
     */
    private int pageStep = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        initView();
    }

    public void initView() {
        setTitleView("评价详情", null);
        type = getIntent().getIntExtra("type", TYPE_FROM_GOODS);
        if (type == TYPE_FROM_SHOP) {
            // A missing id extra falls back to 1.
            shopid = getIntent().getLongExtra("shopid", 1);
        } else {
            pid = getIntent().getLongExtra("pid", 1);
        }
        preTv = (TextView) findViewById(R.id.tv_pre);
        preTv.setOnClickListener(this);
        nextTv = (TextView) findViewById(R.id.tv_next);
        nextTv.setOnClickListener(this);
        currentTv = (TextView) findViewById(R.id.tv_current);
        lv = (ListView) findViewById(R.id.cmt_listview);
        adapter = new CommentDetailListAdapter(this, comments);
        lv.setAdapter(adapter);
        if (type == TYPE_FROM_SHOP) {
            httpGetShopCommentList();
        } else {
            httpGetgoodsCommentList();
        }
    }

    private void httpGetShopCommentList() {
        showLoadingLayout();
        GApp.instance().getWtHttpManager().getShopComments(this, shopid, lastId, page, pageSize, TOKEN_GET_COMENTS);
    }

    private void httpGetgoodsCommentList() {
        showLoadingLayout();
        GApp.instance().getWtHttpManager().getGoodsComments(this, pid, lastId, page, pageSize, TOKEN_GET_COMENTS);
    }

    public static void startShopComments(Context c, long shopId) {
        Intent it = new Intent(c, CommentDetailActivity.class);
        it.putExtra("shopid", shopId);
        it.putExtra("type", TYPE_FROM_SHOP);
        c.startActivity(it);
    }

    public static void startGoodsComments(Context c, long productId) {
        Intent it = new Intent(c, CommentDetailActivity.class);
        it.putExtra("pid", productId);
        it.putExtra("type", TYPE_FROM_GOODS);
        c.startActivity(it);
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        if (token == TOKEN_GET_COMENTS) {
            showContentLayout();
            if (resultData != null) {
                if (resultData.isSuccess()) {
                    CommentParser commentParser = (CommentParser) resultData.inflater();
                    commentParser.parser(resultData.getDataStr());
                    ArrayList<CommentBaseInfo> commentList = commentParser.comments;
                    if (commentList != null && commentList.size() > 0) {
                        // Each page replaces the list instead of adding to it, so only one page is
                        // shown at a time.
                        comments.clear();
                        comments.addAll(commentList);
                        int total = commentParser.total;
                        // Ceiling division: total 31 with pageSize 15 gives 31/15 = 2.07, so
                        // maxPage is 3 and the label reads "1/3". With a total of 1 or less,
                        // maxPage and the label keep their earlier values.
                        if (total > 1) {
                            maxPage = (int) Math.ceil(((float) total) / pageSize);
                            currentTv.setText(page + "/" + maxPage);
                        }
                        // The page bar is shown only when there is more than one page.
                        if (maxPage <= 1) {
                            findViewById(R.id.layout_page).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.layout_page).setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // The next or previous button already moved page before the request, so an
                        // empty later page steps it back to the last page that had data.
                        if (page == 1) {
                            setNoDataLayoutTextView("暂无评分/评价");
                            showNoDataLayout();
                        } else {// 判断page
                            ToastUtil.showShort("没有再多评论了");
                            page -= pageStep;
                        }
                    }
                } else {// 返回结果不成功
                    // A failed reply is handled like an empty one: the empty layout on page 1,
                    // otherwise the page move is undone.
                    if (page == 1) {
                        setNoDataLayoutTextView("暂无评分/评价");
                        showNoDataLayout();
                    } else {
                        page -= pageStep;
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
            // On page 1 there is nothing to fall back to, so the error layout is shown; on a later
            // page the move is undone and the comments already shown stay on screen.
            if (page == 1) {
                showErrorLayout();
            } else {
                page -= pageStep;
                showContentLayout();
            }
        }
        ToastUtil.showShort("请检查网络");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.tv_pre: {
                // On page 1 only a toast appears. Otherwise page goes down by one, and the guard
                // keeps it from going below 1.
                if (page != 1) {
                    page--;
                    pageStep = -1;
                    if (page < 1) {
                        ToastUtil.showShort("已经是第一页了");
                        page = 1;
                    }
                    lastId = 0;
                    if (type == TYPE_FROM_SHOP) {
                        httpGetShopCommentList();
                    } else {
                        httpGetgoodsCommentList();
                    }
                } else {
                    ToastUtil.showShort("已经是第一页了");
                }
            }
                break;
            case R.id.tv_next:
                // Next only sends a request while page is below maxPage; at the last page the tap
                // does nothing.
                if (page < maxPage) {
                    page++;
                    pageStep = 1;
                    if (type == TYPE_FROM_SHOP) {
                        httpGetShopCommentList();
                    } else {
                        httpGetgoodsCommentList();
                    }
                }
                break;
        }
    }

    @Override
    public void onRetryClick() {
        showLoadingLayout();
        if (type == TYPE_FROM_SHOP) {
            httpGetShopCommentList();
        } else {
            httpGetgoodsCommentList();
        }
    }
}
