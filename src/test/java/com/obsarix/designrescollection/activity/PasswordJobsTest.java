package com.obsarix.designrescollection.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.obsarix.bdcodehelper.utils.MD5Util;
import com.obsarix.designrescollection.AppTestBase;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.utils.SharePerenceUitl;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class PasswordJobsTest extends AppTestBase {

    // bind phone: the status-3 user binds a phone and, having area and bank, lands on the home screen
    @Test
    public void bindPhoneThenHome() {
        Activity bind = logIn("20160004", BindPhoneNumActivity.class);
        assertEquals("手机号绑定", text(bind, R.id.titlebar_tv));
        type(bind, R.id.et_username, "13900139000");
        type(bind, R.id.et_vercode, smsCode(bind, R.id.tx_vercode, "13900139000"));
        click(bind, R.id.btn_next);
        waitToast("绑定号码成功");
        next(bind, MainActivity.class);
        assertTrue(bind.isFinishing());
        assertEquals("13900139000", UserInfoKeeper.getCurrentUser().getUser_mobile());
    }

    // bind phone rules: a phone bound to another account is refused; the code holds for its own number only
    @Test
    public void bindPhoneRefusesTakenPhoneAndCodeOfAnotherNumber() {
        Activity bind = logIn("20160004", BindPhoneNumActivity.class);
        type(bind, R.id.et_username, "13800138001");
        type(bind, R.id.et_vercode, smsCode(bind, R.id.tx_vercode, "13800138001"));
        click(bind, R.id.btn_next);
        waitToast("该手机号已被其他账号绑定");
        type(bind, R.id.et_username, "13900139000");
        click(bind, R.id.btn_next);
        waitToast("验证码错误");
        assertTrue(!bind.isFinishing());
        assertEquals(null, shadowOf(bind).peekNextStartedActivity());
    }

    // forgotten password: 忘记密码 from the login screen; only the new password logs in afterwards
    @Test
    public void forgotPasswordSetsNewPassword() {
        Activity login = start(LoginActivity.class, null);
        click(login, R.id.forget);
        Activity step1 = next(login, ForgetPwdStep1Activity.class);
        assertEquals("忘记密码", text(step1, R.id.titlebar_tv));
        type(step1, R.id.et_phone, "13800138000");
        type(step1, R.id.et_password, smsCode(step1, R.id.tx_vercode, "13800138000"));
        click(step1, R.id.btn_ok);
        Activity step2 = next(step1, ForgetPwdStep2Activity.class);
        type(step2, R.id.et_reset, "12345");
        click(step2, R.id.btn_ok);
        assertEquals("请重置密码，不少于6位", toast());
        type(step2, R.id.et_reset, "654321");
        click(step2, R.id.btn_ok);
        waitToast("修改成功");
        assertTrue(step2.isFinishing());

        logIn(login, "13800138000"); // the old password, 123456
        waitToast("密码错误");
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        next(login, MainActivity.class);
    }

    // forgotten password rules: an unregistered phone is refused, and so is a code sent to another number
    @Test
    public void forgotPasswordRefusesUnknownPhoneAndCodeOfAnotherNumber() {
        Activity step1 = start(ForgetPwdStep1Activity.class, null);
        type(step1, R.id.et_phone, "13911112222");
        click(step1, R.id.btn_ok);
        assertEquals("请输入验证码", toast());
        type(step1, R.id.et_password, smsCode(step1, R.id.tx_vercode, "13911112222"));
        click(step1, R.id.btn_ok);
        waitToast("该手机号未注册");
        type(step1, R.id.et_phone, "13800138000");
        click(step1, R.id.btn_ok);
        waitToast("验证码错误");
        assertEquals(null, shadowOf(step1).peekNextStartedActivity());
    }

    // change password: ChangePwdActivity (nothing opens it, so it is started directly after logging in)
    @Test
    public void changePasswordThenOnlyNewOneLogsIn() {
        logIn("13800138000", MainActivity.class);
        Activity change = start(ChangePwdActivity.class, null);
        type(change, R.id.et_old_pwd, "123456");
        type(change, R.id.et_pwd_new, "abcdef");
        click(change, R.id.btn_save);
        waitToast("修改成功");
        assertTrue(change.isFinishing());

        // the saved login still holds the old password: the auto-login on the next start is refused
        Activity login = start(LoginActivity.class, null);
        waitToast("密码错误");
        type(login, R.id.et_password, "abcdef");
        click(login, R.id.btn_login);
        next(login, MainActivity.class);
    }

    // QQ / WeChat login: the stand-ins have no WeChat app and no QQ sign-in
    @Test
    public void qqAndWeChatLoginFailWithoutTheirApps() {
        Activity login = start(LoginActivity.class, null);
        click(login, R.id.btn_wx);
        assertEquals("请安装微信客户端", toast());
        click(login, R.id.btn_qq);
        waitToast("登录失败");
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    // forced logout: the same account logs in elsewhere; the next call gets 99 → dialog → saved login cleared → login
    @Test
    public void staleTokenForcesLogout() throws Exception {
        Activity login = start(LoginActivity.class, null);
        logIn(login, "13800138000");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("13800138000", SharePerenceUitl.getUserValueByKey(login, "login_username", "login_username"));

        // the server's own login call, as another device would make it
        post("login", "username", "13800138000", "code_type", "1", "password", MD5Util.getMD5Code("123456"),
                "imei", "other", "client_type", "1", "login_type", "1", "userinfo", "");
        Activity main = next(login, MainActivity.class);
        waitUntil(() -> forcedLogoutButton() != null);
        View ok = forcedLogoutButton();
        ok.performClick();
        settle();
        assertEquals("", SharePerenceUitl.getUserValueByKey(main, "login_username", "login_username"));
        assertEquals("", SharePerenceUitl.getUserValueByKey(main, "login_password", "login_password"));
        assertTrue(main.isFinishing());
        Activity again = next(main, LoginActivity.class);
        assertEquals("", text(again, R.id.et_username));
    }

    /** Taps "get code" and reads the code sent to the phone, as its owner finds it in the SMS. */
    private static String smsCode(Activity a, int button, String phone) {
        click(a, button);
        waitToast("短信验证码发送成功");
        return StubServer.sentCode(phone);
    }

    /** The "确定" of the shown dialog that says the account was logged in elsewhere. */
    private static View forcedLogoutButton() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View root = d.getWindow().getDecorView();
            if (d.isShowing() && findText(root, "您的账号在另一个地点登录，您被迫下线。如果这不是您本人操作，请注意账号安全。") != null) {
                return findText(root, "确定");
            }
        }
        return null;
    }
}
