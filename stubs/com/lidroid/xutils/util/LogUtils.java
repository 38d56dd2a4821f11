// Stand-in for xUtils 2.x LogUtils (no registry serves it): the log calls the app makes, handed to android.util.Log with the
// calling class's simple name as tag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    private static String tag() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        String cls = st.length > 2 ? st[2].getClassName() : "LogUtils";
        return cls.substring(cls.lastIndexOf('.') + 1);
    }

    public static void i(String msg) {
        Log.i(tag(), String.valueOf(msg));
    }
}
