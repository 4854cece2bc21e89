/*
 * Drives course buying through the app's screens under Robolectric: the seed user logs in to home,
 * opens the course list from the slide menu, picks a course and pays through Alipay, whose answer
 * the test fixes with AlipayForTests.setPaid. An unpaid answer leaves the user's level at "1" and
 * the pay screen open; a paid one finishes the pay screen, raises the level to "2", shrinks the
 * course list and adds an order to the orders list. fromMenu opens a menu item and returns its
 * controller, and row waits for a list row and joins its name and price.
 */
package com.obsarix.designrescollection.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AlipayForTests;
import com.obsarix.designrescollection.AppTestBase;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Buying courses, unpaid and paid, and the orders list. */
public class PayJobsTest extends AppTestBase {

    /**
     * Runs after each test, so a test that switched Alipay to paid cannot leave the next one with
     * a paid answer, whatever order JUnit picks.
     */
    @After
    public void unpaid() {
        AlipayForTests.setPaid(false);
    }

    @Test
    public void unpaidAlipayAnswerFailsAndLeavesTheLevel() {
        Activity main = logIn("13800138000", MainActivity.class);
        Activity course = fromMenu(main, R.id.btn_subject_buy, PayCourseInfoActivity.class).get();
        assertEquals("普通用户", text(course, R.id.txt_member_level));
        ListView list = course.findViewById(R.id.listview_pay);
        // The course list fills from a server reply, so its count is polled; a level-1 user is
        // offered six courses.
        waitUntil(() -> list.getAdapter().getCount() == 6);
        assertEquals("全科购买 ￥198", row(list, 0));
        assertEquals("章节练习 ￥68", row(list, 1));
        assertEquals("模拟试题 ￥38", row(list, 4));

        // Position and id are both 0 here; the id argument simply repeats the position.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity pay = next(course, PayTypeActivity.class);
        assertEquals("全科购买", text(pay, R.id.txt_course_name));
        assertEquals("需支付￥198", text(pay, R.id.txt_pay_fee));
        // With the paid flag false Alipay answers with a failure: the toast shows, the pay screen
        // stays open and the level stays "1".
        click(pay, R.id.layout_zfb);
        waitToast("支付失败");
        assertFalse(pay.isFinishing());
        assertEquals("1", UserInfoKeeper.getCurrentUser().getUser_level());
    }

    @Test
    public void paidAnswerRaisesTheLevelAndTheOrderIsListed() {
        Activity main = logIn("13800138000", MainActivity.class);
        // The controller is kept so the course screen can be paused while paying and resumed
        // afterwards to make it reload.
        ActivityController<PayCourseInfoActivity> courseC = fromMenu(main, R.id.btn_subject_buy, PayCourseInfoActivity.class);
        Activity course = courseC.get();
        ListView list = course.findViewById(R.id.listview_pay);
        waitUntil(() -> list.getAdapter().getCount() == 6);
        // Called only to wait until row 2 is laid out; its text is dropped, and without it
        // getChildAt(2) below could return null.
        row(list, 2);
        list.performItemClick(list.getChildAt(2), 2, 2);
        courseC.pause();
        ActivityController<PayTypeActivity> payC = nextController(course, PayTypeActivity.class);
        Activity pay = payC.get();
        assertEquals("分科购买", text(pay, R.id.txt_course_name));
        assertEquals("需支付￥58", text(pay, R.id.txt_pay_fee));

        // per-course choice: 章节练习 (68) and 综合练习 (38)
        click(pay, R.id.layout_course);
        Activity select = next(pay, SelectSubjectActivity.class);
        ListView subjects = select.findViewById(R.id.list_subject);
        // Both the adapter count and the laid-out children are awaited, because rows 0 and 2 are
        // reached through getChildAt.
        waitUntil(() -> subjects.getAdapter().getCount() == 5 && subjects.getChildCount() == 5);
        click(select, R.id.radio_branch);
        subjects.getChildAt(0).findViewById(R.id.radio_branch).performClick();
        subjects.getChildAt(2).findViewById(R.id.radio_branch).performClick();
        // Worked sum from the two ticked rows: 68 + 38 = 106.
        assertEquals("已选2科，合计￥106", text(select, R.id.txt_title));
        click(select, R.id.titlebar_tv_right);
        // PayTypeActivity is singleTask: the open one gets the new course
        waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        // Robolectric does not deliver the started intent to the open activity itself;
        // getNextStartedActivity takes the intent and newIntent hands it to the pay screen, whose
        // fee then reads 106.
        payC.newIntent(shadowOf(select).getNextStartedActivity());
        assertEquals("需支付￥106", text(pay, R.id.txt_pay_fee));

        AlipayForTests.setPaid(true);
        click(pay, R.id.layout_zfb);
        waitToast("支付成功");
        // A paid answer closes the pay screen and moves the user from level "1" to "2".
        assertTrue(pay.isFinishing());
        assertEquals("2", UserInfoKeeper.getCurrentUser().getUser_level());

        // back on the course list: partly paid, the bought courses no longer offered by the server
        courseC.resume();
        // After resume the label reads partly paid and the list goes from 6 rows to 4, since the
        // two bought courses are no longer offered.
        assertEquals("部分付费用户", text(course, R.id.txt_member_level));
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("历年真题 ￥58", row(list, 1));

        Activity orders = fromMenu(main, R.id.txt_myorder, MyOrderListActivity.class).get();
        RecyclerView rv = orders.findViewById(R.id.rv);
        // Rows may be attached before their order-type view can be found, so the wait checks both.
        waitUntil(() -> rv.getChildCount() > 0
                && rv.getChildAt(0).findViewById(R.id.tv_orderType) != null);
        View order = rv.getChildAt(0);
        assertEquals("分科购买", ((TextView) order.findViewById(R.id.tv_orderType)).getText().toString());
        assertEquals("章节练习、综合练习", ((TextView) order.findViewById(R.id.tv_channelname)).getText().toString());
        // contains is used because the price text may carry more than the amount.
        assertTrue(((TextView) order.findViewById(R.id.tv_price)).getText().toString().contains("￥106"));
        assertEquals(View.GONE, orders.findViewById(R.id.txt_nodata).getVisibility());
    }

    /** Opens the slide menu with the head icon and taps one of its items. */
    private <T extends Activity> ActivityController<T> fromMenu(Activity main, int item, Class<T> expected) {
        // The head icon in the title bar opens the slide menu; the item is only clickable once the
        // menu is open.
        click(main, R.id.titlebar_iv_left);
        click(main, item);
        return nextController(main, expected);
    }

    /** The texts of a shown row, once the list has laid it out. */
    private static String row(ListView list, int position) {
        // The child index matches the list position only while the list sits at its top, which
        // holds for these short, unscrolled lists.
        waitUntil(() -> list.getChildCount() > position);
        View v = list.getChildAt(position);
        return ((TextView) v.findViewById(R.id.tv_course_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_course_money)).getText();
    }
}
