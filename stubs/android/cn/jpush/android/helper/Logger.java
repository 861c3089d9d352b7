// Stand-in for the push SDK's log helper (cn.jpush.android.helper.Logger).
package cn.jpush.android.helper;

import android.util.Log;

public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
