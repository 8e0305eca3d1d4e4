/*
 * Runs Robolectric tests of the seller screens and the receipt scan from start to finish. Each
 * test resets the AppServer state, signs a user in, builds activities, clicks views, and checks
 * both what the views show and what the server rows record. Screens are chained by hand: next()
 * waits for a started intent of a given class and pops it, started() builds that activity, and
 * receiveResult hands a finished screen's result back to its caller. Photos are real JPEG files
 * registered in the media store, so uploads can be checked by size suffix and by byte equality.
 * The `me` field and the server row it keys are shared by every helper.
 */
package com.rennetor.seller;

import static com.rennetor.TestSupport.build;
import static com.rennetor.TestSupport.clickInDialog;
import static com.rennetor.TestSupport.items;
import static com.rennetor.TestSupport.row;
import static com.rennetor.TestSupport.text;
import static com.rennetor.TestSupport.titleRight;
import static com.rennetor.TestSupport.toast;
import static com.rennetor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.TestSupport;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.GoodsDetailInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.ui.activity.BigPhotoActivity;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.activity.ShopDetailActivity2;
import com.rennetor.ui.message.MessageActivity;
import com.rennetor.ui.my.MyFragment;
import com.rennetor.ui.scan.EditReceiptActivity;
import com.rennetor.ui.scan.ReceiptDetailActivity;
import com.rennetor.ui.scan.ScanRecieptExample;
import com.rennetor.ui.scan.ShoppingCheckActivity;
import com.rennetor.ui.scan.ShowPhotoActivity;
import com.rennetor.ui.scan.TakePicActivity;
import com.rennetor.ui.seller.EditShopActivity;
import com.rennetor.ui.seller.ResultGoodActivity;
import com.rennetor.ui.seller.SelectPicActivity;
import com.rennetor.ui.seller.SellerMainActivity;
import com.rennetor.ui.seller.SellerRewardListActivity;
import com.rennetor.ui.seller.UploadGoodActivity;
import com.rennetor.ui.wallet.TradeListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.AppServer;
import stubserver.Obj;
import stubserver.State;

/** The seller's corner and the receipt scan, against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SellerTest {
    /**
     * Set fresh before each test; its userId keys server() and the trade and points lookups by
     * user_id.
     */
    private MUserInfo me;

    @Before
    public void setUp() {
        // The reset comes before signIn, so the signed-in user is created in the fresh state
        // rather than in rows left by an earlier test.
        TestSupport.resetServer();
        // Stored before any activity is built, so every screen created in a test reads the pref as
        // false.
        PrefManager.setPrefBoolean("is_guide", false);
        me = TestSupport.signIn("阿杰");
    }

    /**
     * The signed-in user's server row. Tests put values into it (shop_id, unread counters) and
     * poll it after app calls (the seller unread count falling to 0).
     */
    private Obj server() {
        return AppServer.state().users().get(me.userId);
    }

    /** Makes the signed-in user the owner of shop 1, on the server and in the app. */
    private void ownShop1() {
        // Server and app are updated together. saveUserInfo persists the changed `me`, so screens
        // that read the stored user also see shopId 1.
        server().put("shop_id", 1);
        me.shopId = 1;
        GApp.instance().saveUserInfo(me);
    }

    /**
     * The start of a cls activity, the latest (the started-activity lists are app-wide, newest last; a reply may
     * start it from a worker thread). Both lists are popped, so they stay in step.
     */
    private static ShadowActivity.IntentForResult next(Activity from, Class<?> cls) {
        // Polls until the newest pending for-result start targets cls. A start of another class,
        // or none yet, keeps it waiting.
        waitFor(() -> {
            ShadowActivity.IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
            return r != null && r.intent.getComponent().getClassName().equals(cls.getName());
        });
        // Pops the plain started-activity list as well. Without this, that list would still hold
        // this entry and a later lookup on it would return a stale start.
        shadowOf(from).getNextStartedActivity();
        // Returns the popped entry with its request code, which receiveResult needs to route a
        // result back to the caller.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    private static <T extends Activity> T started(Activity from, Class<T> cls) {
        // Used where the caller never gets a result back, so only the intent is kept.
        return build(next(from, cls).intent);
    }

    /** The goods grid of a shop page (the header is its row 0). */
    private static StaggeredGridView grid(Activity a) {
        // getRefreshableView unwraps the pull-to-refresh container, so adapter and row lookups
        // reach the grid itself.
        return ((PullToRefreshStaggeredGridView) a.findViewById(R.id.gridView)).getRefreshableView();
    }

    /** A photo w x h saved to the device's media store (as a camera app does), in folder; returns its path. */
    private static String photo(String folder, String name, int w, int h) throws Exception {
        // The media store row comes first. It assigns the DATA path under RELATIVE_PATH, so the
        // picker later groups the file by that folder.
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        Uri u = GApp.instance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        try (Cursor c = GApp.instance().getContentResolver().query(u, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File f = new File(c.getString(0));
            // The parent folder is created before writing, because ImageIO.write cannot create
            // missing directories.
            f.getParentFile().mkdirs();
            // A blank RGB image of exactly w x h. Only its size matters to the later checks (for
            // example the -480x640 suffix and shows()).
            ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
            return f.getAbsolutePath();
        }
    }

    /** The shown picture has the photo's proportions (not the placeholder's). */
    private static boolean shows(ImageView iv, int w, int h) {
        // A drawable that is not a BitmapDrawable, or no drawable at all, counts as not showing
        // the photo.
        Bitmap b = iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
        // Cross-multiplying compares aspect ratios without division. A 480x640 photo scaled to
        // 240x320 gives 240*640 = 320*480 = 153600, so it passes; a square placeholder fails.
        return b != null && b.getWidth() * h == b.getHeight() * w;
    }

    private Obj goods(String name) {
        // Returns the first goods row with that product_name, or null. The returned Obj is read
        // again after later edits (price, img, is_delete), and those checks see the server's
        // updates on it.
        return AppServer.state().rows("goods").stream().filter(g -> g.str("product_name").equals(name)).findFirst().orElse(null);
    }

    private static byte[] served(Object imageId) {
        // Image ids can come from Obj lists as numbers, while the images map is keyed by strings;
        // String.valueOf makes both forms match.
        return AppServer.state().images.get(String.valueOf(imageId));
    }

    @Test
    public void sellerDashboardFromMyTabShowsTheShopItsTradesAndRewards() {
        ownShop1();
        // The local pref and the server's seller unread count both start at 2, so the checks at
        // the end can see that opening the dashboard clears both.
        UserPrefManager.setPrefInt("pref.new.shoper.msg", 2);
        server().obj("unread").put("seller", 2);
        // The "to" extra selects the tab whose fragment is later found by the tag "system".
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(GApp.instance(), MainActivity.class).putExtra("to", "system")).setup().get();
        // A one-element array lets the lambda below assign the fragment, since a lambda can only
        // capture effectively final locals.
        MyFragment[] my = new MyFragment[1];
        // Waits for both the fragment and its view, because the fragment transaction may finish
        // after setup() returns.
        waitFor(() -> (my[0] = (MyFragment) main.getSupportFragmentManager().findFragmentByTag("system")) != null && my[0].getView() != null);
        assertTrue(my[0].getView().findViewById(R.id.tv_shoper).isShown() && my[0].getView().findViewById(R.id.item_msg_shop).isShown());
        my[0].getView().findViewById(R.id.tv_shoper).performClick();
        SellerMainActivity s = started(main, SellerMainActivity.class);
        ListView trades = s.findViewById(R.id.listView);
        waitFor(() -> "潮流前线".equals(text(s, R.id.nameTextView)) && items(trades) == 2);
        assertEquals("特权码：1001", text(s, R.id.inviteCodeTextView));
        assertEquals("2", text(s, R.id.starCountTextView));
        assertEquals("Leo", text(row(trades, 0), R.id.nameTextView));
        assertEquals("399", text(row(trades, 0), R.id.priceTextView));
        // Clearing the count goes through a server call that may finish later, so the server row
        // is polled first; the pref is only asserted after that.
        waitFor(() -> server().obj("unread").num("seller") == 0);
        assertEquals(0, UserPrefManager.getPrefInt("pref.new.shoper.msg", -1));

        s.findViewById(R.id.gotoSellerRewardBtn).performClick();
        Activity rewards = started(s, SellerRewardListActivity.class);
        ListView lv = rewards.findViewById(R.id.listView);
        waitFor(() -> items(lv) == 2);
        assertEquals("首次上传单品奖励", text(row(lv, 0), R.id.nameTextView));
        assertEquals("待结算", text(row(lv, 0), R.id.statusTextView));
        assertEquals("已结算", text(row(lv, 1), R.id.statusTextView));
        s.findViewById(R.id.gotoEditMyShopBtn).performClick();
        // Only the intent is checked: the shop page for the user's own shop opens with id 1.
        Intent shop = next(s, ShopDetailActivity2.class).intent;
        assertEquals(1, shop.getLongExtra("id", 0));
    }

    @Test
    public void aBuyersReplyToTheSellerShowsInTheSellerMessages() {
        ownShop1();
        // The shop name is changed before any screen loads, so the message list reads the new
        // name.
        AppServer.state().shops().get(1L).put("shop_name", "潮流前线男装旗舰店");
        // The seller's answer to the original question (org_talk_id 1), sent from the signed-in
        // user to user 11.
        Obj answer = AppServer.state().add("talks", new Obj().with("talk_id", 0).with("product_id", 101).with("from_user_id", me.userId)
                .with("to_user_id", 11).with("org_talk_id", 1).with("content", "有的").with("submit_time", State.now()));
        // The buyer's reply links to the answer through the answer's talk_id as stored by add, so
        // the two rows form one thread.
        AppServer.state().add("talks", new Obj().with("talk_id", 0).with("product_id", 101).with("from_user_id", 11)
                .with("to_user_id", me.userId).with("org_talk_id", answer.num("talk_id")).with("content", "好的，周末去").with("submit_time", State.now()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(GApp.instance(), MainActivity.class).putExtra("to", "system")).setup().get();
        MyFragment[] my = new MyFragment[1];
        waitFor(() -> (my[0] = (MyFragment) main.getSupportFragmentManager().findFragmentByTag("system")) != null && my[0].getView() != null);
        my[0].getView().findViewById(R.id.tv_message).performClick();
        // Built through a controller that is kept, so the screen can be torn down explicitly at
        // the end of the test.
        ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class, next(main, MessageActivity.class).intent).setup();
        // The first fragment holds the message tabs; the seller tab's list is a child fragment
        // tagged "seller_msg".
        Fragment tabs = centre.get().getSupportFragmentManager().getFragments().get(0);
        tabs.getView().findViewById(R.id.tv_seller_msg).performClick();
        waitFor(() -> tabs.getChildFragmentManager().findFragmentByTag("seller_msg") != null && tabs.getChildFragmentManager().findFragmentByTag("seller_msg").getView() != null);
        ListView asks = tabs.getChildFragmentManager().findFragmentByTag("seller_msg").getView().findViewById(R.id.seller_listView);
        waitFor(() -> items(asks) == 1);
        // The row's title quotes the seller's answer, and its content line is the buyer's reply.
        assertEquals("阿May 回复了 阿杰 \"有的\"", text(row(asks, 0), R.id.tv_answer_title));
        assertEquals("好的，周末去", text(row(asks, 0), R.id.tv_answer_content));
        centre.pause().stop().destroy(); // left, so that its open tab no longer clears the unread counters
    }

    @Test
    public void uploadedGoodsWithItsPhotoShowsInTheShopThenIsEditedAndDeleted() throws Exception {
        ownShop1();
        // Photos in two folders give the picker three folder entries: all pictures, Camera and
        // Screenshots.
        photo("DCIM/Camera", "coat.jpg", 480, 640);
        photo("Pictures/Screenshots", "s1.jpg", 64, 64);
        // Storage is reported as mounted so the picker reads the media store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShopDetailActivity shop = build(new Intent(GApp.instance(), ShopDetailActivity.class).putExtra("id", 1L));
        shop.findViewById(R.id.uploadGoodsTextView).performClick();
        UploadGoodActivity up = started(shop, UploadGoodActivity.class);
        GridView pics = up.findViewById(R.id.pic_gv);
        // Cell 0 of the picture grid is the add slot, which opens SelectPicActivity.
        pics.getAdapter().getView(0, null, pics).findViewById(R.id.item_good_pic).performClick();
        ShadowActivity.IntentForResult pick = next(up, SelectPicActivity.class);
        SelectPicActivity sel = build(pick.intent);
        // The first click only waits until the all-pictures label is loaded; the second click
        // opens the folder popup.
        sel.findViewById(R.id.bottomLayout).performClick();
        waitFor(() -> "全部图片".equals(text(sel, R.id.chooseDirTextView)));
        sel.findViewById(R.id.bottomLayout).performClick();
        ListView dirs = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, dirs.getAdapter().getCount());
        // The order of the two folders is not fixed, so the Camera entry is found at position 1 or
        // 2.
        int camera = text(dirs.getAdapter().getView(1, null, dirs), R.id.textView).equals("Camera") ? 1 : 2;
        dirs.performItemClick(null, camera, 0);
        GridView photos = sel.findViewById(R.id.gridView);
        // Only coat.jpg lives in the Camera folder.
        assertEquals(1, photos.getAdapter().getCount());
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.selectStatusImageView).performClick();
        // The finish label counts the selection: one picked out of at most 9.
        assertEquals("完成(1/9)", text(sel, R.id.finishBtn));
        sel.findViewById(R.id.finishBtn).performClick();
        // The picker's result goes back under the request code from pick.
        shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        // Two cells: the chosen photo plus the add slot.
        waitFor(() -> pics.getAdapter().getCount() == 2);

        ((EditText) up.findViewById(R.id.et_goods_name)).setText("羊羔毛外套");
        ((EditText) up.findViewById(R.id.et_goods_price)).setText("399");
        ((EditText) up.findViewById(R.id.discoutPriceEditText)).setText("399");
        ((EditText) up.findViewById(R.id.et_goods_desc)).setText("冬季新款");
        // A discount price equal to the price (399 and 399) is rejected with a toast; 299 then
        // passes.
        titleRight(up).performClick();
        toast("折扣价必须小于原价");
        ((EditText) up.findViewById(R.id.discoutPriceEditText)).setText("299");
        titleRight(up).performClick();
        ShadowActivity.IntentForResult result = next(up, ResultGoodActivity.class);
        ResultGoodActivity res = build(result.intent);
        assertEquals("上传成功", text(res, R.id.result_text));
        Obj g = goods("羊羔毛外套");
        assertEquals(299, g.num("discount_price"));
        // 480 px is already within the 640 px width seen later, so the stored image keeps its
        // 480x640 size.
        assertTrue(g.list("img").get(0).toString().endsWith("-480x640"));
        res.findViewById(R.id.tv_goto_myshop).performClick();
        // ResultGoodActivity's result code is handed back, after which the upload form finishes.
        shadowOf(up).receiveResult(result.intent, shadowOf(res).getResultCode(), null);
        assertTrue(up.isFinishing());

        ShopDetailActivity2 mine = started(res, ShopDetailActivity2.class);
        StaggeredGridView lv = grid(mine);
        // The new goods comes first. After it is deleted, the count falls from 4 to 3.
        waitFor(() -> items(lv) == 4 && "羊羔毛外套".equals(text(row(lv, 0), R.id.nameTextView)));
        ImageView photo = row(lv, 0).findViewById(R.id.picImageView);
        waitFor(() -> shows(photo, 480, 640));

        // 1200x800 compressed to 640 px wide gives 800*640/1200 = 426.67, stored as 426.
        String wide = photo("DCIM/Camera", "wide.jpg", 1200, 800);
        row(lv, 0).findViewById(R.id.editBtn).performClick();
        ShadowActivity.IntentForResult edit = next(mine, UploadGoodActivity.class);
        UploadGoodActivity ed = build(edit.intent);
        // Reflection reads the private editGoodsInfo field. The predicate turns true once that
        // field holds a GoodsDetailInfo, which marks the server's copy as arrived.
        java.lang.reflect.Field info = UploadGoodActivity.class.getDeclaredField("editGoodsInfo");
        info.setAccessible(true);
        java.util.function.Predicate<UploadGoodActivity> serverCopy = a -> { // the server's copy is a GoodsDetailInfo
            try {
                return info.get(a) instanceof GoodsDetailInfo;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        };
        waitFor(() -> serverCopy.test(ed)); // the form is filled again from the server's copy when it comes
        GridView edPics = ed.findViewById(R.id.pic_gv);
        // The existing picture is removed first, so after the wide photo is added the grid holds
        // it plus the add slot, and the goods keeps one image.
        edPics.getAdapter().getView(0, null, edPics).findViewById(R.id.item_good_pic_del).performClick();
        edPics.getAdapter().getView(0, null, edPics).findViewById(R.id.item_good_pic).performClick();
        ArrayList<String> picked = new ArrayList<String>(Arrays.asList(wide));
        // The picker screen is skipped: its result is delivered directly as a "list" extra of
        // paths.
        shadowOf(ed).receiveResult(next(ed, SelectPicActivity.class).intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", picked));
        waitFor(() -> edPics.getAdapter().getCount() == 2);
        ((EditText) ed.findViewById(R.id.et_goods_price)).setText("359");
        titleRight(ed).performClick();
        // The form finishes once the save is done, and only then is the server row checked.
        waitFor(ed::isFinishing);
        assertEquals(359, g.num("price"));
        assertEquals(1, g.list("img").size());
        assertTrue(g.list("img").get(0).toString().endsWith("-640x426")); // compressed to 640 px wide
        // The edit result goes back to the shop page so row 0 reloads with the new picture.
        shadowOf(mine).receiveResult(edit.intent, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
        ImageView edited = row(lv, 0).findViewById(R.id.picImageView);
        waitFor(() -> shows(edited, 640, 426));

        row(lv, 0).findViewById(R.id.deleteBtn).performClick();
        // Deleting asks for confirmation first; the count and is_delete are checked only after
        // confirming.
        clickInDialog("确定");
        toast("已删除单品");
        assertEquals(3, items(lv));
        assertEquals(1, g.num("is_delete"));

        // The stored user is cleared while the shop page stays open, so the edit below runs signed
        // out.
        GApp.instance().saveUserInfo(null); // signed out while the shop page stayed open
        row(lv, 0).findViewById(R.id.editBtn).performClick();
        // The edit form still opens and then starts LoginActivity; its goods request still
        // completes.
        UploadGoodActivity out = started(mine, UploadGoodActivity.class);
        next(out, LoginActivity.class);
        waitFor(() -> serverCopy.test(out)); // the server's copy comes while the sign-in shows
    }

    @Test
    public void shopEditedFromTheShopPageShowsThere() throws Exception {
        ownShop1();
        ShopDetailActivity shop = build(new Intent(GApp.instance(), ShopDetailActivity.class).putExtra("id", 1L));
        // Position 0 of the grid adapter is the shop header; this one view instance is checked
        // again after each edit.
        View head = grid(shop).getAdapter().getView(0, null, grid(shop));
        waitFor(() -> "街头潮牌集合店".equals(text(head, R.id.descTextView)));
        shop.findViewById(R.id.editShopBtn).performClick();
        ShadowActivity.IntentForResult it = next(shop, EditShopActivity.class);
        EditShopActivity edit = build(it.intent);
        EditText desc = edit.findViewById(R.id.descEditText);
        waitFor(() -> "街头潮牌集合店".equals(desc.getText().toString()));
        // The seeded shop has checkBox2 set and a discount title, which the form shows on load.
        assertTrue(((CheckBox) edit.findViewById(R.id.checkBox2)).isChecked());
        assertEquals("满300减50", text(edit, R.id.editText23));

        // The logo is 200x200, within the 640 px width, so its size suffix stays -200x200.
        edit.findViewById(R.id.headImgLayout).performClick();
        ArrayList<String> logo = new ArrayList<String>(Arrays.asList(photo("DCIM", "logo.jpg", 200, 200)));
        shadowOf(edit).receiveResult(next(edit, SelectPicActivity.class).intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", logo));
        desc.setText("潮牌 & 球鞋集合店");
        ((CheckBox) edit.findViewById(R.id.checkBox2)).setChecked(false);
        ((CheckBox) edit.findViewById(R.id.checkBox1)).setChecked(true);
        ((EditText) edit.findViewById(R.id.editText11)).setText("8");
        ((EditText) edit.findViewById(R.id.editText12)).setText("9");
        ((EditText) edit.findViewById(R.id.editText13)).setText("会员");
        titleRight(edit).performClick();
        toast("保存成功");
        // Saving sets RESULT_OK, which the shop page receives below to reload its header.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Obj s = AppServer.state().shops().get(1L);
        assertEquals("潮牌 & 球鞋集合店", s.str("description"));
        assertTrue(s.str("img_url").endsWith("-200x200"));

        shadowOf(shop).receiveResult(it.intent, Activity.RESULT_OK, null);
        waitFor(() -> "潮牌 & 球鞋集合店".equals(text(head, R.id.descTextView)));
        // The discount line combines the two fields and the note into "8折至9折(会员) ", with a
        // trailing space.
        assertEquals("8折至9折(会员) ", text(head, R.id.discountTextView));

        // Both discount fields emptied again (the app sends the title "-"): the page shows the note alone.
        shop.findViewById(R.id.editShopBtn).performClick();
        ShadowActivity.IntentForResult again = next(shop, EditShopActivity.class);
        EditShopActivity edit2 = build(again.intent);
        EditText from = edit2.findViewById(R.id.editText11);
        // Waits until the form is filled from the server before clearing the fields, so a later
        // refill cannot undo the edit.
        waitFor(() -> "8".equals(from.getText().toString()));
        from.setText("");
        ((EditText) edit2.findViewById(R.id.editText12)).setText("");
        titleRight(edit2).performClick();
        waitFor(edit2::isFinishing);
        shadowOf(shop).receiveResult(again.intent, Activity.RESULT_OK, null);
        waitFor(() -> "(会员) ".equals(text(head, R.id.discountTextView)));
    }

    @Test
    public void scannedReceiptWithItsPhotosShowsInItsDetailAndThePointsRecords() throws Exception {
        // Lets bitmap decoding accept image data Robolectric cannot parse, so picture loading
        // continues instead of failing.
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        // Registers one camera, id 0, so the picture screen has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        GoodsDetailActivity goods = build(new Intent(GApp.instance(), GoodsDetailActivity.class).putExtra("id", 104L));
        waitFor(() -> "真丝连衣裙".equals(text(goods, R.id.nameTextView)));
        goods.findViewById(R.id.scanReceiptBtn).performClick();
        ScanRecieptExample example = started(goods, ScanRecieptExample.class);
        ((CheckBox) example.findViewById(R.id.checkBox)).setChecked(false);
        // Unchecking the box stores the pref as false.
        assertFalse(UserPrefManager.getPrefBoolean("pref.need.show.scan.example.view", true));
        example.findViewById(R.id.start_takepic_bt).performClick();
        assertTrue(example.isFinishing());
        Activity take = started(example, TakePicActivity.class);
        // Imported from the album: the form gets the photo compressed to 640 px wide.
        assertTrue(take.findViewById(R.id.iv_from_ablum).isShown());
        take.findViewById(R.id.iv_from_ablum).performClick();
        // A 1280x960 album photo becomes 640x480 in the form.
        ArrayList<String> album = new ArrayList<String>(Arrays.asList(photo("DCIM/Camera", "r.jpg", 1280, 960)));
        shadowOf(take).receiveResult(next(take, SelectPicActivity.class).intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", album));
        ArrayList<String> imported = next(take, EditReceiptActivity.class).intent.getStringArrayListExtra("imageList");
        assertEquals(640, ImageIO.read(new File(imported.get(0))).getWidth());
        // Each of the three shots fires the preview holder's callbacks by hand, giving the
        // activity a created 480x800 surface before the shutter is clicked.
        for (int shot = 0; shot < 3; shot++) {
            SurfaceView preview = (SurfaceView) ((ViewGroup) take.findViewById(R.id.previewLayout)).getChildAt(0);
            for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(preview.getHolder());
                c.surfaceChanged(preview.getHolder(), 0, 480, 800);
            }
            take.findViewById(R.id.bt_take_pics).performClick();
            // After a shot its picture shows; bt_reset is then clicked before the next shot.
            assertEquals(View.VISIBLE, take.findViewById(R.id.iv_showpic).getVisibility());
            take.findViewById(R.id.bt_reset).performClick();
        }
        assertTrue(take.findViewById(R.id.bt_ablum).isShown() && !take.findViewById(R.id.iv_from_ablum).isShown());
        // Reads "3/4" after the three shots.
        assertEquals("3/4", text(take, R.id.bt_ablum));
        take.findViewById(R.id.bt_ablum).performClick();
        Activity show = started(take, ShowPhotoActivity.class);
        ((ViewPager) show.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("2", text(show, R.id.tv_current_pic));
        show.findViewById(R.id.bt_show_del).performClick();
        // Deleting the current page leaves two of the three photos.
        assertEquals("/2", text(show, R.id.tv_total_pic));
        show.findViewById(R.id.bt_show_save).performClick();
        ShadowActivity.IntentForResult form = next(show, EditReceiptActivity.class);
        // These paths are kept so their bytes can be compared with the uploaded images.
        ArrayList<String> photos = form.intent.getStringArrayListExtra("imageList");
        Activity receipt = build(form.intent);

        // The shop defaults to the one selling goods 104; the search for "chao" then leaves a
        // single match.
        waitFor(() -> "优雅女装".equals(text(receipt, R.id.shopTextView)));
        receipt.findViewById(R.id.shopTextView).performClick();
        ((EditText) receipt.findViewById(R.id.searchEditText)).setText("chao");
        ListView shops = receipt.findViewById(R.id.shopListView);
        assertEquals(1, shops.getAdapter().getCount());
        shops.performItemClick(null, 0, 0);
        assertEquals("潮流前线", text(receipt, R.id.shopTextView));
        receipt.findViewById(R.id.dateTextView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 shows as 1. A date after today is refused
        // with a notice.
        date.updateDate(2030, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2030/1/1".equals(text(receipt, R.id.dateTextView)));
        receipt.findViewById(R.id.nextBtn).performClick();
        assertEquals("小票时间不得大于今天", text(receipt, R.id.noticeTextView));
        receipt.findViewById(R.id.dateTextView).performClick();
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 shows as 5; the price is still empty, so the next notice asks for it.
        date.updateDate(2024, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2024/5/20".equals(text(receipt, R.id.dateTextView)));
        receipt.findViewById(R.id.nextBtn).performClick();
        assertEquals("请先输入小票价格", text(receipt, R.id.noticeTextView));
        ((EditText) receipt.findViewById(R.id.priceEditText)).setText("128");
        receipt.findViewById(R.id.nextBtn).performClick();

        Activity check = started(receipt, ShoppingCheckActivity.class);
        waitFor(() -> text(check, R.id.tv_will_score).startsWith("提供的10"));
        check.findViewById(R.id.tv_submit).performClick();
        // Submitting before choosing a star rating is refused with a toast.
        toast("你还没有给商家评星呢！");
        ((LinearLayout) check.findViewById(R.id.view_star)).getChildAt(3).performClick();
        ((EditText) check.findViewById(R.id.et_comment)).setText("店员很热情");
        check.findViewById(R.id.tv_submit).performClick();
        ReceiptDetailActivity detail = started(check, ReceiptDetailActivity.class);
        Obj t = AppServer.state().rows("trades").stream().filter(o -> o.num("user_id") == me.userId).findFirst().get();
        assertEquals(1, t.num("shop_id"));
        assertEquals("2024/5/20", t.str("shop_time"));
        assertEquals(4, t.num("star_level"));
        assertEquals(1, t.num("status"));
        // Both remaining photos were uploaded byte for byte, in order.
        for (int i = 0; i < 2; i++) assertArrayEquals(Files.readAllBytes(new File(photos.get(i)).toPath()), served(t.list("image_ids").get(i)));

        GridView grid = detail.findViewById(R.id.picGridView);
        waitFor(() -> t.str("trade_num").equals(text(detail, R.id.idTextView)) && grid.getAdapter() != null);
        assertEquals("128元", text(detail, R.id.ticketPriceTextView));
        assertEquals("10分", text(detail, R.id.incomeReceiptTextView));
        assertEquals("店员很热情", text(detail, R.id.commentTextView));
        // The status popup comes up after a delay, so the main looper is advanced 500 ms before
        // reading it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the status explanation comes up under the income
        PopupWindow explain = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(explain.isShowing() && ((TextView) explain.getContentView()).getText().toString().startsWith("小票审核需要一段时间"));
        // Clicking the income line closes the popup.
        detail.findViewById(R.id.incomeReceiptTextView).performClick();
        assertFalse(explain.isShowing());
        assertEquals(2, grid.getAdapter().getCount());
        ImageView pic = (ImageView) grid.getAdapter().getView(1, null, grid);
        // Cell 1 loads its image from the server before it is opened full size.
        waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
        grid.performItemClick(null, 1, 1);
        Intent big = next(detail, BigPhotoActivity.class).intent;
        // The full-size list at index 1 points at the second trade image by its id.
        assertEquals("http://api.example/trade/avatar?trade_image_id=" + t.list("image_ids").get(1), ((ArrayList<?>) big.getSerializableExtra("pathList")).get(1));

        detail.findViewById(R.id.gotoWalletBtn).performClick();
        Activity wallet = started(detail, TradeListActivity.class);
        ListView records = wallet.findViewById(R.id.listView);
        waitFor(() -> items(records) == 1);
        // One points record for the trade: +10, still processing.
        assertEquals("+10", text(row(records, 0), R.id.recieptTextView));
        assertEquals("处理中", text(row(records, 0), R.id.statusTextView));
        Obj p = AppServer.state().rows("points").stream().filter(o -> o.num("user_id") == me.userId).findFirst().get();
        // The points record refers to the trade through its trade_num.
        assertEquals(t.str("trade_num"), p.str("related_id"));
        assertEquals(1, p.num("status"));
    }
}
