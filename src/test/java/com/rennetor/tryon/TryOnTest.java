/*
 * Tests the try-on service that MainActivity shows under the "message" tag, end to end, against
 * the stubserver AppServer, whose tables the tests read and write directly. setUp resets the
 * server, signs a user in and waits for the home fragment's tiles. Tests then move between screens
 * with TestSupport's open and build and poll with waitFor. The private helpers chain screens:
 * book() walks the list, basket, stylist, profile and pay screens; orders() opens the order list
 * and keeps it in the orders field for detail(); placed() writes orders straight into
 * shiyi_orders, so states the app cannot reach by itself can still be tested.
 */
package com.rennetor.tryon;

import static com.rennetor.TestSupport.build;
import static com.rennetor.TestSupport.clickInDialog;
import static com.rennetor.TestSupport.items;
import static com.rennetor.TestSupport.open;
import static com.rennetor.TestSupport.paySdk;
import static com.rennetor.TestSupport.row;
import static com.rennetor.TestSupport.text;
import static com.rennetor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.TestSupport;
import com.rennetor.base.BaseActivity;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.home.MeiyiHomeFragment;
import com.rennetor.ui.home.MyHomeGoodListActivity;
import com.rennetor.ui.privilege.BeautifulOrderAllFragment;
import com.rennetor.ui.privilege.BeautifulOrderIngFragment;
import com.rennetor.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.AppServer;
import stubserver.Obj;
import stubserver.State;

/** The try-on home service (MainActivity's "message" tab) against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TryOnTest {
    /**
     * Built in setUp and used as the parent of every screen opened from the home tab.
     */
    private MainActivity main;
    /**
     * The home fragment's root view; it is assigned inside setUp's waitFor condition once the
     * fragment has a view.
     */
    private View home;
    /**
     * The signed-in user; its userId keys the profile row and every order that placed() writes.
     */
    private MUserInfo me;
    /**
     * The order-list activity last opened by orders(int, Class, int); detail() builds from it and
     * the tests read its shadow, so orders() must run before either.
     */
    private FragmentActivity orders;

    @Before
    public void setUp() {
        TestSupport.resetServer();
        PrefManager.setPrefBoolean("is_guide", false);
        PrefManager.setPrefBoolean("is_guide_go_home", false);
        // Payments answer unpaid by default; a test that needs a paid payment calls
        // answerPaid(true) before paying.
        WXPayEntryActivity.answerPaid(false);
        me = TestSupport.signIn("小美");
        // The "to" extra makes MainActivity open on the message tab, which holds the try-on home
        // fragment.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(GApp.instance(), MainActivity.class).putExtra("to", "message")).setup().get();
        // The parts are checked in order: the fragment's type, then its view (stored in home as a
        // side effect), then the first tile's label, so no test starts before the tile labels are
        // filled.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("message") instanceof MeiyiHomeFragment
                && (home = main.getSupportFragmentManager().findFragmentByTag("message").getView()) != null
                && text(home, R.id.tv_item1).startsWith("上衣"));
    }

    /** The five tiles open their categories; a category's list fills the basket, five at most, also after the basket screen emptied it. */
    @Test
    public void tilesOpenCategoriesAndTheBasketTakesFive() {
        // Two extra goods in category 1, so they come first in the tops list; each is priced 100
        // with discount_price 80, and both count into the basket totals later.
        for (long id : new long[]{601, 602}) {
            AppServer.state().add("goods", new Obj().with("product_id", id).with("shop_id", 1).with("product_name", "T恤" + id).with("price", 100)
                    .with("discount_price", 80).with("img", Arrays.asList("g101a-600x800")).with("status", 1).with("is_delete", 0)
                    .with("last_motify_time", State.now()).with("category_id", 1).with("brand", "TrendFront"));
        }
        assertEquals("鞋履\nShoes", text(home, R.id.tv_item4));
        // The new category title on the server shows on the tile only after the refresh that the
        // pull below triggers.
        AppServer.state().categories().get(4L).put("title", "靴子");
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) { // pull down to refresh
            // DOWN at y 10, then MOVE and UP at y 400: a 390-pixel downward pull on the scroller.
            home.findViewById(R.id.view_scroller).dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 10, a == MotionEvent.ACTION_DOWN ? 10 : 400, 0));
        }
        waitFor(() -> "靴子\nShoes".equals(text(home, R.id.tv_item4)));
        home.findViewById(R.id.iv_item4).performClick();
        // The shoe tile passes KEY_TARGET 4, the category id renamed above.
        assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra(MyHomeGoodListActivity.KEY_TARGET, 0));
        ((ViewGroup) home.findViewById(R.id.iv_item2)).getChildAt(0).performClick();
        assertEquals("裤装", shadowOf(main).getNextStartedActivity().getStringExtra(MyHomeGoodListActivity.KEY_TITLE));

        Activity list = open(main, home.findViewById(R.id.iv_item1));
        AdapterView<?> lv = list(list, R.id.list_my);
        assertEquals("上衣", text(list, R.id.titleTextView));
        // Three rows, each carrying two goods, one per buy button, which the six-tap loop further
        // down relies on.
        assertEquals(3, items(lv));
        assertEquals("T恤601", text(row(lv, 0), R.id.tv_good_title));
        // two into the basket and out again there: the add cell stays an add cell, and the list's totals start again
        row(lv, 0).findViewById(R.id.tv_good_buy).performClick();
        row(lv, 0).findViewById(R.id.tv_good_buy1).performClick();
        list.findViewById(R.id.tv_menu_check).performClick();
        Intent toBasket = shadowOf(list).getNextStartedActivity();
        Activity basket = build(toBasket);
        GridView gv = basket.findViewById(R.id.grid_ord);
        for (int y = 300; y >= 150; y -= 10) { // dragged up a little: both goods show
            // Sixteen touch points from y 300 up to y 150, with event times of (300 − y) × 50 ms,
            // that is 0 to 7500 ms; UP follows at 9000 ms. Together they make a slow 150-pixel
            // drag upward.
            gv.dispatchTouchEvent(MotionEvent.obtain(0, (300 - y) * 50, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        gv.dispatchTouchEvent(MotionEvent.obtain(0, 9000, MotionEvent.ACTION_UP, 50, 150, 0));
        waitFor(() -> gv.getChildCount() == 2);
        row(gv, 0).findViewById(R.id.tv_good_buy).performClick();
        // Deleting asks for confirmation; clickInDialog taps the dialog button with this label.
        clickInDialog("确定删除");
        waitFor(() -> gv.getChildCount() == 2 && text(gv.getChildAt(0), R.id.tv_good_title).equals("T恤602"));
        // With one good left, the second cell is the add cell; tapping its picture must reveal the
        // add button and must not turn the cell into a goods cell.
        View add = gv.getChildAt(1);
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) add.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 10, 10, 0)); // its picture tapped
        waitFor(() -> add.findViewById(R.id.bt_add).isShown());
        assertEquals("加入试衣篮", text(add, R.id.bt_add));
        row(gv, 0).findViewById(R.id.tv_good_buy).performClick();
        clickInDialog("确定删除");
        basket.onBackPressed();
        // The basket's result code is handed to the list through receiveResult before the list's
        // totals are checked.
        shadowOf(list).receiveResult(toBasket, shadowOf(basket).getResultCode(), null);
        assertEquals("快去挑选美衣吧", text(list, R.id.tv_menu_price));
        // Six taps, i from 0 to 5, go to row i/2, using the left button for even i and the right
        // for odd: rows 0, 0, 1, 1, 2, 2. The sixth tap is one past the basket's limit of five.
        for (int i = 0; i < 6; i++) row(lv, i / 2).findViewById(i % 2 == 0 ? R.id.tv_good_buy : R.id.tv_good_buy1).performClick();
        toast("您的试衣篮已满，请先下单！");
        assertEquals("5", text(list, R.id.tv_menu_count));
        assertEquals("共￥817(省￥240)", text(list, R.id.tv_menu_price));
        // The five goods that got in are listed in tap order; the sixth, the right good of row 2,
        // was refused.
        assertEquals(Arrays.asList(601, 602, 101, 106, 108), GApp.instance().getMyOrder().shopIds);
        // Row 2's left good was the fifth one taken and its right good was refused, so the two
        // buttons read differently.
        assertEquals("已选中", text(row(lv, 2), R.id.tv_good_buy));
        assertEquals("我要试", text(row(lv, 2), R.id.tv_good_buy1));
    }

    /** The try-on goods page adds to and takes from the basket, then goes to it. */
    @Test
    public void goodsPageAddsAndRemovesThenGoesToTheBasket() {
        // Tile 3 is tapped through its first child; the first row's left half opens the goods page
        // of good 104.
        Activity list = open(main, ((ViewGroup) home.findViewById(R.id.iv_item3)).getChildAt(0));
        Activity page = open(list, row(list(list, R.id.list_my), 0).findViewById(R.id.view_left));
        waitFor(() -> "真丝连衣裙".equals(text(page, R.id.nameTextView)));
        // The server's visit_count for good 104 is read after the page has loaded it.
        assertEquals(45, AppServer.state().goods().get(104L).num("visit_count"));
        View tryIt = page.findViewById(R.id.tv_advice);
        // Each tap on tv_advice toggles the good: the first adds it, the second removes it and
        // empties the basket, and the third adds it back.
        tryIt.performClick();
        assertEquals("已选中", text(page, R.id.tv_advice));
        assertEquals("1", text(page, R.id.tv_menu_count));
        tryIt.performClick();
        assertEquals("我要试", text(page, R.id.tv_advice));
        assertEquals("快去挑选美衣吧", text(page, R.id.tv_menu_price));
        assertTrue(GApp.instance().getMyOrder().shopIds.isEmpty());
        tryIt.performClick();
        // The goods page shows totals with one decimal, while the basket screen below shows the
        // same amounts as whole numbers.
        assertEquals("共￥699.0(省￥200.0)", text(page, R.id.tv_menu_price));
        Activity basket = open(page, page.findViewById(R.id.tv_menu_check));
        // Going to the basket finishes the goods page.
        assertTrue(page.isFinishing());
        assertEquals("真丝连衣裙", text(row(basket.findViewById(R.id.grid_ord), 0), R.id.tv_good_title));
        assertEquals("共￥699(省￥200)", text(basket, R.id.tv_menu_price));
    }

    /** The basket is booked with a stylist and a slot; it becomes an order, an unpaid deposit leaves it unpaid, and paying again pays the deposit. */
    @Test
    public void bookingPlacesTheOrderAndAnUnpaidDepositLeavesItUnpaid() {
        // With the basket still empty, the scan button only shows a toast.
        home.findViewById(R.id.scan).performClick();
        toast("还没有选单品，快去挑选美衣吧");
        // answerPaid is still false from setUp, so the deposit payment at the end of book() fails.
        Activity result = book(null);
        waitFor(() -> "支付失败".equals(text(result, R.id.tv_appointment_isSuccess)));
        assertEquals("重新支付", text(result, R.id.tv_submit));
        Obj o = order(1);
        // 86400000 ms is one day, so this is the date one day from now; substring(0, 10) keeps the
        // first ten characters, the date that prefixes appoints_time.
        String tomorrow = State.date(System.currentTimeMillis() + 86400000L).substring(0, 10);
        assertEquals(tomorrow + " 晚上19:00-21:00", o.str("appoints_time"));
        assertEquals("服务费未支付，预约" + o.str("appoints_time") + "暂未生效", text(result, R.id.tv_instruction));
        // Order 1 holds only good 101, because book() removed the second basket good; the stylist
        // is 501 and the deposit of 15000 is unpaid.
        assertEquals(Arrays.asList("101", 501L, "20", 0L, 15000L), Arrays.asList(o.str("product_ids"), o.num("buyer_id"), o.str("cur_state"),
                o.num("is_pay_deposit"), o.num("pay_deposit")));
        // The first pay_orders row is the failed attempt, left at status 0.
        assertEquals(0, AppServer.state().rows("pay_orders").get(0).num("status"));
        // Booking clears the local basket even though the payment failed.
        assertNull(GApp.instance().getMyOrder());
        result.findViewById(R.id.tv_submit).performClick();
        // peek rather than get, so the started pay intent is left for build(result) below.
        assertEquals("1", ((MyOrderInfo) shadowOf(result).peekNextStartedActivity().getSerializableExtra("ord")).ordId);
        // the pay screen sends its default amount; the server charges the order's deposit
        Activity pay = build(result);
        // The pay_deposit of 15000 is shown as ￥150.0, so the server keeps amounts in hundredths.
        assertEquals("服务费用：￥150.0", text(pay, R.id.tv_menu_price));
        WXPayEntryActivity.answerPaid(true);
        pay.findViewById(R.id.tv_menu_check).performClick();
        Activity end = paid(pay);
        waitFor(() -> "预约成功".equals(text(end, R.id.tv_appointment_isSuccess)));
        assertEquals("查看订单", text(end, R.id.tv_submit));
        // Row 1 is the second payment; its amount of 15000 is the order's deposit, not whatever
        // amount the screen sent.
        assertEquals(15000, AppServer.state().rows("pay_orders").get(1).num("amount"));
        // o is the live server row, so the flag read here already reflects the paid call.
        assertEquals(1, o.num("is_pay_deposit"));
    }

    /** From a row of the order list (or of its "in progress" tab): the order's progress, its goods taken out and back (locked once confirmed); the rules. */
    @Test
    @SuppressWarnings("unchecked")
    public void orderDetailShowsProgressAndEditsTheOrdersGoods() {
        // An order in state "30" holding goods 101 and 106 with the deposit paid; product_status
        // below tracks each good by its id.
        Obj o = placed("30", "101,106");
        ListView lv = orders(1);
        assertEquals("服务细则", text(row(lv, 0), R.id.tv_order_bt1));
        // orders now holds the list activity that orders(1) just opened.
        Activity rules = open(orders, orders.findViewById(R.id.scan));
        assertEquals("服务费怎么收？", text(row(list(rules, R.id.rule_lv), 0), R.id.tv_question));

        Activity detail = detail(lv);
        LinearLayout steps = detail.findViewById(R.id.view_progress);
        int done = detail.getResources().getColor(R.color.color_main);
        // Steps are indexed from 0; in state "30" the step at index 2 is drawn in the main colour
        // and the step at index 3 is not.
        assertEquals("支付服务费", text(steps.getChildAt(2), R.id.tv_title));
        assertEquals(done, ((TextView) steps.getChildAt(2).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertNotEquals(done, ((TextView) steps.getChildAt(3).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals("姓名:Lily", text(detail, R.id.tv_buyer_name));
        Activity basket = open(detail, detail.findViewById(R.id.view_pics));
        AdapterView<?> gv = list(basket, R.id.grid_ord);
        // The same button toggles good 101: removing it sets product_status to 2, and restoring it
        // sets it back to 1.
        row(gv, 0).findViewById(R.id.tv_good_buy).performClick();
        toast("移除成功");
        assertEquals(2, o.obj("product_status").num("101"));
        row(gv, 0).findViewById(R.id.tv_good_buy).performClick();
        toast("恢复成功");
        assertEquals(1, o.obj("product_status").num("101"));
        row(gv, 0).findViewById(R.id.tv_good_buy).performClick();
        toast("移除成功");
        assertEquals("我要试", text(row(gv, 0), R.id.tv_good_buy));
        basket.onBackPressed();
        // Leaving the basket returns the edited goods in the "ord" extra, and the first good keeps
        // status 2 from the last removal.
        assertEquals(2, ((ArrayList<GoodsBaseInfo>) shadowOf(basket).getResultIntent().getSerializableExtra("ord")).get(0).sproduct_status);

        // Marking the server row as buyer-confirmed and opening the detail again colours step 3
        // and locks the goods.
        o.put("is_buyer_confirmed", 1);
        Activity confirmed = detail(lv);
        assertEquals(done, ((TextView) ((LinearLayout) confirmed.findViewById(R.id.view_progress)).getChildAt(3).findViewById(R.id.tv_title)).getCurrentTextColor());
        Activity locked = open(confirmed, confirmed.findViewById(R.id.view_pics));
        row(list(locked, R.id.grid_ord), 1).findViewById(R.id.tv_good_buy).performClick();
        toast("顾问已确认，不可编辑单品！");
        // The refused tap leaves good 106 at status 0 on the server.
        assertEquals(0, o.obj("product_status").num("106"));

        Obj later = placed("40", "104"); // the "in progress" tab's first row opens its own order
        // Tab 1 is the in-progress page, which must show two rows: order o and the later one.
        ListView ing = orders(1, BeautifulOrderIngFragment.class, 2);
        ing.performItemClick(row(ing, 0), 1, 0);
        assertEquals(later.str("id"), ((MyOrderInfo) shadowOf(orders).getNextStartedActivity().getSerializableExtra("ord")).ordId);
    }

    /** The order moves through its states on the server as the app calls it; a cancelled one is deleted from its row. */
    @Test
    public void orderGoesThroughItsStatesFromCommentAndDeletionToBookingAndPayments() {
        // An order in state "50" makes the row's second button open the comment screen.
        Obj served = placed("50", "104");
        ListView lv = orders(1);
        Activity cmt = open(orders, row(lv, 0).findViewById(R.id.tv_order_bt2));
        cmt.findViewById(R.id.tv_submit).performClick();
        toast("请填写评论内容");
        ((EditText) cmt.findViewById(R.id.et_content)).setText("很专业，搭配很好看");
        // ly_good sets the rating that the server row then stores as comment_star "4".
        cmt.findViewById(R.id.ly_good).performClick();
        cmt.findViewById(R.id.tv_submit).performClick();
        toast("评论成功");
        assertEquals(Arrays.asList("60", "4", "很专业，搭配很好看"), Arrays.asList(served.str("cur_state"), served.str("comment_star"), served.str("comment")));
        // The list is opened again so the row shows the commented state.
        View row = row(orders(1), 0);
        assertEquals("我的评价", text(row, R.id.tv_order_bt2));
        row.findViewById(R.id.tv_order_bt1).performClick();
        clickInDialog("删除");
        toast("删除成功");
        assertEquals(1, served.num("is_delete"));

        // Payments answer paid from here on, so the booking inside book() succeeds.
        WXPayEntryActivity.answerPaid(true);
        // The comment on the deleted order now shows as the stylist's first review.
        Activity result = book("很专业，搭配很好看");
        waitFor(() -> "预约成功".equals(text(result, R.id.tv_appointment_isSuccess)));
        // The booked order is read back as id 2 of shiyi_orders.
        Obj o = order(2);
        assertEquals(Arrays.asList("30", 1L), Arrays.asList(o.str("cur_state"), o.num("is_pay_deposit")));
        // the stylist confirms, serves and settles: 299 more for the kept goods
        o.with("cur_state", "43").with("is_buyer_confirmed", 1).with("pay_total", o.num("pay_deposit") + 29900);
        lv = orders(1);
        assertEquals(o.str("appoints_time"), text(row(lv, 0), R.id.tv_order_time));
        Activity settle = open(orders, row(lv, 0).findViewById(R.id.tv_order_bt1));
        // The amount due is pay_total minus the paid deposit, 44900 − 15000 = 29900 hundredths,
        // which is shown as ￥299.
        assertEquals("￥299", text(settle, R.id.tv_money));
        settle.findViewById(R.id.tv_alipay_pay).performClick();
        Activity end = paid(settle);
        waitFor(() -> "支付成功".equals(text(end, R.id.tv_appointment_isSuccess)));
        // Paying the rest moves the order to state "50" and sets is_pay_total.
        assertEquals(Arrays.asList("50", 1L), Arrays.asList(o.str("cur_state"), o.num("is_pay_total")));

        // Status 2 is written after placing the order, and with it the row's second button offers
        // deletion.
        Obj cancelled = placed("30", "104").with("status", 2); // none of its goods kept
        row = row(orders(2), 0);
        assertEquals("删除订单", text(row, R.id.tv_order_bt2));
        row.findViewById(R.id.tv_order_bt2).performClick();
        // Deletion here opens its dialog from the second button, while the commented order above
        // used the first.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickInDialog("删除");
        toast("删除成功");
        assertEquals(1, cancelled.num("is_delete"));
    }

    /**
     * Books one top from the home tab: the category list, the basket (one of two taken out), a stylist and slot (her reviews
     * show review, or none), the personal info with its checks, and the pay screen, whose deposit goes to the payment
     * stand-in. Returns the result page.
     */
    private Activity book(String review) {
        Activity list = open(main, home.findViewById(R.id.iv_item1));
        AdapterView<?> lv = list(list, R.id.list_my);
        // Both goods of the first row go in, then the basket's second cell is removed, leaving
        // only good 101.
        row(lv, 0).findViewById(R.id.tv_good_buy).performClick();
        row(lv, 0).findViewById(R.id.tv_good_buy1).performClick();
        Activity basket = open(list, list.findViewById(R.id.tv_menu_check));
        row(basket.findViewById(R.id.grid_ord), 1).findViewById(R.id.tv_good_buy).performClick();
        clickInDialog("确定删除");
        assertEquals("1", text(basket, R.id.tv_menu_count));

        Activity select = open(basket, basket.findViewById(R.id.tv_menu_check));
        AdapterView<?> buyers = list(select, R.id.list_my_select);
        // Going on without a stylist is refused first.
        select.findViewById(R.id.tv_menu_check).performClick();
        toast("请选择美衣顾问");
        assertEquals("Lily", text(row(buyers, 0), R.id.tv_uname));
        Activity reviews = open(select, row(buyers, 0).findViewById(R.id.tv_cmts));
        // Without a review the screen shows its empty text; otherwise the first review's content
        // must equal the given text.
        if (review == null) waitFor(() -> "暂无评分/评价".equals(text(reviews, R.id.noDataTextView)));
        else assertEquals(review, text(row(list(reviews, R.id.cmt_listview), 0), R.id.item_cmt_content));
        // Tapping the stylist's row selects her before the next screen opens.
        row(buyers, 0).findViewById(R.id.view_buyer).performClick();

        Activity info = open(select, select.findViewById(R.id.tv_menu_check));
        EditText name = info.findViewById(R.id.et_nick_name);
        // The checks start only after the profile screen's progress indicator has closed.
        waitFor(() -> !((BaseActivity) info).isProgressShowing());
        info.findViewById(R.id.tv_submit).performClick();
        toast("请输入昵称");
        shadowOf(info).setCurrentFocus(name);
        name.setText("小美");
        info.findViewById(R.id.tv_submit).performClick();
        toast("请选择城市");
        // Opening, dragging and confirming the city picker all happen inside the waitFor
        // condition, so the whole sequence repeats until the chosen city reads as expected.
        waitFor(() -> {
            info.findViewById(R.id.rl_select_city).performClick();
            View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            View wheel = picker.findViewById(R.id.id_city); // dragged up one row: the next city
            // DOWN at y 200, then MOVE and UP at y 140: a 60-pixel upward drag of the city wheel.
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 140}, {MotionEvent.ACTION_UP, 140}}) wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
            picker.findViewById(R.id.btn_confirm).performClick();
            return "广州,天河区".equals(text(info, R.id.tv_select_city));
        });
        ((EditText) info.findViewById(R.id.et_mobile)).setText("1380000");
        // The seven-digit number is refused; the eleven-digit one below passes.
        info.findViewById(R.id.tv_submit).performClick();
        toast("手机号码不正确");
        ((EditText) info.findViewById(R.id.et_mobile)).setText("13800001111");
        ((EditText) info.findViewById(R.id.et_addr)).setText("福田路1号");
        info.findViewById(R.id.tv_submit).performClick();
        toast("个人信息保存成功");
        // The saved profile row is read through profile() and shows the picked city as city_id
        // 302.
        assertEquals(Arrays.asList("小美", "302", "13800001111"), Arrays.asList(profile().str("nick_name"), profile().str("city_id"), profile().str("mobile")));

        // build(info) takes the pay screen that the saved profile started.
        Activity pay = build(info);
        assertEquals("姓名:Lily", text(pay, R.id.tv_buyer_name));
        assertEquals("上门时间：明天 晚上19:00-21:00", text(pay, R.id.tv_home_date));
        pay.findViewById(R.id.tv_menu_check).performClick();
        return paid(pay);
    }

    /**
     * The signed-in user's row in shiyi_profiles, looked up again on each call.
     */
    private Obj profile() {
        return AppServer.state().table("shiyi_profiles").get(me.userId);
    }

    /** Answers the payment stand-in back to the screen that started it, and builds the result page it then opens. */
    private static Activity paid(Activity payer) {
        // The result page is started only after paySdk answers, so peek waits for its intent
        // without taking it, and build then takes it.
        paySdk(payer);
        waitFor(() -> shadowOf(payer).peekNextStartedActivity() != null);
        return build(payer);
    }

    /** Taps the list's first order and builds its detail once its progress shows. */
    private Activity detail(ListView lv) {
        lv.performItemClick(row(lv, 0), 1, 0);
        // The detail is built from the orders activity, so orders() must have run before this.
        Activity d = build(orders);
        // Six children in view_progress means every step is laid out, so callers can read steps by
        // index.
        waitFor(() -> ((LinearLayout) d.findViewById(R.id.view_progress)).getChildCount() == 6);
        return d;
    }

    private static void toast(String t) {
        // Waits until the latest toast has exactly this text, then resets it so a later call
        // cannot match the same toast.
        waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private Obj order(long id) {
        // Orders are looked up by id in shiyi_orders; the row returned is the one the server reads
        // and writes.
        return AppServer.state().table("shiyi_orders").get(id);
    }

    private AdapterView<?> list(Activity a, int id) {
        AdapterView<?> lv = a.findViewById(id);
        // Returns only once the adapter view holds at least one item.
        waitFor(() -> items(lv) > 0);
        return lv;
    }

    /** The order list (BeautifulOrderActivity, from the home's left title button): its "all" tab once it shows n rows. */
    private ListView orders(int n) {
        // Tab 0 is the all-orders page.
        return orders(0, BeautifulOrderAllFragment.class, n);
    }

    /** The order list with its tab-th title tapped: that tab's page once it shows n rows. */
    private ListView orders(int tab, Class<? extends Fragment> page, int n) {
        // Each call opens a new order-list activity and stores it in orders for detail() and the
        // tests.
        FragmentActivity o = orders = open(main, home.findViewById(R.id.backBtn));
        ((ViewGroup) o.findViewById(R.id.id_stickynavlayout_indicator)).getChildAt(tab).performClick();
        // A one-element array lets the lambda below pass the found list view out.
        ListView[] lv = new ListView[1];
        waitFor(() -> {
            for (Fragment f : o.getSupportFragmentManager().getFragments()) {
                // The page is matched among the activity's fragments by class, and only once its
                // view exists.
                if (page.isInstance(f) && f.getView() != null) lv[0] = f.getView().findViewById(R.id.list_coupon);
            }
            // The loop keeps waiting until the list is visible and shows exactly n rows, so a list
            // that is still loading or still shows an old count does not end it.
            return lv[0] != null && items(lv[0]) == n && lv[0].getVisibility() == View.VISIBLE;
        });
        return lv[0];
    }

    /** A placed order as the server keeps it (for the states the stylist's side brings about). */
    private Obj placed(String state, String ids) {
        // Each row starts with a paid deposit of 15000, a pay_total equal to it and stylist 501;
        // callers pass the state and the goods and change the rest on the returned row.
        return AppServer.state().add("shiyi_orders", new Obj().with("id", 0).with("user_id", me.userId).with("buyer_id", 501).with("product_ids", ids)
                .with("pay_deposit", 15000).with("is_pay_deposit", 1).with("pay_total", 15000).with("discount", 100).with("cur_state", state));
    }
}
