package com.obsarix.designrescollection.utils;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * @content 存取 首选项
 */
public class SharePerenceUitl {
    //字体缩放
    public static final String TEXT_SCALE_SP="text_scale_sp";
    /**
     * Read and written only through the TEXT_SCALE_SP file; holds the float text scale.
     */
    public static final String TEXT_SCALE_KEY="text_scale_key";
    //夜间模式
    public static final String NIGHT_SP="night_sp";
    /**
     * Read and written only through the NIGHT_SP file; holds the night-mode flag.
     */
    public static final String NIGHT_KEY="night_key";

    /*** 获取sharepreence.
     *
     * @return
     */
    public static SharedPreferences getSharePref(Context context, String spName) {
        // MODE_PRIVATE keeps the file readable by this app only; the same spName always opens the
        // same file.
        return context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
    }

    /*** 根据key 获取boolean value.
     *
     * @param context
     *            上下文
     * @param spName
     *            sp名称
     * @param key
     *            key
     * @return boolean value
     */
    public static boolean getBoolValueByKey(Context context,
                                            String spName, String key) {
        SharedPreferences sharePref = getSharePref(context, spName);
        // An unset key reads as false.
        return sharePref.getBoolean(key, false);
    }

    /*** 根据key 获取boolean value.
     *
     * @param context
     *            上下文
     * @param spName
     *            sp名称
     * @param key
     *            key
     * @return boolean value
     */
    public static boolean getBoolValueByKey2(Context context,
                                            String spName, String key) {
        SharedPreferences sharePref = getSharePref(context, spName);
        // Same as getBoolValueByKey, except that an unset key reads as true.
        return sharePref.getBoolean(key, true);
    }

    /**
     * 根据key 设置boolean value.
     *
     * @param context
     *            上下文
     * @param spName
     *            sp名称
     * @param key
     *            key
     * @param value
     *            value
     */
    public static void setBoolValueByKey(Context context, String spName,
                                         String key, boolean value) {

        SharedPreferences sharePref = getSharePref(context, spName);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously on the calling thread, and its success result is
        // discarded.
        editor.commit();
    }

    /**
     * 根据key 获取float value.
     *
     * @param context
     *            上下文
     * @param spName
     *            sp名称
     * @param key
     *            key
     * @return float value
     */
    public static float getFloatValueByKey(Context context, String spName,
                                          String key) {
        SharedPreferences sharePref = getSharePref(context, spName);
        // An unset key reads as 1, the normal text scale.
        return sharePref.getFloat(key, 1);
    }

    /**
     * 根据key 设置float value.
     *
     * @param context
     *            上下文
     * @param spName
     *            sp名称
     * @param key
     *            key
     * @param value
     *            value
     */
    public static void setFloatValueByKey(Context context, String spName, String key,
                                        float value) {

        SharedPreferences sharePref = getSharePref(context, spName);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putFloat(key, value);
        // Synchronous commit, as in setBoolValueByKey.
        editor.commit();
    }

    public static String getUserValueByKey(Context context, String spName,
                                       String key) {
        SharedPreferences sharePref = getSharePref(context, spName);
        // An unset key reads as an empty string.
        return sharePref.getString(key, "");
    }

    /**
     * 根据key 设置String value.
     *
     * @param context
     *            上下文
     * @param spName
     *            sp名称
     * @param key
     *            key
     * @param value
     *            value
     */
    public static void setUserValueByKey(Context context, String spName, String key,
                                       String value) {

        SharedPreferences sharePref = getSharePref(context, spName);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
