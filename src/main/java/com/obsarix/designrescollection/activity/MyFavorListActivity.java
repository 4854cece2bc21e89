/*
 * Lists either the user's favourites or their wrong-answer questions, grouped in an expandable
 * list, depending on the userClassType intent extra. That one value picks the titles, is given to
 * FavorExpandListAdapter, and is sent with the user id, token and branch id in getuserclasslist.
 * When the response arrives, the adapter gets the class list, the total count is shown and every
 * group is expanded. Tapping the all row opens PracticeActivity over the whole set.
 */
package com.obsarix.designrescollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.FavorExpandListAdapter;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.constants.CommonConstants;
import com.obsarix.designrescollection.entity.Response.UserClassListRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_my_favors)
public class MyFavorListActivity extends CommonActivity {

	@ViewInject(R.id.rl_titlebar)
	private View rootTitleView;
	@ViewInject(R.id.list_favor)
	private ExpandableListView list_favor;
	@ViewInject(R.id.all_favor)
	private LinearLayout all_favor;
	@ViewInject(R.id.tv_favor_all)
	private TextView tv_favor_all;
	@ViewInject(R.id.all_name)
	private TextView all_name;

	private FavorExpandListAdapter mAdapter;
	
	/**
	 * Read once from the intent in initView; it drives the titles, the request type and the
	 * practice extras in onClick, so it must be set before initData runs.
	 */
	private String userClassType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	private void initView() {
		userClassType = getIntent().getStringExtra("userClassType");
		// WRONG.equals also copes with a missing extra, so null falls through to the favourites
		// titles.
		initBackTitle(CommonConstants.UserClassType.WRONG.equals(userClassType) ? "我的错题" : "我的收藏", rootTitleView);

		all_name.setText(CommonConstants.UserClassType.WRONG.equals(userClassType) ? "所有错题" : "所有收藏"); 
		mAdapter = new FavorExpandListAdapter(this);
		list_favor.setAdapter(mAdapter);
		mAdapter.setUserClassType(userClassType);
		// Passing null removes the default expand/collapse arrow from group rows.
		list_favor.setGroupIndicator(null);

	}

	private void initData() {
		getuserclasslist(userClassType);
	}

	@Event({R.id.all_favor})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_favor: 
			// Practice only opens when the list has at least one group, so a tap on an empty or
			// not yet loaded list does nothing.
			if(mAdapter.getGroupCount()!=0) {
			Intent intent = new Intent(this,PracticeActivity.class);
			// Both extras use the same comparison as the titles: WRONG gives the wrong-answer
			// constants, and any other value, null included, gives the favourite ones.
			intent.putExtra("practiceType", CommonConstants.UserClassType.WRONG.equals(userClassType)
					? CommonConstants.PracticeType.WRONG_ALL : CommonConstants.PracticeType.FAVOR_ALL);
			intent.putExtra("orderReqType", CommonConstants.UserClassType.WRONG.equals(userClassType)
					? CommonConstants.OrderReqType.WRONG_ALL : CommonConstants.OrderReqType.FAVOR_ALL);
			intent.putExtra("branch_id", UserInfoKeeper.getBranchInfo().getBranch_id());
			intent.putExtra("class_id", "0"); // 所有收藏或错题传班级id为0
			startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取收藏/错题列表
	 * @param type
	 */
	private void getuserclasslist(String type) {
		showProgressDialog();
		Observable<UserClassListRsp> getuserclasslist = HttpRequest.getApiService().getuserclasslist(
				UserInfoKeeper.getCurrentUser().getUser_id(),
				UserInfoKeeper.getToken(), type, UserInfoKeeper.getBranchInfo().getBranch_id());
		ObservableDecorator.decorate(getuserclasslist).subscribe(new SimpleSubscriber<UserClassListRsp>(this) {
			@Override
			public void onNext(UserClassListRsp base) {
				super.onNext(base);
				dismissProgressDialog();
				// A result of 0 leaves both the count and the list as they were and tells why.
				if(base.getResult()==0) {
					showToast(base.getErr_msg());
				}else {
					tv_favor_all.setText(base.getAll_num());
					// The adapter gets the new list first so that getGroupCount in the loop below
					// counts the new groups and each of them is expanded.
					mAdapter.setClass_list(base.getClass_list());
					// 全展开
					for(int i = 0;i < mAdapter.getGroupCount();i++)
						list_favor.expandGroup(i); 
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
