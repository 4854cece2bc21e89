package com.obsarix.designrescollection.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.obsarix.bdcodehelper.utils.MD5Util;
import com.obsarix.designrescollection.AppTestBase;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Response.AreaListRsp;
import com.obsarix.designrescollection.utils.SharePerenceUitl;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Start, log in, register, bind area, choose a question bank. */
public class LoginJobsTest extends AppTestBase {

    /** The launcher shows the login screen; the login it saved logs in by itself on the next start. */
    @Test
    public void startShowsLoginAndSavedLoginSignsInByItself() {
        Activity login = launch();
        assertEquals("登录", text(login, R.id.titlebar_tv));
        assertEquals("", text(login, R.id.et_username));
        assertNull(shadowOf(login).peekNextStartedActivity());
        logIn(login, "13800138000");
        next(login, MainActivity.class);
        // the saved login holds the password's MD5, never the password
        assertEquals(MD5Util.getMD5Code("123456"), SharePerenceUitl.getUserValueByKey(login, "login_password", "login_password"));

        // the next start: a new process holds no user in memory, only the saved login
        UserInfoKeeper.clearCurrentUser();
        UserInfoKeeper.setBranchInfo(null);
        Activity again = launch();
        assertEquals("13800138000", text(again, R.id.et_username));
        Activity main = next(again, MainActivity.class);
        waitUntil(() -> text(main, R.id.titlebar_tv).length() > 0);
        assertEquals("护士执业资格考试", text(main, R.id.titlebar_tv));
    }

    /** Log in: status 2 picks a bank, 3 (student number, no phone) binds a phone, 4 binds an area. */
    @Test
    public void logInRoutesByStatus() {
        Activity login = start(LoginActivity.class, null);
        logIn(login, "13800138001");
        assertEquals("选择题库", text(next(login, SelectBankActivity.class), R.id.titlebar_tv));
        logIn(login, "20160004");
        next(login, BindPhoneNumActivity.class);
        logIn(login, "13800138002");
        next(login, UserAreaActivity.class);
    }

    /** Log-in refusals: empty user name, empty password, wrong password; none opens a screen. */
    @Test
    public void logInRefusesEmptyFieldsAndWrongPassword() {
        Activity login = start(LoginActivity.class, null);
        click(login, R.id.btn_login);
        assertEquals("请输入手机号或学员号", toast());
        type(login, R.id.et_username, "13800138000");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        waitToast("密码错误");
        settle();
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /**
     * Login → 注册: a number that is no mobile number, a code sent to another number and a short password
     * refused; SMS code, account made → bind area.
     */
    @Test
    public void registerMakesAnAccountAndOpensBindArea() throws Exception {
        Activity login = start(LoginActivity.class, null);
        click(login, R.id.regist);
        Activity reg = next(login, RegisterActivity.class);
        assertEquals("注册", text(reg, R.id.titlebar_tv));
        type(reg, R.id.et_username, "12900139000");
        click(reg, R.id.tx_vercode);
        assertEquals("请输入合法手机号", toast());
        assertTrue(reg.findViewById(R.id.tx_vercode).isEnabled());
        type(reg, R.id.et_username, "13900139000");
        click(reg, R.id.tx_vercode);
        waitUntil(() -> "60秒".equals(text(reg, R.id.tx_vercode)));
        assertFalse(reg.findViewById(R.id.tx_vercode).isEnabled());
        // the code goes to the phone only, and the server takes it for that number alone
        String code = StubServer.sentCode("13900139000");
        assertEquals(6, code.length());

        type(reg, R.id.et_username, "13900139001");
        type(reg, R.id.et_vercode, code);
        type(reg, R.id.et_password, "654321");
        click(reg, R.id.btn_next);
        waitToast("验证码错误");
        type(reg, R.id.et_username, "13900139000");
        type(reg, R.id.et_password, "65432");
        click(reg, R.id.btn_next);
        assertEquals("请设置登录密码，不少于6位", toast());
        type(reg, R.id.et_password, "654321");
        click(reg, R.id.btn_next);
        next(reg, UserAreaActivity.class);
        assertEquals("注册成功", toast());

        // the account exists with that password (no area yet)
        type(login, R.id.et_username, "13900139000");
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        next(login, UserAreaActivity.class);
    }

    /** Bind area: provinces fill, cities follow the province, bind → choose a bank; the area is kept. */
    @Test
    public void bindAreaFollowsProvinceAndOpensBankChoice() {
        Activity login = start(LoginActivity.class, null);
        logIn(login, "13800138002");
        Activity area = next(login, UserAreaActivity.class);
        Spinner province = area.findViewById(R.id.province_spinner);
        Spinner city = area.findViewById(R.id.city_spinner);
        waitUntil(() -> city.getAdapter() != null && city.getAdapter().getCount() == 4);
        assertEquals(4, province.getAdapter().getCount());
        assertEquals("北京市", areaName(province, 0));
        assertEquals("东城区", areaName(city, 0));

        assertEquals("广东省", areaName(province, 3));
        province.setSelection(3);
        waitUntil(() -> city.getAdapter().getCount() == 3);
        assertEquals("广州市", areaName(city, 0));
        assertEquals("深圳市", areaName(city, 1));
        city.setSelection(1);
        settle();
        click(area, R.id.btn_regist);
        next(area, SelectBankActivity.class);
        assertEquals("绑定地区成功", toast());

        // logging in again now asks only for a bank (status 2)
        click(login, R.id.btn_login);
        next(login, SelectBankActivity.class);
    }

    /**
     * Choose a bank: category and subject lists; after a tab change ok binds the bank with the check mark → home;
     * from the menu only rebinds; search binds.
     */
    @Test
    public void chooseBankOpensHomeWithThatBank() {
        Activity login = start(LoginActivity.class, null);
        logIn(login, "13800138001");
        Activity bank = next(login, SelectBankActivity.class);
        AdapterView<?> groups = bank.findViewById(R.id.list_category_1);
        AdapterView<?> banks = bank.findViewById(R.id.list_category_2);
        waitUntil(() -> groups.getChildCount() == 3 && banks.getChildCount() == 2);
        assertEquals("热门题库", rowText(groups, 0, R.id.tv_category_name));
        assertEquals("医师类", rowText(groups, 2, R.id.tv_category_name));
        assertEquals("护士执业资格考试", rowText(banks, 0, R.id.tv_bank_name));
        // a hot bank ticked, then another tab: its first bank has the check mark and is the one bound
        tap(banks, 1);
        tap(groups, 2);
        waitUntil(() -> banks.getChildCount() == 1);
        assertEquals("临床执业医师资格考试", rowText(banks, 0, R.id.tv_bank_name));
        assertEquals(View.VISIBLE, banks.getChildAt(0).findViewById(R.id.tv_bank_check).getVisibility());
        click(bank, R.id.btn_ok);
        ActivityController<MainActivity> mainCtl = nextController(bank, MainActivity.class);
        MainActivity main = mainCtl.get();
        waitUntil(() -> "临床执业医师资格考试".equals(text(main, R.id.titlebar_tv)));

        // from the menu (isFrom 2): rebinds and closes, home shows the new bank on return
        click(main, R.id.titlebar_iv_left);
        click(main, R.id.txt_subject_name);
        Activity rebind = next(main, SelectBankActivity.class);
        mainCtl.pause().stop();
        AdapterView<?> groups2 = rebind.findViewById(R.id.list_category_1);
        AdapterView<?> banks2 = rebind.findViewById(R.id.list_category_2);
        waitUntil(() -> groups2.getChildCount() == 3);
        tap(groups2, 1);
        waitUntil(() -> banks2.getChildCount() == 1);
        assertEquals("护士执业资格考试", rowText(banks2, 0, R.id.tv_bank_name));
        tap(banks2, 0);
        click(rebind, R.id.btn_ok);
        waitUntil(rebind::isFinishing);
        assertEquals("绑定成功", toast());
        assertNull(shadowOf(rebind).peekNextStartedActivity());
        mainCtl.restart().resume();
        waitUntil(() -> "护士执业资格考试".equals(text(main, R.id.titlebar_tv)));

        // search by keyword → bind → home
        click(main, R.id.txt_subject_name);
        Activity bank3 = next(main, SelectBankActivity.class);
        click(bank3, R.id.et_bankname);
        Activity search = next(bank3, SearchProjectActivity.class);
        EditText words = search.findViewById(R.id.et_search);
        words.setText("临床");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AdapterView<?> found = search.findViewById(R.id.list_historys);
        waitUntil(() -> found.getChildCount() == 1);
        assertEquals("临床执业医师资格考试", rowText(found, 0, R.id.tv_branch_name));
        tap(found, 0);
        Activity main2 = next(search, MainActivity.class);
        waitUntil(() -> "临床执业医师资格考试".equals(text(main2, R.id.titlebar_tv)));
        assertTrue(search.isFinishing());
    }

    /** The launcher as the system starts it. */
    private static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return start(LoginActivity.class, intent);
    }

    private static String areaName(Spinner s, int i) {
        return ((AreaListRsp.Area) s.getAdapter().getItem(i)).getArea_name();
    }

    /** A tap on a list row, a moment after the last tap (xUtils' double-click guard). */
    private static void tap(AdapterView<?> list, int row) {
        pauseForDoubleClickGuard();
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        settle();
    }
}
