package com.rennetor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennetor.entity.MUserInfo;

import java.util.function.BooleanSupplier;

import stubserver.AppServer;
import stubserver.Obj;

/** What the tests share: the stand-in server's state, a signed-in user, and waiting for replies. */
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
}
