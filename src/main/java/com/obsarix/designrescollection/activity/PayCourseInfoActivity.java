/*
 * Shows the signed-in user's subject and paid level, loads the courses that can be bought for that
 * subject, and opens PayTypeActivity for the course the user taps. Each onResume runs initData,
 * which refreshes the labels from UserInfoKeeper, attaches a new adapter and calls getCourseList.
 * That request fills courseInfos, which is both the list given to the adapter and the list the
 * item click listener indexes. An extra whole-subject entry with class id "500" goes at the top
 * unless the user level is "3".
 */
package com.obsarix.designrescollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.PayCourseAdapter;
import com.obsarix.designrescollection.base.BaseApplication;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.CourseInfo;
import com.obsarix.designrescollection.entity.Response.CourseListRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_pay_course)
public class PayCourseInfoActivity extends CommonActivity {

	@ViewInject(R.id.rl_catalog)
	private RelativeLayout rl_catalog;
	@ViewInject(R.id.listview_pay)
	private ListView listview_pay;
	@ViewInject(R.id.txt_subject_name)
	private TextView txt_subject_name;
	@ViewInject(R.id.txt_member_level)
	private TextView txt_member_level;
	@ViewInject(R.id.txt_indate)
	private TextView txt_indate;
	@ViewInject(R.id.txt_right)
	private TextView txt_right;
	@ViewInject(R.id.layout_simulation)
	private LinearLayout layout_simulation;
	@ViewInject(R.id.layout_practice)
	private LinearLayout layout_practice;

	/**
	 * Recreated on every initData call, so each resume starts with an empty adapter until
	 * getCourseList answers.
	 */
	private PayCourseAdapter mAdpater;
	// 自己的用户等级
	private String subjectLevel;
	// 课程
	private List<CourseInfo> courseInfos = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		initBackTitle("账号等级");
		listview_pay.setOnItemClickListener(onItemClickListener);
	}

	private void initData() {
		subjectLevel = UserInfoKeeper.getCurrentUser().getUser_level();
		// 科目
		String subjectName = UserInfoKeeper.getBranchInfo().getBranch_name();
		txt_subject_name.setText("科目：" + subjectName);
		// Level "2" means partly paid and "3" means fully paid; anything else, including null, is
		// a regular user. Calling equals on the literal keeps a null level from throwing.
		if ("2".equals(subjectLevel)) {
			// 用户等级
			txt_member_level.setText("部分付费用户");
		} else if ("3".equals(subjectLevel)) {
			txt_member_level.setText("全付费用户");
		} else {
			txt_member_level.setText("普通用户");
		}

		txt_indate.setVisibility(View.GONE);

		mAdpater = new PayCourseAdapter(this);
		listview_pay.setAdapter(mAdpater);

		getCourseList();
	}

	/**
	 * Positions index courseInfos directly, which matches the rows because the same list is handed
	 * to the adapter. With the whole-subject entry at index 0, tapping row 0 sends class id "500"
	 * and the all_money amount.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String sum = courseInfos.get(position).getClass_money();
			String courseId = courseInfos.get(position).getClass_id();
			Intent intent = new Intent(PayCourseInfoActivity.this,
					PayTypeActivity.class);
			// The COURSE_NAME extra carries the class id, not a name; PayTypeActivity compares it
			// with "500" to tell a whole-subject purchase from a single-course purchase.
			intent.putExtra(PayTypeActivity.COURSE_NAME, courseId);
			intent.putExtra(PayTypeActivity.COURSE_SUM, sum);
			startActivity(intent);
		}
	};

	@Event(value = { R.id.layout_simulation, R.id.layout_practice }, type = View.OnClickListener.class)
	private void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.layout_simulation:

			break;
		case R.id.layout_practice:

			break;
		default:
			break;
		}
	}

	private void getCourseList() {
		showProgressDialog();
		String userId = UserInfoKeeper.getCurrentUser().getUser_id();
		String userToken = UserInfoKeeper.getToken();
		String subId = UserInfoKeeper.getBranchInfo().getBranch_id();
		Observable<CourseListRsp> getSubRspObs = HttpRequest.getApiService()
				.getUserLevelList(userId, subId, userToken);
		ObservableDecorator.decorate(getSubRspObs).subscribe(
				new SimpleSubscriber<CourseListRsp>(this) {
					@Override
					public void onNext(CourseListRsp courseListRsp) {
						super.onNext(courseListRsp);
						// A result of 0 goes to this subscriber's onError, which also closes the
						// progress dialog.
						if (courseListRsp.getResult() == 0) {
							// 失败的处理
							onError(new Throwable(courseListRsp.getErr_msg()));
						} else {
							// Clearing first stops repeated resumes from appending duplicates to
							// the shared list.
							courseInfos.clear();
							dismissProgressDialog();
							// 全付费课程费用
							String allSum = courseListRsp.getAll_money();
							CourseInfo courseInfo = new CourseInfo();
							courseInfo.setClass_id("500");
							courseInfo.setClass_name("全科购买");
							courseInfo.setClass_money(allSum);
							courseInfos.addAll(courseListRsp.getBuy_list());
							// 保存购买列表
							BaseApplication.getInstance().setCourseInfos(
									courseListRsp.getBuy_list());

							// 全付费用户不能再买全科
							if (!"3".equals(subjectLevel)) {
								// Inserting at index 0 shifts every buy_list item down by one, and
								// row positions still equal courseInfos indexes. For example, a
								// level "2" user who taps row 1 buys the first buy_list item.
								courseInfos.add(0, courseInfo);
							}
							mAdpater.setCourseInfos(courseInfos);
						}
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						dismissProgressDialog();
					}
				});
	}
}
