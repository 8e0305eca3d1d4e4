package com.rennetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.rennetor.entity.MUserInfo;
import com.rennetor.wxapi.WXPayEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.AppServer;
import stubserver.Obj;

/** What the tests share: the stand-in server's state, a signed-in user, waiting for replies, and reading and driving screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Fresh server state; the servers start on the first call. */
    public static void resetServer() {
        AppServer.reset();
    }

    /** A user the server knows, saved in the app as a sign-in does. */
    public static MUserInfo signIn(String nickname) {
        Obj u = AppServer.state().addUser(nickname);
        MUserInfo info = new MUserInfo();
        info.userId = u.num("user_id");
        info.setToken(u.str("token"));
        info.userName = nickname;
        GApp.instance().saveUserInfo(info);
        return info;
    }

    /** A finger dragged up a list or grid by 6400 px, as a user scrolls to its end. */
    public static void dragUp(View v) {
        for (int y = 400; y >= -6000; y -= 40) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 400 - y, y == 400 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 7000, MotionEvent.ACTION_UP, 50, -6000, 0));
    }

    /** Runs the main looper until the condition holds (replies come from worker threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest toast shows text. */
    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The TextView under v (or v) that shows exactly text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Clicks the view showing this text in the latest dialog (CustomDialog's buttons have no ids). */
    public static void clickInDialog(String text) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
    }

    /** NetActivity puts a right-hand title view (submit, save, scan, publish) last in titleLayout. */
    public static View titleRight(Activity a) {
        ViewGroup t = a.findViewById(R.id.titleLayout);
        return t.getChildAt(t.getChildCount() - 1);
    }

    /** The text of TextView id of a. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of TextView id under v. */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The adapter of a list or grid without the wrapper that adds its headers and footers. */
    public static Adapter adapter(AdapterView<?> v) {
        Adapter a = v.getAdapter();
        return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /** A fresh view of row i (headers not counted) of a list or grid, as its adapter binds it. */
    public static View row(AdapterView<?> v, int i) {
        return adapter(v).getView(i, null, v);
    }

    /** The rows of a list or grid, headers and footers not counted (0 while it has no adapter). */
    public static int items(AdapterView<?> v) {
        return adapter(v) == null ? 0 : adapter(v).getCount();
    }

    /** Builds and sets up the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T build(Intent it) {
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds the activity started last (from the activity `from`). */
    public static <T extends Activity> T build(Activity from) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", it);
        return build(it);
    }

    /** Clicks v and builds the activity the click started from the activity `from`. */
    public static <T extends Activity> T open(Activity from, View v) {
        v.performClick();
        return build(from);
    }

    /** The next started activity's intent (the list is app-wide), once there is one. */
    public static Intent started() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started activity's intent, checked to be c. */
    public static Intent started(Class<?> c) {
        Intent i = started();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Builds the next started activity, checked to be c. */
    public static <T extends Activity> T next(Class<T> c) {
        return Robolectric.buildActivity(c, started(c)).setup().get();
    }

    /** Runs the payment SDK's screen that pay opened and hands its answer back to pay. */
    public static void paySdk(Activity pay) {
        Intent charge = started(WXPayEntryActivity.class);
        Activity sdk = Robolectric.buildActivity(WXPayEntryActivity.class, charge).setup().get();
        shadowOf(pay).receiveResult(charge, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
    }
}
