package com.obsarix.designrescollection.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obsarix.designrescollection.AppTestBase;
import com.obsarix.designrescollection.R;

import org.junit.Test;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void logInOpensHomeWithTheBank() {
        Activity login = start(LoginActivity.class, null);
        type(login, R.id.et_username, "13800138000");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        Activity main = next(login, MainActivity.class);
        waitUntil(() -> text(main, R.id.titlebar_tv).length() > 0);
        assertEquals("护士执业资格考试", text(main, R.id.titlebar_tv));
    }
}
