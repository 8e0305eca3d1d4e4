/*
 * Lets the user pick a rating of 5, 4 or 3 by tapping one of three options and write a comment,
 * then sends both for an order id through sendBeautifulComment. A successful reply returns
 * RESULT_OK to the caller and closes the screen. There are two ways to open it: with ord_id to
 * write a new comment, or with an existing comment and star to view it, in which case the text
 * field and the submit button stop responding. The tapped rating is kept in status and copied into
 * comment_star only at submit time. The reply comes back in onSuccessful or onNetError under
 * REQUEST_SEND_COMMENT.
 */
package com.rennetor.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;

/**
 * 描述：提交评论界面
 */
public class MyCommentActivity extends BaseActivity implements UICallBack, View.OnClickListener {

    private static final int   REQUEST_SEND_COMMENT = 0;
    private TextView           tv_submit;
    private EditText           et_content;
    /**
     * The rating highlighted when the screen opens; it defaults to 5 and can be set by the
     * "comment_star" extra.
     */
    private int                comment_star         = 5;
    private String             ordId                = "";
    private View ly_nice;
    private View ly_good;
    private View ly_bad;
    private TextView           tv_nice;
    private TextView           tv_good;
    private TextView           tv_bad;
    /**
     * The rating from the user's taps, starting at 5. Only this value is sent, so a star passed in
     * for viewing affects only the first highlight.
     */
    int status = 5;
    private String commentStr = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        // initView must run before the extras are read, because the code below uses the views it
        // finds.
        initView();
        
        //获取传递过来的订单ID、评论内容和星级
        Intent intent = getIntent();
        if (intent != null) {
            ordId = intent.getStringExtra("ord_id");
        }
        
        if(intent.hasExtra("comment")){
            commentStr = intent.getStringExtra("comment");
            et_content.setText(commentStr);
        }
        
        if(intent.hasExtra("comment_star")){
            // The extra arrives as a string and is parsed as an integer; text that is not a number
            // throws NumberFormatException.
            comment_star =  Integer.valueOf(intent.getStringExtra("comment_star"));
        }
        
        // This runs after initView, whose setOnClickListener calls make the views clickable, so
        // the read-only state set here stays.
        if(!StringUtil.isEmptyString(commentStr)){
            et_content.setClickable(false);
            et_content.setFocusable(false);
            tv_submit.setClickable(false);
        }
        
        // The chosen option gets the selected background and white text, and the others get
        // color_50d2c2 text; a star other than 5, 4 or 3 leaves none selected.
        if(comment_star==5){
            ly_nice.setSelected(true);
            ly_good.setSelected(false);
            ly_bad.setSelected(false);
            tv_nice.setTextColor(getResources().getColor(R.color.white));
            tv_good.setTextColor(getResources().getColor(R.color.color_50d2c2));
            tv_bad.setTextColor(getResources().getColor(R.color.color_50d2c2));
        }else if(comment_star==4){
         ly_nice.setSelected(false);
         ly_good.setSelected(true);
         ly_bad.setSelected(false);
         tv_nice.setTextColor(getResources().getColor(R.color.color_50d2c2));
         tv_good.setTextColor(getResources().getColor(R.color.white));
         tv_bad.setTextColor(getResources().getColor(R.color.color_50d2c2));
     
        }else if(comment_star==3){
            ly_nice.setSelected(false);
            ly_good.setSelected(false);
            ly_bad.setSelected(true);
            tv_nice.setTextColor(getResources().getColor(R.color.color_50d2c2));
            tv_good.setTextColor(getResources().getColor(R.color.color_50d2c2));
            tv_bad.setTextColor(getResources().getColor(R.color.white));
      
        }

    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.titleTextView)).setText("发表评论");
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        
        ly_nice = findViewById(R.id.ly_nice);
        ly_good = findViewById(R.id.ly_good);
        ly_bad = findViewById(R.id.ly_bad);
        
        ly_nice.setOnClickListener(this);
        ly_good.setOnClickListener(this);
        ly_bad.setOnClickListener(this);
        
        tv_nice = (TextView) findViewById(R.id.tv_nice);
        // Both each option's container and its label take taps, so tapping either one selects the
        // rating.
        tv_nice.setOnClickListener(this);
        tv_good = (TextView) findViewById(R.id.tv_good);
        tv_good.setOnClickListener(this);
        tv_bad = (TextView) findViewById(R.id.tv_bad);
        tv_bad.setOnClickListener(this);
        
        et_content = (EditText) findViewById(R.id.et_content);
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException; the result comes back
     * to that activity's onActivityResult with code.
     */
    public static void startActivity(Context context, String ord_id, int code) {
        Intent it = new Intent(context, MyCommentActivity.class);
        it.putExtra("ord_id", ord_id);
        ((Activity) context).startActivityForResult(it, code);
    }
    
    /**
     * View mode: no ord_id is put, so getStringExtra leaves ordId null.
     */
    public static void startActivity(Context context, String comment, String comment_star,  int code) {
        Intent it = new Intent(context, MyCommentActivity.class);
        it.putExtra("comment", comment);
        it.putExtra("comment_star", comment_star);
        ((Activity) context).startActivityForResult(it, code);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit: {
                // The trimmed text must not be empty; text made only of whitespace shows a toast
                // and sends nothing.
                if (StringUtil.isEmptyString(et_content.getText().toString().trim())) {
                    ToastUtil.showShort("请填写评论内容");
                    break;
                }
                showProgressDialog("正在发表，请稍后...");
                // The rating is sent as a decimal string, e.g. "4".
                comment_star = status;
                GApp.instance().getWtHttpManager()
                        .sendBeautifulComment(this, ordId, et_content.getText().toString().trim(), "" + comment_star, REQUEST_SEND_COMMENT);

                break;
            }
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.ly_nice:
            case R.id.tv_nice:
                status = 5;
                ly_nice.setSelected(true);
                ly_good.setSelected(false);
                ly_bad.setSelected(false);
                
                tv_nice.setTextColor(getResources().getColor(R.color.white));
                tv_good.setTextColor(getResources().getColor(R.color.color_50d2c2));
                tv_bad.setTextColor(getResources().getColor(R.color.color_50d2c2));
                break;
            case R.id.ly_good:
            case R.id.tv_good:
                status = 4;
                ly_nice.setSelected(false);
                ly_good.setSelected(true);
                ly_bad.setSelected(false);
                tv_nice.setTextColor(getResources().getColor(R.color.color_50d2c2));
                tv_good.setTextColor(getResources().getColor(R.color.white));
                tv_bad.setTextColor(getResources().getColor(R.color.color_50d2c2));
                
                break;
            case R.id.ly_bad:
            case R.id.tv_bad:
                status = 3;
                ly_nice.setSelected(false);
                ly_good.setSelected(false);
                ly_bad.setSelected(true);
                tv_nice.setTextColor(getResources().getColor(R.color.color_50d2c2));
                tv_good.setTextColor(getResources().getColor(R.color.color_50d2c2));
                tv_bad.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        dismissDialog();
        switch (token) {
            case REQUEST_SEND_COMMENT: {
                // Only a successful reply closes the screen; on failure it stays open so the user
                // can submit again.
                if (resultData != null && resultData.isSuccess()) {
                    ToastUtil.showShort("评论成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                    
                } else {
                    ToastUtil.showShort("评论失败");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        dismissDialog();
        // Every network error shows the same toast, after the progress dialog is closed.
        ToastUtil.showShort("服务器数据错误");
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
