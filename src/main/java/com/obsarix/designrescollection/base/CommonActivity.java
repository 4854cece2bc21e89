package com.obsarix.designrescollection.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obsarix.bdcodehelper.base.CoreBaseActivity;
import com.obsarix.bdcodehelper.utils.TitleBuilder;
import com.obsarix.bdcodehelper.utils.ToastUtils;

import org.xutils.x;

/**
 * Base of most screens: binds the xUtils annotations (@ContentView, @ViewInject, @Event) in
 * onCreate, and offers the title bar, toasts, the progress dialog and plain screen starts.
 */
public class CommonActivity extends CoreBaseActivity {

    /**
     * Saved login: each is both the preferences file name and the key in it.
     */
    public static final String LOGIN_USERNAME = "login_username";
    public static final String LOGIN_PASSWORD = "login_password";

    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    /**
     * Title with a back arrow that closes the screen; the title bar is found in the content.
     */
    public TitleBuilder initBackTitle(String title) {
        return new TitleBuilder(this).setTitleText(title);
    }

    /**
     * Title with a back arrow that closes the screen, in the title bar given.
     */
    public TitleBuilder initBackTitle(String title, View titleView) {
        return new TitleBuilder(titleView).setTitleText(title)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Title without a back arrow, in the title bar given.
     */
    public TitleBuilder initTitle(String title, View titleView) {
        return new TitleBuilder(titleView).setTitleText(title).setLeftImage(0);
    }

    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    public void intent2Activity(Class<? extends Activity> tarActivity) {
        startActivity(new Intent(this, tarActivity));
    }
}
