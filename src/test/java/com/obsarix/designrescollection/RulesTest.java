package com.obsarix.designrescollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obsarix.bdcodehelper.utils.MD5Util;
import com.obsarix.bdcodehelper.utils.StringUtils;
import com.obsarix.designrescollection.activity.LoginActivity;
import com.obsarix.designrescollection.utils.IDCard;

import org.junit.Test;

import stubserver.StubServer;

/** The rules the jobs rest on: ID check, phone-number test, password digest, a failed server call. */
public class RulesTest extends AppTestBase {

    @Test
    public void idCardVerifyNamesWhatIsWrong() {
        IDCard card = new IDCard();
        assertTrue(card.verify("110105199001011232"));
        assertFalse(card.verify("110105199001011233"));
        assertEquals("身份证号码校验位错误", card.get_codeError());
        // 30 February, with its own correct check digit
        assertFalse(card.verify("110105199002301231"));
        assertEquals("身份证出生日期无效", card.get_codeError());
        assertFalse(card.verify("11010519900101123"));
        assertEquals("身份证号码长度应该为18位", card.get_codeError());
    }

    /** The login sends codeType 1 for a mobile number and 2 (student number) otherwise. */
    @Test
    public void mobileNumbersAreToldFromStudentNumbers() {
        assertTrue(StringUtils.isMobileNO("13800138000"));
        assertTrue(StringUtils.isMobileNO("19912345678"));
        assertFalse(StringUtils.isMobileNO("20160004"));
        assertFalse(StringUtils.isMobileNO("12800138000"));
        assertFalse(StringUtils.isMobileNO("138001380001"));
        assertFalse(StringUtils.isMobileNO(""));
    }

    /** The server stores and compares the lower-case hex MD5 of the password. */
    @Test
    public void passwordDigestIsTheServersMd5() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.getMD5Code("123456"));
    }

    @Test
    public void loginWithTheServerDownShowsTheFailureAndStays() {
        StubServer.stop();
        Activity login = start(LoginActivity.class, null);
        logIn(login, "13800138000");
        waitUntil(() -> toast() != null);
        // the failed call's own message, as LoginActivity's onError shows it
        assertTrue(toast(), toast().startsWith("Failed to connect"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
