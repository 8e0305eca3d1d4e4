/*
 * Checks that GApp keeps the signed-in user across a process start. It saves two users in turn,
 * then builds a fresh GApp over the same base context to act as the next start. The last saved
 * user must be signed in there with its id and token. Saving null then signs out, both in the
 * running instance and after another restart.
 */
package com.rennetor;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import com.rennetor.entity.MUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class GAppTest {

    /** A new GApp as the host makes it at the next start of the process. */
    private static GApp restart() throws Exception {
        GApp app = new GApp();
        // attachBaseContext is protected in ContextWrapper, so reflection calls it before
        // onCreate, in the same order as when the system creates an app. The new instance reuses
        // the test application's base context and sees what the earlier instance saved.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
        return app;
    }

    @Test
    public void savedUserIsTheLoggedInUserOfTheNextStartAndLogoutClearsIt() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GApp);
        assertSame(RuntimeEnvironment.getApplication(), GApp.instance());
        assertNotNull(GApp.instance().getWtHttpManager());
        assertFalse(GApp.instance().isLogin());

        MUserInfo first = new MUserInfo();
        first.userId = 7;
        first.setToken("t7");
        GApp.instance().saveUserInfo(first);
        MUserInfo second = new MUserInfo();
        second.userId = 8;
        second.setToken("t8");
        GApp.instance().saveUserInfo(second);
        // assertSame shows the second save replaced the first and the same object is kept in
        // memory.
        assertSame(second, GApp.instance().getUserInfo());

        GApp next = restart();
        assertSame(next, GApp.instance());
        assertTrue(next.isLogin());
        assertEquals(8, next.getUid());
        assertEquals("t8", next.getUserInfo().getToken());

        next.saveUserInfo(null);
        assertFalse(next.isLogin());
        assertFalse(restart().isLogin());
    }
}
