package com.obsarix.designrescollection.net;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obsarix.designrescollection.R;

/**
 * Loads pictures from the server into views.
 */
public class GlideHelper {

    /**
     * The avatar at url, or the default head while it loads or when there is none. A replaced
     * avatar may come back under the same url, so it is never taken from a cache.
     */
    public static void showAvatar(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .placeholder(R.mipmap.activity_main_head)
                .error(R.mipmap.activity_main_head)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }
}
