package com.obsarix.bdcodehelper.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsarix.bdcodehelper.R;

/**
 * Fills the shared title bar (layout include_titlebar): back arrow on the left, title in the
 * middle, a text or an image on the right.
 */
public class TitleBuilder {

    private View titleView;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;

    /**
     * The title bar of the activity's content; its back arrow finishes the activity.
     */
    public TitleBuilder(final Activity activity) {
        this(activity.findViewById(R.id.rl_titlebar));
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * The title bar given (or the one inside the view given).
     */
    public TitleBuilder(View view) {
        titleView = view;
        ivLeft = (ImageView) titleView.findViewById(R.id.titlebar_iv_left);
        tvTitle = (TextView) titleView.findViewById(R.id.titlebar_tv);
        tvRight = (TextView) titleView.findViewById(R.id.titlebar_tv_right);
        ivRight = (ImageView) titleView.findViewById(R.id.titlebar_iv_right);
    }

    public TitleBuilder setTitleText(String text) {
        tvTitle.setText(text);
        return this;
    }

    /**
     * 0 hides the left image.
     */
    public TitleBuilder setLeftImage(int resId) {
        if (resId == 0) {
            ivLeft.setVisibility(View.GONE);
        } else {
            ivLeft.setImageResource(resId);
            ivLeft.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public TitleBuilder setLeftOnClickListener(View.OnClickListener listener) {
        ivLeft.setOnClickListener(listener);
        return this;
    }

    /**
     * An empty text hides the right text.
     */
    public TitleBuilder setRightText(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * The listener goes to whichever right view shows: the image if it shows, else the text.
     */
    public TitleBuilder setRightOnClickListener(View.OnClickListener listener) {
        if (ivRight.getVisibility() == View.VISIBLE) {
            ivRight.setOnClickListener(listener);
        } else {
            tvRight.setOnClickListener(listener);
        }
        return this;
    }
}
