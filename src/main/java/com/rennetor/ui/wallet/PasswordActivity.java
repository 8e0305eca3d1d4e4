/*
 * Runs a four-digit numeric PIN screen that either sets a new payment password (enter, then repeat
 * to confirm) or verifies an existing one, chosen at start from the cached user's isSetPwd flag. A
 * 12-cell GridView keypad built by initKeyboardData and drawn by GridAdapter feeds each press into
 * the shared pwd buffer, the pos counter and four dot images, and funid decides what happens once
 * pos reaches 4. In set mode the first entry is moved to oldPwd through a short background delay
 * and the Handler, the repeat is compared with it, and a match is sent to the server; in verify
 * mode the entry is sent for checking. Server replies reach onSuccessful keyed by token, which
 * finishes with RESULT_OK and the PIN as the "pwd" extra on success, or resets the entry on
 * failure.
 */
package com.rennetor.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.KeyItem;
import com.rennetor.entity.MUserInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.my.FeedBackDetailActivity;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

/**
 * The activity is itself the UICallBack for both requests, so both replies land in onSuccessful
 * and onNetError and are told apart only by token.
 */
public class PasswordActivity extends NetActivity implements UICallBack,View.OnClickListener{

    LinearLayout parentView;

    private View inputView;

    ImageView dot1;
    ImageView dot2;
    ImageView dot3;
    ImageView dot4;

    LinearLayout forgetLayout;

    TextView tipPwd;

    TextView forgetTv;

    FrameLayout fv;

    GridView gv;

    GridAdapter adapter;
    private Intent it;
    ArrayList<KeyItem> data = new ArrayList<KeyItem>();
    /**
     * Null until the first key press, and reset to null on mode switches, so code that reads it
     * checks for null first.
     */
    StringBuffer pwd=null;
    /**
     * Count of digits entered, kept between 0 and 4; it is also the number (1–4) of the last lit
     * dot, which addDot and removeDot take.
     */
    int pos=0;


    private int funid=0;// 0是设置密码，1是重复密码，2是验证密码



    @Override
    public void onRetryClick() {

    }

    /**
     * Tokens handed to the HTTP manager and given back to onSuccessful, where the switch uses them
     * to route each reply.
     */
    private static final int TOKEN_SETTING = 0x17;
    private static final int TOKEN_CHECK = 0x1b;
    private static final int TOKEN_ISSET = 0x21;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // Kept so the result extras are put on this intent and returned through setResult.
        it = getIntent();
        initView();
        // Must run after initView, because verify mode hides tipPwd and shows forgetLayout, which
        // initView looks up.
        httpIsSetPwd();
    }



    private void initView() {
        setTitleView("设置消费密码", null);
        parentView = (LinearLayout) findViewById(R.id.input_view);
        // The dots and tip sit in their own inflated view so the shake and slide animations move
        // only them and not the keypad.
        inputView = LayoutInflater.from(this).inflate(R.layout.view_pwd_input, null);
        dot1 = (ImageView) inputView.findViewById(R.id.iv_input_dot1);
        dot2 = (ImageView) inputView.findViewById(R.id.iv_input_dot2);
        dot3 = (ImageView) inputView.findViewById(R.id.iv_input_dot3);
        dot4 = (ImageView) inputView.findViewById(R.id.iv_input_dot4);
        forgetLayout = (LinearLayout) inputView.findViewById(R.id.layout_forget_pwd);
        tipPwd = (TextView) inputView.findViewById(R.id.tv_tip_input_pwd);
        forgetTv = (TextView) inputView.findViewById(R.id.tv_forget_pwd);
        forgetTv.setOnClickListener(this);
        parentView.addView(inputView);
        initKeyboardData();
        gv = (GridView) findViewById(R.id.keyboard_grid);
        adapter = new GridAdapter();
        gv.setAdapter(adapter);
    }

    private void httpIsSetPwd(){
        // Only the value 1 selects verify mode (funid 2); any other value leaves set mode (funid
        // 0).
        boolean is=GApp.instance().getUserInfo().isSetPwd==1?true:false;
        if (!is){
            //设置密码
            funid=0;
        }else {
            //输入密码
            funid=2;
            tipPwd.setVisibility(View.GONE);
            setTitleView("输入消费密码", null);
            forgetLayout.setVisibility(View.VISIBLE);
        }
    }
/**
 * Filled by httpCheckPwd and returned as the "pwd" extra when the check succeeds; it is also the
 * first argument of setPassword.
 */
String repwd="";
    private void httpSettingPwd(String pwd) {
        showProgressDialog("正在设置消费密码");
        if (funid==0){
            oldPwd="";
        }
        // The reply arrives in onSuccessful under TOKEN_SETTING.
        GApp.instance().getWtHttpManager().setPassword(this,repwd, pwd, TOKEN_SETTING);
    }

    private void httpCheckPwd(String pwd) {
        if (pwd==null||"".equals(pwd)){
            ToastUtil.showLong("提交消费密码不能为空！");
            return;
        }
        showProgressDialog("正在验证消费密码");
        // Stored before the request so the success branch can return the exact PIN that was
        // checked.
        repwd=pwd;
        GApp.instance().getWtHttpManager().checkPwd( this,pwd, TOKEN_CHECK);
    }


    /**
     * 移动动画
     * @param start
     * @param end
     */
    private void goToAnimation(final int start, final int end) {
        // Slides horizontally from start to end pixels over 300 ms; fillAfter keeps the view at
        // the end offset. When a run that began at 0 ends, a second run goes from -screenWidth
        // back to 0, so switchRepeat's call (0 to width) moves the input out to the right and
        // brings it back in from the left.
        TranslateAnimation animation = new TranslateAnimation(start, end, 0, 0);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (start == 0) {
                    goToAnimation(-Global.screenWidth, 0);
                }
            }
        });
        inputView.setAnimation(animation);
        inputView.startAnimation(animation);
    }

    private void ShakeAnimation() {
       // Plays only on inputView, after a mismatched repeat or a failed check.
       Animation animation= AnimationUtils.loadAnimation(this,R.anim.shake);
        inputView.startAnimation(animation);
    }





    /**
     * Builds the keys in grid order: 1–9, a blank cell (-2), 0, then delete (-1). index marks the
     * column from i%3: 1 gives index 1 (left), 0 gives index 2 (right); e.g. i=12 gives 12%3=0, so
     * delete is a right-column key. Middle-column keys are given no index here.
     */
    private void initKeyboardData() {


        for (int i = 1; i <= 12; i++) {
            KeyItem obj=new KeyItem();
            if (i < 10) {
                obj.itemNum = i;
                obj.itemText = String.valueOf(i);
            }else if(i == 10){
                obj.itemNum = -2;
                obj.itemText = "";

            }else if(i == 11){//底部中间位置0
                obj.itemNum = 0;
                obj.itemText = "0";
            }else if(i == 12){//删除按钮
                obj.itemNum = -1;
                obj.itemText = "-1";

            }
            if (i%3==0){
                obj.index=2;
            }
            if (i%3==1){
                obj.index=1;
            }
            if (i%3==3){
                obj.index=0;
            }
            data.add(obj);
        }
    }





    public class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell is inflated only when no recycled view is handed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(PasswordActivity.this).inflate(R.layout.activity_password_griditem, null);
            }
            final KeyItem info = data.get(position);
            final  TextView titleTv = (TextView) convertView.findViewById(R.id.num_grid_item);
            final ImageView delIv=(ImageView)convertView.findViewById(R.id.bt_grid_item_del);

            // Right-column cells (index 2) get a zero right margin on the key text.
            if(info.index==2){
                RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
                lp.rightMargin=0;
                titleTv.setLayoutParams(lp);
            }
            // itemNum picks the look: digits show their text, -1 hides the text and shows the
            // delete icon, -2 is a plain white cell. The -2 cell still gets the click listener,
            // but -2 matches neither branch below, so pressing it does nothing.
            if (info.itemNum>=0){
                titleTv.setVisibility(View.VISIBLE);
                delIv.setVisibility(View.GONE);
                titleTv.setText(info.itemText);
            }else if(info.itemNum==-1){
                titleTv.setText("");
                delIv.setVisibility(View.VISIBLE);
            }else if(info.itemNum==-2){
                titleTv.setBackgroundColor(Color.WHITE);
            }
            titleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data!=null){

                        if (pwd==null){
                            pwd=new StringBuffer(4);
                        }
                        int num=info.itemNum;
                        if(num>=0){
                            // pos goes up first and is then clamped: a fifth press makes it 5,
                            // sets it back to 4 and skips the append, so pwd never holds more than
                            // four digits.
                            pos++;

                            if (pos>4){
                                pos=4;
                            }else {
                                addDot(pos);
                                pwd=pwd.append(num);
                                if (funid==0){//设置密码
                                    if (pos==4){
                                        // Waits 100 ms so the fourth dot is shown, then posts to
                                        // the Handler, which runs switchRepeat on the Handler's
                                        // thread; the interrupt branch posts too, so the switch
                                        // still happens.
                                        new Thread(){
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(100);
                                                    updateHanderHandler.sendEmptyMessage(0);
                                                } catch (InterruptedException e) {
                                                    updateHanderHandler.sendEmptyMessage(0);
                                                    e.printStackTrace();
                                                }

                                            }
                                        }.start();
                                        // Set right away rather than in the handler. pos stays at
                                        // 4 until switchRepeat() resets it, so digits pressed
                                        // during the delay are dropped.
                                        funid=1;
                                    }

                                }else if (funid==1){//重复密码
                                    if (pos==4){
                                        // Compares with the first entry that switchRepeat saved.
                                        // Example: 1234 then 1243 fails, so the dots clear, funid
                                        // returns to 0 and the next four digits count as a fresh
                                        // first entry.
                                        if (oldPwd.equals(pwd.toString())){
                                            httpSettingPwd(pwd.toString());
                                        }else {
                                            ShakeAnimation();
                                            ToastUtil.showLong("两次消费密码不一致！");
                                            removeDot(-1);
                                            tipPwd.setText("请重新输入消费密码");
                                            funid=0;
                                            pwd=null;
                                            pos=0;
                                        }
                                    }
                                }else if(funid==2){//输入密码
                                    // pos stays at 4 while the check is in flight, so further
                                    // digit presses are dropped until a reply resets it.
                                    if (pos==4){
                                        httpCheckPwd(pwd.toString());
                                    }
                                }
                            }
                        }else if(num==-1){
                            // The dot for the last digit is greyed before pos drops; at pos 0
                            // removeDot(0) matches no case, and pos goes to -1 and is clamped back
                            // to 0. The length check keeps deleteCharAt off an empty buffer.
                            removeDot(pos);
                            pos--;
                              if (pwd.length()>0){
                                  pwd=pwd.deleteCharAt(pwd.length()-1);
                              }

                            if (pos<=0){
                                pos=0;
                            }
                        }
                    }
                }
            });
            return convertView;
        }
        }

    /**
     * Holds the first entry in set mode, copied from pwd by switchRepeat.
     */
    private String oldPwd="";
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that creates the
     * activity.
     */
    private Handler updateHanderHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
           switchRepeat();
        }
    };

    /**
     * Moves the first entry into oldPwd, clears the buffer, counter and dots, and slides the input
     * out and back in for the repeat.
     */
    private void switchRepeat(){
        if (pwd!=null){
            oldPwd=pwd.toString();
        }

        pwd=null;
        pos=0;
        removeDot(-1);
        tipPwd.setText("请再次输入消费密码");
        goToAnimation(0, inputView.getWidth());
    }

    /**
     * Lights dot i blue for i from 1 to 4; other values change nothing.
     */
    private void addDot(int i) {
        switch (i) {
            case 1:
                dot1.setBackgroundResource(R.drawable.icon_dotblue);
                break;
            case 2:
                dot2.setBackgroundResource(R.drawable.icon_dotblue);
                break;
            case 3:
                dot3.setBackgroundResource(R.drawable.icon_dotblue);
                break;
            case 4:
                dot4.setBackgroundResource(R.drawable.icon_dotblue);
                break;
        }
    }

    /**
     * -1 greys all four dots; 1–4 greys just that one.
     */
    private void removeDot(int i) {
        switch (i) {
            case -1:
                dot1.setBackgroundResource(R.drawable.icon_greyblue);
                dot2.setBackgroundResource(R.drawable.icon_greyblue);
                dot3.setBackgroundResource(R.drawable.icon_greyblue);
                dot4.setBackgroundResource(R.drawable.icon_greyblue);
                break;
            case 1:
                dot1.setBackgroundResource(R.drawable.icon_greyblue);
                break;
            case 2:
                dot2.setBackgroundResource(R.drawable.icon_greyblue);
                break;
            case 3:
                dot3.setBackgroundResource(R.drawable.icon_greyblue);
                break;
            case 4:
                dot4.setBackgroundResource(R.drawable.icon_greyblue);
                break;
        }
        if(pwd!=null&&pwd.length()>0)
        pwd.substring(0,pwd.length()-1);
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException; the result returns to
     * that activity with the given request code.
     */
    public static void startPassword(Context context, int code) {
        Intent intent = new Intent(context, PasswordActivity.class);
        ((Activity) (context)).startActivityForResult(intent, code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                FeedBackDetailActivity.startFeedBackDetail(PasswordActivity.this);
                break;
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // resultData may be null; both branches then take the failure path.
        LogUtil.show(resultData != null ? resultData.messageDes : null);
        dismissDialog();
        switch (token) {
            case TOKEN_SETTING://设置密码token
                if(resultData!=null&& resultData.isSuccess()==true){
                    // pwd still holds the confirmed PIN, since httpSettingPwd leaves it in place.
                    // Saving isSetPwd=1 makes the next launch open in verify mode.
                    it.putExtra("pwd",pwd.toString());
                    MUserInfo info=GApp.instance().getUserInfo();
                    info.isSetPwd=1;
                    GApp.instance().saveUserInfo(info);
                    setResult(RESULT_OK,it);
                    finish();
                }else {
                    // A failed set goes back to the first entry with an empty buffer.
                    funid=0;
                    removeDot(-1);
                    pwd=null;
                    pos=0;
                    tipPwd.setText("请输入四位消费密码");
                }
                break;
            case TOKEN_CHECK:
                if(resultData!=null&& resultData.isSuccess()==true){
                    it.putExtra("pwd",repwd);
                    setResult(RESULT_OK,it);
                    finish();
                }else {
                    // Stays in verify mode; the buffer is emptied in place and pos reset so the
                    // user can try again.
                    ShakeAnimation();
                    removeDot(-1);
                    pos=0;
                    if(pwd!=null)
                       pwd.delete(0,pwd.length());
                    ToastUtil.showLong("消费密码验证不正确！");
                }
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // Leaves pwd, pos and the dots as they were: in verify mode pos stays 4, so the user must
        // delete a digit and type it again, which reaches pos 4 and sends the check once more.
        dismissDialog();
        ToastUtil.showLong("网络故障");
    }

    @Override
    public void onBackPressed() {
        // Leaving by back returns RESULT_CANCELED with no extras.
        setResult(RESULT_CANCELED);
        finish();
    }
}
