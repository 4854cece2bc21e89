/*
 * Shows one note in full: the question's title, answer and description, plus the user's own
 * remark. The question id comes from the question_id intent extra, which MyNoteListActivity sets
 * from the tapped row. getremarkall fetches the note for that id with the user id and token. A
 * successful response fills the four text views from its remark_info.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.RemarkInfoRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_note_detail)
public class NoteDetailActivity extends CommonActivity {

	@ViewInject(R.id.rl_titlebar)
	private View rootTitleView;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_answer)
	private TextView tv_answer;
	@ViewInject(R.id.tv_anyn)
	private TextView tv_anyn;
	@ViewInject(R.id.tv_note)
	private TextView tv_note;
	private String question_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	private void initView() {
		initBackTitle("笔记详情", rootTitleView);
	}

	private void initData() {
		// Read in initData just before the request so that getremarkall sends it; without the
		// extra it is null.
		question_id = getIntent().getStringExtra("question_id");
		getremarkall();

	}

	/**
	 * 获取笔记详情
	 */
	private void getremarkall() {
		showProgressDialog();
		Observable<RemarkInfoRsp> getremarkallRspObs = HttpRequest.getApiService()
				.getremarkall(UserInfoKeeper.getCurrentUser().getUser_id(),
						UserInfoKeeper.getToken(), question_id);
		ObservableDecorator.decorate(getremarkallRspObs).subscribe(new SimpleSubscriber<RemarkInfoRsp>(this) {
			@Override
			public void onNext(RemarkInfoRsp base) {
				super.onNext(base);
				dismissProgressDialog();
				// On result 0 the dialog is closed and the four views keep the contents they had
				// from the layout; no message is shown.
				if (base.getResult() == 0) {

				} else {
					tv_title.setText(base.getRemark_info().getQuestion_title());
					tv_answer.setText(base.getRemark_info().getQuestion_answer());
					tv_anyn.setText(base.getRemark_info().getQuestion_description());
					tv_note.setText(base.getRemark_info().getRemark());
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
