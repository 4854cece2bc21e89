/*
 * Robolectric tests that log the seeded user in and drive the home screen, slide menu, message
 * centre, user centre, profile editor, avatar upload, settings, about and feedback screens. They
 * check shown texts, toasts, started intents, saved preferences and what the server stored. Most
 * tests begin with logInToHome, which waits for home's counts, then reach each screen through
 * click and next from the base class. The private helpers read dialogs, RecyclerView rows and
 * spinner selections, and reach the StubServer's stored feedback by reflection. They also run the
 * main looper long enough for animations and build the red picture used for the avatar upload.
 */
package com.obsarix.designrescollection.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.obsarix.bdcodehelper.view.ColorfulRingProgressView;
import com.obsarix.designrescollection.AppTestBase;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Response.AreaListRsp;
import com.obsarix.designrescollection.utils.SharePerenceUitl;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.jpush.android.api.PushState;
import stubserver.StubServer;

/** Home, slide menu, messages, user centre, settings, about, feedback. */
public class HomeJobsTest extends AppTestBase {

    /**
     * Every refused case in profileEditRefusesMissingFieldsAndBadIdNumbers keeps this value, or
     * the other two fields, valid except for the one input under test.
     */
    private static final String ID = "110108198506120025"; // a valid ID-card number

    @Test
    public void homeShowsBankCountsEntriesAndUpdateAndDoubleBackExits() {
        MainActivity main = logInToHome();
        assertEquals("护士执业资格考试", text(main, R.id.titlebar_tv));
        // the seed: 2 answered, 1 right, 2 notes, 3 favourites, 52 + 47 exam minutes
        expect(main, R.id.txt_finished_subject, "已做题：2道", R.id.txt_finished_right, "答对题：1道", R.id.txt_error, "1道",
                R.id.txt_note, "2条", R.id.txt_favorite, "3道", R.id.txt_time, "学习时长：99分钟",
                R.id.tvPercent, "正确率\n\t50.00%");
        // Once the ring's animation finishes, its percent equals the rate above: 1 right out of 2
        // answered is 50%. The 52 + 47 exam minutes give the 99 shown as study time.
        animate();
        assertEquals(50f, ((ColorfulRingProgressView) main.findViewById(R.id.crpv)).getPercent(), 0.01f);
        expect(main, R.id.txt_chapter, "章节练习", R.id.txt_history, "历年真题", R.id.txt_compre, "综合练习",
                R.id.txt_simulation, "模拟试题", R.id.txt_simulation_exam, "模拟考试");

        // the server's version 2 is newer than the app's 1
        waitUntil(() -> dialogTitled("发现新版本") != null);
        // The update dialog's message begins with the new version name, and its negative button
        // dismisses it, leaving home in place.
        AlertDialog update = dialogTitled("发现新版本");
        assertTrue(String.valueOf(shadowOf(update).getMessage()).startsWith("新版本1.1.0"));
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(update.isShowing());

        // opens takes the next started intent, so these extras are what the tiles pass on: subject
        // id and name for chapter practice, and subject id plus a 60-minute exam time for the mock
        // exam.
        Intent practice = opens(main, R.id.layout_chapter, PracListOneActivity.class);
        assertEquals("11", practice.getStringExtra("subId"));
        assertEquals("章节练习", practice.getStringExtra("subName"));
        Intent exam = opens(main, R.id.layout_simulation_exam, MockExamActivity.class);
        assertEquals("15", exam.getStringExtra("subId"));
        assertEquals("60", exam.getStringExtra("exam_time"));

        // The first back press only toasts, and the idle lets that toast appear. The second press
        // comes with no time advanced and finishes the activity.
        main.onBackPressed();
        idle();
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void slideMenuOpensClosesShowsUserOpensItemsAndLogsOut() {
        MainActivity main = logInToHome();
        // Child 1 of the sliding menu is treated as the content view: its x translation is
        // positive while the menu shows and returns to 0 once it closes.
        View content = main.getSlidingMenu().getChildAt(1);
        click(main, R.id.titlebar_iv_left);
        animate();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertTrue(content.getTranslationX() > 0);
        expect(main, R.id.txt_account_name, "李华", R.id.txt_balance, "普通用户", R.id.txt_subject_name, "护士执业资格考试");
        click(main, R.id.titlebar_iv_left);
        animate();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertEquals(0f, content.getTranslationX(), 0f);

        // (head, messages, feedback, settings and about: the tests below)
        opens(main, R.id.txt_myorder, MyOrderListActivity.class);
        opens(main, R.id.btn_subject_buy, PayCourseInfoActivity.class);
        // The bank picker is started with isFrom set to 2 from this entry; the 0 passed here is
        // only the fallback if the extra were missing.
        assertEquals(2, opens(main, R.id.txt_subject_name, SelectBankActivity.class).getIntExtra("isFrom", 0));

        // Logging out clears the saved user name, finishes home and opens login with an empty
        // field. No further screen is started, so login does not proceed on its own.
        assertEquals("13800138000", saved("login_username"));
        click(main, R.id.txt_logout);
        clickDialogButton(ShadowDialog.getLatestDialog(), "确认");
        assertEquals("", saved("login_username"));
        assertTrue(main.isFinishing());
        Activity login = next(main, LoginActivity.class);
        assertEquals("", text(login, R.id.et_username));
        assertEquals(null, shadowOf(login).getNextStartedActivity()); // no automatic login
    }

    @Test
    public void messagesListRefreshLoadMoreAndReadMark() {
        MainActivity main = logInToHome();
        click(main, R.id.txt_message);
        Activity center = next(main, MsgCenterActivity.class);
        RecyclerView rv = center.findViewById(R.id.rv);
        // messages leaves out the load-more footer, so 20 here means the first page of the 22
        // messages.
        waitUntil(() -> messages(rv) == 20);
        animate();
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tv_msg_unread).getVisibility());

        // scrolled to the end: the second page (2 of the 22 messages) is added below the first
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Scrolling to the footer asks for the second page. animate runs the layout pass, and the
        // scroll to index 21 brings the new last row into view so row() can find its holder.
        animate();
        waitUntil(() -> messages(rv) == 22);
        rv.scrollToPosition(21);
        animate();
        assertEquals("使用说明", rowText(rv, 21, R.id.tv_msg_title));

        rv.scrollToPosition(0);
        animate();
        // Opening the first message marks it read, which only the refresh below shows in the list.
        row(rv, 0).performClick();
        Activity detail = next(center, MsgDetailActivity.class);
        assertTrue(text(detail, R.id.txt_info).startsWith("护士执业资格考试题库新增"));
        waitUntil(() -> !progressShowing());

        // pull to refresh: the first page again, the message now read
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(center.findViewById(R.id.srl), "mListener");
        refresh.onRefresh();
        waitUntil(() -> messages(rv) == 20 && !progressShowing());
        animate();
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.tv_msg_unread).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.tv_msg_unread).getVisibility());

        // a refresh that fails keeps the rows shown
        StubServer.stop();
        refresh.onRefresh();
        waitUntil(() -> !progressShowing());
        assertEquals(20, messages(rv));
        assertEquals(View.GONE, center.findViewById(R.id.txt_nodata).getVisibility());
    }

    @Test
    public void userCentreShowsAndSavesTheProfileAndLogsOut() {
        MainActivity main = logInToHome();
        click(main, R.id.image_head);
        Activity centre = next(main, UserCenterActivity.class);
        expect(centre, R.id.txt_username, "李华", R.id.txt_phone_num, "13800138000", R.id.txt_user_level, "普通用户");
        click(centre, R.id.ll_user_info);
        Activity info = next(centre, UserInfoActivity.class);
        waitUntil(() -> text(info, R.id.txt_name).equals("李华"));
        expect(info, R.id.txt_province, "北京市-朝阳区", R.id.txt_userid, "110105199001011232");

        click(info, R.id.txt_address);
        Activity edit = next(info, UserInfoEdit1Activity.class);
        Spinner city = edit.findViewById(R.id.city_spinner);
        // The city spinner fills only after the area list loads, and animate then lets the
        // preselected province and city take effect.
        waitUntil(() -> city.getCount() > 0);
        animate();
        assertEquals("北京市", areaName(edit.findViewById(R.id.province_spinner)));
        assertEquals("朝阳区", areaName(city));
        type(edit, R.id.et_username, "王芳");
        type(edit, R.id.et_userAddress, "海淀路5号");
        type(edit, R.id.et_userID, ID);
        // Position 3 refers to the loaded city list, so this case depends on the order in which
        // the server returns areas.
        city.setSelection(3); // 海淀区
        animate();
        click(edit, R.id.btn_regist);
        waitToast("完善个人信息成功");
        assertTrue(edit.isFinishing());

        // A fresh profile screen loads the profile anew, which shows the edit was saved and not
        // just displayed on the old screen.
        Activity again = start(UserInfoActivity.class, null);
        waitUntil(() -> text(again, R.id.txt_name).equals("王芳"));
        expect(again, R.id.txt_province, "北京市-海淀区", R.id.txt_address, "海淀路5号",
                R.id.txt_userid, ID);

        click(centre, R.id.btn_logout);
        clickDialogButton(ShadowDialog.getLatestDialog(), "确认");
        assertEquals("", saved("login_username"));
        next(centre, LoginActivity.class);
    }

    @Test
    public void profileEditRefusesMissingFieldsAndBadIdNumbers() {
        logInToHome();
        Activity edit = start(UserInfoEdit1Activity.class, null);
        // Each row holds a name, an address, an ID number and the expected toast. Every row
        // differs from valid input in one field, and because the same screen is reused, each case
        // overwrites all three fields.
        String[][] cases = {
                {"", "地址", ID, "姓名不能为空"},
                {"王芳", "", ID, "详细地址不能为空"},
                {"王芳", "地址", "11010819850612002", "身份证号码长度应该为18位"},
                {"王芳", "地址", "110108198513120025", "身份证出生日期无效"},
                {"王芳", "地址", "110108198506120026", "身份证号码校验位错误"},
        };
        for (String[] c : cases) {
            type(edit, R.id.et_username, c[0]);
            type(edit, R.id.et_userAddress, c[1]);
            type(edit, R.id.et_userID, c[2]);
            click(edit, R.id.btn_regist);
            // The toast is read right after the click with no wait, and the screen must still be
            // open after each refusal.
            assertEquals(c[3], toast());
            assertFalse(edit.isFinishing());
        }
    }

    @Test
    public void pickedImageIsUploadedAndShownAsAvatar() throws Exception {
        MainActivity main = logInToHome();
        click(main, R.id.image_head);
        Activity centre = next(main, UserCenterActivity.class);
        click(centre, R.id.ll_user_head);
        Activity head = next(centre, UserHeadPortraitActivity.class);
        click(head, R.id.ll_avatar);
        // The chooser's second item starts the gallery pick, and the test answers that intent with
        // a content URI standing for the picked image.
        shadowOf(dialogTitled("选择图片")).clickOnItem(1); // 从相册选择
        idle();
        shadowOf(head).receiveResult(shadowOf(head).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The pick result makes the screen start a crop intent, and the output URI is read from
        // that intent's extras.
        Intent crop = shadowOf(head).getNextStartedActivity();
        // the crop app writes its picture where it was told to
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The content resolver returns the red PNG for that URI, so reading the crop output yields
        // this picture.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(out, new ByteArrayInputStream(redSquare()));
        shadowOf(head).receiveResult(crop, Activity.RESULT_OK, null);

        waitToast("上传头像成功");
        String logo = UserInfoKeeper.getCurrentUser().getLogo_url();
        BufferedImage served = ImageIO.read(new URL(logo)); // the picked picture, kept by the server
        int rgb = served.getRGB(served.getWidth() / 2, served.getHeight() / 2);
        // The centre pixel must be clearly red, with red above 200 and green and blue below 60, so
        // the check does not need an exact colour. On failure the message shows the pixel in hex.
        assertTrue(Integer.toHexString(rgb), (rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 60 && (rgb & 0xff) < 60);
        ImageView avatar = head.findViewById(R.id.iv_head_portrait);
        waitUntil(() -> shown(avatar) != null);
        // The model field of the request that Glide stores as the view's tag must be the uploaded
        // logo URL.
        assertEquals(logo, ReflectionHelpers.getField(avatar.getTag(), "model")); // loaded from there
    }

    @Test
    public void settingsPushSwitchIsSavedAndHandedToJPush() {
        MainActivity main = logInToHome();
        click(main, R.id.txt_setting);
        Activity settings = next(main, SettingActivity.class);
        CheckBox push = settings.findViewById(R.id.radio_btn);
        assertTrue(push.isChecked());
        push.performClick();
        // Turning the switch off saves false and stops JPush. The reopened screen shows the saved
        // false, and turning it back on saves true and starts push again.
        assertFalse(SharePerenceUitl.getBoolValueByKey2(settings, "MSG_SWITCH", "MSG_SWITCH"));
        assertTrue(PushState.stopped());

        CheckBox reopened = start(SettingActivity.class, null).findViewById(R.id.radio_btn);
        assertFalse(reopened.isChecked());
        reopened.performClick();
        assertTrue(SharePerenceUitl.getBoolValueByKey2(settings, "MSG_SWITCH", "MSG_SWITCH"));
        assertFalse(PushState.stopped());
    }

    @Test
    public void aboutLoadsTheServersPage() {
        MainActivity main = logInToHome();
        click(main, R.id.txt_about);
        WebView web = next(main, AboutActivity.class).findViewById(R.id.webView);
        // The wait accepts any loaded URL, and the assertion below then fixes which one it must
        // be.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:18080/about.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void feedbackEmptyTextRefusedTextSentAndStored() {
        MainActivity main = logInToHome();
        click(main, R.id.txt_feedback);
        Activity feedback = next(main, FeedBackActivity.class);
        // Content made only of spaces is refused like an empty field, and nothing reaches the
        // server's store.
        type(feedback, R.id.et_content, "   ");
        type(feedback, R.id.et_mail, "lihua@example.com");
        click(feedback, R.id.titlebar_tv_right);
        assertEquals("内容不能为空", toast());
        assertFalse(feedback.isFinishing());
        assertEquals(0, storedFeedback().size());

        type(feedback, R.id.et_content, "希望增加夜间模式");
        click(feedback, R.id.titlebar_tv_right);
        waitToast("反馈成功");
        assertTrue(feedback.isFinishing());
        List<Map<String, Object>> stored = storedFeedback();
        assertEquals(1, stored.size());
        assertEquals("希望增加夜间模式", stored.get(0).get("content"));
        assertEquals("lihua@example.com", stored.get(0).get("email"));
        // Feedback is stored under the logged-in user's id, which is 1 in the seed.
        assertEquals("1", stored.get(0).get("user_id"));
    }

    /** Logs the ready seed user in and waits until home shows the bank's counts. */
    private static MainActivity logInToHome() {
        MainActivity main = logIn("13800138000", MainActivity.class);
        // Waiting for both a count and the exam tile's label makes sure the bank's statistics and
        // its entries have both loaded before any test goes on.
        waitUntil(() -> text(main, R.id.txt_finished_subject).equals("已做题：2道")
                && text(main, R.id.txt_simulation_exam).equals("模拟考试"));
        return main;
    }

    /** expect(activity, id1, text1, id2, text2, ...) */
    private static void expect(Activity a, Object... idsAndTexts) {
        // Arguments alternate between id and text. An odd count throws on idsAndTexts[i + 1], and
        // an id that is not an Integer fails the cast.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            assertEquals(idsAndTexts[i + 1], text(a, (Integer) idsAndTexts[i]));
        }
    }

    /** taps the view and returns what it started, checking that it is the screen expected */
    private static Intent opens(Activity a, int id, Class<?> screen) {
        click(a, id);
        // getNextStartedActivity removes the intent it returns, so a later call sees the next one.
        // If nothing was started, it returns null and the component lookup throws.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Lets frames (layout) and animations of up to 1 s run. */
    private static void animate() {
        // Eleven hundred milliseconds cover a one-second animation plus a margin for frame timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static AlertDialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The title goes through String.valueOf, so a dialog with no title compares as "null"
            // instead of throwing.
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    private static List<Map<String, Object>> storedFeedback() {
        // Reads StubServer's static http field and then that object's server field, and returns
        // the feedbacks list held there.
        Object server = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StubServer.class, "http"), "server");
        return ReflectionHelpers.getField(server, "feedbacks");
    }

    private static String saved(String key) {
        return SharePerenceUitl.getUserValueByKey(RuntimeEnvironment.getApplication(), key, key);
    }

    /** rows without the load-more footer */
    private static int messages(RecyclerView rv) {
        int n = rv.getAdapter().getItemCount();
        // The footer row has view type Integer.MIN_VALUE; for example, 21 items with the footer
        // last count as 20 messages, while an empty adapter counts as 0.
        return n > 0 && rv.getAdapter().getItemViewType(n - 1) == Integer.MIN_VALUE ? n - 1 : n;
    }

    private static View row(RecyclerView rv, int position) {
        // The holder is null when the row is not laid out, and the assertion message then names
        // the missing position.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    private static String areaName(Spinner spinner) {
        // The spinner's items are area records, and this returns the selected record's area name.
        return ((AreaListRsp.Area) spinner.getSelectedItem()).getArea_name();
    }

    /** the picture Glide put in the view (at the end of its cross-fade) */
    private static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        // During Glide's cross-fade the drawable is a TransitionDrawable, and layer 1 holds the
        // incoming image.
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1).getCurrent();
        // Stays null until Glide's bitmap has arrived, which makes it usable as a wait condition.
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    private static byte[] redSquare() {
        // A 64 by 64 solid red PNG, so the picture that comes back can be recognised by the colour
        // of its centre pixel.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
