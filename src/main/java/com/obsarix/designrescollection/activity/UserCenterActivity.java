/*
 * Shows the signed-in user's profile summary (avatar, nickname, phone number and paid level) and
 * routes taps to the profile, avatar, password and paid-level screens, plus a confirmed logout.
 * onCreate only sets the back title, while onResume reloads the user from UserInfoKeeper on every
 * visit, so changes made on the child screens appear on return. Logout clears the stored
 * credentials, the keeper session and the QQ session, then starts LoginActivity in a fresh task.
 */
package com.obsarix.designrescollection.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsarix.bdcodehelper.utils.DialogUtils;
import com.obsarix.bdcodehelper.view.CircleImageView;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.BaseApplication;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.UserInfo;
import com.obsarix.designrescollection.net.GlideHelper;
import com.obsarix.designrescollection.utils.SharePerenceUitl;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人中心页面
 */
@ContentView(R.layout.activity_user_center)
public class UserCenterActivity extends CommonActivity {

	/**
	 * Text is derived in initData from the user's level string, as described in the comment below.
	 */
	@ViewInject(R.id.txt_user_level)
	private TextView txt_user_level;
	// 用户级别1非付费用户 2部分付费用户 3全付费用户

	@ViewInject(R.id.txt_phone_num)
	private TextView txt_phone_num;

	@ViewInject(R.id.txt_username)
	private TextView txt_username;

	@ViewInject(R.id.image_head)
	private CircleImageView image_head;
	@ViewInject(R.id.ll_user_head)
	private RelativeLayout ll_user_head;

	@ViewInject(R.id.ll_user_info)
	private RelativeLayout ll_user_info;
	@ViewInject(R.id.ll_user_level)
	private RelativeLayout ll_user_level;
	@ViewInject(R.id.ll_user_pwd)
	private RelativeLayout ll_user_pwd;
	@ViewInject(R.id.ll_user_phonenum)
	private RelativeLayout ll_user_phonenum;
	@ViewInject(R.id.btn_logout)
	private Button btnLogout;

	/**
	 * Replaced from UserInfoKeeper on every onResume, so it always reflects the latest cached
	 * user.
	 */
	private UserInfo currentUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate lets edits made in UserInfoActivity or
		// UserHeadPortraitActivity show when the user comes back.
		initData();
	}

	private void initData() {
		currentUser = UserInfoKeeper.getCurrentUser();
		String subjectLevel = currentUser.getUser_level();

		// 界面上显示头像
		showUserAvatar();

		txt_username.setText(currentUser.getUser_nick());
		txt_phone_num.setText(currentUser.getUser_mobile());

		// Calling equals on the literal means a null level reaches the else branch without a
		// NullPointerException: "2" gives partial paid, "3" gives full paid, and anything else,
		// including null, gives ordinary user.
		if ("2".equals(subjectLevel)){
			txt_user_level.setText("部分付费用户");
		}else if("3".equals(subjectLevel)){
			txt_user_level.setText("全付费用户");
		}else{
			txt_user_level.setText("普通用户");
		}

	}

	/**
	 * 界面上显示头像
	 */
	private void showUserAvatar() {
		if (currentUser != null) {
			txt_username.setText(currentUser.getUser_nick());
			GlideHelper.showAvatar(this, currentUser.getLogo_url(), image_head);
		}
	}

	private void initView() {
		initBackTitle("个人中心");
	}

	@Event(type = View.OnClickListener.class, value = { R.id.ll_user_level,
			R.id.ll_user_info, R.id.ll_user_head, R.id.ll_user_pwd,
			R.id.ll_user_phonenum, R.id.btn_logout })
	private void clickMethod(View v) {
		// Dispatches on the view id. ll_user_phonenum is registered in @Event but has no case, so
		// it lands in default.
		switch (v.getId()) {
		case R.id.ll_user_level:
			// 用户级别
			intent2Activity(PayCourseInfoActivity.class);
			break;
		case R.id.ll_user_info:
			// 个人资料
			intent2Activity(UserInfoActivity.class);
			break;
		case R.id.ll_user_head:
			// 修改头像
			intent2Activity(UserHeadPortraitActivity.class);
			break;
		case R.id.ll_user_pwd:
			// 修改密码
			Intent intent = new Intent(UserCenterActivity.this,
					ForgetPwdStep1Activity.class);
			// The password screen is opened with the extra titleIndex set to "modifypwd".
			intent.putExtra("titleIndex", "modifypwd");
			startActivity(intent);

			break;
		case R.id.btn_logout:
			// 退出
			onBack();
			break;

		default:
			break;
		}
	}

	/**
	 * 退出
	 */
	public void onBack() {

		// Cancel is the left button and confirm the right; the trailing false is passed through to
		// DialogUtils.
		DialogUtils.showYesNoDialog(this, "是否要退出此次登录？", "取消", "确认",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cancel listener casts the clicked view's tag to Dialog, so it
						// depends on the button carrying its dialog as the tag.
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The saved login name and password are overwritten with empty strings, so
						// the next start has no saved credentials.
						SharePerenceUitl.setUserValueByKey(
								UserCenterActivity.this, LOGIN_USERNAME,
								LOGIN_USERNAME, "");

						SharePerenceUitl.setUserValueByKey(
								UserCenterActivity.this, LOGIN_PASSWORD,
								LOGIN_PASSWORD, "");

						UserInfoKeeper.logout();
						// The Tencent (QQ) session held by the application object is ended too, so
						// both login channels are signed out.
						BaseApplication.getInstance().mTencent
								.logout(UserCenterActivity.this);// QQ
						Intent intent = new Intent(UserCenterActivity.this,
								LoginActivity.class);
						// NEW_TASK together with CLEAR_TASK removes every activity in the task, so
						// Back on the login screen cannot return to logged-in pages; finish() then
						// closes this one as well.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						UserCenterActivity.this.finish();
					}
				}, false);
	}

}
