/*
 * Lets the user edit their real name and Alipay account and save them to the server. initView
 * prefills the fields from GApp's user, or opens login when there is none. On save, the input is
 * checked, the old values are kept and the user object is changed in place, then updateUser is
 * sent with CODE_SAVE. Success stores the user locally and returns RESULT_OK; a null result, a
 * server-side failure or a network error puts the old values back through restoreUser.
 */
package com.rennetor.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.MUserInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.rennetor.utils.Utils;

/**
 * 编辑个人信息（姓名、支付宝账号）
 */
public class EditPersonActivity extends BaseActivity implements UICallBack, View.OnClickListener{
    EditText unameEt,accountEt;
    TextView submitTv;
    MUserInfo user;
    /**
     * Copies taken just before the in-place edit so that restoreUser can undo it after a failed
     * save.
     */
    private String oldAlipay, oldRealName;
    /**
     * Token sent with updateUser and matched in onSuccessful and onNetError.
     */
    public final int CODE_SAVE = 834;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person);
        initView();
    }

    private void initView(){
        unameEt = (EditText)findViewById(R.id.et_cash_uname);
        accountEt = (EditText)findViewById(R.id.et_cash_acount);
        submitTv = (TextView)findViewById(R.id.save_cash);
        submitTv.setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView)findViewById(R.id.titleTextView)).setText("编辑个人信息");
        user = GApp.instance().getUserInfo();
        if(user !=null){
            if(!StringUtil.isEmptyString(user.realName)){
                unameEt.setText(user.realName);
            }
            if(!StringUtil.isEmptyString(user.alipay)){
                accountEt.setText(user.alipay);
            }
        }else{
            // With no logged-in user, this opens login with request code 11.
            LoginActivity.startLoginActivity(this, 11);
        }
    }

    public static void startEditPerson(Activity c,int code){
        Intent it = new Intent(c,EditPersonActivity.class);
        c.startActivityForResult(it,code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.save_cash:
                String ustr = unameEt.getText().toString();
                String aStr = accountEt.getText().toString();
                // Validation runs in order: the name must be non-empty, then the account must be
                // non-empty, then it must pass the mobile-number or email check; each failure only
                // toasts.
                if(StringUtil.isEmptyString(ustr)){
                    ToastUtil.showShort("姓名不能为空！");
                }else if(StringUtil.isEmptyString(aStr)){
                    ToastUtil.showShort("账号不能为空！");
                }else if(StringUtil.isMobilePhoneNumberValid(aStr) || Utils.isVaildEmail(aStr)){
                    // The user is fetched again if it was null at start; if it is still null,
                    // login opens and the save is skipped.
                    if(user == null)
                        user = GApp.instance().getUserInfo();
                    if(user == null){
                        LoginActivity.startLoginActivity(this, 11);
                        break;
                    }
                    oldAlipay = user.alipay;
                    oldRealName = user.realName;
                    // Edits the user object from GApp in place before the request, which is why
                    // the old values were saved first.
                    user.alipay = aStr;
                    user.realName= ustr;
                    showProgressDialog("正在保存...");
                    GApp.instance().getWtHttpManager().updateUser(this,user,CODE_SAVE);
                }else {
                    ToastUtil.showLong("请填写正确地支付宝账号!");
                }
                break;
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        dismissDialog();
        switch (token){
            case CODE_SAVE:
                // A null result and a server-side failure both restore the old values. Success
                // stores the edited user with saveUserInfo, then closes with RESULT_OK.
                if(resultData==null){
                    restoreUser();
                    ToastUtil.showShort("保存失败");
                }else{
                    if(resultData.isSuccess()){
                        ToastUtil.showShort("保存成功");
                        // 保存本地
                        GApp.instance().saveUserInfo(user);
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        restoreUser();
                        ToastUtil.showShort(resultData.messageDes);
                    }
                }
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        dismissDialog();
        // Only the save token restores the old values, but the network toast shows for any token.
        if(token == CODE_SAVE)
            restoreUser();
        ToastUtil.showShort("网络故障");
    }

    private void restoreUser(){
        if(user != null){
            user.alipay = oldAlipay;
            user.realName = oldRealName;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, even when nothing was edited.
        setResult(RESULT_CANCELED);
        finish();
    }
}
