/*
 * Shows whether a shop or goods upload succeeded, driven only by the boolean "isSuccess" extra
 * that startResultActivity puts in. On success all three actions are wired. On failure only the
 * add button stays, relabelled as a retry, and the edit and go-to-shop buttons are hidden. Each
 * exit sets a result code for the caller: RESULT_OK after a success or after leaving for a shop
 * screen, and RESULT_CANCELED after the add button or after backing out of a failure.
 */
package com.rennetor.ui.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.ui.activity.ShopDetailActivity;

/**
 * 创建店铺，商品上传结果
 *        is success_or_fail
 */
public class ResultGoodActivity extends BaseActivity implements View.OnClickListener
{
    private boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_result);
        init();
    }

    private void init () {

        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.titleTextView)).setText("上传结果");

        // A missing extra counts as failure.
        isSuccess = getIntent().getBooleanExtra("isSuccess", false);
        if (isSuccess) {
            ((ImageView) findViewById(R.id.result_icon)).setImageResource(R.drawable.icon_success);
            ((TextView) findViewById(R.id.result_text)).setText("上传成功");
            findViewById(R.id.tv_edit_shop).setOnClickListener(this);
            findViewById(R.id.tv_goto_myshop).setOnClickListener(this);
            findViewById(R.id.tv_add).setOnClickListener(this);
        } else {
            ((ImageView) findViewById(R.id.result_icon)).setImageResource(R.drawable.icon_fail);
            ((TextView) findViewById(R.id.result_text)).setText("上传失败");
            ((TextView) findViewById(R.id.tv_add)).setText("重新上传");
            findViewById(R.id.tv_add).setOnClickListener(this);
            // GONE hides these buttons and frees their space, and their click listeners are never
            // set.
            findViewById(R.id.tv_edit_shop).setVisibility(View.GONE);
            findViewById(R.id.tv_goto_myshop).setVisibility(View.GONE);
        }
    }

    /**
     * Started for a result so the caller can tell from the returned code how the user left; the
     * given code is used as the request code.
     */
    public static void startResultActivity (Activity activity, boolean isSucess, int code ) {
        Intent intent = new Intent(activity, ResultGoodActivity.class);
        intent.putExtra("isSuccess", isSucess);
        activity.startActivityForResult(intent, code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn : {
                onBackPressed();
            } break;
            case R.id.tv_add : {
                if (isSuccess) {
                    // Both branches report RESULT_CANCELED before closing.
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            } break;
            case R.id.tv_edit_shop : {
                Intent intent = new Intent(this, EditShopActivity.class);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            } break;
            case R.id.tv_goto_myshop : {
                // Opens the shop of the user held by the application instance, then sets the
                // result after starting it and closes this screen.
                ShopDetailActivity.startThisActivity(this, GApp.instance().getUserInfo().shopId);
                setResult(RESULT_OK);
                finish();
            } break;
        }
    }

    @Override
    public void onBackPressed() {
        // The title's back button also routes here, so the result code follows isSuccess for both
        // that button and the system back.
        if (isSuccess) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
