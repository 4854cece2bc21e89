/*
 * Shows the user's profile details (nickname, area, address and user code), fetched from the
 * server on each resume. A successful response is cached in UserInfoKeeper and then rendered.
 * Tapping any of the four fields opens UserInfoEdit1Activity; because the fetch runs in onResume,
 * the edited values appear on return.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.PersonInfoRsp;
import com.obsarix.designrescollection.entity.UserInfo;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

/**
 * 个人资料
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends CommonActivity {
	@ViewInject(R.id.txt_province)
	private TextView txt_province;
	@ViewInject(R.id.txt_address)
	private TextView txt_address;
	@ViewInject(R.id.txt_userid)
	private TextView txt_userid;

	@ViewInject(R.id.txt_name)
	private TextView txt_name;

	private UserInfo currentUser;
	/**
	 * Holds the last successful response, which setPersonInfo reads, so it must be assigned before
	 * setPersonInfo runs.
	 */
	private PersonInfoRsp mPersonInfo;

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

	private void initData() {
		currentUser = UserInfoKeeper.getCurrentUser();
		// Refetching on every resume picks up changes saved on the edit screen.
		getPersionInfo();
	}

	private void initView() {
		initBackTitle("个人资料");
	}

	@Event(type = View.OnClickListener.class, value = { R.id.txt_name,
			R.id.txt_province, R.id.txt_address,R.id.txt_userid})
	private void clickMethod(View v) {
		// All four fields fall through to the same edit screen.
		switch (v.getId()) {
		case R.id.txt_name:
		case R.id.txt_province:
		case R.id.txt_address:
		case R.id.txt_userid:
			intent2Activity(UserInfoEdit1Activity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取个人用户资料
	 */
	private void getPersionInfo() {
		// The dialog is closed in onNext or onError, whichever the request ends with.
		showProgressDialog();
		String userId = UserInfoKeeper.getCurrentUser().getUser_id();
		String token = UserInfoKeeper.getToken();
		Observable<PersonInfoRsp> personObser = HttpRequest.getApiService()
				.getPersionInfo(userId, token);

		ObservableDecorator.decorate(personObser).subscribe(
				new SimpleSubscriber<PersonInfoRsp>(this) {
					@Override
					public void onNext(PersonInfoRsp personInfoRsp) {
						super.onNext(personInfoRsp);
						dismissProgressDialog();
						// A result of 0 signals a server-side failure and is sent to onError,
						// which shows the toast and leaves the fields unchanged.
						if (personInfoRsp.getResult() == 0) {
							onError(new Throwable(personInfoRsp.getErr_msg()));
						} else {
							mPersonInfo = personInfoRsp;
							// 用户资料存储类
							UserInfoKeeper.setPersonInfo(mPersonInfo);
							// 设置显示用户资料
							setPersonInfo();
						}
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						dismissProgressDialog();
						showToast("获取个人信息失败");
					}
				});
	}

	private void setPersonInfo() {
		// 用户地区
		String area = mPersonInfo.getUser_area();
		// 地址
		String address = mPersonInfo.getUser_address();
		// 用户姓名
		String name = mPersonInfo.getUser_nick();

		String userCode = mPersonInfo.getUser_code();

		// Only null becomes "未填写" (not filled in); an empty string from the server is shown as is,
		// leaving the field blank.
		txt_name.setText(name == null ? "未填写" : name);
		txt_address.setText(address == null ? "未填写" : address);
		txt_province.setText(area == null ? "未填写" : area);
		txt_userid.setText(userCode == null ? "未填写" : userCode);
	}
}
