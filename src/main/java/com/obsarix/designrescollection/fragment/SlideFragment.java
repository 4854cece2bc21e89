/*
 * Builds and runs the main screen's side menu. onCreateView inflates frag_main_slidemenu once and
 * gives each view it looks up the shared mOnClickListener. Each onResume, and each refreshView
 * call, reloads the nickname, avatar, branch name and paid level from UserInfoKeeper into those
 * views. The listener switches on the clicked view's id to open an activity, clear the image cache
 * or start the logout dialog. Confirming logout clears the stored user and saved login values,
 * opens LoginActivity in a fresh task and finishes the host activity.
 */
package com.obsarix.designrescollection.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obsarix.bdcodehelper.utils.DialogUtils;
import com.obsarix.bdcodehelper.utils.ToastUtils;
import com.obsarix.bdcodehelper.view.CircleImageView;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.activity.AboutActivity;
import com.obsarix.designrescollection.activity.FeedBackActivity;
import com.obsarix.designrescollection.activity.LoginActivity;
import com.obsarix.designrescollection.activity.MsgCenterActivity;
import com.obsarix.designrescollection.activity.MyOrderListActivity;
import com.obsarix.designrescollection.activity.PayCourseInfoActivity;
import com.obsarix.designrescollection.activity.SelectBankActivity;
import com.obsarix.designrescollection.activity.SettingActivity;
import com.obsarix.designrescollection.activity.UserCenterActivity;
import com.obsarix.designrescollection.base.BaseApplication;
import com.obsarix.designrescollection.base.BaseFragment;
import com.obsarix.designrescollection.constants.Consts;
import com.obsarix.designrescollection.entity.UserInfo;
import com.obsarix.designrescollection.net.GlideHelper;
import com.obsarix.designrescollection.utils.SharePerenceUitl;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.x;

public class SlideFragment extends BaseFragment implements
		Consts.ICallbackListener {

	/**
	 * Inflated once and kept for the fragment's lifetime, so later onCreateView calls return the
	 * same view tree without looking up the child views again.
	 */
	private View rootView;

	private CircleImageView imageHeadIcon;
	private TextView txt_account_name;
	private TextView txt_account_time;
	private TextView txt_balance;
	private TextView txt_current_subject;
	private TextView txt_subject_name;
	private TextView txt_feedback;
	private TextView txt_message;
	private TextView txt_clean_cache;
	private TextView txt_about;
	private TextView txt_logout;
	private Button btn_subject_buy;

	/**
	 * Refilled from UserInfoKeeper on every initData, so it reflects whatever user was current at
	 * the last resume or refresh.
	 */
	private UserInfo currentUser;

	private TextView txt_myorder;
	private TextView txt_setting;

	/**
	 * Each name is passed as both key arguments to SharePerenceUitl.setUserValueByKey on logout;
	 * that call writes an empty string under it.
	 */
	public String LOGIN_USERNAME = "login_username";
	public String LOGIN_PASSWORD = "login_password";

	/**
	 * Skips loading when initData has not yet set a user; otherwise GlideHelper loads the avatar
	 * from the user's logo URL into the round image.
	 */
	private void showUserAvatar() {
		if (currentUser != null) {
			GlideHelper.showAvatar(getActivity(),currentUser.getLogo_url(),imageHeadIcon);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			// No parent is passed, so the view is not attached here; the caller attaches the
			// returned view.
			rootView = inflater.inflate(R.layout.frag_main_slidemenu, null);
			initView();
		}
		return rootView;
	}

	public void initView() {
		imageHeadIcon = (CircleImageView) rootView
				.findViewById(R.id.image_head);
		imageHeadIcon.setOnClickListener(mOnClickListener);
		txt_account_name = (TextView) rootView
				.findViewById(R.id.txt_account_name);
		txt_balance = (TextView) rootView.findViewById(R.id.txt_balance);
		txt_account_time = (TextView) rootView
				.findViewById(R.id.txt_account_time);
		txt_current_subject = (TextView) rootView
				.findViewById(R.id.txt_current_subject);
		txt_subject_name = (TextView) rootView
				.findViewById(R.id.txt_subject_name);
		txt_feedback = (TextView) rootView.findViewById(R.id.txt_feedback);
		txt_message = (TextView) rootView.findViewById(R.id.txt_message);
		txt_clean_cache = (TextView) rootView
				.findViewById(R.id.txt_clean_cache);
		txt_about = (TextView) rootView.findViewById(R.id.txt_about);
		txt_logout = (TextView) rootView.findViewById(R.id.txt_logout);
		btn_subject_buy = (Button) rootView.findViewById(R.id.btn_subject_buy);
		txt_myorder = (TextView) rootView.findViewById(R.id.txt_myorder);
		txt_setting = (TextView) rootView.findViewById(R.id.txt_setting);

		txt_account_name.setOnClickListener(mOnClickListener);
		txt_balance.setOnClickListener(mOnClickListener);
		txt_account_time.setOnClickListener(mOnClickListener);
		txt_current_subject.setOnClickListener(mOnClickListener);
		txt_subject_name.setOnClickListener(mOnClickListener);
		txt_feedback.setOnClickListener(mOnClickListener);
		txt_message.setOnClickListener(mOnClickListener);
		txt_clean_cache.setOnClickListener(mOnClickListener);
		txt_about.setOnClickListener(mOnClickListener);
		btn_subject_buy.setOnClickListener(mOnClickListener);
		txt_setting.setOnClickListener(mOnClickListener);
		txt_logout.setOnClickListener(mOnClickListener);
		txt_myorder.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so nickname, avatar, branch and level are current again after
		// returning from activities opened here, such as the purchase or user center screens.
		initData();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initData() {
		// 初始化成员变量
		currentUser = UserInfoKeeper.getCurrentUser();

		// Falls back to the person info's nickname only when the current user has none, and writes
		// it into currentUser so later reads see it.
		if (TextUtils.isEmpty(currentUser.getUser_nick())
				&& UserInfoKeeper.getPersonInfo() != null) {
			String personInfo = UserInfoKeeper.getPersonInfo().getUser_nick();
			currentUser.setUser_nick(personInfo);
		}
		txt_account_name.setText(currentUser.getUser_nick());
		showUserAvatar();
		String projectName = UserInfoKeeper.getBranchInfo().getBranch_name();
		txt_subject_name.setText(projectName);
		String subjectLevel = currentUser.getUser_level();
		// For example, level "3" hides the buy button and shows the full-paid label, level "2"
		// shows it with the partly-paid label, and any other value, null included, shows it with
		// the ordinary-user label.
		if ("3".equals(subjectLevel)) {
			btn_subject_buy.setVisibility(View.GONE);
			txt_balance.setText("全付费用户");
		} else if ("2".equals(subjectLevel)) {
			btn_subject_buy.setVisibility(View.VISIBLE);
			txt_balance.setText("部分付费用户");
		} else {
			txt_balance.setText("普通用户");
			btn_subject_buy.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refreshView() {
		// Same path as onResume, for callers that push a refresh while the fragment stays visible.
		initData();
	}

	/**
	 * Private overload taking a class; the click handler's calls that pass a Class resolve to it,
	 * while calls with a prepared Intent go to the fragment's own startActivity.
	 */
	private void startActivity(Class<?> activity) {
		Intent intent = new Intent(getActivity(), activity);
		startActivity(intent);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// This case and txt_current_subject open the same screen with the same isFrom extra of
			// 2.
			case R.id.txt_subject_name:
				Intent intent =  new Intent(getActivity(), SelectBankActivity.class);
				intent.putExtra("isFrom", 2);
				startActivity(intent);
				break;
			case R.id.image_head:
				startActivity(UserCenterActivity.class);
				break;
			case R.id.btn_subject_buy:
				startActivity(PayCourseInfoActivity.class);
				break;
			case R.id.txt_current_subject:
				Intent intent2 =  new Intent(getActivity(), SelectBankActivity.class);
				intent2.putExtra("isFrom", 2);
				startActivity(intent2);
				break;
			case R.id.txt_myorder:
				startActivity(MyOrderListActivity.class);
				break;
			case R.id.txt_feedback:
				startActivity(FeedBackActivity.class);
				break;
			case R.id.txt_message:
				startActivity(MsgCenterActivity.class);
				break;
			case R.id.txt_about:
				startActivity(AboutActivity.class);
				break;
			case R.id.txt_logout:
				// Only shows the confirmation dialog; nothing is cleared unless the user confirms.
				onBack();
				break;
			case R.id.txt_setting:
				startActivity(SettingActivity.class);
				break;
			case R.id.txt_clean_cache:
				// The cache is the question pictures that x.image() keeps in memory and on disk.
				x.image().clearMemCache();
				x.image().clearCacheFiles();
				// The toast shows right after both clear calls are made.
				ToastUtils.showToast(getActivity(), "清除缓存成功");
				break;
			}
		}
	};

	/**
	 * The last argument false is passed through to DialogUtils unchanged.
	 */
	public void onBack() {
		DialogUtils.showYesNoDialog(getActivity(), "是否要退出此次登录？", "取消", "确认",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag of the clicked button is read as the dialog that holds it and
						// dismissed; nothing else is cleared.
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clears the in-memory user first, then the application instance's
						// mTencent login, then the two saved login values, before any navigation
						// happens.
						UserInfoKeeper.logout();
						BaseApplication.getInstance().mTencent.logout(getActivity());
						SharePerenceUitl.setUserValueByKey(getActivity(), LOGIN_USERNAME, LOGIN_USERNAME,
								"");
						SharePerenceUitl.setUserValueByKey(getActivity(), LOGIN_PASSWORD, LOGIN_PASSWORD,
								"");
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						// CLEAR_TASK together with NEW_TASK removes the existing back stack, so
						// pressing back on the login screen cannot return to the logged-out
						// screens.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						// The hosting activity is finished explicitly as well, after the login
						// screen has been started.
						getActivity().finish();
					}
				}, false);
	}
}
