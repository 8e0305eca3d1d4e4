// The README's start command (not a test of the app): starts the stand-in servers, then does a phone's part in
// Robolectric: resolves the manifest's MAIN/LAUNCHER activity, builds it, lets its delays and replies pass, follows
// each screen it opens, and prints what every screen shows (its title and visible texts).
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer.reset();
        Context app = RuntimeEnvironment.getApplication();
        Intent it = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        it.setClassName(app, app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
        while (it != null) {
            Activity a = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
            for (int i = 0; i < 60; i++) {
                // 3 s of the app's clock and of real time: the splash delay and the servers' replies.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            System.out.println("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
            print(a.getWindow().getDecorView());
            it = shadowOf(a).getNextStartedActivity();
        }
    }

    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("   " + ((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
