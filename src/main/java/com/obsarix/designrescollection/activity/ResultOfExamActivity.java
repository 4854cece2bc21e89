/*
 * Shows an exam's outcome from values passed in the intent: score, time used, and question, answer
 * and error counts. The counts become right, wrong and not-done fractions for a three-slice pie
 * chart and its legend. Three buttons lead on from here. The first opens the wrong-question list,
 * the second resumes practice on the same class, and the third retakes the exam with the same
 * class and time.
 */
package com.obsarix.designrescollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsarix.bdcodehelper.view.PieChartView;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.constants.CommonConstants;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_result_exam)
public class ResultOfExamActivity extends CommonActivity {

	@ViewInject(R.id.pieview)
	private PieChartView pieview;
	@ViewInject(R.id.layout_check_error)
	private LinearLayout layout_check_error;
	@ViewInject(R.id.layout_check_nodone)
	private LinearLayout layout_check_nodone;
	@ViewInject(R.id.layout_check_again)
	private LinearLayout layout_check_again;
	@ViewInject(R.id.tv_score)
	private TextView tv_score;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;

	@ViewInject(R.id.txt_right_subject)
	private TextView txt_right_subject;
	@ViewInject(R.id.txt_error_subject)
	private TextView txt_error_subject;
	@ViewInject(R.id.txt_nodone_subject)
	private TextView txt_nodone_subject;

	private String exam_time;
	private String time_used;
	private String question_num;
	private String answer_num;
	private String err_num;
	private String class_id;

	private String score;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initIntent must run before initData, because initData parses the count strings that
		// initIntent stores.
		initView();
		initIntent();
		initData();
	}

	private void initView() {
		initBackTitle("考试成绩");
	}

	private void initIntent() {
		exam_time = getIntent().getStringExtra("exam_time");
		time_used = getIntent().getStringExtra("time_used");
		question_num = getIntent().getStringExtra("question_num");
		answer_num = getIntent().getStringExtra("answer_num");
		err_num = getIntent().getStringExtra("err_num");
		class_id = getIntent().getStringExtra("class_id");
		score = getIntent().getStringExtra("score");

		tv_score.setText(score+"分");
		tv_time.setText(getString(R.string.exam_use_time, time_used));
	}

	private void initData() {
		// Each count arrives as a string and is parsed here.
		int question_num_int = Integer.valueOf(question_num);
		int answer_num_int = Integer.valueOf(answer_num);
		int err_num_int = Integer.valueOf(err_num);

		// This guard avoids dividing by zero. With zero questions, the chart and legend are left
		// unset.
		if(question_num_int>0){
			// The float cast applies to the numerator, so the division is not integer division.
			// For example, 20 questions, 15 answered and 3 wrong give right 12/20 = 0.6, wrong
			// 0.15 and not done 5/20 = 0.25, which sum to 1.
			float  right_f = (float) (answer_num_int-err_num_int)/question_num_int,
					wrong_f = (float) err_num_int/question_num_int,
					no_f = (float) (question_num_int-answer_num_int)/question_num_int;

			txt_right_subject.setText(getString(R.string.pie_right_subject, (answer_num_int-err_num_int)+""));
			// The error count is passed as the original string, while the other two counts are
			// computed and turned back into strings.
			txt_error_subject.setText(getString(R.string.pie_error_subject, err_num));
			txt_nodone_subject.setText(getString(R.string.pie_nodone_subject, (question_num_int-answer_num_int)+""));

			List<PieChartView.PieData> pieDatas = new ArrayList<PieChartView.PieData>();
			// Each slice takes a label of "1", its fraction and a color resource, in the order
			// right, wrong, not done.
			PieChartView.PieData pieData1 = new PieChartView.PieData("1", right_f, R.color.pie_right_bg);
			PieChartView.PieData pieData2 = new PieChartView.PieData("1", wrong_f, R.color.pie_error_bg);
			PieChartView.PieData pieData3 = new PieChartView.PieData("1", no_f, R.color.pie_notdone_bg);
			pieDatas.add(pieData1);
			pieDatas.add(pieData2);
			pieDatas.add(pieData3);
			pieview.setPieDataList(pieDatas);
		}
	}


	@Event(value = { R.id.layout_check_error, R.id.layout_check_nodone,
			R.id.layout_check_again}, type = View.OnClickListener.class)
	private void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.layout_check_error:
			Intent intent = new Intent(this,
					MyFavorListActivity.class);
			// The list screen is told to show the user's wrong questions.
			intent.putExtra("userClassType", CommonConstants.UserClassType.WRONG);
			startActivity(intent);
			break;
		// 查看未做题: the paper's questions from the first one not answered
		case R.id.layout_check_nodone:
			Intent intent2 = new Intent(this, PracticeActivity.class);
			// CONTINUE mode resumes the paper, with the class id passed as both class_id and
			// section_id.
			intent2.putExtra("practiceType", CommonConstants.PracticeType.CONTINUE);
			intent2.putExtra("orderReqType", CommonConstants.OrderReqType.PRACTICE);
			intent2.putExtra("branch_id", "0");
			intent2.putExtra("class_id", class_id);
			intent2.putExtra("section_id", class_id);
			startActivity(intent2);
			break;
		case R.id.layout_check_again:
			Intent intent1 = new Intent(this,
					ExamActivity.class);
			intent1.putExtra("class_id",class_id);
			// The retake reuses the class id and exam time received by this screen.
			intent1.putExtra("exam_time",exam_time);
			startActivity(intent1);
			break;
		}
	}
}
