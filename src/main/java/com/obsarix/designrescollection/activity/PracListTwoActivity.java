/*
 * Lists the sections of the class whose name and id arrive as intent extras, and starts work on
 * the one the user taps. The name titles the screen in onCreate, while the list is fetched again
 * on every onResume and handed to PracListTwoAdapter. A tap reads the Section stored on the row
 * and chooses one of three paths by its question and answer counts. A section with no questions
 * gets a toast. An unanswered section first has its exam set up on the server and then opens
 * PracticeActivity, and an answered one opens ResultOfPractiseActivity.
 */
package com.obsarix.designrescollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.ToastUtils;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.PracListTwoAdapter;
import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.constants.CommonConstants;
import com.obsarix.designrescollection.entity.Response.SectionListRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_prac_one)
public class PracListTwoActivity extends CommonActivity {

	@ViewInject(R.id.rl_titlebar)
	private View rootTitleView;
	@ViewInject(R.id.list_prac)
	private ListView list_prac;

	private PracListTwoAdapter mAdapter;

	private String class_name;
	private String class_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras must be read before initView, because initView uses class_name for the title.
		class_name = getIntent().getStringExtra("class_name");
		class_id = getIntent().getStringExtra("class_id");

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate requests the list again each time the screen
		// returns to the front, for example after coming back from a practice or result screen it
		// started.
		initData();
	}

	private void initView() {
		initBackTitle(class_name, rootTitleView);
		mAdapter = new PracListTwoAdapter(this);
		list_prac.setAdapter(mAdapter);
	}

	private void initData() {
		getSection(class_id);
	}

	private void getSection(String class_id) {
		// The dialog shown here is dismissed in both onNext and onError, so every outcome of the
		// request closes it.
		showProgressDialog();
		Observable<SectionListRsp> getSubRspObs = HttpRequest.getApiService().getquestionlist(
				UserInfoKeeper.getCurrentUser().getUser_id(),UserInfoKeeper.getToken(), class_id);
		ObservableDecorator.decorate(getSubRspObs).subscribe(new SimpleSubscriber<SectionListRsp>(this) {
			@Override
			public void onNext(SectionListRsp subjectListRsp) {
				super.onNext(subjectListRsp);
				dismissProgressDialog();

				// A result of 0 means failure. It is routed into onError with the server's
				// message, so the dialog is closed and SimpleSubscriber's error handling runs.
				if(subjectListRsp.getResult() == 0){
					onError(new Throwable(subjectListRsp.getErr_msg()));
				}else{
					mAdapter.setClass_list(subjectListRsp.getClass_list());
				}

			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				dismissProgressDialog();
			}});
	}

	/**
	 * Asks the server to set up an exam for the section, and opens PracticeActivity in INIT mode
	 * only when the result is not 0. Unlike getSection, it shows no progress dialog.
	 */
	private void initexam(final SectionListRsp.Section section){
		Observable<BaseEntity> initexamRspObs = HttpRequest.getApiService().initexam(
				UserInfoKeeper.getCurrentUser().getUser_id(),UserInfoKeeper.getToken(), section.getSection_id());
		ObservableDecorator.decorate(initexamRspObs).subscribe(new SimpleSubscriber<BaseEntity>(this) {
			@Override
			public void onNext(BaseEntity base) {
				super.onNext(base);
				if(base.getResult() == 0){
					ToastUtils.showToast(PracListTwoActivity.this, "初始化试卷出错");
				}else{
					Intent intent = new Intent(PracListTwoActivity.this, PracticeActivity.class);
					intent.putExtra("practiceType", CommonConstants.PracticeType.INIT);
					intent.putExtra("orderReqType", CommonConstants.OrderReqType.PRACTICE);
					intent.putExtra("branch_id","0");
					intent.putExtra("class_id",section.getSection_id());
					intent.putExtra("section_id",section.getSection_id());
					startActivity(intent);
				}
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
			}});
	}

	@Event(type = AdapterView.OnItemClickListener.class, value = R.id.list_prac)
	private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The Section is read from the tag of the row's tv_name view, not looked up by position. A
		// row without a tag ignores the click.
		SectionListRsp.Section section = (SectionListRsp.Section)view.findViewById(R.id.tv_name).getTag();
		if (section != null){
			// The counts are compared as strings. For example, question_num "10" with answer_num
			// "0" sets up a new exam, "10" with "4" opens the result page, and question_num "0"
			// only shows the toast.
			if ("0".equals(section.getQuestion_num())) {
				//没题目提示
				ToastUtils.showToast(this, "没有练习题目，无法开始练习");
			} else if("0".equals(section.getAnswer_num())){
				//未练习过跳转答题
				initexam(section);
			}else{
				//以前练习过跳转结果页
				Intent intent = new Intent(this, ResultOfPractiseActivity.class);
				// The result page gets the counts as strings, with the section id under both
				// class_id and section_id.
				intent.putExtra("branch_id","0");
				intent.putExtra("class_id",section.getSection_id());
				intent.putExtra("section_id",section.getSection_id());
				intent.putExtra("question_num",section.getQuestion_num());
				intent.putExtra("answer_num",section.getAnswer_num());
				intent.putExtra("err_num",section.getErr_num());
				startActivity(intent);
			}
		}
	}
}
