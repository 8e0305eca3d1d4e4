/*
 * Lets the signed-in user view and edit the name, alipay, address and email fields, and log out.
 * On create it requests the user's info, and the reply fills the form and attaches focus and text
 * listeners. Those listeners show underlines and clear icons and set isChange. Saving validates
 * the form, snapshots the old values, writes the edited ones onto the user object and sends an
 * update. A failed or unreachable save puts the snapshot back. Replies arrive in onSuccessful or
 * onNetError and are told apart by the token each request was sent with.
 */
package com.rennetor.ui.my;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.data.UserInfoDB;
import com.rennetor.entity.MUserInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.UserInfoParser;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.rennetor.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class PersonInfoActivity extends NetActivity implements
        View.OnClickListener, UICallBack {

    private EditText unameEt;
    private EditText alipayEt;
    private EditText addrEt;
    private EditText emailEt;
    /**
     * Stays null until the info reply arrives. The text watchers compare the form against it, and
     * saveInfo writes the edited values onto the object GApp returns.
     */
    private MUserInfo user = null;
    /**
     * Holds the old address, alipay, email and realName, in that order, while a save is pending so
     * restoreUser can put them back; it is null otherwise.
     */
    private String[] savedFields = null;

    private TextView submitBtn;

    /**
     * Tokens for the logout and save requests; the info request uses the literal 234. onSuccessful
     * branches on these values, so the three must stay distinct.
     */
    private int CODE_LOGOUT = 565;
    private int CODE_SAVE = 613;
    /**
     * Set once any field differs from its loaded value, and set back to false only by a successful
     * save. onBackPressed checks it to decide whether to ask before leaving.
     */
    private boolean isChange = false;

    /**
     * Kept in a field so the dialog's own button listener can dismiss it.
     */
    Dialog dd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        MobclickAgent.onEvent(this, "edituserinfo_0_uv");
        MobclickAgent.onEvent(this, "edituserinfo_0_pv");
        initView();
    }

    private void initView() {
        // The title-bar action is built in code with no id, so onClick recognises it by reference
        // before the id switch. Its padding is 10 dip left and right and 5 dip top and bottom.
        submitBtn = new TextView(this);
        submitBtn.setText("更新");
        submitBtn.setTextColor(getResources().getColor(R.color.color_50d2c2));
        submitBtn.setTextSize(15);
        int dip5 = DensityUtil.dip2px(5);
        submitBtn.setPadding(2 * dip5, dip5, 2 * dip5, dip5);
        setTitleView("个人信息", submitBtn);

        unameEt = (EditText) findViewById(R.id.et_uname);
        alipayEt = (EditText) findViewById(R.id.et_alipay);
        addrEt = (EditText) findViewById(R.id.et_addr);
        emailEt = (EditText) findViewById(R.id.et_email);

        submitBtn.setOnClickListener(this);
        findViewById(R.id.view_logout).setOnClickListener(this);

        // dismissDialog in either callback closes this dialog.
        getInfo();
        showProgressDialog("请稍候...");
    }

    private void saveInfo(String uname, String zfb, String tel, String addr,
                          String email) {
        // The snapshot must be taken before the fields are overwritten, or restoreUser would bring
        // back the new values instead of the old ones.
        user = GApp.instance().getUserInfo();
        savedFields = new String[]{user.address, user.alipay, user.email, user.realName};
        user.address = addr;
        user.alipay = zfb;
        user.email = email;
        user.realName = uname;
        GApp.instance().getWtHttpManager()
                .updateUser(this, user, CODE_SAVE);
    }

    private void getInfo() {
        GApp.instance().getWtHttpManager().getUserInfo(this, 234);
    }

    /**
     * The indexes must match the order in which saveInfo stores the values. The snapshot is
     * dropped even when nothing is restored, so a second call does nothing.
     */
    private void restoreUser() {
        if (savedFields != null && user != null) {
            user.address = savedFields[0];
            user.alipay = savedFields[1];
            user.email = savedFields[2];
            user.realName = savedFields[3];
        }
        savedFields = null;
    }

    private void setUserData(final MUserInfo mUser) {
        // The form is filled before any watcher is added, so loading the values does not set
        // isChange.
        unameEt.setText(mUser.realName);
        alipayEt.setText(mUser.alipay);
        addrEt.setText(mUser.address);
        emailEt.setText(mUser.email);
        // Each of the four fields gets the same pair of listeners. Gaining focus shows the field's
        // underline and, if the text is not empty, its clear icon. Losing focus hides the
        // underline as INVISIBLE, which keeps its space, and the icon as GONE.
        unameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.line_uname).setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmptyString(unameEt.getText().toString())) {
                        findViewById(R.id.img_uname_clear).setVisibility(View.VISIBLE);
                        findViewById(R.id.img_uname_clear).setOnClickListener(PersonInfoActivity.this);
                    }
                } else {
                    findViewById(R.id.line_uname).setVisibility(View.INVISIBLE);
                    findViewById(R.id.img_uname_clear).setVisibility(View.GONE);
                }
            }
        });
        unameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The text is compared with the value loaded from the server, so any difference
                // sets isChange. Typing the original text back does not clear it. The other three
                // watchers below follow the same rule against their own fields.
                if (!user.realName.equals(unameEt.getText().toString())) {
                    isChange = true;
                }
                if (StringUtil.isEmptyString(unameEt.getText().toString())) {
                    findViewById(R.id.img_uname_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.img_uname_clear).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_uname_clear).setOnClickListener(PersonInfoActivity.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        alipayEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.line_alipay).setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmptyString(alipayEt.getText().toString())) {
                        findViewById(R.id.img_alipay_clear).setVisibility(View.VISIBLE);
                        findViewById(R.id.img_alipay_clear).setOnClickListener(PersonInfoActivity.this);
                    }

                } else {
                    findViewById(R.id.line_alipay).setVisibility(View.INVISIBLE);
                    findViewById(R.id.img_alipay_clear).setVisibility(View.GONE);
                }
            }
        });
        alipayEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!user.alipay.equals(alipayEt.getText().toString())) {
                    isChange = true;
                }
                if (StringUtil.isEmptyString(alipayEt.getText().toString())) {
                    findViewById(R.id.img_alipay_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.img_alipay_clear).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_alipay_clear).setOnClickListener(PersonInfoActivity.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addrEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.line_addr).setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmptyString(addrEt.getText().toString())) {
                        findViewById(R.id.img_addr_clear).setVisibility(View.VISIBLE);
                        findViewById(R.id.img_addr_clear).setOnClickListener(PersonInfoActivity.this);
                    }

                } else {
                    findViewById(R.id.line_addr).setVisibility(View.INVISIBLE);
                    findViewById(R.id.img_addr_clear).setVisibility(View.GONE);
                }
            }
        });
        addrEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!user.address.equals(addrEt.getText().toString())) {
                    isChange = true;
                }
                if (StringUtil.isEmptyString(addrEt.getText().toString())) {
                    findViewById(R.id.img_addr_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.img_addr_clear).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_addr_clear).setOnClickListener(PersonInfoActivity.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.line_email).setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmptyString(emailEt.getText().toString())) {
                        findViewById(R.id.img_email_clear).setVisibility(View.VISIBLE);
                        findViewById(R.id.img_email_clear).setOnClickListener(PersonInfoActivity.this);
                    }

                } else {
                    findViewById(R.id.line_email).setVisibility(View.INVISIBLE);
                    findViewById(R.id.img_email_clear).setVisibility(View.GONE);
                }
            }
        });
        emailEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!user.email.equals(emailEt.getText().toString())) {
                    isChange = true;
                }
                if (StringUtil.isEmptyString(emailEt.getText().toString())) {
                    findViewById(R.id.img_email_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.img_email_clear).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_email_clear).setOnClickListener(PersonInfoActivity.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onClick(View v) {
        if (v == submitBtn) {
            MobclickAgent.onEvent(this, "edituserinfo_1");
            commit();
        } else {
            // Each clear icon sets its field to an empty string, which runs that field's watcher.
            // The watcher hides the icon and sets isChange if the stored value was not empty.
            switch (v.getId()) {
                case R.id.view_logout:
                    logout();
                    break;
                case R.id.img_uname_clear:
                    unameEt.setText("");
                    break;
                case R.id.img_alipay_clear:
                    alipayEt.setText("");
                    break;
                case R.id.img_email_clear:
                    emailEt.setText("");
                    break;
                case R.id.img_addr_clear:
                    addrEt.setText("");
                    break;
            }
        }
    }

    private void logout() {
        // When GApp holds no user, nothing happens and no dialog is shown.
        MUserInfo info = GApp.instance().getUserInfo();
        if (info != null) {
            showProgressDialog("正在登出...");
            GApp.instance().getWtHttpManager()
                    .Logout(this, CODE_LOGOUT);
        }
    }

    private void commit() {
        String name = unameEt.getText().toString();
        String zfb = alipayEt.getText().toString();
        String addr = addrEt.getText().toString();
        String email = emailEt.getText().toString();
        // Email is checked only when it is not empty, and before the name. An empty name with an
        // email that isVaildEmail rejects therefore shows the email toast, while an empty name
        // with an empty email shows the name toast.
        if (email != null && !"".equals(email) && !Utils.isVaildEmail(email)) {
            ToastUtil.showLong("邮箱地址不正确!");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showShort("您还未填写姓名");
            return;
        }
        // The progress dialog is shown before the request so that its reply can close it; the tel
        // argument is passed as "-1".
        showProgressDialog("更新中..");
        saveInfo(name, zfb, "-1", addr, email);
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes the dialog appears. "Yes" runs commit, which may stop on a
        // validation toast and leave the activity open. "No" finishes without saving and without
        // the analytics event sent on the plain back path.
        if (isChange) {
            dd = OptionDialog.showSingleDialog(this, "退出", "是否要保存再退出", "是",
                    "否", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            commit();
                            dd.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        } else {
            MobclickAgent.onEvent(this, "edituserinfo_2");
            super.onBackPressed();
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Closes the progress dialog for every token, including failed replies.
        dismissDialog();
        if (token == 234) {
            if (resultData != null && resultData.isSuccess()) {
                UserInfoParser result = (UserInfoParser) resultData.inflater();
                // The form and its listeners are set up only when the reply carries a user.
                // Otherwise the fields stay empty and user keeps its previous value.
                if (result.userinfo != null) {
                    GApp.instance().saveUserInfo(result.userinfo);
                    user = result.userinfo;
                    setUserData(user);
                }
            }
        } else if (token == CODE_LOGOUT) {
            if (resultData != null && resultData.isSuccess()) {
                ToastUtil.showShort("退出成功！");
                // Logout clears the stored user in both GApp and UserInfoDB, then returns
                // RESULT_OK to the caller that started this screen for a result.
                GApp.instance().saveUserInfo(null);
                UserInfoDB.clearUserInfo();
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showShort("退出失败！");
            }
        } else if (token == CODE_SAVE) {
            if (resultData != null && resultData.isSuccess()) {
                // A successful save clears isChange and the snapshot, stores the edited user in
                // GApp and closes the screen. A failed save shows no message and puts the old
                // values back on the user object.
                ToastUtil.showShort("更新成功！");
                isChange = false;
                savedFields = null;
                if (user != null) {
                    GApp.instance().saveUserInfo(user);
                }
                finish();
            } else {
                restoreUser();
            }
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId,
                           int token) {
        // Every failure shows the network toast, but only a failed save restores the snapshot.
        ToastUtil.showLong("请连接网络！");
        dismissDialog();
        if (token == CODE_SAVE) {
            restoreUser();
        }
        // A 401 response opens the login screen with request code 10.
        if (responseCode == 401) {
            LoginActivity.startLoginActivity(this, 10);
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Started for a result, so the calling fragment receives RESULT_OK after a successful logout.
     */
    public static void startPersonInfoActivity(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PersonInfoActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
