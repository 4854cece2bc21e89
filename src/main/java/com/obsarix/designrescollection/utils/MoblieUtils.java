/*
 * Converts dp to pixels by the screen density, rounding half up: 10 dp at density 1.5 gives 15 px.
 */
package com.obsarix.designrescollection.utils;

import android.content.Context;

public class MoblieUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
