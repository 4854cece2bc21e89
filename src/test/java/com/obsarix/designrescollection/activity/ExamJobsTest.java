/*
 * Robolectric tests that drive the question-search, mock-exam and exam-guide screens through taps
 * and typed text, then check screen texts, toasts, started activities and what the server
 * recorded. Each test logs in through the base class, moves between screens with next or
 * nextController, and waits for loads before asserting. The helpers at the end find an exam option
 * by its view tag and return the dialog only while it shows. They also tap the rows of the guide's
 * nested expandable lists the way a finger would.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obsarix.designrescollection.AppTestBase;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Question search, mock exam, exam guide. */
public class ExamJobsTest extends AppTestBase {

    // ---------------------------------------------------------------- question search

    @Test
    public void paidUserSearchesAndOpensAQuestion() throws Exception {
        // Without this purchase the search button opens a refusal dialog instead, as
        // searchIsForPaidUsers checks.
        payForCourses("0"); // all subjects, paid
        Activity main = logIn("13800138000", MainActivity.class);
        click(main, R.id.titlebar_iv_right);
        Activity search = next(main, SearchActivity.class);
        ListView history = search.findViewById(R.id.list_historys);
        // The seeded search history holds two entries, and only the first is checked by text.
        waitUntil(() -> history.getAdapter().getCount() == 2);
        assertEquals("血压", history.getAdapter().getItem(0));

        // A one-character query matches many questions, so results arrive in pages: twenty at
        // first, then one more after the more-row is tapped, after which that row hides.
        type(search, R.id.et_search, "的");
        ((TextView) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = next(search, SearchResultActivity.class);
        ListView list = results.findViewById(R.id.list_results);
        waitUntil(() -> list.getAdapter().getCount() == 20);
        assertEquals(View.VISIBLE, results.findViewById(R.id.txt_more).getVisibility());
        click(results, R.id.txt_more);
        waitUntil(() -> list.getAdapter().getCount() == 21);
        assertEquals(View.GONE, results.findViewById(R.id.txt_more).getVisibility());

        // The question is found by its text because the test does not fix its position among the
        // results.
        int row = 0;
        while (!"手术器械最常用的灭菌方法是".equals(list.getAdapter().getItem(row))) row++;
        // The item tap follows the more-row tap closely, so the guard against rapid repeated
        // clicks is waited out first.
        pauseForDoubleClickGuard();
        // No row view is passed, and the row index serves as both position and id.
        list.performItemClick(null, row, row);
        Activity detail = next(results, DetailActivity.class);
        ViewGroup page = detail.findViewById(R.id.pager);
        waitUntil(() -> findText(page, "手术器械最常用的灭菌方法是") != null);

        click(detail, R.id.tv_favor);
        waitToast("收藏成功");
        assertEquals("已收藏", text(detail, R.id.tv_favor));
        // analyze fetches the question's record from the server by id, confirming that the
        // favourite was stored there and not only shown on screen.
        assertEquals("1", analyze("10010").getAsJsonObject("question_info").get("is_collection").getAsString());

        click(detail, R.id.tv_note);
        Activity note = next(detail, ModifyNoteActivity.class);
        type(note, R.id.et_content, "灭菌首选压力蒸汽");
        click(note, R.id.titlebar_tv_right);
        waitToast("操作成功");
        // Saving the note closes its screen and returns to the detail page, whose answer view
        // shows the note further on.
        assertTrue(note.isFinishing());

        click(detail, R.id.tv_answer);
        // The analysis view exists only once the answer is revealed, so its appearance is the wait
        // condition.
        waitUntil(() -> detail.findViewById(R.id.tv_jx) != null);
        assertTrue(text(detail, R.id.tv_jx).startsWith("压力蒸汽灭菌法是临床应用最广"));
        assertEquals("灭菌首选压力蒸汽", text(detail, R.id.tv_bj));

        click(detail, R.id.tv_jc);
        Activity report = next(detail, JCActivity.class);
        ((CheckBox) report.findViewById(R.id.type1)).setChecked(true);
        type(report, R.id.et_content, "选项有误");
        click(report, R.id.titlebar_tv_right);
        waitToast("反馈成功");
    }

    @Test
    public void searchIsForPaidUsers() throws Exception {
        Activity main = logIn("13800138000", MainActivity.class);
        click(main, R.id.titlebar_iv_right);
        // Without a purchase the search button starts no screen and shows a dialog instead; that
        // dialog's buy button then leads to the course-purchase screen.
        assertTrue(findText(latestDialog(), "普通用户无法使用题目检索功能，\n请购买相关试题再使用本功能") != null);
        assertNull(shadowOf(main).peekNextStartedActivity());
        clickDialogButton(ShadowDialog.getLatestDialog(), "立刻购买");
        next(main, PayCourseInfoActivity.class);
    }

    // ---------------------------------------------------------------- mock exam

    @Test
    public void mockExamIsSatHandedInAndScored() throws Exception {
        Activity main = logIn("13800138000", MainActivity.class);
        // The tap is held back until home has put a tag on the exam tile, the sign used here that
        // the tile is ready to open the mock exam.
        waitUntil(() -> main.findViewById(R.id.layout_simulation_exam).getTag() != null);
        click(main, R.id.layout_simulation_exam);
        Activity mock = next(main, MockExamActivity.class);
        ListView history = mock.findViewById(R.id.list_exam_history);
        waitUntil(() -> history.getAdapter().getCount() == 2);
        // Row 0 of the exam history is expected to show the seeded score of 88.
        assertNotNull(findText(history.getAdapter().getView(0, null, history), "88分"));

        click(mock, R.id.btn_start_exam);
        // nextController keeps the exam's lifecycle controller, so the test can later pause, stop,
        // restart or recreate that screen.
        ActivityController<ExamActivity> examScreen = nextController(mock, ExamActivity.class);
        Activity exam = examScreen.get();
        // The title shows position over total, which makes this a paper of eight questions.
        waitUntil(() -> "1/8".equals(text(exam, R.id.tv_title)));
        choose(exam, 1, 1);                       // B, right
        submitQuestion(exam);
        // The result dialog names the right letter. Its next-question button moves on to question
        // 2, while the stay button used below keeps the current question.
        waitUntil(() -> latestDialog() != null && findText(latestDialog(), "提交成功！正确答案是：B") != null);
        clickDialogButton(ShadowDialog.getLatestDialog(), "下一题");
        waitUntil(() -> "2/8".equals(text(exam, R.id.tv_title)));
        choose(exam, 2, 0);                       // A, wrong (C)
        submitQuestion(exam);
        waitUntil(() -> findText(latestDialog(), "提交成功！正确答案是：C") != null);
        clickDialogButton(ShadowDialog.getLatestDialog(), "留在本题");

        // Counting down from the 60-minute exam time, the earlier steps plus these two idled
        // minutes leave between 57 and 58 minutes, shown as 00:57.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(text(exam, R.id.tv_clock).startsWith("00:57:"));
        // the screen left and taken up again: the clock goes on from where it stood
        examScreen.pause().stop().restart().resume();
        // One more idled minute after the restart gives 00:56, which shows the clock went on from
        // 57. Had the restart reset it to the full 60 minutes, the display would read 00:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(text(exam, R.id.tv_clock).startsWith("00:56:"));
        // More than a minute has passed by now, so handing in is accepted, unlike the early
        // attempt in examRulesHoldWhileAnswering.
        click(exam, R.id.tv_submit);
        clickDialogButton(ShadowDialog.getLatestDialog(), "交卷");
        waitToast("交卷成功");
        Activity result = next(exam, ResultOfExamActivity.class);
        assertTrue(exam.isFinishing());
        // One right answer scores 12. About three minutes were idled, and the 8 questions split
        // into 1 right, 1 wrong and 6 unanswered.
        assertEquals("12分", text(result, R.id.tv_score));
        assertEquals("用时 3 分钟", text(result, R.id.tv_time));
        assertEquals("答对 1 题", text(result, R.id.txt_right_subject));
        assertEquals("答错 1 题", text(result, R.id.txt_error_subject));
        assertEquals("未做 6 题", text(result, R.id.txt_nodone_subject));
        // The server's list for branch 1 now holds three papers: the two seeded ones plus this
        // one, which is listed first with a result of 12.
        JsonObject tests = post("gettestlist", "user_id", UserInfoKeeper.getCurrentUser().getUser_id(),
                "user_token", UserInfoKeeper.getToken(), "branch_id", "1");
        assertEquals(3, tests.getAsJsonArray("test_list").size());
        assertEquals("12", tests.getAsJsonArray("test_list").get(0).getAsJsonObject().get("result").getAsString());

        // Questions 1 and 2 were answered, so the first unanswered question, where this practice
        // opens, is 3.
        click(result, R.id.layout_check_nodone);  // the paper from its first question not answered
        Activity undone = next(result, PracticeActivity.class);
        waitUntil(() -> "3/8".equals(text(undone, R.id.tv_title)));
        click(result, R.id.layout_check_error);
        Activity wrong = next(result, MyFavorListActivity.class);
        assertEquals("我的错题", text(wrong, R.id.titlebar_tv));
        ExpandableListView classes = wrong.findViewById(R.id.list_favor);
        waitUntil(() -> findText(classes, "模拟考试试卷") != null);   // the chapter of the question answered wrong
        click(result, R.id.layout_check_again);
        Activity again = next(result, ExamActivity.class);
        waitUntil(() -> "1/8".equals(text(again, R.id.tv_title)));
        assertTrue(submitButton(again).isEnabled());   // the new paper starts unanswered
    }

    @Test
    public void examRulesHoldWhileAnswering() throws Exception {
        Activity main = logIn("13800138000", MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.layout_simulation_exam).getTag() != null);
        click(main, R.id.layout_simulation_exam);
        Activity mock = next(main, MockExamActivity.class);
        click(mock, R.id.btn_start_exam);
        ActivityController<ExamActivity> examScreen = nextController(mock, ExamActivity.class);
        Activity exam = examScreen.get();
        waitUntil(() -> "1/8".equals(text(exam, R.id.tv_title)));

        // At the start three actions are refused, each with its own toast: handing in before one
        // minute has passed, going back from question 1, and submitting with no option picked.
        click(exam, R.id.tv_submit);
        waitToast("至少一分钟后才能交卷");
        click(exam, R.id.txt_pre);
        waitToast("已是第一道题");
        submitQuestion(exam);
        waitToast("您还未答题");

        // Steps to question 4 with the next button, waiting for each title so that no tap outruns
        // the page change.
        for (int n = 2; n <= 4; n++) {
            click(exam, R.id.txt_next);
            String title = n + "/8";
            waitUntil(() -> title.equals(text(exam, R.id.tv_title)));
        }
        choose(exam, 4, 0);                       // one letter of a multiple-choice question
        submitQuestion(exam);
        waitToast("此题是多选题");
        // Row 0 is still picked from the refused attempt, so adding rows 4, 2 and 1 gives A, B, C
        // and E. Both the dialog and the stored answer read ABCE in letter order, although the
        // options were tapped out of order.
        choose(exam, 4, 4);                       // all of A B C E, tapped out of order
        choose(exam, 4, 2);
        choose(exam, 4, 1);
        submitQuestion(exam);
        waitUntil(() -> latestDialog() != null && findText(latestDialog(), "提交成功！正确答案是：ABCE") != null);
        assertEquals("ABCE", analyze("10029").getAsJsonObject("question_info").get("user_answer").getAsString());
        clickDialogButton(ShadowDialog.getLatestDialog(), "留在本题");

        // an unpaid user gets no question past the 5th of a course not bought
        click(exam, R.id.txt_next);
        waitUntil(() -> "5/8".equals(text(exam, R.id.tv_title)));
        // settle is used here instead of waitUntil because the expected outcome is that nothing
        // changes, and there is nothing to wait for.
        click(exam, R.id.txt_next);
        settle();
        assertEquals("5/8", text(exam, R.id.tv_title));
        assertNotNull(findText(exam.findViewById(R.id.pager), "氧气筒内的氧气不可用尽，压力表读数至少应保留"));

        // made anew (as on rotation), the paper goes on with the time it had left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // After recreation the paper reopens at question 1 but keeps its clock. From 60 minutes,
        // the 90 idled seconds plus the earlier steps leave between 58 and 59 minutes, so the
        // display reads 00:58 instead of a fresh count.
        examScreen.recreate();
        waitUntil(() -> "1/8".equals(text(examScreen.get(), R.id.tv_title)));
        assertTrue(text(examScreen.get(), R.id.tv_clock).startsWith("00:58:"));
    }

    // ---------------------------------------------------------------- exam guide

    @Test
    public void examGuideLeafOpensItsText() {
        Activity main = logIn("13800138000", MainActivity.class);
        click(main, R.id.layout_guide);
        Activity guide = next(main, ExamGuideListActivity.class);
        ExpandableListView list = guide.findViewById(R.id.list_guide);
        // Once the three top-level groups are present, settle lets the list lay out its rows,
        // since tapRow only searches rows that are attached.
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        settle();

        // Opening a group adds a nested expandable list as a row. Inside it, a second-level group
        // opens, and its third-level leaf starts the info screen.
        tapRow(list, "备考攻略");
        ExpandableListView second = childTree(list);
        tapRow(second, "复习计划");
        tapRow(second, "第二阶段：做真题");
        Activity info = next(guide, ExamGuideInfoActivity.class);
        waitUntil(() -> text(info, R.id.txt_title).length() > 0);
        assertEquals("第二阶段：做真题", text(info, R.id.txt_title));
        assertTrue(text(info, R.id.txt_content).startsWith("按年份完成历年真题"));
    }

    @Test
    public void examGuideKeepsOneGroupOpenAndOpensLeavesAtEveryLevel() {
        Activity main = logIn("13800138000", MainActivity.class);
        click(main, R.id.layout_guide);
        Activity guide = next(main, ExamGuideListActivity.class);
        ExpandableListView list = guide.findViewById(R.id.list_guide);
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        settle();

        // Only one group stays open: opening group 1 collapses group 0, and tapping a group starts
        // no screen.
        tapRow(list, "考试介绍");
        assertTrue(list.isGroupExpanded(0));
        tapRow(list, "备考攻略");
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        assertNull(shadowOf(guide).peekNextStartedActivity());

        tapRow(childTree(list), "答题技巧");      // second-level leaf
        Activity info = next(guide, ExamGuideInfoActivity.class);
        waitUntil(() -> "答题技巧".equals(text(info, R.id.txt_title)));

        // A top-level leaf opens the info screen directly, with no nested list in between.
        tapRow(list, "考试大纲");                 // top-level leaf
        Activity info2 = next(guide, ExamGuideInfoActivity.class);
        waitUntil(() -> "考试大纲".equals(text(info2, R.id.txt_title)));
        assertTrue(text(info2, R.id.txt_content).startsWith("考试大纲包括"));
    }

    // ---------------------------------------------------------------- helpers

    /** Taps option `row` (0 = A) of the plain question at `number` on the exam page. */
    private static void choose(Activity exam, int number, int row) {
        // Option views are tagged as number, then "_-1_", then row; for example, row 2 of question
        // 4 is tagged "4_-1_2".
        View option = exam.findViewById(R.id.pager).findViewWithTag(number + "_-1_" + row);
        assertNotNull(option);
        option.performClick();
    }

    private static TextView submitButton(Activity exam) {
        // The activity's own tv_submit hands in the whole paper, so the search starts inside the
        // pager to reach the current question's submit button, which has the same id.
        return exam.findViewById(R.id.pager).findViewById(R.id.tv_submit);
    }

    private static void submitQuestion(Activity exam) {
        // The idle lets the work posted by the submit run before the caller asserts on toasts or
        // dialogs.
        submitButton(exam).performClick();
        idle();
    }

    private static View latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or the latest one was dismissed, so wait conditions
        // stay false until a dialog is really showing.
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    /** Taps the shown row of an expandable list that carries this title, as a finger would. */
    private static void tapRow(ExpandableListView list, String title) {
        // Only attached child rows are scanned, so the row must be on screen. A nested
        // ExpandableListView row is skipped, which keeps a title inside an open group from being
        // matched at this level.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (!(row instanceof ExpandableListView) && findText(row, title) != null) {
                // The child index plus the first visible position gives the adapter position; for
                // example, child 2 of a list scrolled by 3 is position 5.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The nested list that shows the open group's second and third levels. */
    private static ExpandableListView childTree(ExpandableListView list) {
        // Returns the first nested list among the attached rows, and fails when no group is open
        // to show one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ExpandableListView) return (ExpandableListView) list.getChildAt(i);
        }
        throw new AssertionError("no open group");
    }
}
