package com.obsarix.designrescollection.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * 字体缩放: sets the font scale of the context's resources, so "sp" sizes of views inflated
 * afterwards follow it (0.8 小, 1.0 标准, 1.25 大).
 */
public class TextScaleUtils {

    public static void scaleTextSize(Context context, float scale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.fontScale = scale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
