// Stand-in for the UTDID library's StringUtils (com.ta.utdid2), written from the app's calls.
package com.ta.utdid2.android.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
