/*
 * Robolectric tests of the coupon ("privilege") screens against the stub server. Each test starts
 * a screen from a plain host activity or from MainActivity, drives it with clicks, touch events
 * and typed text, and checks view text, toasts, started intents and the server's tables. setUp
 * resets the server, signs a user in, makes the payment entry answer unpaid and builds the host
 * that the static start methods receive. The helpers walk view trees (adapterIn, texts), fetch
 * fragments and pager pages, and read or seed this user's coupon_logs rows. detail() opens a
 * coupon and waits for its status label, so later clicks act on loaded data.
 */
package com.rennetor.privilege;

import static com.rennetor.TestSupport.clickInDialog;
import static com.rennetor.TestSupport.find;
import static com.rennetor.TestSupport.items;
import static com.rennetor.TestSupport.next;
import static com.rennetor.TestSupport.paySdk;
import static com.rennetor.TestSupport.row;
import static com.rennetor.TestSupport.started;
import static com.rennetor.TestSupport.text;
import static com.rennetor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.rennetor.R;
import com.rennetor.TestSupport;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.activity.SearchPrivilegeActivity;
import com.rennetor.ui.activity.SearchPrivilegeResultActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.my.CouponDetailActivity;
import com.rennetor.ui.my.CouponListActivity2;
import com.rennetor.ui.my.RelevancePhoneActivity;
import com.rennetor.ui.privilege.AdGoodsListActivity;
import com.rennetor.ui.privilege.AdListActivity;
import com.rennetor.ui.privilege.AdListActivity2;
import com.rennetor.ui.privilege.AdShopListActivity;
import com.rennetor.ui.privilege.ApplyForRefoundActivity;
import com.rennetor.ui.privilege.BeautifulOrderActivity;
import com.rennetor.ui.privilege.NewPrivilegeActivity;
import com.rennetor.ui.privilege.NprivilegeFragment;
import com.rennetor.ui.privilege.OrderActivity;
import com.rennetor.ui.privilege.OrderPayActivity;
import com.rennetor.ui.privilege.OrderResult;
import com.rennetor.ui.privilege.PrivilegeDetailActivity;
import com.rennetor.ui.privilege.RefundActivity;
import com.rennetor.ui.view.indexlistview.SideBar;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.wxapi.WXPayEntryActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.AppServer;
import stubserver.Obj;
import stubserver.State;
import stubserver.Views;

/** The privilege tab's jobs, each from the screen the program opens it from. */
@RunWith(RobolectricTestRunner.class)
public class PrivilegeTest {
    /**
     * Reassigned when a test signs a second user in; held() always filters by whichever user is
     * current.
     */
    private MUserInfo user;
    /**
     * A bare Activity passed to the static start methods; next(...) then builds the activity it
     * started.
     */
    private Activity host;

    @Before
    public void setUp() {
        TestSupport.resetServer();
        user = TestSupport.signIn("小李");
        // Every test starts with unpaid answers; the one test that switches to paid switches back
        // in a finally block.
        WXPayEntryActivity.answerPaid(false);
        host = Robolectric.setupActivity(Activity.class);
    }

    // ---- helpers: screens, lists, texts, the server's held coupons

    private static AdapterView<?> adapterIn(View v) {
        // Depth-first search for the first AdapterView; the loop condition stops descending once v
        // itself is an AdapterView, and the method returns null when none is found.
        for (int i = 0; !(v instanceof AdapterView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View a = adapterIn(((ViewGroup) v).getChildAt(i));
            if (a != null) return (AdapterView<?>) a;
        }
        return v instanceof AdapterView ? (AdapterView<?>) v : null;
    }

    /**
     * Joins the text of every visible TextView, depth-first, each followed by '|'. A view that is
     * not VISIBLE adds nothing, and neither do its children, so two adjacent labels read
     * "全场8.5折|优雅女装|".
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static String toast() {
        // Runs the queued main-thread work first, so a toast posted by a finished request is the
        // one that gets read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the list's "查看更多" footer. */
    private static void loadMore(ListView lv) throws Exception {
        // The footer view is private in PullToRefreshListView, so reflection fetches it in order
        // to click it.
        java.lang.reflect.Field f = PullToRefreshListView.class.getDeclaredField("mFooterView");
        f.setAccessible(true);
        ((View) f.get(lv)).performClick();
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Skips fragments that have no view yet, so callers can poll with waitFor until the
            // page is inflated.
            if (c.isInstance(f) && f.getView() != null) return c.cast(f);
        }
        return null;
    }

    /** The user's held copies of a coupon kept on the server. */
    private List<Obj> held(long couponId) {
        List<Obj> l = new ArrayList<Obj>();
        for (Obj g : AppServer.state().table("coupon_logs").values()) {
            // Rows with deleted set are left out, so a copy the user removed no longer counts as
            // held.
            if (g.num("coupon_id") == couponId && g.num("user_id") == user.userId && g.num("deleted") == 0) l.add(g);
        }
        return l;
    }

    /** A copy of a coupon held on the server, as a claim or a purchase leaves it. */
    private static Obj hold(long uid, long couponId, int status) {
        // Returns the row added to the state, and the refund test later reads its status from this
        // object. The status values follow the tests' own usage: 1 for held, 2 for used, 0 for not
        // yet bought.
        return AppServer.state().add("coupon_logs", new Obj().with("log_id", 0).with("user_id", uid).with("coupon_id", couponId)
                .with("status", status).with("mobile", "13800000000").with("deleted", 0).with("submit_time", "2016-05-01 10:00:00"));
    }

    private PrivilegeDetailActivity detail(String id, String label) {
        PrivilegeDetailActivity.startCouponDetail(host, id);
        PrivilegeDetailActivity d = next(PrivilegeDetailActivity.class);
        // Waiting for the expected label ensures the coupon has loaded and that its button will
        // act on that coupon's type.
        waitFor(() -> label.equals(text(d, R.id.statusTextView)));
        return d;
    }

    // ---- the tab

    @Test
    public void privilegeTabListsOffersByTabRefreshesAndOpensRowsAndBanners() {
        // Makes ad 311 end 9,000,000 ms from now, which is 2 h 30 min, so its countdown reads
        // 02:30:00 or a little less.
        AppServer.state().ads().get(311L).put("end_time", State.date(System.currentTimeMillis() + 9000000L)); // ends in 2.5 h
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // driven by a finger, the lists keep no selection
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_privilege_view).performClick();
        waitFor(() -> fragment(main, NprivilegeFragment.class) != null);
        View root = fragment(main, NprivilegeFragment.class).getView();
        PullToRefreshListView lv = (PullToRefreshListView) root.findViewById(R.id.list_new_privilege);
        // Two coupons are marked hot; the first row is expected to be the discount coupon from the
        // women's-wear shop.
        waitFor(() -> items(lv) == 2); // hot: the running coupons marked hot, newest first
        assertTrue(texts(row(lv, 0)).contains("全场8.5折|优雅女装"));

        root.findViewById(R.id.tv_bt_all1).performClick();
        waitFor(() -> items(lv) == 6); // all: every running coupon, shops in pinyin order
        assertTrue(texts(row(lv, 0)).contains("潮流前线"));
        assertTrue(texts(row(lv, 5)).contains("优雅女装"));
        // Copies coupon 205 under id 208 after the list has loaded, so only a reload can bring the
        // count from 6 to 7.
        AppServer.state().add("coupons", new Obj(AppServer.state().coupons().get(205L)).with("coupon_id", 208).with("title", "新到好券"));
        // A drag from y = 10 down to 400 in steps of 30 px, starting at the top of the list,
        // counts as a pull-to-refresh.
        for (int y = 10; y <= 400; y += 30) { // pulled down at its top, the list reloads
            lv.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 50, 400, 0));
        waitFor(() -> items(lv) == 7);
        SideBar bar = root.findViewById(R.id.indexListViewSidebar);
        waitFor(() -> { // scrolled down, the A-Z bar shows; its C brings 潮流前线 (list position 2, after two headers) back
            // Each pass flings the list upward; the passes repeat until the side bar is shown, has
            // a height and the first visible position is past 2.
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 380, 0}, {MotionEvent.ACTION_MOVE, 200, 10}, {MotionEvent.ACTION_MOVE, 10, 20}, {MotionEvent.ACTION_UP, 10, 300}}) {
                lv.dispatchTouchEvent(MotionEvent.obtain(0, e[2], e[0], 50, e[1], 0));
            }
            return bar.isShown() && bar.getHeight() > 0 && lv.getFirstVisiblePosition() > 2;
        });
        // Touches the middle of the third of 27 equal bands of the bar, which the next assertion
        // shows to be C.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / 27, 0));
        assertEquals("C", text(root, R.id.indexListViewDialog));
        waitFor(() -> lv.getFirstVisiblePosition() <= 2 && 2 <= lv.getLastVisiblePosition());

        row(lv, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivilegeDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("201", open.getStringExtra("id"));
        // Position 1 of the adapter is the banner row; its pager holds the four banners listed in
        // the comment below.
        ViewPager pager = (ViewPager) lv.getAdapter().getView(1, null, lv).findViewById(R.id.viewPager);
        PagerAdapter banners = pager.getAdapter();
        waitFor(() -> banners.getCount() == 4); // 301 (coupon 201), 302 (shop), 310 (campaign), 311 (buy list)
        View rush = ((View) banners.instantiateItem(pager, 3)).findViewById(R.id.view_rush_buy);
        // Digits are separate text views, so the first three are 0, 2, 2 and the rest 9 plus
        // seconds, or 3, 0, 0, 0; a run of a few seconds gives 02:29:5x.
        assertTrue(texts(rush).matches("距结束\\|0\\|2\\|(2\\|9\\|[0-5]\\|\\d|3\\|0\\|0\\|0)\\|")); // the countdown reads HH MM SS
        ((View) banners.instantiateItem(pager, 2)).findViewById(R.id.imageView).performClick();
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(AdListActivity2.class.getName(), open.getComponent().getClassName());
        assertEquals("310", open.getStringExtra("id"));
    }

    // ---- ad screens

    @Test
    public void adScreensListTheirItemsOpenRowsByTypeAndFollowShops() {
        AdListActivity2.startThisActivity(host, "310", AdListActivity2.FLAG_COUPON_LIST);
        AdListActivity2 campaign = next(AdListActivity2.class);
        ListView lv = (ListView) campaign.findViewById(R.id.listView);
        waitFor(() -> items(lv) == 2);
        assertTrue(texts(campaign.getWindow().getDecorView()).contains("领券中心"));
        // A row for a free coupon opens the coupon's shop, here shop 3, instead of the coupon
        // itself.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0); // a free coupon opens its shop
        assertEquals(3L, started(ShopDetailActivity.class).getLongExtra("id", 0));
        AdListActivity2.startThisActivity(host, "311", AdListActivity2.FLAG_COUPON_BUY_LIST);
        AdListActivity2 buyList = next(AdListActivity2.class);
        ListView bl = (ListView) buyList.findViewById(R.id.listView);
        waitFor(() -> items(bl) == 2);
        row(bl, 1).findViewById(R.id.getCouponTextView).performClick(); // 购买
        assertEquals(207, ((CouponInfo) started(OrderActivity.class).getSerializableExtra("coupon")).couponId);

        AdListActivity.startThisActivity(host, "308");
        AdListActivity ads = next(AdListActivity.class);
        ListView al = (ListView) ads.findViewById(R.id.listView);
        waitFor(() -> items(al) == 2);
        al.performItemClick(null, al.getHeaderViewsCount(), 0); // ad 301, type 8: its coupon
        assertEquals("201", started(PrivilegeDetailActivity.class).getStringExtra("id"));

        // Adds 12 goods ids to ad 307's children, so the first page is full at 12 items and the
        // second page brings the total to 14.
        List<Object> kids = AppServer.state().ads().get(307L).list("children");
        for (long id = 9001; id <= 9012; id++) { // goods for a second page
            AppServer.state().add("goods", new Obj(AppServer.state().goods().get(104L)).with("product_id", id));
            kids.add(id);
        }
        AdGoodsListActivity.startThisActivity(host, "307");
        AdGoodsListActivity goods = next(AdGoodsListActivity.class);
        AdapterView<?> grid = adapterIn(goods.findViewById(R.id.gridView));
        waitFor(() -> items(grid) == 12);
        assertTrue(texts(row(grid, 0)).contains("印花卫衣"));
        StaggeredGridView sg = (StaggeredGridView) grid;
        assertEquals(1, sg.getFooterViewsCount()); // one "加载中..." footer under a full page
        // The loop runs twice because the next page is requested only when the grid is flung to
        // its end and a touch then stops it there.
        for (int i = 0; i < 2; i++) { // twice before page 2 arrives: flung to the end, then a finger stops it there
            TestSupport.dragUp(grid);
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 8000, MotionEvent.ACTION_DOWN, 50, 300, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 8100, MotionEvent.ACTION_UP, 50, 300, 0));
        }
        waitFor(() -> items(grid) >= 14 && sg.getFooterViewsCount() == 0); // the grid's last-item listener asked for the next page
        // The count is exactly 14, so the page was appended once even though the gesture ran
        // twice.
        assertEquals(14, items(grid)); // once

        AdShopListActivity.startThisActivity(host, "305");
        AdShopListActivity shops = next(AdShopListActivity.class);
        ListView sl = (ListView) shops.findViewById(R.id.listView);
        waitFor(() -> items(sl) == 2);
        // Row 1 is shop 2; following it should add a collection row with type 2 and target_id 2.
        View follow = find(row(sl, 1), "+关注"); // shop 2
        follow.performClick();
        waitFor(() -> "关注成功".equals(toast()));
        boolean kept = false;
        for (Obj c : AppServer.state().table("collections").values()) {
            kept |= c.num("user_id") == user.userId && c.num("type") == 2 && c.num("target_id") == 2;
        }
        assertTrue(kept);
    }

    // ---- detail and claim

    @Test
    public void couponDetailClaimsAFreeCouponAndSaysWhenTheStockIsGone() {
        PrivilegeDetailActivity d = detail("205", "立即领取");
        // The remaining count is 3 before the claim and 2 after it, and the claimed copy is held
        // by this user.
        assertEquals("剩余3张", text(d, R.id.tv_remain));
        assertTrue(texts(row((ListView) d.findViewById(R.id.list_shop), 0)).contains("型男工坊"));
        d.findViewById(R.id.statusTextView).performClick();
        waitFor(() -> "已领取".equals(text(d, R.id.statusTextView)));
        assertEquals("剩余2张", text(d, R.id.tv_remain)); // the stock fell
        assertEquals(1, held(205).size()); // and it is the user's

        user = TestSupport.signIn("小王");
        PrivilegeDetailActivity d2 = detail("205", "立即领取");
        // Two other users take the last two copies on the server after this screen has loaded, so
        // its label still offers the claim.
        hold(98, 205, 1); // the last two go to others meanwhile
        hold(99, 205, 1);
        d2.findViewById(R.id.statusTextView).performClick();
        // The server refuses with an out-of-stock toast, the label changes to sold out and this
        // user holds nothing.
        waitFor(() -> "库存不足".equals(toast()));
        waitFor(() -> "已抢光".equals(text(d2, R.id.statusTextView)));
        assertEquals(0, held(205).size());
    }

    // ---- search

    @Test
    public void couponSearchNeedsAWordFindsMatchesKeepsHistoryAndClaims() {
        host.startActivity(new Intent(host, SearchPrivilegeActivity.class)); // the tab's search button
        SearchPrivilegeActivity s = next(SearchPrivilegeActivity.class);
        s.findViewById(R.id.searchImageView).performClick();
        // An empty search box is rejected with a toast and opens no result screen.
        assertEquals("请输入搜索文字", toast());
        ((EditText) s.findViewById(R.id.searchEditText)).setText("童装");
        s.findViewById(R.id.searchImageView).performClick();
        SearchPrivilegeResultActivity result = next(SearchPrivilegeResultActivity.class);
        ListView lv = (ListView) result.findViewById(R.id.listView);
        assertEquals(1, items(lv));
        assertTrue(texts(result.getWindow().getDecorView()).contains("搜索特权结果 (1)"));
        // The search word is saved in the "search_coupon_list" pref, which feeds the history
        // labels used below.
        assertTrue(UserPrefManager.getPrefString("search_coupon_list", "").contains("童装"));
        row(lv, 0).findViewById(R.id.getCouponTextView).performClick();
        waitFor(() -> "成功领取特权券".equals(toast()));
        assertEquals(1, held(206).size());
        waitFor(() -> find(s.getWindow().getDecorView(), "休闲") != null);
        ((View) find(s.getWindow().getDecorView(), "休闲").getParent()).performClick(); // a label instead of a word
        s.findViewById(R.id.searchImageView).performClick();
        assertTrue(texts(next(SearchPrivilegeResultActivity.class).getWindow().getDecorView()).contains("搜索特权结果 (2)"));
    }

    @Test
    public void couponSearchPullsUpTheNextPageOfMatches() throws Exception {
        // 100 copies of coupon 206 plus the original make 101 matches: a full first page of 100
        // and one more.
        for (long id = 1001; id <= 1100; id++) { // 101 matches: a full page of 100 and one more
            AppServer.state().add("coupons", new Obj(AppServer.state().coupons().get(206L)).with("coupon_id", id));
        }
        host.startActivity(new Intent(host, SearchPrivilegeActivity.class));
        SearchPrivilegeActivity s = next(SearchPrivilegeActivity.class);
        ((EditText) s.findViewById(R.id.searchEditText)).setText("童装");
        s.findViewById(R.id.searchImageView).performClick();
        SearchPrivilegeResultActivity result = next(SearchPrivilegeResultActivity.class);
        ListView lv = (ListView) result.findViewById(R.id.listView);
        assertEquals(100, items(lv));
        loadMore(lv);
        waitFor(() -> items(lv) > 100);
        assertEquals(101, items(lv)); // page 2 follows page 1, each coupon once
    }

    // ---- buying

    @Test
    public void buyingUnpaidIssuesNothingAndPointsThatCoverThePriceIssueTheCoupons() throws Exception {
        // Credits 1000 points, enough for the third purchase below to be paid with points alone.
        AppServer.state().add("points", new Obj().with("log_id", 0).with("user_id", user.userId).with("act_type", 1)
                .with("act_desc", "签到").with("point", 1000).with("status", 2).with("submit_time", "2016-05-01 10:00:00"));
        PrivilegeDetailActivity d = detail("207", "立即购买");
        d.findViewById(R.id.statusTextView).performClick();
        OrderActivity order = next(OrderActivity.class);
        waitFor(() -> text(order, R.id.tv_change_tip).contains("您有1000积分"));
        // Raises the quantity from 1 to 2, so a paid order issues two copies.
        order.findViewById(R.id.tv_pay_more).performClick();
        assertEquals("2", text(order, R.id.tv_pay_txt));
        ((EditText) order.findViewById(R.id.et_phone)).setText("13800000000");
        order.findViewById(R.id.tv_submit_order).performClick();

        OrderPayActivity pay = next(OrderPayActivity.class);
        // The screen opens on its default channel; paySdk returns an unpaid answer, which shows a
        // failure toast and closes the screen.
        pay.findViewById(R.id.tv_submit_order).performClick(); // Alipay
        paySdk(pay);
        assertEquals("支付失败", toast());
        assertTrue(pay.isFinishing());
        assertEquals(0, held(207).size()); // unpaid: nothing issued
        // The pay order stays at status 0, and no coupon copy is issued.
        assertEquals(0, AppServer.state().table("pay_orders").values().iterator().next().num("status"));

        WXPayEntryActivity.answerPaid(true); // paid only because this test says so
        try {
            order.findViewById(R.id.tv_submit_order).performClick();
            OrderPayActivity wx = next(OrderPayActivity.class);
            wx.findViewById(R.id.tag_wechat).performClick();
            wx.findViewById(R.id.tv_submit_order).performClick();
            paySdk(wx);
            next(OrderResult.class); // after the server confirmed the charge
        } finally {
            WXPayEntryActivity.answerPaid(false);
        }
        // Only the charge confirmed on the server issues coupons: 2 copies for the quantity of 2.
        assertEquals(2, held(207).size()); // both copies of the paid order

        order.findViewById(R.id.tv_submit_order).performClick();
        OrderPayActivity points = next(OrderPayActivity.class);
        points.findViewById(R.id.tag_jifen).performClick();
        points.findViewById(R.id.tv_submit_order).performClick();
        clickInDialog("好划算，买了");
        OrderResult result = next(OrderResult.class);
        // The points order issues another 2, giving 4 held copies in total.
        assertEquals(4, held(207).size()); // channel 99 issued both
        ListView codes = (ListView) result.findViewById(R.id.list);
        // Each code reads as ten digits grouped 4, 4 and 2, followed by the row's other texts.
        assertTrue(texts(row(codes, 0)).matches("\\d{4} \\d{4} \\d{2}\\|.*"));
        row(codes, 0).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        ListView liked = (ListView) result.findViewById(R.id.like_list);
        waitFor(() -> liked.getAdapter().getCount() == 1); // the recommended coupons come folded to one
        result.findViewById(R.id.like_couponTextView).performClick();
        assertTrue(liked.getAdapter().getCount() > 1);
        assertEquals(View.GONE, result.findViewById(R.id.like_couponTextView).getVisibility());
        // After the points purchase the user's valid_score is 0.
        assertEquals(0, Views.user(AppServer.state(), AppServer.state().users().get(user.userId)).num("valid_score")); // points spent
    }

    @Test
    public void orderKeepsQuantityLimitsAndAVerifiedCouponNeedsABoundPhone() {
        PrivilegeDetailActivity d = detail("203", "立即购买");
        d.findViewById(R.id.statusTextView).performClick();
        OrderActivity order = next(OrderActivity.class);
        // Coupon 203 is type 2, so the quantity cannot rise above 1 and the total stays at 50.
        order.findViewById(R.id.tv_pay_more).performClick(); // type 2: one only
        assertEquals("应付总额：￥50", text(order, R.id.tv_pay_amount));
        order.findViewById(R.id.tv_submit_order).performClick();
        // This coupon needs a bound phone; without one the order is refused, and the phone tag
        // opens the binding screen.
        assertEquals("请先去填写手机号", toast());
        order.findViewById(R.id.tv_phone_tag).performClick();
        started(RelevancePhoneActivity.class);
    }

    // ---- my coupons

    @Test
    public void myCouponsCountBothPagesListMoreAndRemoveAFreeOne() {
        hold(user.userId, 205, 1); // cash coupon
        hold(user.userId, 206, 1); // discount card
        // The used copy counts on neither tab, so each tab shows 1.
        hold(user.userId, 206, 2); // used
        NewPrivilegeActivity.startNewPeivilegeActivity(host);
        NewPrivilegeActivity mine = next(NewPrivilegeActivity.class);
        waitFor(() -> "代金券(1)".equals(text(mine, R.id.tv_coupon)) && "打折卡(1)".equals(text(mine, R.id.tv_dis)));
        NewPrivilegeActivity.startNewPeivilegeActivity(host);
        // recreate() destroys and rebuilds the activity as a rotation would; both counts must
        // survive it.
        NewPrivilegeActivity turned = Robolectric.buildActivity(NewPrivilegeActivity.class, started(NewPrivilegeActivity.class)).setup().recreate().get(); // a rotation
        waitFor(() -> "代金券(1)".equals(text(turned, R.id.tv_coupon)) && "打折卡(1)".equals(text(turned, R.id.tv_dis)));

        find(mine.getWindow().getDecorView(), "更多").performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.tv_usered).performClick();
        CouponListActivity2 used = next(CouponListActivity2.class);
        ListView ul = (ListView) used.findViewById(R.id.card_list);
        waitFor(() -> items(ul) == 1);
        assertTrue(texts(row(ul, 0)).contains("已使用"));
        // Status 0 on an ended coupon means it was never bought, so its button reads "购买" and
        // opens a new order.
        hold(user.userId, 204, 0); // an ended type-2 coupon, not yet bought
        find(mine.getWindow().getDecorView(), "更多").performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_timeout).performClick();
        CouponListActivity2 ended = next(CouponListActivity2.class);
        ListView el = (ListView) ended.findViewById(R.id.card_list);
        waitFor(() -> items(el) == 1);
        TextView buy = (TextView) row(el, 0).findViewById(R.id.getCouponTextView);
        assertEquals("购买", buy.getText().toString()); // not "再次购买": it was never bought
        buy.performClick();
        assertEquals(204, ((CouponInfo) started(OrderActivity.class).getSerializableExtra("coupon")).couponId);

        ListView cl = (ListView) fragmentList(mine, 0);
        waitFor(() -> items(cl) == 1);
        // The couponLayout view inside the row handles the click, not the row itself.
        row(cl, 0).findViewById(R.id.couponLayout).performClick();
        CouponDetailActivity detail = next(CouponDetailActivity.class);
        assertEquals("从我的特权劵移除", text(detail, R.id.tv_submit));
        detail.findViewById(R.id.tv_submit).performClick();
        clickInDialog("确认");
        waitFor(() -> "删除成功！".equals(toast()));
        assertEquals(0, held(205).size());
        // Delivers the detail screen's result by hand, which makes the list reload its counts and
        // rows.
        shadowOf(mine).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        waitFor(() -> "代金券(0)".equals(text(mine, R.id.tv_coupon)) && items((ListView) fragmentList(mine, 0)) == 0);
    }

    private static View fragmentList(FragmentActivity a, int page) {
        ViewPager vp = (ViewPager) a.findViewById(R.id.list_coupon);
        // instantiateItem returns the fragment the pager already holds for that page, so its list
        // can be read.
        return ((Fragment) vp.getAdapter().instantiateItem(vp, page)).getView().findViewById(R.id.list_coupon);
    }

    // ---- refund

    @Test
    public void refundRequestMakesAPaidCouponRefunding() {
        // A held, bought copy of 207 shows a refund button on its detail screen.
        Obj log = hold(user.userId, 207, 1);
        NewPrivilegeActivity.startNewPeivilegeActivity(host);
        NewPrivilegeActivity mine = next(NewPrivilegeActivity.class);
        ListView cl = (ListView) fragmentList(mine, 0);
        waitFor(() -> items(cl) == 1);
        row(cl, 0).findViewById(R.id.couponLayout).performClick();
        CouponDetailActivity detail = next(CouponDetailActivity.class);
        detail.findViewById(R.id.tv_submit).performClick(); // 申请退款
        ApplyForRefoundActivity apply = next(ApplyForRefoundActivity.class);
        ViewGroup reasons = (ViewGroup) apply.findViewById(R.id.refound_result);
        // Three reasons are loaded; the first is preselected, and its box is unticked and then
        // ticked again to check toggling.
        waitFor(() -> reasons.getChildCount() == 3);
        CheckBox first = (CheckBox) reasons.getChildAt(0).findViewById(R.id.cb_result_checked);
        first.performClick(); // the preselected reason's box, unticked
        assertFalse(first.isChecked());
        first.performClick(); // and ticked again
        // Picking the second reason through its row adds it, so reason_ids becomes "1,2".
        reasons.getChildAt(1).findViewById(R.id.rl_reson_item).performClick();
        ((ViewGroup) apply.findViewById(R.id.refound_way)).getChildAt(1).findViewById(R.id.cb_way_checked).performClick(); // 退回美衣积分
        apply.findViewById(R.id.tv_submit_order).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("原路退回"));
        clickInDialog("继续");
        RefundActivity done = next(RefundActivity.class);
        assertEquals("退款申请已提交，请等待审核", text(done, R.id.tv_tip));
        // A submitted refund sets the copy's status to 4, and its detail screen then shows the
        // status view.
        assertEquals(4, log.num("status"));
        assertEquals("1,2", log.str("reason_ids"));
        assertEquals(2, log.num("refund_method_id"));
        done.findViewById(R.id.tv_submit_order).performClick();
        CouponDetailActivity refunding = next(CouponDetailActivity.class);
        assertEquals(View.VISIBLE, refunding.findViewById(R.id.view_status).getVisibility());
    }

    // ---- try-on orders

    @Test
    public void tryOnOrdersListByTabAndLoadTheNextPage() throws Exception {
        for (int i = 1; i <= 14; i++) {
            // 14 orders: 13 in state 30 and the last in state 50. With 12 per page, "all" shows 12
            // then 14, "in progress" 12 then 13, and "to comment" 1.
            AppServer.state().add("shiyi_orders", new Obj().with("id", 0).with("user_id", user.userId).with("buyer_id", 501)
                    .with("product_ids", "101,104").with("cur_state", i == 14 ? "50" : "30").with("status", 0)
                    .with("address", "深圳市福田区" + i + "号").with("appoint_date", "2016-05-0" + (i % 9 + 1)).with("appoint_time", "10:00")
                    .with("pay_deposit", 5000).with("is_pay_deposit", 1).with("submit_time", "2016-05-01 10:00:00"));
        }
        BeautifulOrderActivity.startActivity(host, 5);
        BeautifulOrderActivity orders = next(BeautifulOrderActivity.class);
        ViewPager vp = (ViewPager) orders.findViewById(R.id.id_stickynavlayout_viewpager);
        ListView all = (ListView) fragmentOrders(vp, 0);
        waitFor(() -> items(all) == 12);
        assertTrue(texts(row(all, 0)).contains("Lily"));
        loadMore(all);
        waitFor(() -> items(all) == 14);
        ListView ing = (ListView) fragmentOrders(vp, 1);
        waitFor(() -> items(ing) == 12);
        loadMore(ing);
        waitFor(() -> items(ing) == 13);
        ((ViewGroup) orders.findViewById(R.id.id_stickynavlayout_indicator)).getChildAt(2).performClick(); // its third title
        assertEquals(2, vp.getCurrentItem());
        ListView toComment = (ListView) fragmentOrders(vp, 2);
        waitFor(() -> items(toComment) == 1);
    }

    private static View fragmentOrders(ViewPager vp, int page) {
        // Does the same as fragmentList, but takes the pager directly.
        return ((Fragment) vp.getAdapter().instantiateItem(vp, page)).getView().findViewById(R.id.list_coupon);
    }
}
