/*
 * Lists the user's notes for the current branch and opens a note's details on tap. initView
 * attaches MyNoteListAdapter before initData starts getremarklist, whose response replaces the
 * adapter's remark list. A row click reads the question id from the row and passes it to
 * NoteDetailActivity as the question_id extra.
 */
package com.obsarix.designrescollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.MyNoteListAdapter;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.RemarkListRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_my_notes)
public class MyNoteListActivity extends CommonActivity {

	@ViewInject(R.id.rl_titlebar)
	private View rootTitleView;
	@ViewInject(R.id.list_mynotes)
	private ListView list_mynotes;

	private MyNoteListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	private void initView() {
		initBackTitle("我的笔记", rootTitleView);
		mAdapter = new MyNoteListAdapter(this);
		list_mynotes.setAdapter(mAdapter);
	}

	private void initData() {
		getremarklist();
	}
	
	@Event(value = R.id.list_mynotes, type = AdapterView.OnItemClickListener.class)
	private void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		// The question id comes from the tag on the row's tv_title view, not from the position.
		// The cast requires that tag to be a String, and a row without a tag passes null on to
		// NoteDetailActivity.
		String question_id = (String) view.findViewById(R.id.tv_title).getTag();
		Intent intent = new Intent(this,NoteDetailActivity.class);
		intent.putExtra("question_id", question_id);
		startActivity(intent);
	}

	/**
	 * 获取笔记列表
	 */
	private void getremarklist() {
		showProgressDialog();
		Observable<RemarkListRsp> getremarklistRspObs = HttpRequest.getApiService().getremarklist(UserInfoKeeper.getCurrentUser().getUser_id(),
						UserInfoKeeper.getToken(), UserInfoKeeper.getBranchInfo().getBranch_id());
		ObservableDecorator.decorate(getremarklistRspObs).subscribe(new SimpleSubscriber<RemarkListRsp>(this) {
			@Override
			public void onNext(RemarkListRsp base) {
				super.onNext(base);
				dismissProgressDialog();
				// On result 0 the dialog is closed and the list keeps whatever it showed, with no
				// message to the user.
				if(base.getResult()==0) {
					
				}else {
					mAdapter.setRemark_list(base.getRemark_list());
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
