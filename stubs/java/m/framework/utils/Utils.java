// Stand-in for the ShareSDK utility library (m.framework.utils), written from the app's calls.
package m.framework.utils;

import android.content.Context;

public class Utils {
    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
