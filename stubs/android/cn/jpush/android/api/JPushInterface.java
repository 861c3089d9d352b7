// Stand-in for the push SDK's entry point: there is no push service here, so these calls only log.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Only logs, unlike the SDK, which starts its push service here.
     */
    public static void init(Context context) {
        Log.i(TAG, "push stand-in: no push service");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Log.i(TAG, "setAlias " + sequence + " " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        Log.i(TAG, "deleteAlias " + sequence);
    }
}
