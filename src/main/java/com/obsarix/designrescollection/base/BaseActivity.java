package com.obsarix.designrescollection.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obsarix.bdcodehelper.base.CoreBaseActivity;
import com.obsarix.bdcodehelper.slide.SlidingMenu;
import com.obsarix.bdcodehelper.utils.ToastUtils;

/**
 * Base of a screen with a slide menu: the content set with setContentView lies above the menu
 * set with setBehindContentView, and toggle() slides the content aside to show the menu.
 */
public class BaseActivity extends CoreBaseActivity {

    /** two Back presses within this many milliseconds exit */
    private static final long EXIT_INTERVAL = 2000;

    private SlidingMenu mSlidingMenu;
    private boolean couldDoubleBackExit;
    private long lastBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        mSlidingMenu.setContent(layoutResID);
        super.setContentView(mSlidingMenu);
    }

    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(layoutResID);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    /**
     * When on, Back twice within two seconds leaves the app.
     */
    public void setCouldDoubleBackExit(boolean couldDoubleBackExit) {
        this.couldDoubleBackExit = couldDoubleBackExit;
    }

    @Override
    public void onBackPressed() {
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
            return;
        }
        if (!couldDoubleBackExit) {
            super.onBackPressed();
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastBackTime < EXIT_INTERVAL) {
            finishAffinity();
        } else {
            lastBackTime = now;
            ToastUtils.showToast(this, "再按一次退出程序");
        }
    }

    public void intent2Activity(Class<? extends Activity> tarActivity) {
        startActivity(new Intent(this, tarActivity));
    }
}
