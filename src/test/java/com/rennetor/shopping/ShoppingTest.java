/*
 * Drives the shopping tab's screens end to end under Robolectric against a seeded in-process
 * server, asserting both what each screen draws and what the server's tables hold afterwards. A
 * small walker visits every visible view and builds each adapter's rows fresh, so `shown` can
 * flatten a screen to text and `tap` can click the view or list row holding a text or id. Every
 * test starts from `setUp`, which resets the server and signs in, then opens a screen (often the
 * feed from `main`), waits with `waitFor` for loaded data, taps, and follows started activities
 * with `next`/`started`.
 */
package com.rennetor.shopping;

import static com.rennetor.TestSupport.next;
import static com.rennetor.TestSupport.started;
import static com.rennetor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.TestSupport;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.entity.UserBaseInfo;
import com.rennetor.methods.MyLocationManager;
import com.rennetor.ui.activity.BigPhotoActivity;
import com.rennetor.ui.activity.CommentDetailActivity;
import com.rennetor.ui.activity.ConsultRecordActivity;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.activity.MWebViewActivity;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.activity.SearchResultActivity;
import com.rennetor.ui.activity.SearchShopActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.activity.ShopDetailActivity2;
import com.rennetor.ui.favorite.FavoriteGoodsActivity;
import com.rennetor.ui.favorite.FavoriteShopActivity;
import com.rennetor.ui.home.MyOrderActivity;
import com.rennetor.ui.privilege.OrderActivity;
import com.rennetor.ui.shopping.DiscountGalleryAdapter;
import com.rennetor.ui.view.DiscountGallery;
import com.rennetor.ui.view.FlowLayout;
import com.rennetor.ui.view.StarView;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;
import java.util.function.Predicate;

import stubserver.AppServer;
import stubserver.Obj;
import stubserver.State;
import stubserver.Views;

/** The shopping tab's jobs, each from the screen the program opens it from. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {
    /**
     * The signed-in user from `setUp`; `follows` matches collection rows against its `userId`.
     */
    private MUserInfo me;

    @Before
    public void setUp() {
        // Resets the server first so the data each test adds or changes never leaks into the next
        // test.
        TestSupport.resetServer();
        me = TestSupport.signIn("小王");
        // Set before any activity is built, so every screen created in a test reads the flag as
        // false.
        PrefManager.setPrefBoolean("is_guide", false);
    }

    // ---- helpers: what a screen shows (its lists as their adapters draw them), taps, started screens

    private interface Visit {
        /**
         * Returning true stops the whole walk; `list`, `pos` and `row` give the enclosing adapter
         * view, the row position and the row's root view, or null, 0 and null outside any list.
         */
        boolean at(View v, AdapterView<?> list, int pos, View row);
    }

    /**
     * Depth-first, and stops as soon as a visit returns true. An adapter view's laid-out children
     * are not visited; instead each row is built anew with `getView(i, null, a)`, so rows that are
     * off screen are still seen, but as new views that have no parent.
     */
    private static boolean walk(View v, AdapterView<?> list, int pos, View row, Visit f) {
        // An invisible or gone view hides its whole subtree, so text in a collapsed panel counts
        // as not shown.
        if (v == null || v.getVisibility() != View.VISIBLE) return false;
        if (f.at(v, list, pos, row)) return true;
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> a = (AdapterView<?>) v;
            // At most 40 rows per adapter: with 45 items, only positions 0 to 39 are visited.
            for (int i = 0; i < Math.min(a.getAdapter().getCount(), 40); i++) {
                View r = a.getAdapter().getView(i, null, a);
                if (walk(r, a, i, r, f)) return true;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Plain children inherit the outer list, position and row, so a text deep inside a
                // row still reports that row.
                if (walk(((ViewGroup) v).getChildAt(i), list, pos, row, f)) return true;
            }
        }
        return false;
    }

    private static String shown(View root) {
        StringBuilder sb = new StringBuilder();
        // The visitor always returns false, so every visible TextView is appended in walk order,
        // each followed by '|'; the check for "[型男工坊]|" plus the coupon title depends on that
        // separator.
        walk(root, null, 0, null, (v, l, p, r) -> {
            if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
            return false;
        });
        return sb.toString();
    }

    private static String shown(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    /** Taps the view that p picks: its nearest clickable ancestor, else its list row. */
    private static void tap(View root, Predicate<View> p) {
        // One-element arrays let the lambdas write a result back to the enclosing method.
        boolean[] done = {false};
        walk(root, null, 0, null, (v, l, pos, row) -> {
            if (!p.test(v)) return false;
            // Climbs from the matched view through its parents, stopping at the row root, so a
            // click never reaches views above the row; a row built by `walk` has no parent anyway.
            for (View c = v; c != null; c = c.getParent() instanceof View && c != row ? (View) c.getParent() : null) {
                if (c.hasOnClickListeners()) return done[0] = c.performClick();
            }
            // If no view up to the row has a click listener, the tap falls back to the list's item
            // click. A false result lets the walk go on to the next matching view.
            return done[0] = l != null && l.performItemClick(row, pos, l.getAdapter().getItemId(pos));
        });
        assertTrue("nothing to tap", done[0]);
    }

    private static void tap(View root, String text) {
        // Matching is by substring, so the first visible text that contains `text` is tapped, such
        // as "查看更多".
        tap(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    private static void tap(View root, int id) {
        tap(root, v -> v.getId() == id);
    }

    /** The row (of any list under root) that shows text. */
    private static View row(View root, String text) {
        View[] found = {null};
        // A match outside any list has a null row, so the predicate stays false and the search
        // goes on; only a text inside a row ends it.
        walk(root, null, 0, null, (v, l, p, r) -> v instanceof TextView && ((TextView) v).getText().toString().contains(text) && (found[0] = r) != null);
        assertNotNull(text, found[0]);
        return found[0];
    }

    private static <T extends View> T view(View root, Class<T> c) {
        Object[] found = {null};
        // The first visible instance in walk order, rows included; null if none exists, since
        // casting null succeeds.
        walk(root, null, 0, null, (v, l, p, r) -> c.isInstance(v) && (found[0] = v) != null);
        return c.cast(found[0]);
    }

    private static void toast(String text) {
        // Polls until Robolectric reports a toast with exactly this text.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private static MainActivity main() {
        // `setup()` runs create, start and resume, so the tab fragments exist when `feed` looks
        // them up.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View feed(FragmentActivity main) {
        // The view of the fragment that `MainActivity` registers under its shopping-tab tag.
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_SHOPPING).getView();
    }

    private boolean follows(int type, long id) {
        // Scans the server's `collections` table. The tests use type 2 with shop ids and type 1
        // with goods ids.
        for (Obj c : AppServer.state().table("collections").values()) {
            if (c.num("user_id") == me.userId && c.num("type") == type && c.num("target_id") == id) return true;
        }
        return false;
    }

    /** The shop page as a feed row opens it. */
    private ShopDetailActivity2 shopPage(String name) {
        View feed = feed(main());
        // Waits for the feed to load the row before tapping it; taps the name inside that row, so
        // the row's own click path is used.
        waitFor(() -> shown(feed).contains(name));
        tap(row(feed, name), name);
        ShopDetailActivity2 shop = next(ShopDetailActivity2.class);
        // The page is ready once the shop's details arrive, detected by their "深圳市" address text.
        waitFor(() -> shown(shop).contains("深圳市"));
        return shop;
    }

    // ---- the jobs

    /** The feed's three tabs, the followed tab's fallback, a follow, the banners, the city, the location, a row. */
    @Test
    public void feedListsShopsByTabAndAFollowShowsInTheFollowedTab() throws Exception {
        // The app keeps its location manager (bound to the first GApp) in a static; a new process would not have it.
        java.lang.reflect.Field single = MyLocationManager.class.getDeclaredField("locManager");
        single.setAccessible(true);
        single.set(null, null);
        // The known location is set before the feed is built; the feed then stores its latitude as
        // the string "22.54" under "pref.last.know.lat".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        shadowOf((LocationManager) GApp.instance().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        View feed = feed(main());
        waitFor(() -> shown(feed).contains("潮流前线"));
        // The default tab lists 潮流前线 and 优雅女装 but not 型男工坊, which appears only under
        // `tv_realtime`.
        assertTrue(shown(feed).contains("优雅女装") && !shown(feed).contains("型男工坊"));
        assertEquals("22.54", PrefManager.getPrefString("pref.last.know.lat", ""));
        DiscountGallery banners = view(feed, DiscountGallery.class);
        waitFor(() -> banners.getAdapter().getCount() > 0);
        // The gallery's adapter must hold exactly two discounts from the seeded banners.
        assertEquals(2, ((DiscountGalleryAdapter) banners.getAdapter()).discountList.size());
        // A pull shows the shops the server has gained since (older than the others); load more its next page.
        for (int i = 0; i < 15; i++) {
            // Each new shop copies shop 1 but gets a 2000 update time, so it sorts after every
            // seeded shop and lands on the later pages.
            AppServer.state().add("shops", new Obj(AppServer.state().shops().get(1L)).with("shop_id", 0).with("shop_name", "新店" + i).with("update_time", "2000-01-01 00:00:00"));
        }
        ((PullToRefreshListView) feed.findViewById(R.id.shop_lv)).startRefreshing();
        waitFor(() -> shown(feed).contains("新店11"));
        assertFalse(shown(feed).contains("新店12"));
        tap(feed, "查看更多");
        waitFor(() -> shown(feed).contains("新店14"));

        tap(feed, R.id.tv_realtime);
        waitFor(() -> shown(feed).contains("型男工坊"));
        tap(feed, R.id.tv_favorte);
        // With nothing followed, the followed tab shows its prompt plus the recommended shops,
        // still without 型男工坊.
        waitFor(() -> shown(feed).contains("您还没有关注品牌，先看看品牌推荐吧") && shown(feed).contains("潮流前线") && !shown(feed).contains("型男工坊"));
        tap(feed, R.id.tv_realtime);
        waitFor(() -> shown(feed).contains("型男工坊"));
        tap(row(feed, "型男工坊"), "+关注");
        // The follow must reach the server (type 2, shop 3) and the row's button must switch to
        // "已关注".
        waitFor(() -> follows(2, 3) && shown(row(feed, "型男工坊")).contains("已关注"));
        tap(feed, R.id.tv_favorte);
        waitFor(() -> shown(feed).contains("型男工坊") && !shown(feed).contains("潮流前线"));

        tap(feed, R.id.uploadBtn);
        // The city picker is the latest popup window, not part of the fragment's view tree.
        View side = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(side, R.id.tv_current_city_text);
        waitFor(() -> shown(side).contains("广州"));
        tap(side, "广州");
        // Picking 广州 must update the user's `city_id` on the server to 302 and the header button's
        // text.
        waitFor(() -> AppServer.state().users().get(me.userId).num("city_id") == 302);
        assertEquals("广州", ((TextView) feed.findViewById(R.id.uploadBtn)).getText().toString());

        waitFor(() -> shown(feed).contains("型男工坊"));
        tap(row(feed, "型男工坊"), "型男工坊");
        // A feed row opens `ShopDetailActivity2` with the shop id as the long extra "id".
        assertEquals(3, started(ShopDetailActivity2.class).getLongExtra("id", 0));
    }

    /** The shop page's header, coupons (claim a free one, buy one), goods and their next page; follow and unfollow; call. */
    @Test
    public void shopPageShowsTheShopAndFollowsIt() {
        // A copy of coupon 201 with `coupon_type` 0 and its own title; the header hides it until
        // the coupon list is expanded.
        AppServer.state().add("coupons", new Obj(AppServer.state().coupons().get(201L)).with("coupon_id", 299).with("title", "到店礼")
                .with("coupon_type", 0).with("total_count", 10));
        for (long id = 9001; id <= 9020; id++) { // older goods, enough for a second page
            AppServer.state().add("goods", new Obj(AppServer.state().goods().get(101L)).with("product_id", id).with("last_motify_time", "2000-01-01"));
        }
        // The goods count is read from the server view before the page opens, as the target for
        // the second page.
        int all = Views.shopGoods(AppServer.state(), 1).size();
        ShopDetailActivity2 shop = shopPage("潮流前线");
        View page = shop.getWindow().getDecorView();
        waitFor(() -> shown(page).contains("工装裤"));
        String s = shown(page);
        assertTrue(s.contains("潮流前线") && s.contains("印花卫衣") && s.contains("街头潮牌集合店") && s.contains("满200减30") && !s.contains("到店礼"));

        tap(page, R.id.couponTextView);
        ListView coupons = shop.findViewById(R.id.couponListView); // in the page's header, tall enough for every coupon
        // Both of the shop's coupons must be laid out as children of the expanded list.
        waitFor(() -> coupons.getChildCount() == 2);
        tap(row(page, "到店礼"), "领取");
        toast("成功领取特权券");
        // Exactly one claim log for this user and coupon 299, so a claim records once.
        assertEquals(1, AppServer.state().rows("coupon_logs").stream().filter(l -> l.num("user_id") == me.userId && l.num("coupon_id") == 299).count());
        tap(row(page, "满200减30"), "购买");
        // "购买" starts `OrderActivity` with the whole coupon as the serializable extra "coupon".
        assertEquals(201, ((com.rennetor.entity.CouponInfo) started(OrderActivity.class).getSerializableExtra("coupon")).couponId);

        tap(page, R.id.tv_favorite);
        toast("关注成功");
        assertTrue(follows(2, 1) && shown(page).contains("已关注"));
        tap(page, R.id.tv_favorite);
        toast("已取消关注");
        assertFalse(follows(2, 1));
        tap(page, R.id.iv_mobile);
        Intent call = started();
        // Call starts a dial intent with the shop's number as a tel: URI.
        assertEquals(Intent.ACTION_DIAL + " tel:0755-80000001", call.getAction() + " " + call.getDataString());
        StaggeredGridView grid = ((PullToRefreshStaggeredGridView) shop.findViewById(R.id.gridView)).getRefreshableView();
        // Dragging the grid up to its end triggers the next page; the wait is for the count of
        // laid-out items to reach the server total.
        TestSupport.dragUp(grid);
        waitFor(() -> TestSupport.items(grid) == all); // the next page came when the grid showed the first page's end

        // The shop page as the privilege lists open it (ShopDetailActivity): each scroll to the end brings the next page, the third too.
        for (long id = 9021; id <= 9042; id++) {
            AppServer.state().add("goods", new Obj(AppServer.state().goods().get(101L)).with("product_id", id).with("last_motify_time", "2000-01-01"));
        }
        int more = Views.shopGoods(AppServer.state(), 1).size(); // 45: pages of 20, 20 and 5
        // This call ends in a `ShopDetailActivity`, which `next` picks up, not another
        // `ShopDetailActivity2`.
        ShopDetailActivity2.startThisActivity(shop, 1);
        StaggeredGridView goods = ((PullToRefreshStaggeredGridView) next(ShopDetailActivity.class).findViewById(R.id.gridView)).getRefreshableView();
        waitFor(() -> TestSupport.items(goods) == 20);
        TestSupport.dragUp(goods);
        waitFor(() -> TestSupport.items(goods) == 40);
        TestSupport.dragUp(goods);
        waitFor(() -> TestSupport.items(goods) == more);
    }

    /** The goods page: price, favourite on and off, the photos, the try-on basket, the first coupon. */
    @Test
    public void goodsPageFavouritesTriesOnAndShowsItsPhotos() {
        for (String name : new String[]{"新款甲", "新款乙"}) { // older than the shop's own three, so four others are recommended
            AppServer.state().add("goods", new Obj(AppServer.state().goods().get(102L)).with("product_id", 0).with("product_name", name).with("last_motify_time", "2000-01-01"));
        }
        ShopDetailActivity2 shop = shopPage("潮流前线");
        waitFor(() -> shown(shop).contains("印花卫衣"));
        tap(row(shop.getWindow().getDecorView(), "印花卫衣"), "印花卫衣");
        GoodsDetailActivity goods = next(GoodsDetailActivity.class);
        View page = goods.getWindow().getDecorView();
        waitFor(() -> shown(page).contains("纯棉印花卫衣"));
        // The page shows both prices, 299 and 399.
        assertTrue(shown(page).contains("299") && shown(page).contains("399"));
        // The other goods of the same shop are recommended, including the two copies added above.
        for (String other : new String[]{"工装裤", "棒球帽", "新款甲", "新款乙"}) assertTrue(other, shown(page).contains(other));

        tap(page, R.id.goodsdetail_favoriteBtn);
        toast("收藏成功");
        // The favourite must exist on the server (type 1, goods 101) and the button must be
        // selected.
        assertTrue(follows(1, 101) && goods.findViewById(R.id.goodsdetail_favoriteBtn).isSelected());
        tap(page, R.id.goodsdetail_favoriteBtn);
        toast("已取消收藏");
        assertFalse(follows(1, 101));

        ViewPager photos = (ViewPager) goods.findViewById(R.id.vp_pic);
        // Uses the pager's first laid-out page if any, else asks the adapter to create page 0.
        View first = photos.getChildCount() > 0 ? photos.getChildAt(0) : (View) photos.getAdapter().instantiateItem(photos, 0);
        first.performClick();
        BigPhotoActivity big = next(BigPhotoActivity.class);
        // The big photo viewer opens on photo 1 of 2.
        assertEquals("1/2", ((TextView) big.findViewById(R.id.pic_num)).getText().toString());
        View shown = ((ViewGroup) big.findViewById(R.id.viewPager)).getChildAt(0); // a tap on the photo closes it
        // A down then up at (10, 10) on the shown photo is a single tap.
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 10, 10, 0));
        // Advances the main looper 400 ms before checking that the viewer is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertTrue(big.isFinishing());

        tap(page, R.id.tv_advice);
        // Adding to the try-on basket marks the page "已选中" and puts 101 in the app-wide order's
        // `shopIds`.
        assertTrue(shown(page).contains("已选中") && GApp.instance().getMyOrder().shopIds.contains(101));
        tap(page, R.id.tv_menu_check);
        started(MyOrderActivity.class);

        // Goods 106 is opened directly with a long "id" extra to check the first-coupon line of
        // shop 3.
        GoodsDetailActivity other = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent(goods, GoodsDetailActivity.class).putExtra("id", 106L)).setup().get();
        // The first coupon of shop 3 whose `end_time` sorts after now, compared as strings, which
        // is valid only while both share one date format.
        String coupon = AppServer.state().rows("coupons").stream().filter(c -> c.num("shop_id") == 3 && c.str("end_time").compareTo(State.now()) > 0)
                .findFirst().get().str("title");
        waitFor(() -> shown(other).contains("[型男工坊]|" + coupon));
    }

    /** The goods Q&A thread as a reply notice opens it; a reply posted there shows in the thread and is kept. */
    @Test
    public void goodsThreadShowsAReplyPostedToIt() {
        // `add` returns the stored row, and the id read from it becomes the thread's root for the
        // reply check below.
        long talk = AppServer.state().add("talks", new Obj().with("talk_id", 0).with("product_id", 101).with("from_user_id", 2)
                .with("to_user_id", me.userId).with("org_talk_id", 0).with("content", "新款已到店").with("submit_time", State.now())).num("talk_id");
        GoodsCommentInfo info = new GoodsCommentInfo();
        info.id = talk;
        info.goodsId = 101;
        info.fromUser = new UserBaseInfo();
        info.fromUser.userId = 2;
        info.fromUser.userName = "店主阿杰";
        // Built like a reply notice: the talk id, goods 101 and its sender, user 2, with the name
        // the hint must show.
        ConsultRecordActivity.startThisActivity(Robolectric.setupActivity(Activity.class), 101, info);
        ConsultRecordActivity thread = next(ConsultRecordActivity.class);
        // The thread shows the new talk together with the seeded question about goods 101.
        waitFor(() -> shown(thread).contains("新款已到店") && shown(thread).contains("这件卫衣有L码吗？"));
        EditText input = (EditText) thread.findViewById(R.id.commentEditText);
        assertEquals("回复@店主阿杰", input.getHint().toString());
        input.setText("M码还有吗");
        tap(thread.getWindow().getDecorView(), R.id.sendCommentBtn);
        toast("评论成功");
        assertTrue(shown(thread).contains("M码还有吗"));
        // The stored reply goes from this user to user 2 and points back to the opening talk
        // through `org_talk_id`.
        assertTrue(AppServer.state().rows("talks").stream().anyMatch(t -> t.str("content").equals("M码还有吗")
                && t.num("from_user_id") == me.userId && t.num("to_user_id") == 2 && t.num("org_talk_id") == talk));
    }

    /** A shop's ratings page by page, with the first-page and no-more messages. */
    @Test
    public void shopRatingsPageThroughTheShopsComments() {
        for (int i = 0; i < 14; i++) {
            // Each rating is i minutes older than the one before it, so 评价0 is the newest and 评价13
            // the oldest.
            AppServer.state().add("trades", new Obj().with("trade_num", 0).with("user_id", 12).with("shop_id", 1).with("star_level", 4)
                    .with("content", "评价" + i).with("status", 2).with("submit_time", State.date(System.currentTimeMillis() - i * 60000L)));
        }
        ShopDetailActivity2.startThisActivity(Robolectric.setupActivity(Activity.class), 1);
        ShopDetailActivity shop = next(ShopDetailActivity.class);
        // The 14 added ratings plus the seeded ones make 16.
        waitFor(() -> shown(shop).contains("16个人评价") || shown(shop).contains("16"));
        StarView stars = (StarView) shop.getWindow().getDecorView().findViewById(R.id.starLayout);
        // Draws the star view into a 200×30 bitmap and compares one pixel of the first star with
        // the top-left pixel of the full-star drawable.
        Bitmap drawn = Bitmap.createBitmap(200, 30, Bitmap.Config.ARGB_8888);
        stars.draw(new Canvas(drawn));
        int solid = BitmapFactory.decodeResource(shop.getResources(), R.drawable.icon_star_full).getPixel(0, 0);
        assertEquals(solid, drawn.getPixel(12, 12)); // the shop's first star is drawn solid
        tap(shop.getWindow().getDecorView(), R.id.starCountTextView);
        CommentDetailActivity ratings = next(CommentDetailActivity.class);
        TextView at = (TextView) ratings.findViewById(R.id.tv_current);
        // The pager text reads "1/2": two pages of ratings.
        waitFor(() -> "1/2".equals(at.getText().toString()));
        assertTrue(shown(ratings).contains("评价13") && !shown(ratings).contains("卫衣质量很好"));
        tap(ratings.getWindow().getDecorView(), R.id.tv_next);
        waitFor(() -> "2/2".equals(at.getText().toString()) && shown(ratings).contains("卫衣质量很好"));
        tap(ratings.getWindow().getDecorView(), R.id.tv_pre);
        waitFor(() -> "1/2".equals(at.getText().toString()));
        tap(ratings.getWindow().getDecorView(), R.id.tv_pre);
        // Going back from page 1 only shows the first-page toast.
        toast("已经是第一页了");
        // Sets `status` to 1 on the trades numbered 9001 to 9002, so the next-page request finds
        // nothing; the toast appears and page 1 stays shown.
        AppServer.state().rows("trades").stream().filter(t -> t.num("trade_num") >= 9001 && t.num("trade_num") <= 9002).forEach(t -> t.put("status", 1));
        tap(ratings.getWindow().getDecorView(), R.id.tv_next);
        toast("没有再多评论了");
        assertTrue(shown(ratings).contains("评价13"));
    }

    /** Search by keyword (only matching shops, paged; the history kept), by label, and the empty-query message. */
    @Test
    public void searchFindsOnlyMatchingShops() {
        for (int i = 0; i < 13; i++) {
            // Thirteen extra shops whose names contain 女装, enough for the results to need a second
            // page.
            AppServer.state().add("shops", new Obj().with("shop_id", 0).with("shop_name", "女装" + i + "号店").with("brand", "").with("address", "深圳市")
                    .with("description", "").with("img_url", "").with("labels", new java.util.ArrayList<Object>()));
        }
        // Twelve extra style labels; with the seeded ones, the flow layout holds 15.
        for (int i = 0; i < 12; i++) AppServer.state().add("labels", new Obj().with("label_id", 0).with("label_type", "style").with("label", "标签" + i).with("crown", 0));
        View feed = feed(main());
        tap(feed, R.id.bt_index_scan);
        SearchShopActivity search = next(SearchShopActivity.class);
        View page = search.getWindow().getDecorView();
        waitFor(() -> shown(page).contains("休闲"));
        FlowLayout labels = view(search.findViewById(R.id.labelLayout), FlowLayout.class); // 15 labels wrap onto a second line
        // Wrapping is proven when the 15th label sits lower than the first and still ends within
        // the layout's width.
        waitFor(() -> labels.getChildAt(14).getTop() > labels.getChildAt(0).getTop() && labels.getChildAt(14).getRight() <= labels.getWidth());
        tap(page, R.id.searchImageView);
        // Searching with an empty box only toasts and opens nothing.
        toast("请输入搜索文字");

        ((EditText) search.findViewById(R.id.searchEditText)).setText("女装");
        tap(page, R.id.searchImageView);
        SearchResultActivity found = next(SearchResultActivity.class);
        View list = found.getWindow().getDecorView();
        assertTrue(shown(list).contains("当前搜索：女装") && shown(list).contains("优雅女装") && !shown(list).contains("潮流前线"));
        // 女装11号店 is not on the first page; "查看更多" brings in the rest, up to 女装12号店.
        assertFalse(shown(list).contains("女装11号店"));
        tap(list, "查看更多");
        waitFor(() -> shown(list).contains("女装12号店"));
        // The keyword is saved under "search_list" and shown again on the search screen.
        assertTrue(UserPrefManager.getPrefString("search_list", "").contains("女装") && shown(page).contains("女装"));

        // Picking the 休闲 label and searching lists only the shops carrying it.
        tap(page, "休闲");
        tap(page, R.id.searchImageView);
        View byLabel = next(SearchResultActivity.class).getWindow().getDecorView();
        assertTrue(shown(byLabel).contains("潮流前线") && shown(byLabel).contains("型男工坊") && !shown(byLabel).contains("优雅女装"));
    }

    /** The followed shops (the feed's favourites button) and the favourite goods (My tab) list what the user followed. */
    @Test
    public void favouritesListWhatTheUserFollowed() {
        // One followed shop (type 2, id 2) and two favourite goods (type 1, ids 104 and 105).
        AppServer.state().add("collections", new Obj().with("id", 0).with("user_id", me.userId).with("type", 2).with("target_id", 2).with("time", State.now()));
        AppServer.state().add("collections", new Obj().with("id", 0).with("user_id", me.userId).with("type", 1).with("target_id", 104).with("time", State.now()));
        AppServer.state().add("collections", new Obj().with("id", 0).with("user_id", me.userId).with("type", 1).with("target_id", 105).with("time", State.now()));
        MainActivity main = main();
        tap(feed(main), R.id.bt_favorite);
        FavoriteShopActivity shops = next(FavoriteShopActivity.class);
        waitFor(() -> shown(shops).contains("优雅女装"));
        assertFalse(shown(shops).contains("潮流前线"));

        main.findViewById(R.id.tab_me).performClick();
        // Runs the posted tab switch so the My tab's fragment has a view before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_SYSTEM).getView(), R.id.tv_favorite);
        FavoriteGoodsActivity goods = next(FavoriteGoodsActivity.class);
        waitFor(() -> shown(goods).contains("真丝连衣裙") && shown(goods).contains("羊毛大衣"));
        assertFalse(shown(goods).contains("印花卫衣"));

        // Favourite tapped on two rows before the first reply: each row still shows what the server holds.
        View list = goods.getWindow().getDecorView();
        tap(row(list, "真丝连衣裙"), R.id.favoriteBtn);
        tap(row(list, "羊毛大衣"), R.id.favoriteBtn);
        toast("已取消收藏");
        // The first row's favourite is gone on the server and its button is cleared.
        assertFalse(follows(1, 104) || row(list, "真丝连衣裙").findViewById(R.id.favoriteBtn).isSelected());
        // The second row's button must agree with the server, whichever way its reply went.
        assertEquals(follows(1, 105), row(list, "羊毛大衣").findViewById(R.id.favoriteBtn).isSelected());
    }

    /** Sharing a shop through the share stand-in; the server records the share and its points. */
    @Test
    public void shareRecordsTheSharesReward() {
        // Clears recorded shares so that index 0 below is this test's share.
        UMSocialService.SHARES.clear();
        ShopDetailActivity2 shop = shopPage("潮流前线");
        ViewGroup title = (ViewGroup) shop.findViewById(R.id.titleLayout);
        // The share button is the title bar's last child.
        title.getChildAt(title.getChildCount() - 1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("每天首次分享"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即分享");
        waitFor(() -> shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("成功分享至微信好友"));
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("+5分"));
        assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.SHARES.get(0).platform);
        // The server records a points row for this user with `act_type` 3 and 5 points, matching
        // the "+5分" in the dialog.
        assertTrue(AppServer.state().rows("points").stream().anyMatch(p -> p.num("user_id") == me.userId && p.num("act_type") == 3 && p.num("point") == 5));
    }

    /** A banner's web page in MWebViewActivity (the stand-in serves it), an image URL, and an empty URL. */
    @Test
    public void webScreenShowsThePageABannerPasses() throws Exception {
        String url = "http://api.app.example/help/legal.html";
        // Copies ad 303 into the banner placement with weight 50, so the feed's banners include
        // it.
        AppServer.state().add("ads", new Obj(AppServer.state().ads().get(303L)).with("ad_id", 0).with("placement", "get_banners").with("weight", 50));
        View feed = feed(main());
        DiscountGallery banners = view(feed, DiscountGallery.class);
        waitFor(() -> banners.getAdapter().getCount() > 0);
        // Clicks banner 0 through the gallery's item-click path, as a tap on it would.
        banners.performItemClick(banners.getAdapter().getView(0, null, banners), 0, banners.getAdapter().getItemId(0));
        MWebViewActivity web = next(MWebViewActivity.class);
        assertEquals(url, shadowOf(view(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertEquals("使用帮助", ((TextView) web.findViewById(R.id.titleTextView)).getText().toString());
        // Reads the same URL with `java.net.URL` to check that the page is served and holds the
        // title.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("使用帮助"));
        }

        Activity host = Robolectric.setupActivity(Activity.class);
        MWebViewActivity.startWebView(host, "图片", "http://api.app.example/help/logo.png");
        MWebViewActivity image = next(MWebViewActivity.class);
        // An image URL is not loaded directly but wrapped in an `<img>` tag and loaded as data.
        assertTrue(shadowOf(view(image.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data.contains("<img src='http://api.app.example/help/logo.png'/>"));
        MWebViewActivity.startWebView(host, "空", "");
        // With an empty URL, the activity is already finishing after `create()`.
        assertTrue(Robolectric.buildActivity(MWebViewActivity.class, started(MWebViewActivity.class)).create().get().isFinishing());
    }
}
