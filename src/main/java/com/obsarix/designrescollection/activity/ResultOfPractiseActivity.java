/*
 * Shows the score breakdown of a finished practice as three pie slices and three count labels. The
 * total, answered and wrong counts come from intent extras. When a class_id extra is present, the
 * counts come from a lookclassinfo server call instead. initIntent, the network callback and
 * initData share those counts through string fields. The three panels below the chart open the
 * wrong-question list, continue the unanswered practice, or ask the server for a new paper and
 * then restart the section.
 */
package com.obsarix.designrescollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.ToastUtils;
import com.obsarix.bdcodehelper.view.PieChartView;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.constants.CommonConstants;
import com.obsarix.designrescollection.entity.Response.PracResultRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_result_practise)
public class ResultOfPractiseActivity extends CommonActivity {

	@ViewInject(R.id.tv_score)
	private TextView tv_score;

	@ViewInject(R.id.pieview)
	private PieChartView pieview;

	@ViewInject(R.id.layout_check_nodone)
	private LinearLayout layout_check_nodone;

	@ViewInject(R.id.layout_check_error)
	private LinearLayout layout_check_error;

	@ViewInject(R.id.layout_check_again)
	private LinearLayout layout_check_again;

	@ViewInject(R.id.txt_nodone_subject)
	private TextView txt_nodone_subject;

	@ViewInject(R.id.txt_error_subject)
	private TextView txt_error_subject;

	@ViewInject(R.id.txt_right_subject)
	private TextView txt_right_subject;

	// 传进来的参数
	private String class_id;
	private String branch_id;
	private String section_id;
	/**
	 * Counts are kept as strings as received, whether from the intent or the server, and initData
	 * parses them with Integer.valueOf.
	 */
	private String question_num;
	private String answer_num;
	private String err_num;

	/**
	 * onCreate only sets the title; the counts are loaded in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the extras here rather than in onCreate reloads the counts every time the
		// activity comes back to the foreground. When class_id is set, that also queries the
		// server again each time.
		initIntent();
	}

	private void initView() {
		initBackTitle("练习成绩");
	}

	private void initIntent() {
		section_id = getIntent().getStringExtra("section_id");
		question_num = getIntent().getStringExtra("question_num");
		answer_num = getIntent().getStringExtra("answer_num");
		err_num = getIntent().getStringExtra("err_num");

		class_id = getIntent().getStringExtra("class_id");
		branch_id = getIntent().getStringExtra("branch_id");

		// 没有 class_id 时直接使用传入的数量,否则从服务器获取
		if (TextUtils.isEmpty(class_id)) {
			initData();
		} else {
			lookclassinfo();
		}

	}

	private void lookclassinfo() {
		// The dialog is dismissed in both onNext and onError, so it closes whether the request
		// succeeds or fails.
		showProgressDialog();
		Observable<PracResultRsp> lookclassinfo = HttpRequest.getApiService()
				.lookclassinfo(UserInfoKeeper.getCurrentUser().getUser_id(),
						UserInfoKeeper.getToken(), class_id);
		ObservableDecorator
				.decorate(lookclassinfo)
				.subscribe(
						new SimpleSubscriber<PracResultRsp>(ResultOfPractiseActivity.this) {
							@Override
							public void onNext(PracResultRsp base) {
								super.onNext(base);
								dismissProgressDialog();
								// 结果不为0即成功
								if (base.getResult() != 0) {
									// On success the server values replace the intent extras
									// before the chart is drawn. On a zero result nothing is drawn
									// and only the dialog closes.
									question_num  =base.getAll_num();
									answer_num = base.getAnswered_num();
									err_num = base.getError_num();
									
									initData();
								}

							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								dismissProgressDialog();
							}
						});
		
		
	}

	private void initData() {
		// All three counts must be decimal integer strings. A null or non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		int int_questionNum = Integer.valueOf(question_num);
		int int_answerNum = Integer.valueOf(answer_num);
		int int_errNum = Integer.valueOf(err_num);

		// 总的题目数量
		if (int_questionNum > 0) {
			// A zero total skips this block, which avoids dividing by zero and leaves the labels
			// and chart as the layout defines them. Example: 10 questions, 8 answered and 3 wrong
			// gives right 5/10 = 0.5, wrong 0.3 and not done 0.2. The three add up to 1 because
			// right plus wrong equals answered.
			float right_f = (float) (int_answerNum - int_errNum)
					/ int_questionNum;// 正确百分比
			float wrong_f = (float) int_errNum / int_questionNum;// 错误百分比
			float no_f = (float) (int_questionNum - int_answerNum)
					/ int_questionNum;// 未完成百分比

			// 各类题目的数目
			txt_right_subject.setText(getString(R.string.pie_right_subject, ""
					+ (int_answerNum - int_errNum)));
			// The wrong count is passed as the received string, while the other two labels get
			// numbers computed here and turned into strings by concatenation.
			txt_error_subject.setText(getString(R.string.pie_error_subject,
					err_num));
			txt_nodone_subject.setText(getString(R.string.pie_nodone_subject,
					"" + (int_questionNum - int_answerNum)));

			// Slice order is right, wrong, not done, each paired with its colour resource; every
			// slice carries the same label "1".
			List<PieChartView.PieData> pieDatas = new ArrayList<PieChartView.PieData>();
			PieChartView.PieData pieData1 = new PieChartView.PieData("1", right_f, R.color.pie_right_bg);
			PieChartView.PieData pieData2 = new PieChartView.PieData("1", wrong_f, R.color.pie_error_bg);
			PieChartView.PieData pieData3 = new PieChartView.PieData("1", no_f, R.color.pie_notdone_bg);
			pieDatas.add(pieData1);
			pieDatas.add(pieData2);
			pieDatas.add(pieData3);
			pieview.setPieDataList(pieDatas);
		}

	}

	/**
	 * xUtils binds this one handler to all three panels, and it branches on the clicked view's id.
	 */
	@Event(value = { R.id.layout_check_error, R.id.layout_check_nodone,
			R.id.layout_check_again }, type = View.OnClickListener.class)
	private void clickMethod(View v) {
		switch (v.getId()) {
		// 查看错题
		case R.id.layout_check_error:
			// Opens MyFavorListActivity with userClassType WRONG.
			Intent intent0 = new Intent(this, MyFavorListActivity.class);

			intent0.putExtra("userClassType", CommonConstants.UserClassType.WRONG);
			startActivity(intent0);
			break;
		// 查看未做的
		case R.id.layout_check_nodone:
			Intent intent = new Intent(this, PracticeActivity.class);
			// Starts PracticeActivity with practiceType CONTINUE. section_id is sent as both
			// class_id and section_id, and branch_id is fixed at "0".
			intent.putExtra("practiceType", CommonConstants.PracticeType.CONTINUE);
			intent.putExtra("orderReqType", CommonConstants.OrderReqType.PRACTICE);
			intent.putExtra("branch_id", "0");
			// class_id 等同于sectionid
			intent.putExtra("class_id", section_id);
			intent.putExtra("section_id", section_id);

			startActivity(intent);
			break;
		// 再来一次
		case R.id.layout_check_again:
			// Starting again goes through initexam, so PracticeActivity opens only after the
			// server reports success.
			initexam(section_id);
			break;
		}

	}

	/**
	 * Sends initexam for the section with the current user's id and token. A zero result and a
	 * network error show the same toast. Otherwise PracticeActivity starts in INIT mode with the
	 * same extras as the continue path.
	 */
	private void initexam(final String section_id) {
		String userId = UserInfoKeeper.getCurrentUser().getUser_id();
		String token = UserInfoKeeper.getToken();
		Observable<BaseEntity> initexamRspObs = HttpRequest.getApiService()
				.initexam(userId, token, section_id);
		ObservableDecorator.decorate(initexamRspObs).subscribe(
				new SimpleSubscriber<BaseEntity>(ResultOfPractiseActivity.this) {

					@Override
					public void onNext(BaseEntity base) {

						// 失败;
						if (base.getResult() == 0) {
							ToastUtils.showToast(ResultOfPractiseActivity.this,
									"初始化试卷出错");
						} else {
							Intent intent0 = new Intent(
									ResultOfPractiseActivity.this,
									PracticeActivity.class);
							intent0.putExtra("practiceType", CommonConstants.PracticeType.INIT);
							intent0.putExtra("orderReqType", CommonConstants.OrderReqType.PRACTICE);
							intent0.putExtra("branch_id", "0");
							// class_id 等同于sectionid
							intent0.putExtra("class_id", section_id);
							intent0.putExtra("section_id", section_id);

							startActivity(intent0);
						}

					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						ToastUtils.showToast(ResultOfPractiseActivity.this,
								"初始化试卷出错");
					}
				});
	}
}
