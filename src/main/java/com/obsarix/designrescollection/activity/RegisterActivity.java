/*
 * Registers a user from a phone number, an SMS code and a password. Tapping the code label checks
 * the number, asks the server for an SMS code and, on success, starts a 60-second countdown that
 * keeps the label disabled. The next button runs submit, which validates the inputs into fields
 * that register then reads. A successful registration stores the returned user, opens
 * UserAreaActivity and closes this screen. The timer is cancelled in onDestroy.
 */
package com.obsarix.designrescollection.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.AppUtils;
import com.obsarix.bdcodehelper.utils.MD5Util;
import com.obsarix.bdcodehelper.utils.StringUtils;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.RegistRsp;
import com.obsarix.designrescollection.entity.Response.SmsCodeRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends CommonActivity {

	@ViewInject(R.id.rl_titlebar)
	private View rootTitleView;
	@ViewInject(R.id.btn_next)
	private Button btn_next;
	@ViewInject(R.id.tx_vercode)
	private TextView tx_vercode;
	@ViewInject(R.id.et_vercode)
	private EditText et_vercode;
	@ViewInject(R.id.et_username)
	private EditText et_username;
	@ViewInject(R.id.et_password)
	private EditText et_password;

	/**
	 * submit fills phone, password and vercode before it calls register, which sends these fields,
	 * so register must not run before validation.
	 */
	private String phone;// 注册用户名
	private String password;// 注册密码
	private String vercode;
	private CountDownTimer timer;

	/**
	 * 验证码倒计时总时间（单位：毫秒）
	 */
	private static final long TOTCAL_TIME = 60 * 1000L;
	/**
	 * 验证码倒计时间隔时间（单位：毫秒）
	 */
	private static final long COUNT_DOWN_INTERVAL = 1000L;

	/**
	 * This tag is used only for logging the SMS result code.
	 */
	private String TAG = "OkHttp:";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled so that no tick or finish callback touches the label after the
		// activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void initView() {
		initBackTitle("注册", rootTitleView);
	}

	private void startCountDown() {
		tx_vercode.setText("60秒");
		// The label stays disabled for the whole countdown, so no new code can be requested until
		// onFinish enables it again.
		tx_vercode.setEnabled(false);
		// 开启倒计时并显示计时时间
		timer = new CountDownTimer(TOTCAL_TIME, COUNT_DOWN_INTERVAL) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates the milliseconds. For example, 59,800 ms left shows
				// "59秒".
				String restTime = millisUntilFinished / 1000 + "秒";
				tx_vercode.setText(restTime);
			}

			@Override
			public void onFinish() {
				tx_vercode.setText("重新获取");
				tx_vercode.setEnabled(true);
			}
		};
		timer.start();
	}

	/**
	 * The checks run in order: empty phone, invalid phone, empty code, empty password, then
	 * password length. The first one that fails shows its toast and stops, so register is never
	 * reached.
	 */
	private void submit() {
		// validate
		phone = et_username.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!StringUtils.isMobileNO(phone)){
			Toast.makeText(this, "请输入合法手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		vercode = et_vercode.getText().toString().trim();
		if (TextUtils.isEmpty(vercode)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请设置密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The password is measured after trimming. For example, " 12345 " has 5 characters, is
		// rejected, and needs at least 6.
		if(TextUtils.isEmpty(password) || password.length()<6){
			Toast.makeText(this, "请设置登录密码，不少于6位", Toast.LENGTH_SHORT).show();
			return;
		}

		register();
	}

	private void register() {
		showProgressDialog();
		// The password is sent only as its MD5 hash, together with the device IMEI, a fixed "1"
		// and the entered code.
		Observable<RegistRsp> observable = HttpRequest.getApiService().register(phone,
				MD5Util.getMD5Code(password),AppUtils.getIMEI(this), "1", vercode);
		ObservableDecorator.decorate(observable).subscribe(new SimpleSubscriber<RegistRsp>(this) {
			@Override
			public void onNext(RegistRsp registRsp) {
				super.onNext(registRsp);
				dismissProgressDialog();

				// A result of 0 is turned into onError with the server's message. onError then
				// dismisses the dialog and shows that message.
				if (registRsp.getResult() == 0) {
					onError(new Throwable(registRsp.getErr_msg()));
				} else {
					showToast("注册成功");
					// The user is stored before the next screen opens, and finish removes
					// registration from the back stack.
					UserInfoKeeper.setCurrentUser(registRsp.getUser_info());
					intent2Activity(UserAreaActivity.class);
					finish();
				}
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				dismissProgressDialog();
				// A null throwable or an empty message falls back to the generic "注册失败" toast.
				if(throwable != null && !TextUtils.isEmpty(throwable.getMessage())){
					showToast(throwable.getMessage());
				}else{
					showToast("注册失败");
				}
			}
		});
	}

	private void showRegistSuccessDialog() {
		// The dialog cannot be cancelled, so it closes only through its button, and that dismissal
		// opens MainActivity.
		new AlertDialog.Builder(this)
				.setMessage("注册成功，你可以在个人详情中修改或完善用户信息。")
				.setPositiveButton("确定", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						intent2Activity(MainActivity.class);
					}
				}).setCancelable(false).show();
	}

	@Event(value = { R.id.tx_vercode, R.id.btn_next }, type = View.OnClickListener.class)
	private void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.tx_vercode:
			resendSmsCode();
			break;
		case R.id.btn_next:
			submit();
			break;
		default:
			break;
		}
	}
	
	private void resendSmsCode(){
		// Unlike submit, this check reads the number untrimmed.
		String phoneNum = et_username.getText().toString();
        if(!StringUtils.isMobileNO(phoneNum)){
            Toast.makeText(this,"请输入合法手机号",Toast.LENGTH_SHORT).show();
            return;
        }
		Observable<SmsCodeRsp> observable = HttpRequest.getApiService().getSmsCode(phoneNum, "1");
		ObservableDecorator.decorate(observable).subscribe(new SimpleSubscriber<SmsCodeRsp>(this) {
			@Override
			public void onNext(SmsCodeRsp entity) {
				// The countdown starts only after the server reports success. A 0 result goes to
				// onError, which shows a fixed failure toast instead of the server text.
				if(entity.getResult() == 0){
					onError(new Throwable(entity.getErr_msg()));
				}else{
					startCountDown();
					Log.e(TAG, String.valueOf(entity.getResult()));
				}
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				showToast("短信验证码获取失败");
			}});
	}
}
