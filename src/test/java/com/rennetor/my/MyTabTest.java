/*
 * Robolectric tests that drive the main activity's "system" tab fragment and the screens it opens,
 * against the in-process stub server whose tables the assertions read back. setUp resets the
 * server state, clears the guide flag and signs a user in. The helpers read that user's live
 * server row (server), the computed valid_score (score) and the count of check-in point rows
 * (signRows). openMy must run before openFromMy or any use of `my`, because it builds the activity
 * and waits until the fragment has inflated its view. Each test acts through clicks and typed
 * text, then checks toasts, dialogs, started intents and server rows.
 */
package com.rennetor.my;

import static com.rennetor.TestSupport.build;
import static com.rennetor.TestSupport.clickInDialog;
import static com.rennetor.TestSupport.items;
import static com.rennetor.TestSupport.open;
import static com.rennetor.TestSupport.titleRight;
import static com.rennetor.TestSupport.toast;
import static com.rennetor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.TestSupport;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.MUserInfo;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.ui.activity.MWebViewActivity;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.activity.ScanActvity;
import com.rennetor.ui.my.MyFragment;
import com.rennetor.ui.scan.ReceiptDetailActivity;
import com.rennetor.ui.view.MyGoldView;
import com.rennetor.utils.CacheFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import stubserver.AppServer;
import stubserver.Obj;
import stubserver.State;

/** The My tab (MainActivity's "system" tab) and the screens it opens, against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * Kept so the sign-in test can pause and resume the activity, which makes the tab re-check the
     * sign button's state.
     */
    private ActivityController<MainActivity> ctl;
    private MainActivity main;
    private MyFragment my;
    /**
     * The signed-in user from TestSupport.signIn; its userId keys the server's users table and the
     * point, SMS and feedback rows that the helpers and assertions filter by.
     */
    private MUserInfo me;

    @Before
    public void setUp() {
        // The reset comes first so rows left by an earlier test cannot change counts such as
        // signRows or the score.
        TestSupport.resetServer();
        PrefManager.setPrefBoolean("is_guide", false);
        me = TestSupport.signIn("小美");
    }

    /**
     * Looks the row up again on every call and returns the server's own object, so a put on it
     * changes what the app receives on its next request.
     */
    private Obj server() {
        return AppServer.state().users().get(me.userId);
    }

    private void openMy() {
        // The "to" extra set to "system" asks MainActivity to open on this tab; setup() takes the
        // activity through create, start and resume.
        ctl = Robolectric.buildActivity(MainActivity.class, new Intent(GApp.instance(), MainActivity.class).putExtra("to", "system"));
        main = ctl.setup().get();
        // The lambda also assigns `my`, so once the wait ends the field holds the fragment found
        // by the "system" tag, and that fragment's view is not null.
        waitFor(() -> (my = (MyFragment) main.getSupportFragmentManager().findFragmentByTag("system")) != null && my.getView() != null);
    }

    private <T extends Activity> T openFromMy(int id) {
        // Asserting visibility first makes a hidden entry fail here instead of being clicked
        // anyway; open clicks the view and returns the activity that the click started.
        assertTrue(my.getView().findViewById(id).isShown());
        return open(main, my.getView().findViewById(id));
    }

    private static boolean bg(View v, int drawable) {
        // Compares constant states rather than Drawable objects, because each getDrawable call
        // returns a new Drawable, while drawables from the same resource share one constant state.
        return v.getBackground().getConstantState().equals(v.getContext().getDrawable(drawable).getConstantState());
    }

    private long score() {
        // valid_score is computed by stubserver.Views from the whole state rather than read from
        // the row; after two 10-point check-ins it returns 20.
        return stubserver.Views.user(AppServer.state(), server()).num("valid_score");
    }

    private long signRows() {
        // Counts only this user's rows with act_type 1, the rows a check-in adds, so a refused
        // second check-in leaves the count unchanged.
        return AppServer.state().rows("points").stream().filter(p -> p.num("user_id") == me.userId && p.num("act_type") == 1).count();
    }

    @Test
    public void headerAndSignInThatCreditsPointsOnceADayWithCoins() {
        String avatar = "http://api.shop.example/product/avatar?image=u1-120x120";
        // The avatar URL goes into both the server row and the saved local user, so the header has
        // an image to load whichever copy it reads.
        server().put("image_url", avatar);
        me.setUserAvatar(avatar);
        GApp.instance().saveUserInfo(me);
        openMy();
        assertEquals("ID：" + me.userId, ((TextView) my.getView().findViewById(R.id.tv_id)).getText().toString());
        assertEquals("小美", ((TextView) my.getView().findViewById(R.id.tv_uname)).getText().toString());
        // The header image loads asynchronously, so the test polls until a drawable is set.
        waitFor(() -> ((ImageView) my.getView().findViewById(R.id.user_bg)).getDrawable() != null);
        ImageView sign = my.getView().findViewById(R.id.tv_sign);
        assertTrue(sign.isClickable());
        sign.performClick();
        // The button stops being clickable once the check-in request has completed, which marks
        // the point where the server row and the dialog can be checked.
        waitFor(() -> !sign.isClickable());
        assertEquals(1, signRows());
        assertEquals("+10积分", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sign_points)).getText().toString());
        // MyGoldView is added straight to the window manager rather than to the activity's layout,
        // so the test searches the views held by the shadowed window manager.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Activity.WINDOW_SERVICE))).getViews().stream().anyMatch(v -> v instanceof MyGoldView));
        assertTrue(bg(sign, R.drawable.icon_sign_grey));

        // The app's day turns while the server's has not: the button opens, the server refuses a second credit.
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        // The pref holds the day as the yyyyMMdd digits parsed to a long, so storing yesterday's
        // value makes the app treat today as unsigned while the server still records today.
        UserPrefManager.setPrefLong("pref.first.sign.time", Long.parseLong(yesterday));
        // Pause and resume make the tab re-read the stored day; the button turns clickable and red
        // again.
        ctl.pause().resume();
        assertTrue(sign.isClickable());
        assertTrue(bg(sign, R.drawable.icon_sign_red));
        sign.performClick();
        // The server refuses the second credit; the button goes back to disabled and signRows
        // stays at 1.
        toast("今天已经签到过了");
        assertFalse(sign.isClickable());
        assertEquals(1, signRows());

        // The next day on both sides: signed again, two days running.
        UserPrefManager.setPrefLong("pref.first.sign.time", Long.parseLong(yesterday));
        // Backdates the server's last check-in to yesterday as well, trimmed to the first ten
        // characters of State.date's text, so both sides now agree that a new day has begun.
        server().put("last_sign_date", State.date(System.currentTimeMillis() - 86400000L).substring(0, 10));
        ctl.pause().resume();
        sign.performClick();
        waitFor(() -> !sign.isClickable());
        assertEquals(2, signRows());
        // Two consecutive days give sign_days 2 and a score of 20, that is 2 × 10 points.
        assertEquals(2, server().num("sign_days"));
        assertEquals(20, score());
    }

    @Test
    public void myTabOpensWithNoSavedUser() {
        // With no saved user, MainActivity starts LoginActivity at once, but the tab can still be
        // opened behind it.
        GApp.instance().saveUserInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tab_me).performClick();
        waitFor(() -> (my = (MyFragment) main.getSupportFragmentManager().findFragmentByTag("system")) != null && my.getView() != null);
        // With no user the ID field is left empty rather than showing the "ID：" prefix.
        assertEquals("", ((TextView) my.getView().findViewById(R.id.tv_id)).getText().toString());
    }

    @Test
    public void profileIsSavedOnTheServerAndLogoutClearsTheUser() {
        openMy();
        Activity p = openFromMy(R.id.ll_my_setting);
        // Waits until the profile has loaded, so the typed values are not overwritten by data that
        // arrives later.
        waitFor(() -> !((com.rennetor.base.BaseActivity) p).isProgressShowing());
        EditText name = p.findViewById(R.id.et_uname), email = p.findViewById(R.id.et_email);
        // All four hints are joined with spaces and checked in a single assertion.
        assertEquals("请输入真实姓名 请输入支付宝账号 请输入地址 请输入邮箱地址", name.getHint() + " " + ((EditText) p.findViewById(R.id.et_alipay)).getHint()
                + " " + ((EditText) p.findViewById(R.id.et_addr)).getHint() + " " + email.getHint());
        // Validation runs in this order: an empty name is reported first, then a malformed email;
        // the screen only finishes once every check passes.
        titleRight(p).performClick();
        toast("您还未填写姓名");
        name.setText("王小美");
        email.setText("xm@");
        titleRight(p).performClick();
        toast("邮箱地址不正确!");
        email.setText("xm@mail.example");
        ((EditText) p.findViewById(R.id.et_alipay)).setText("xm@alipay.example");
        ((EditText) p.findViewById(R.id.et_addr)).setText("深圳市南山区科技园1号");
        titleRight(p).performClick();
        // Finishing the screen marks a successful save; the fields are then checked on the server
        // row.
        waitFor(p::isFinishing);
        toast("更新成功！");
        assertEquals("王小美", server().str("user_name"));
        assertEquals("xm@alipay.example", server().str("alipay"));
        assertEquals("深圳市南山区科技园1号", server().str("address"));
        assertEquals("xm@mail.example", server().str("email"));

        Activity q = openFromMy(R.id.ll_my_setting);
        EditText name2 = q.findViewById(R.id.et_uname);
        // A fresh profile screen fills its fields from the server, so the test waits for the saved
        // name to appear.
        waitFor(() -> "王小美".equals(name2.getText().toString()));
        assertEquals("xm@mail.example", ((EditText) q.findViewById(R.id.et_email)).getText().toString());
        // The saved local user has also been updated with the new email.
        assertEquals("xm@mail.example", GApp.instance().getUserInfo().email);
        // Kept so the result can be handed to MainActivity by hand below, because Robolectric does
        // not route activity results on its own.
        Intent request = q.getIntent();
        q.findViewById(R.id.view_logout).performClick();
        waitFor(q::isFinishing);
        assertNull(GApp.instance().getUserInfo());
        // Logout clears the token on the server to an empty string, as well as the local user.
        assertEquals("", server().str("token"));
        shadowOf(main).receiveResult(request, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // On that result MainActivity starts LoginActivity and then finishes.
        assertTrue(main.isFinishing());
    }

    @Test
    public void phoneIsBoundWithTheServersSmsCodeAndShowsOnTheProfile() {
        openMy();
        Activity r = openFromMy(R.id.tv_phone);
        TextView mine = r.findViewById(R.id.tv_my_phone_number), getCode = r.findViewById(R.id.tv_get_code);
        EditText phone = r.findViewById(R.id.et_my_phone_number), code = r.findViewById(R.id.et_get_code);
        assertEquals("暂无关联手机号", mine.getText().toString());
        // A seven-digit number fails the phone-number check before any request is sent.
        phone.setText("1391234");
        getCode.performClick();
        toast("手机号码不合法！");
        phone.setText("13912345678");
        getCode.performClick();
        toast("发送成功！");
        // After a successful send the button shows a countdown that ends in the "seconds until
        // resend" text.
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        // Reads the code the stub server generated for this user from the sms_codes table.
        String sent = AppServer.state().table("sms_codes").get(me.userId).str("code");
        r.findViewById(R.id.tv_revise_commit).performClick();
        toast("请输入验证码");
        // Chooses a wrong code that certainly differs from the sent one: 111111 if the server sent
        // 000000, otherwise 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        r.findViewById(R.id.tv_revise_commit).performClick();
        toast("手机号和验证码不匹配");
        code.setText(sent);
        r.findViewById(R.id.tv_revise_commit).performClick();
        waitFor(r::isFinishing);
        toast("手机号关联成功！");
        assertEquals("13912345678", server().str("mobile"));
        // Binding sets both the mobile field and the is_validmobile flag to 1.
        assertEquals(1, server().num("is_validmobile"));

        Activity again = openFromMy(R.id.tv_phone);
        assertEquals("您的手机号：13912345678", ((TextView) again.findViewById(R.id.tv_my_phone_number)).getText().toString());

        // A code for a new number, then, after the countdown (and the server's minute), again for that number.
        TextView getCode2 = again.findViewById(R.id.tv_get_code);
        ((EditText) again.findViewById(R.id.et_my_phone_number)).setText("13987654321");
        getCode2.performClick();
        waitFor(() -> !getCode2.isEnabled());
        // Moves the stored row's "sent" time back by 60000 ms so the server's one-minute limit has
        // passed; `first` keeps the row so the wait below can tell when a new one replaces it.
        Obj first = AppServer.state().table("sms_codes").get(me.userId).with("sent", System.currentTimeMillis() - 60000);
        // Advances the main looper's clock by 60 seconds, so the screen's countdown runs out and
        // the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode2.isEnabled());
        getCode2.performClick();
        // A different object under this user's key means the server issued a new code, and it was
        // issued for the second number.
        waitFor(() -> AppServer.state().table("sms_codes").get(me.userId) != first);
        assertEquals("13987654321", AppServer.state().table("sms_codes").get(me.userId).str("mobile"));
    }

    @Test
    public void inviteCodeWithItsQrCodeAndShopUsersScanAQrCode() throws Exception {
        // Sets the shop id on both the saved user and the server row, so the ID screen shows its
        // scan entry in the title bar.
        me.shopId = 1;
        GApp.instance().saveUserInfo(me);
        server().put("shop_id", 1);
        openMy();
        Activity id = openFromMy(R.id.tv_uid);
        TextView code = id.findViewById(R.id.tv_my_favorable_number);
        waitFor(() -> code.getText().toString().startsWith("我的优惠码："));
        assertEquals("我的优惠码：" + server().str("invite_code"), code.getText().toString());
        assertTrue(((TextView) id.findViewById(R.id.tv_myid_info)).getText().toString().contains("已邀请0位好友"));
        ImageView qr = id.findViewById(R.id.iv_qrcode);
        waitFor(() -> qr.getDrawable() != null);
        // Fixes the static share target in advance, so the share goes straight to that channel and
        // the server credits 5 points.
        com.umeng.socialize.controller.UMSocialService.shareTarget = com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN;
        id.findViewById(R.id.tv_share).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip) != null);
        assertEquals("成功分享至微信好友\n +5分", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(5, score());

        ScanActvity scan = open(id, titleRight(id));
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        // Robolectric's fake surface holder does not fire its callbacks on its own, so the test
        // calls surfaceCreated itself; this is what opens the camera.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        // The camera is kept in a private field, so reflection is used to fetch it and read its
        // preview size.
        java.lang.reflect.Field f = ScanActvity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = "http://api.app.example/download.html?invite=MY00002";
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame holds a full luminance plane of width × height bytes, followed by
        // interleaved chroma at half that size; a 640 × 480 preview, for example, needs 307200 +
        // 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luminance bytes are 0 for dark QR modules and 255 for light ones; every chroma byte is
        // 128, the neutral value, so the frame is plain greyscale.
        for (int i = 0; i < nv21.length; i++) nv21[i] = i < size.width * size.height && m.get(i % size.width, i / size.width) ? 0 : (byte) (i < size.width * size.height ? 255 : 128);
        // The scanner decodes inside this preview callback, so the result is already set when the
        // callback returns.
        shadowOf(camera).invokePreviewCallback(nv21);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(text, shadowOf(scan).getResultIntent().getStringExtra(ScanActvity.RESULT));
    }

    @Test
    public void promoCodeIsRedeemedOnceAfterThePhoneIsBound() {
        openMy();
        Activity a = openFromMy(R.id.tv_my_favorable);
        EditText code = a.findViewById(R.id.et_my_favorable_number);
        View go = a.findViewById(R.id.tv_exchange_commit);
        code.setText("AB-1234");
        // An invalid code is reported while typing, with no click needed, and the button becomes
        // unclickable.
        toast("输入的优惠码格式不正确");
        assertFalse(go.isClickable());
        code.setText("Welcome");
        go.performClick();
        // With no bound phone, redeeming shows a dialog whose "bind now" button opens the
        // phone-binding screen.
        clickInDialog("立即关联");
        assertEquals("com.rennetor.ui.my.RelevancePhoneActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Binds the phone on both the server row and the saved user, since both copies are
        // consulted before a redeem.
        server().with("mobile", "13912345678").with("is_validmobile", 1);
        GApp.instance().getUserInfo().setTel("13912345678");
        GApp.instance().getUserInfo().is_validmobile = 1;
        go.performClick();
        toast("兑换成功，获得50积分");
        assertEquals("", code.getText().toString());
        assertEquals(50, score());
        // The upper-case spelling is refused as already used, so the server matches the earlier
        // code without regard to letter case.
        code.setText("WELCOME");
        go.performClick();
        toast("您已经使用过该优惠码");
        code.setText("");
        go.performClick();
        toast("输入的优惠码不能为空");
        // Neither the repeat nor the empty input adds points, so the score stays at 50.
        assertEquals(50, score());
    }

    @Test
    public void settingsSaveTrafficClearCacheCheckVersionAndTerms() throws Exception {
        new File(CacheFileUtil.CACHE_DIR).mkdirs();
        // A 1 MiB file in the cache directory makes sure the displayed size is not 0.00M before
        // the cache is cleared.
        try (RandomAccessFile f = new RandomAccessFile(new File(CacheFileUtil.CACHE_DIR, "big"), "rw")) {
            f.setLength(1024 * 1024);
        }
        openMy();
        Activity s = openFromMy(R.id.tv_setting);
        s.findViewById(R.id.tv_save_traffic).performClick();
        // The toggle changes asynchronously after the row is tapped; the setting is stored under
        // the "is_save_trafic" key.
        waitFor(() -> ((ToggleButton) s.findViewById(R.id.mTogBtn)).isChecked());
        assertTrue(PrefManager.getPrefBoolean("is_save_trafic", false));

        TextView size = s.findViewById(R.id.tv_cache_size);
        assertNotEquals("0.00M", size.getText().toString());
        s.findViewById(R.id.tv_clear).performClick();
        clickInDialog("立即清除");
        // After the confirm dialog the size label is recomputed and reads 0.00M.
        assertEquals("0.00M", size.getText().toString());

        s.findViewById(R.id.tv_check_version).performClick();
        toast("当前已是最新版本~！");
        s.findViewById(R.id.tv_user_rules).performClick();
        Intent web = shadowOf(s).getNextStartedActivity();
        assertEquals(MWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The terms open in MWebViewActivity, with the page title passed as the "title" extra.
        assertEquals("服务条款", web.getStringExtra("title"));
    }

    @Test
    public void feedbackThreadShowsASentMessage() {
        AppServer.state().add("feedbacks", new Obj().with("id", 0).with("user_id", me.userId).with("feedback", "欢迎提出建议").with("type", 1).with("submit_time", State.now()));
        // One unread feedback on the server makes the tab show the badge on the suggestion entry.
        server().obj("unread").put("feedback", 1);
        openMy();
        View badge = my.getView().findViewById(R.id.item_msg_suggest);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        Activity fb = openFromMy(R.id.tv_suggest);
        // Opening the thread makes the server clear the unread count, and the tab then hides the
        // badge.
        waitFor(() -> server().obj("unread").num("feedback") == 0);
        assertEquals(View.GONE, badge.getVisibility());
        ListView lv = fb.findViewById(R.id.listView);
        // The list has a header and a footer, so its adapter is a HeaderViewListAdapter; the reply
        // form lives in the footer, at the last position.
        HeaderViewListAdapter ad = (HeaderViewListAdapter) lv.getAdapter();
        // The wrapped adapter counts only the messages: 1 for the seeded one, 2 after the reply.
        waitFor(() -> ad.getWrappedAdapter().getCount() == 1);
        View foot = ad.getView(ad.getCount() - 1, null, lv);
        foot.findViewById(R.id.feedback_commit).performClick();
        toast("提交信息不能为空！");
        ((EditText) foot.findViewById(R.id.et_reply_content)).setText("希望多些附近的店铺");
        foot.findViewById(R.id.feedback_commit).performClick();
        toast("回复成功！");
        waitFor(() -> ad.getWrappedAdapter().getCount() == 2);
        // Row 1 is the user's reply, shown in tv_to_reply_content; row 0 is the seeded message,
        // shown in tv_reply_content.
        View row = ad.getWrappedAdapter().getView(1, null, lv);
        assertEquals("希望多些附近的店铺", ((TextView) row.findViewById(R.id.tv_to_reply_content)).getText().toString());
        assertEquals("欢迎提出建议", ((TextView) ad.getWrappedAdapter().getView(0, null, lv).findViewById(R.id.tv_reply_content)).getText().toString());
        assertEquals(2, AppServer.state().rows("feedbacks").stream().filter(o -> o.num("user_id") == me.userId).count());
    }

    @Test
    public void pointsRecordsOpenTheirReceiptOrCashOutAndTradeRecordsPage() {
        State st = AppServer.state();
        // Seeds three point rows: 600 for a share and −500 for a cash-out, both with status 2, and
        // 30 for a receipt with status 1; the wallet is expected to read 100, which is 600 − 500.
        st.add("points", new Obj().with("log_id", 0).with("user_id", me.userId).with("act_type", 3).with("act_desc", "分享").with("point", 600).with("status", 2).with("submit_time", State.now()));
        st.add("points", new Obj().with("log_id", 0).with("user_id", me.userId).with("act_type", 2).with("act_desc", "上传小票").with("point", 30).with("status", 1).with("related_id", "8801").with("submit_time", State.now()));
        st.add("cashings", new Obj().with("tally_id", 0).with("trade_num", "C1001").with("user_id", me.userId).with("type", "cashing").with("price", 5)
                .with("account", "xm@alipay.example").with("status", "arrives").with("info", "已到账").with("submit_time", State.now()));
        st.add("points", new Obj().with("log_id", 0).with("user_id", me.userId).with("act_type", 4).with("act_desc", "提现").with("point", -500).with("status", 2).with("related_id", "C1001").with("submit_time", State.now()));
        // Seventeen trades, one hour apart, fill one page of 15 and a second page of 2.
        for (int i = 1; i <= 17; i++) {
            st.add("trades", new Obj().with("trade_num", 8800 + i).with("user_id", me.userId).with("shop_id", 1).with("shop_price", 100 + i).with("star_level", 4)
                    .with("content", "第" + i + "单").with("status", 2).with("submit_time", State.date(System.currentTimeMillis() - (20 - i) * 3600000L)));
        }
        openMy();
        Activity t = openFromMy(R.id.tv_msg);
        ListView lv = t.findViewById(R.id.listView);
        waitFor(() -> "100".equals(((TextView) t.findViewById(R.id.tv_wallet_core)).getText().toString()) && items(lv) == 3);
        // The second row after the headers is the receipt row; it opens ReceiptDetailActivity with
        // the row's related_id, 8801, as its "id".
        lv.performItemClick(null, 1 + lv.getHeaderViewsCount(), 0);
        Intent receipt = shadowOf(t).getNextStartedActivity();
        assertEquals(ReceiptDetailActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals("8801", receipt.getStringExtra("id"));
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        // The first row is the cash-out; build creates the activity it started, which then loads
        // the cashing C1001.
        Activity cash = build(t);
        waitFor(() -> "C1001".equals(((TextView) cash.findViewById(R.id.tv_wallet_sid)).getText().toString()));
        assertEquals("5元", ((TextView) cash.findViewById(R.id.tv_wallet_money)).getText().toString());
        Activity rules = open(t, t.findViewById(R.id.scan));
        ListView rl = rules.findViewById(R.id.rule_lv);
        waitFor(() -> items(rl) == 2);

        Activity trades = openFromMy(R.id.tv_trade_view);
        TextView current = trades.findViewById(R.id.tv_current);
        ListView cl = trades.findViewById(R.id.cmt_listview);
        waitFor(() -> "1/2".equals(current.getText().toString()));
        assertEquals(15, items(cl));
        trades.findViewById(R.id.tv_next).performClick();
        waitFor(() -> "2/2".equals(current.getText().toString()) && items(cl) == 2);

        // The saved token has gone stale (the server answers 401): the points screen signs the user out.
        server().put("token", "signed-in-elsewhere");
        openFromMy(R.id.tv_msg);
        waitFor(() -> GApp.instance().getUserInfo() == null);
        TestSupport.started(LoginActivity.class);
    }
}
