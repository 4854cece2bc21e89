/*
 * Walks the practice part of the app: home, chapter list, section list, the paged question screen,
 * the section result, the wrong-question and favourite lists and notes. Every screen opened with
 * go has its controller stored in controllers, so resume can later pause and resume that screen to
 * make it reload, and the night-mode step can see its recreated activity. Answers are given by
 * clicking option views found by tag inside the pager and tapping its submit button; the app's
 * plain Dialog is then read and its buttons tapped. The stub server holds the questions, answers
 * and counts the assertions rely on, and payForCourses sets what the seed user has bought.
 */
package com.obsarix.designrescollection.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.obsarix.bdcodehelper.view.PieChartView;
import com.obsarix.designrescollection.AppTestBase;
import com.obsarix.designrescollection.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Practise a section, its result, wrong questions / favourites, notes. */
public class PracticeJobsTest extends AppTestBase {

    /**
     * Keyed by activity instance; only screens opened through go are in it, so resume on any other
     * screen would find no controller.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Test
    public void practiseASectionThroughEveryQuestionType() throws Exception {
        payForCourses("0"); // all bought: the section's 8 questions (A1 A2 A X A3/A4 B1 B C) open
        Activity main = openHome();
        // Two questions already done in the seed data; after four submits below this becomes 6.
        assertEquals("已做题：2道", text(main, R.id.txt_finished_subject));
        Activity two = chapterOne(main);
        Activity p = section(two, 0);
        waitTitle(p, "1/8");
        shows(p, "正常成人安静状态下的脉率为", "60～100次/分");
        // Option tags read question_subquestion_option, with -1 for a question without
        // sub-questions and 0 for option A; index 5 would be a sixth option, so its absence shows
        // A-E only.
        assertNull(option(p, "1_-1_5")); // options A-E
        // Option 1 is B, the right answer, so the right counter goes to 1.
        submit(p, "提交成功！正确答案是：B", R.id.tv_right, "1", "1_-1_1");
        tapDialog("下一题");
        waitTitle(p, "2/8");
        // Option 2 is C while A is right, so the wrong counter goes to 1.
        submit(p, "提交成功！正确答案是：A", R.id.tv_wrong, "1", "2_-1_2");
        tapDialog("留在本题");
        click(p, R.id.txt_pre);
        waitTitle(p, "1/8");
        // Coming back to an answered question: submit stays disabled and the right-answer mark
        // shows on B.
        assertFalse(pager(p).findViewById(R.id.tv_submit).isEnabled());
        assertEquals(View.VISIBLE, option(p, "1_-1_1").findViewById(R.id.iv_r).getVisibility());
        next(p, "2/8");
        next(p, "3/8");
        shows(p, "测量口腔温度的时间是");
        next(p, "4/8");
        option(p, "4_-1_0").performClick(); // A and B chosen, the page left and shown again unchecked
        option(p, "4_-1_1").performClick();
        next(p, "5/8");
        click(p, R.id.txt_pre);
        waitTitle(p, "4/8");
        // A and B came back unchecked, so all four are clicked again; the order 3, 0, 1, 2 does
        // not matter, since the answer is shown as ABCD.
        submit(p, "提交成功！正确答案是：ABCD", R.id.tv_right, "2", "4_-1_3", "4_-1_0", "4_-1_1", "4_-1_2");
        // The server keeps the user's answer as the letters in order, not in click order.
        assertEquals("ABCD", analyze("10004").getAsJsonObject("question_info").get("user_answer").getAsString());
        tapDialog("下一题");
        waitTitle(p, "5/8"); // a case with two sub-questions, each with its options
        shows(p, "该病人的热型是", "稽留热", "护理该病人时", "4小时");
        // One option per sub-question, 0 of the first (A) and 2 of the second (C), shown
        // comma-separated; the right counter reaches 3.
        submit(p, "提交成功！正确答案是：A,C", R.id.tv_right, "3", "5_0_0", "5_1_2");
        tapDialog("下一题");
        waitTitle(p, "6/8"); // shared options above the sub-questions
        // Counts the children of head_view, the block of shared options: 5 for questions 6 and 7,
        // 4 for question 8.
        assertEquals(5, shared(p));
        shows(p, "洪脉", "心包积液的病人可出现", "大出血的病人可出现");
        assertNotNull(option(p, "6_2_4"));
        next(p, "7/8");
        assertEquals(5, shared(p));
        shows(p, "喉头水肿病人的呼吸为");
        next(p, "8/8");
        assertEquals(4, shared(p));
        shows(p, "两者均有", "需要使用冰袋降温");
        click(p, R.id.txt_next);
        waitToast("已是最后一道题");
        // Next on the last question only toasts; the title stays at 8/8.
        assertEquals("8/8", text(p, R.id.tv_title));

        // Four questions were submitted (1, 2, 4 and 5), one of them wrong (2), so the section
        // shows 4/8 done and 1 wrong, and home 2 + 4 = 6.
        p.finish(); // back on the section list, then home: counts risen
        resume(two);
        waitUntil(() -> "已做 4/8".equals(rowText(two.findViewById(R.id.list_prac), 0, R.id.tv_done_num)));
        assertEquals("错 1", rowText(two.findViewById(R.id.list_prac), 0, R.id.tv_err_num));
        resume(main);
        waitUntil(() -> "已做题：6道".equals(text(main, R.id.txt_finished_subject)));
    }

    @Test
    public void practicePageSideActions() throws Exception {
        Activity p = section(chapterOne(openHome()), 0);
        waitTitle(p, "1/8");
        // Question 1 starts as a favourite; two taps toggle it off and back on, each with its own
        // toast.
        assertEquals("已收藏", text(p, R.id.tv_favor)); // a seed favourite
        click(p, R.id.tv_favor);
        waitToast("取消收藏成功");
        assertEquals("收藏", text(p, R.id.tv_favor));
        click(p, R.id.tv_favor);
        waitToast("收藏成功");
        assertEquals("已收藏", text(p, R.id.tv_favor));
        // analysis after answering: text, statistics, note
        click(p, R.id.tv_answer);
        // The analysis is refused until the question is answered.
        waitToast("先答题才能查看");
        submit(p, "提交成功！", R.id.tv_right, "1", "1_-1_1");
        tapDialog("留在本题");
        click(p, R.id.tv_answer);
        waitUntil(() -> p.findViewById(R.id.tv_jx) != null);
        assertTrue(text(p, R.id.tv_jx).startsWith("正常成人在安静"));
        assertEquals("本题统计：标记 1 次，答错 0 次，答对 1 次", text(p, R.id.tv_tj));
        assertTrue(text(p, R.id.tv_bj).startsWith("成人正常脉率"));
        // its audio loads without holding up the screen, then plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18080/media/10001.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 500));
        click(p, R.id.tv_jiexi);
        // Read by reflection from a private field of PracticeActivity.
        MediaPlayer player = (MediaPlayer) field(p, PracticeActivity.class, "mediaPlayer");
        assertFalse(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying());
        // the note edited from the analysis shows there
        click(p, R.id.tv_modify);
        Activity note = go(p, ModifyNoteActivity.class);
        type(note, R.id.et_content, "脉率60～100");
        click(note, R.id.titlebar_tv_right);
        waitUntil(note::isFinishing);
        // Robolectric does not pass a finished activity's result back to its caller, so
        // receiveResult delivers the note screen's result code with no data, and the analysis then
        // shows the new note.
        shadowOf(p).receiveResult(note.getIntent(), shadowOf(note).getResultCode(), null);
        waitUntil(() -> "脉率60～100".equals(text(p, R.id.tv_bj)));
        // error report
        click(p, R.id.tv_jc);
        Activity jc = go(p, JCActivity.class);
        click(jc, R.id.type1);
        type(jc, R.id.et_content, "单位写错了");
        click(jc, R.id.titlebar_tv_right);
        waitUntil(jc::isFinishing);
        assertEquals("反馈成功", toast());
        // question 2's analysis is a video
        next(p, "2/8");
        // Option 0, A, is question 2's right answer; the right counter goes to 2.
        submit(p, "提交成功！", R.id.tv_right, "2", "2_-1_0");
        tapDialog("留在本题");
        click(p, R.id.tv_answer);
        waitUntil(() -> p.findViewById(R.id.tv_jiexi) != null);
        click(p, R.id.tv_jiexi);
        Activity video = go(p, VideoPlayerActivity.class);
        assertEquals("http://127.0.0.1:18080/media/10002.mp4", video.getIntent().getStringExtra("mediaURL"));
        // night mode in the popup; a tap above its panel closes it and the page is made anew
        ActivityController<? extends Activity> page = controllers.get(p);
        click(p, R.id.iv_bright);
        Activity pop = go(p, DiaLogActivity.class);
        click(pop, R.id.cb_light);
        View panel = pop.findViewById(R.id.pop_layout);
        // ACTION_UP at x 10 and either y 1 (when the panel starts below the top) or just under the
        // panel's bottom; either way the touch lands outside the panel.
        pop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10,
                panel.getTop() > 0 ? 1 : panel.getBottom() + 1, 0));
        assertTrue(pop.isFinishing());
        waitUntil(() -> page.get() != p);
        waitTitle(page.get(), "1/8");
        // Only the night bits of uiMode are compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                page.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // with the server gone a favourite fails, and the next tap tries again
        StubServer.stop();
        click(page.get(), R.id.tv_favor);
        waitToast("操作失败");
        // Clears the recorded toasts so the second waitToast needs a new failure, showing the
        // button still sends after a failed call.
        ShadowToast.reset();
        click(page.get(), R.id.tv_favor);
        waitToast("操作失败");
    }

    @Test
    public void unpaidUserStopsAfterFiveQuestions() throws Exception {
        // level 1: the page stops at 5; "later" closes the dialog, "buy now" opens the purchase
        Activity p = toFifth();
        click(p, R.id.txt_next);
        String limit = "您未购买本章节练习题，只能查看前五道试题";
        // startsWith is used because the dialog text goes on after this sentence.
        assertTrue(dialogMessage().startsWith(limit));
        tapDialog("稍候再说");
        assertNull(shownDialog());
        assertEquals("5/8", text(p, R.id.tv_title));
        click(p, R.id.txt_next);
        tapDialog("立刻购买");
        go(p, PayCourseInfoActivity.class);
        // another course bought (level 2): the server still refuses question 6 of this one
        payForCourses("12");
        Activity q = toFifth();
        click(q, R.id.txt_next);
        waitUntil(() -> dialogMessage().startsWith(limit));
        assertEquals("5/8", text(q, R.id.tv_title));
    }

    @Test
    public void answeredSectionShowsItsResult() throws Exception {
        Activity two = chapterOne(openHome());
        // Row 1 is a section of three questions, two answered and one of those wrong.
        tapRow(two, R.id.list_prac, 1); // 2 of 3 answered, 1 wrong
        Activity result = go(two, ResultOfPractiseActivity.class);
        waitUntil(() -> "答对 1 题".equals(text(result, R.id.txt_right_subject)));
        assertEquals("答错 1 题", text(result, R.id.txt_error_subject));
        assertEquals("未做 1 题", text(result, R.id.txt_nodone_subject));
        click(result, R.id.layout_check_nodone);
        Activity undone = go(result, PracticeActivity.class);
        waitTitle(undone, "3/3");
        // Options 0, 1 and 4 are A, B and E.
        submit(undone, "提交成功！正确答案是：ABE", R.id.tv_right, "2", "3_-1_0", "3_-1_1", "3_-1_4");
        undone.finish();
        resume(result);
        waitUntil(() -> "答对 2 题".equals(text(result, R.id.txt_right_subject)));
        assertEquals("未做 0 题", text(result, R.id.txt_nodone_subject));
        // Worked shares: 3 questions, 2 right, 1 wrong, 0 undone give 2/3, 1/3 and 0, matched
        // within 0.001.
        List<?> pie = (List<?>) field(result.findViewById(R.id.pieview), PieChartView.class, "pieDataList");
        float[] shares = {2f / 3, 1f / 3, 0f};
        for (int i = 0; i < 3; i++) {
            assertEquals(shares[i], (float) field(pie.get(i), PieChartView.PieData.class, "value"), 0.001f);
        }
        click(result, R.id.layout_check_error);
        assertEquals("所有错题", text(go(result, MyFavorListActivity.class), R.id.all_name));
        click(result, R.id.layout_check_again);
        Activity again = go(result, PracticeActivity.class);
        // Practising again starts at 1/3 with both counters back at 0.
        waitTitle(again, "1/3");
        assertEquals("0", text(again, R.id.tv_right));
        assertEquals("0", text(again, R.id.tv_wrong));
    }

    @Test
    public void wrongQuestionsAndFavouritesByClass() throws Exception {
        Activity main = openHome();
        click(main, R.id.layout_error);
        Activity wrong = go(main, MyFavorListActivity.class);
        waitUntil(() -> "1".equals(text(wrong, R.id.tv_favor_all)));
        assertEquals("我的错题", text(wrong, R.id.titlebar_tv));
        assertEquals("第一章 基础护理学", rowText(wrong.findViewById(R.id.list_favor), 0, R.id.tv_class_name));
        click(wrong, R.id.all_favor);
        Activity all = go(wrong, PracticeActivity.class);
        waitTitle(all, "1/1");
        shows(all, "医院感染的主要对象是");

        click(main, R.id.layout_favorite);
        Activity favs = go(main, MyFavorListActivity.class);
        waitUntil(() -> "3".equals(text(favs, R.id.tv_favor_all)));
        assertEquals("所有收藏", text(favs, R.id.all_name));
        // Rows lay out after the total shows, so row 1 is awaited before row 0 is read.
        waitUntil(() -> "0/1".equals(rowText(favs.findViewById(R.id.list_favor), 1, R.id.tv_class_num)));
        assertEquals("1/2", rowText(favs.findViewById(R.id.list_favor), 0, R.id.tv_class_num));
        ((AbsListView) favs.findViewById(R.id.list_favor)).getChildAt(1).performClick();
        Activity one = go(favs, PracticeActivity.class);
        waitTitle(one, "1/1");
        shows(one, "慢性阻塞性肺疾病病人进行长期家庭氧疗");
    }

    @Test
    public void notesWrittenInPracticeShowInTheList() throws Exception {
        Activity main = openHome();
        Activity p = section(chapterOne(main), 0);
        waitTitle(p, "1/8");
        // Question 1 already has a note beginning with this text, so its screen is titled for
        // editing; question 2 has none, and the empty prefix always matches.
        writeNote(p, "修改笔记", "成人正常脉率", "脉率60～100");
        next(p, "2/8");
        writeNote(p, "新建笔记", "", "袖带过松，血压偏高");
        click(p, R.id.tv_note);
        Activity del = go(p, ModifyNoteActivity.class);
        assertEquals("袖带过松，血压偏高", text(del, R.id.et_content));
        // Deletes the note just written for question 2, which leaves the list below with 2 notes.
        click(del, R.id.tv_del);
        waitUntil(del::isFinishing);

        click(main, R.id.layout_note);
        Activity list = go(main, MyNoteListActivity.class);
        waitUntil(() -> rowText(list.findViewById(R.id.list_mynotes), 1, R.id.tv_remark) != null);
        assertEquals(2, ((AbsListView) list.findViewById(R.id.list_mynotes)).getAdapter().getCount());
        assertEquals("脉率60～100", rowText(list.findViewById(R.id.list_mynotes), 0, R.id.tv_remark));
        tapRow(list, R.id.list_mynotes, 0);
        Activity detail = go(list, NoteDetailActivity.class);
        waitUntil(() -> "脉率60～100".equals(text(detail, R.id.tv_note)));
        assertEquals("正常成人安静状态下的脉率为", text(detail, R.id.tv_title));
    }

    // ---------------------------------------------------------------- helpers

    private void writeNote(Activity p, String title, String old, String text) {
        click(p, R.id.tv_note);
        Activity note = go(p, ModifyNoteActivity.class);
        assertEquals(title, text(note, R.id.titlebar_tv));
        assertTrue(text(note, R.id.et_content).startsWith(old));
        type(note, R.id.et_content, text);
        click(note, R.id.titlebar_tv_right);
        waitUntil(note::isFinishing);
        assertEquals("操作成功", toast());
    }

    /** Logs the ready seed user in (or lets the saved login run) and brings up home, keeping its controller. */
    private Activity openHome() {
        Activity login = start(LoginActivity.class, null);
        if (text(login, R.id.et_username).isEmpty()) { // else the saved login runs by itself
            logIn(login, "13800138000");
        }
        Activity main = go(login, MainActivity.class);
        // The chapter entry's tag being set is taken as the sign that home has loaded before
        // anything is clicked.
        waitUntil(() -> main.findViewById(R.id.layout_chapter).getTag() != null);
        return main;
    }

    private Activity chapterOne(Activity main) {
        click(main, R.id.layout_chapter);
        Activity one = go(main, PracListOneActivity.class);
        tapRow(one, R.id.list_prac, 0);
        return go(one, PracListTwoActivity.class);
    }

    private Activity section(Activity two, int row) {
        tapRow(two, R.id.list_prac, row);
        return go(two, PracticeActivity.class);
    }

    private Activity toFifth() {
        Activity p = section(chapterOne(openHome()), 0);
        waitTitle(p, "1/8");
        // Four taps on next move the page from 1/8 to 5/8, checking each title on the way.
        for (int i = 2; i <= 5; i++) {
            next(p, i + "/8");
        }
        return p;
    }

    /** Follows the screen `from` starts, keeping its controller. */
    private Activity go(Activity from, Class<? extends Activity> cls) {
        ActivityController<? extends Activity> c = nextController(from, cls);
        controllers.put(c.get(), c);
        return c.get();
    }

    private void resume(Activity a) {
        // Pause then resume makes the screen run its resume step again and reload; settle lets the
        // resulting work finish.
        controllers.get(a).pause().resume();
        settle();
    }

    private static void waitTitle(Activity p, String title) {
        waitUntil(() -> title.equals(text(p, R.id.tv_title)));
    }

    private static void next(Activity p, String title) {
        click(p, R.id.txt_next);
        waitTitle(p, title);
    }

    private static View pager(Activity p) {
        return p.findViewById(R.id.pager);
    }

    private static View option(Activity p, String tag) {
        return pager(p).findViewWithTag(tag);
    }

    private static int shared(Activity p) {
        return ((ViewGroup) pager(p).findViewById(R.id.head_view)).getChildCount();
    }

    private static void submit(Activity p, String message, int countId, String count, String... options) {
        for (String o : options) {
            option(p, o).performClick();
        }
        pager(p).findViewById(R.id.tv_submit).performClick();
        // Both the dialog and the counter are awaited, since either may update first.
        waitUntil(() -> dialogMessage().startsWith(message) && count.equals(text(p, countId)));
    }

    private static void shows(Activity p, String... texts) {
        for (String t : texts) {
            assertNotNull(t, find(pager(p), t));
        }
    }

    /**
     * Depth-first search for the first TextView whose text starts with the given text, so long
     * question texts can be matched by their opening words.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return (TextView) v;
        }
        // The loop condition also checks the type, so a view that is not a ViewGroup ends the
        // search of that branch at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The app's message dialog on show (progress and update dialogs are AlertDialogs). */
    private static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans newest first, so the latest dialog still showing wins; the exact class check skips
        // every Dialog subclass.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).getClass() == Dialog.class) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static String dialogMessage() {
        Dialog d = shownDialog();
        // The message is taken as the first child of the first child of the content view; with no
        // dialog the result is "", so the startsWith checks keep waiting.
        return d == null ? "" : ((TextView) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static void tapDialog(String button) {
        clickDialogButton(shownDialog(), button);
        settle();
    }

    private static void tapRow(Activity a, int listId, int i) {
        AbsListView list = a.findViewById(listId);
        // Waits until row i is laid out; its position doubles as its id.
        waitUntil(() -> list.getChildCount() > i);
        list.performItemClick(list.getChildAt(i), i, i);
        settle();
    }

    private static Object field(Object o, Class<?> cls, String name) throws Exception {
        // The field is looked up on the given class, not on the object's own class, so a private
        // field declared in a superclass can be read.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
