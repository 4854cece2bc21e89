package cn.jpush.android.api;

/** Test helper: reads whether the JPush stand-in has been told to stop push. */
public class PushState {

    public static boolean stopped() {
        return JPushInterface.pushStopped;
    }
}
