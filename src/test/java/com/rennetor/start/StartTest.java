/*
 * Drives the app's start flow under Robolectric against the stubserver AppServer. launch()
 * resolves the launcher intent, checks that it lands on the splash screen, advances the main
 * looper by one second and builds the MainActivity the splash started. The first test follows a
 * new user from MainActivity to the sign-in screen, then signs in and walks the bottom tabs. The
 * other two sign in through the WeChat and QQ buttons and check that the server's user row, GApp
 * and UserInfoDB agree. setUp resets the server before each test.
 */
package com.rennetor.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.TestSupport;
import com.rennetor.data.UserInfoDB;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.activity.SplashActivity;
import com.rennetor.ui.shopping.ShopSideFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.AppServer;
import stubserver.Obj;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test begins from the server state resetServer sets up
        // rather than from what the previous test wrote.
        TestSupport.resetServer();
    }

    /** The launcher intent as a phone's home screen sends it: the splash, its version, and after 1 s MainActivity. */
    private static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent it = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving through the package manager checks the manifest itself: the assert below fails
        // if the launcher category is moved off SplashActivity.
        ResolveInfo ri = app.getPackageManager().resolveActivity(it, 0);
        assertEquals(SplashActivity.class.getName(), ri.activityInfo.name);
        // setClassName makes the intent explicit for buildActivity, and setup() runs create, start
        // and resume so the version label is already filled.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, it.setClassName(app, ri.activityInfo.name)).setup().get();
        assertEquals("V1.0", ((TextView) splash.findViewById(R.id.verTextView)).getText().toString());
        // Advancing the paused main looper by one second runs whatever the splash scheduled for
        // that time, after which the splash must already be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the intent the splash started, so any extras the splash set
        // are carried over.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherGoesThroughSplashToMainAndANewUserToLogin() {
        // With no user signed in, MainActivity starts LoginActivity straight away.
        MainActivity main = launch();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of -1 makes a missing requestCode extra fail the assert instead of matching
        // by chance.
        assertEquals(22, login.getIntExtra("requestCode", -1));
        Robolectric.buildActivity(LoginActivity.class, login).setup();

        // After signing in, a second full launch must start nothing from MainActivity and must
        // open on the shopping fragment.
        TestSupport.signIn("小王");
        main = launch();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_SHOPPING) instanceof ShopSideFragment);
        // each tab's first screen, then back to the first one, which stays the same fragment
        for (int id : new int[]{R.id.tab_privilege, R.id.tab_msg, R.id.tab_me, R.id.tab_index}) {
            View v = main.findViewById(id);
            v.performClick();
            TestSupport.waitFor(() -> true);
            // Each tab view's tag is the tag its fragment is found under; a tab counts as shown
            // only when that fragment is visible and its button is selected.
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag((String) v.getTag());
            assertTrue(tab.isVisible() && v.isSelected());
        }
        // Four taps, four fragments: the last tap on tab_index goes back to the shopping fragment
        // already added, so no fifth one appears.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
    }

    /** MainActivity's sign-in screen: WeChat through the social SDK to /user/login; the server's user is saved. */
    @Test
    public void wechatSignInSavesTheServersUserAndReturnsToMain() {
        // Built with no intent and no signed-in user, MainActivity starts the sign-in screen at
        // once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent it = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, it).setup().get();
        login.findViewById(R.id.bt_wechat).performClick();
        // The WeChat flow finishes asynchronously, so this polls until LoginActivity finishes
        // itself.
        TestSupport.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(GApp.instance().isLogin());
        // The server row is looked up by the uid GApp now holds; type 2 is what the WeChat path
        // sets, while the QQ path below sets 1.
        Obj u = AppServer.state().users().get(GApp.instance().getUid());
        assertEquals(2, u.num("type"));
        assertEquals("stand-in user", u.str("user_nickname"));
        // The token and the user id must match across the server row, GApp's user and the
        // UserInfoDB record.
        assertEquals(u.str("token"), GApp.instance().getUserInfo().getToken());
        assertEquals(u.num("user_id"), UserInfoDB.getUserInfo().userId);
        // The result goes back to the existing MainActivity, which stays open under the finished
        // login screen.
        assertFalse(main.isFinishing());
    }

    /** A token the server no longer takes: ret 401 signs the user out and opens the sign-in screen, whose QQ button opens MainActivity. */
    @Test
    public void answer401SignsOutAndQQSignsBackIn() {
        // The old id is kept so the test can show later that the QQ sign-in produced a different
        // user.
        long old = TestSupport.signIn("小王").userId;
        // Blanking the token in the server row makes the app's stored token stop matching, so the
        // next call MainActivity makes is answered with ret 401.
        AppServer.state().users().get(old).put("token", "");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The deadline is taken once before polling. The condition needs both a signed-out state
        // and at least 300 ms elapsed, which gives the work after sign-out time to run before
        // UserInfoDB is checked.
        long settle = System.currentTimeMillis() + 300;
        TestSupport.waitFor(() -> !GApp.instance().isLogin() && System.currentTimeMillis() > settle);
        assertNull(UserInfoDB.getUserInfo());

        // This start is read from the application's shadow rather than an activity's, because that
        // is where it is recorded.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, it).setup().get();
        login.findViewById(R.id.bt_qq).performClick();
        TestSupport.waitFor(login::isFinishing);

        // Unlike the WeChat path, the QQ path ends by starting MainActivity instead of only
        // finishing.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Obj u = AppServer.state().users().get(GApp.instance().getUid());
        assertEquals(1, u.num("type"));
        // A fresh QQ sign-in creates a new server user instead of reusing the signed-out one.
        assertNotEquals(old, u.num("user_id"));
        assertEquals(u.str("token"), UserInfoDB.getUserInfo().getToken());
    }
}
