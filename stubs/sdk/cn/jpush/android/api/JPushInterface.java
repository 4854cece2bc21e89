// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (the Android SDK is not served).
package cn.jpush.android.api;

import android.content.Context;

/**
 * No push service here: it only keeps whether push is stopped, as the settings switch sets it.
 */
public class JPushInterface {

    static boolean pushStopped;

    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }
}
