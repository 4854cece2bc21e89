/*
 * First step of password recovery: the user enters a phone number, asks for an SMS code and
 * submits the code for checking. Tapping the code button validates the number and requests the
 * SMS. On success it starts a 60-second countdown that keeps the button disabled. The OK button
 * validates both fields and calls checkMobile. When the server accepts the code, the returned user
 * is stored in UserInfoKeeper before ForgetPwdStep2Activity starts, since step 2 reads that user
 * to send the new password. The titleIndex extra switches the screen title to modify-password.
 */
package com.obsarix.designrescollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.AppUtils;
import com.obsarix.bdcodehelper.utils.StringUtils;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.ForgotRsp;
import com.obsarix.designrescollection.entity.Response.SmsCodeRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_forget_step1)
public class ForgetPwdStep1Activity extends CommonActivity {

    /**
     * Tick length and total countdown time in milliseconds, giving 60 ticks of one second.
     */
    private static final long COUNT_DOWN_INTERVAL = 1000;
    private static final long TOTCAL_TIME = 60000;

    @ViewInject(R.id.rl_titlebar)
    private View rootTitleView;

    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_password)
    private EditText et_password;

    @ViewInject(R.id.btn_ok)
    private Button btn_ok;
    @ViewInject(R.id.tx_vercode)
    private TextView tx_vercode;

    /**
     * Only the exact value "modifypwd" changes the title. Null or any other value keeps the
     * forgot-password title.
     */
    private String titleIndex;
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
            titleIndex = getIntent().getStringExtra("titleIndex");
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating the text view after the screen is gone. timer stays
        // null if no code was ever sent.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initView() {
        if("modifypwd".equals(titleIndex)){
            initBackTitle("修改密码", rootTitleView);
        } else {
            initBackTitle("忘记密码", rootTitleView);
        }

    }

    /**
     * 开始60s倒计时
     */
    private void startCountDown() {
        showToast("短信验证码发送成功");
        tx_vercode.setText("60秒");
        // The button stays disabled until onFinish, so no new request can start while a countdown
        // runs and only one timer is live at a time.
        tx_vercode.setEnabled(false);

        timer = new CountDownTimer(TOTCAL_TIME, COUNT_DOWN_INTERVAL) {

            @Override
            public void onTick(long l) {
                // Remaining milliseconds are floored to whole seconds. With 59,400 ms left, 59400
                // / 1000 = 59, shown as "59秒".
                String restTime = (int) (l / COUNT_DOWN_INTERVAL) + "秒";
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

    private void next() {
        String username = et_phone.getText().toString().trim();
        // Checks run in order and stop at the first failure: empty phone, bad phone format, then
        // empty code. The server is asked only when all of them pass.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(ForgetPwdStep1Activity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!StringUtils.isMobileNO(username)) {
            Toast.makeText(ForgetPwdStep1Activity.this, "请输入合法手机号", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String vercode = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(vercode)) {
            Toast.makeText(ForgetPwdStep1Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        checkMobile();
    }

    private void toValidateStep2() {

        Intent intent = new Intent(this,ForgetPwdStep2Activity.class);
        startActivity(intent);
        // finish drops this step from the back stack, so pressing back in step 2 does not return
        // here.
        finish();
    }


    @Event(value = {R.id.tx_vercode,R.id.btn_ok},type = View.OnClickListener.class)
    private void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.tx_vercode:// 重发验证码
                resendSmsCode();
                break;
            case R.id.btn_ok:// 开始修改
                next();
                break;
        }
    }

    /**
     * 重发短信验证码
     */
    private void resendSmsCode() {

        String phoneNum = et_phone.getText().toString();

        if (!StringUtils.isMobileNO(phoneNum)) {
            Toast.makeText(this, "请输入合法手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        Observable<SmsCodeRsp> observable = HttpRequest.getApiService().getSmsCode(phoneNum, "1");

        ObservableDecorator.decorate(observable)
                .subscribe(new SimpleSubscriber<SmsCodeRsp>(ForgetPwdStep1Activity.this) {

                    @Override
                    public void onNext(SmsCodeRsp entity) {
                        super.onNext(entity);

                        // Result 0 is a refusal and goes to onError. Any other value counts as
                        // sent and starts the countdown.
                        if (entity.getResult() == 0) {
                            onError(new Throwable(entity.getErr_msg()));
                        } else {
                            startCountDown();
                            Log.e(TAG, String.valueOf(entity.getResult()));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        showToast("短信验证码获取失败");
                    }
                });
    }

    // 检测手机号是否可用
    private void checkMobile() {

        String phoneNum = et_phone.getText().toString();
        showProgressDialog();
        // The phone number, the device IMEI and the trimmed code are sent together for the server
        // to check.
        Observable<ForgotRsp> observable = HttpRequest.getApiService().checkMobile(phoneNum,AppUtils.getIMEI(this),
                et_password.getText().toString().trim());
        ObservableDecorator.decorate(observable)
                .subscribe(new SimpleSubscriber<ForgotRsp>(ForgetPwdStep1Activity.this) {

                    @Override
                    public void onNext(ForgotRsp entity) {
                        super.onNext(entity);
                        dismissProgressDialog();
                        if (entity.getResult() == 0) {
                            onError(new Throwable(entity.getErr_msg()));
                        } else {
                            // The user must be stored before moving on, because step 2 takes the
                            // user id from UserInfoKeeper.
                            UserInfoKeeper.setCurrentUser(entity.getUser_info());
                            toValidateStep2();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        dismissProgressDialog();
                        // a refusal tells its reason, e.g. "验证码错误"
                        showToast(TextUtils.isEmpty(throwable.getMessage()) ? "修改失败" : throwable.getMessage());
                    }
                });
    }
}
