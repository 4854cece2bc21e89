package com.obsarix.designrescollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsarix.bdcodehelper.utils.MD5Util;
import com.obsarix.designrescollection.activity.LoginActivity;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in backend, started in this process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** A fresh backend for every test, its state read anew from the seed. */
    @Before
    public void startServer() throws Exception {
        StubServer.start(18080);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Lets the main looper run until the condition holds (server answers arrive on it). */
    protected static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                idle();
                if (condition.call()) return;
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Runs what is due on the main looper now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            idle();
            try { Thread.sleep(25); } catch (InterruptedException ignored) { }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Waits for the screen that `from` starts and brings it up as Android would. */
    protected static Activity next(Activity from, Class<? extends Activity> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " but started " + intent.getComponent().getClassName());
        }
        return start(expected, intent);
    }

    /** Like next, keeping the controller so the screen can be paused, resumed or handed a new intent. */
    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        settle();
        return controller;
    }

    /** Types a seed user's name and password (all are 123456) on the login screen and taps 登录. */
    protected static void logIn(Activity login, String user) {
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
    }

    /** Starts the login screen, logs the seed user in and follows the screen it opens. */
    protected static <T extends Activity> T logIn(String user, Class<T> expected) {
        Activity login = start(LoginActivity.class, null);
        logIn(login, user);
        return expected.cast(next(login, expected));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps a view; xUtils drops a click that comes within 300 ms of the previous one, so it waits first. */
    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        pauseForDoubleClickGuard();
        v.performClick();
        idle();
    }

    /** Waits out xUtils' guard, which drops a click that comes within 300 ms (wall clock) of the previous one. */
    protected static void pauseForDoubleClickGuard() {
        try { Thread.sleep(350); } catch (InterruptedException ignored) { }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view in this tree that shows exactly this text, or null. */
    protected static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the button with this label in the dialog, which must be on show. */
    protected static void clickDialogButton(Dialog dialog, String label) {
        assertTrue("no dialog on show for " + label, dialog != null && dialog.isShowing());
        View button = findText(dialog.getWindow().getDecorView(), label);
        assertNotNull(label, button);
        button.performClick();
        idle();
    }

    /** The text of view `id` in the shown row `row` of a list, or null while the list has not laid that row out. */
    protected static String rowText(AdapterView<?> list, int row, int id) {
        return list.getChildCount() > row ? ((TextView) list.getChildAt(row).findViewById(id)).getText().toString() : null;
    }

    /** Calls the stand-in server directly, as another device or the billing side would; returns its answer. */
    protected static JsonObject post(String call, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + call).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** The server's analysis of a question for the user logged in (holds the answer the app sent). */
    protected static JsonObject analyze(String questionId) throws Exception {
        return post("getquestionanalyze", "user_id", UserInfoKeeper.getCurrentUser().getUser_id(),
                "user_token", UserInfoKeeper.getToken(), "question_id", questionId);
    }

    /**
     * A paid order made by test code alone (the billing stand-ins answer unpaid): seed user 13800138000's order
     * for these courses ("0" all, else course ids) and the payment notice the billing side would send.
     */
    protected static void payForCourses(String courses) throws Exception {
        JsonObject user = post("login", "username", "13800138000", "code_type", "1", "login_type", "1",
                "password", MD5Util.getMD5Code("123456")).getAsJsonObject("user_info");
        String id = user.get("user_id").getAsString(), token = user.get("user_token").getAsString();
        String order = post("getAliPayInfo", "user_id", id, "user_token", token, "branch_id", "1",
                "section_id", courses, "pay_type", "0".equals(courses) ? "1" : "2").get("orderNo").getAsString();
        assertEquals(1, post("zfbNotifyServer", "user_id", id, "user_token", token, "order_no", order)
                .get("result").getAsInt());
    }
}
