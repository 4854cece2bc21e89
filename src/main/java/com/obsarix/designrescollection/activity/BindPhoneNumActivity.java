/*
 * Binds a phone number to the logged-in account. Tapping the code view checks the number, requests
 * an SMS code and, once the server accepts, starts a 60-second countdown that keeps the view
 * disabled. Tapping next checks the number and the code, then calls bindMobile. On success the
 * returned user is stored and startNext picks the next screen from the status: "1" also stores
 * branch info and opens MainActivity, "2" opens SelectBankActivity, and "4" opens
 * UserAreaActivity. This activity then finishes. A server result of 0 is handed to onError, and
 * onDestroy cancels any running timer.
 */
package com.obsarix.designrescollection.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.StringUtils;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.LoginRsp;
import com.obsarix.designrescollection.entity.Response.SmsCodeRsp;
import com.obsarix.designrescollection.entity.UserInfo;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_bindmobile)
public class BindPhoneNumActivity extends CommonActivity {
    /**
     * 60 000 ms in total with one tick every 1000 ms, so the label counts down about 60 times.
     */
    private static final long TOTCAL_TIME = 60 * 1000;
    private static final long COUNT_DOWN_INTERVAL = 1000;
    @ViewInject(R.id.et_username)
    private EditText et_username;
    // 验证码
    @ViewInject(R.id.et_vercode)
    private EditText et_vercode;
    @ViewInject(R.id.tx_vercode)
    private TextView tx_vercode;
    @ViewInject(R.id.btn_next)
    private Button btn_next;
    @ViewInject(R.id.rl_titlebar)
    private View rootTitleView;

    private String phone;
    /**
     * Set by submit and read by bindPhoneNum, so submit must run before any bind request.
     */
    private String vercode;
    /**
     * Kept so onDestroy can cancel it, and replaced by a new timer after each successful send.
     */
    private CountDownTimer downTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating views after the activity is gone.
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    private void initView() {
        initBackTitle("手机号绑定", rootTitleView);
    }

    private void startCountDown() {
        showToast("短信验证码发送成功");
        tx_vercode.setText("60秒");
        // Disabling the view blocks repeated send requests until onFinish enables it again.
        tx_vercode.setEnabled(false);
        downTimer = new CountDownTimer(TOTCAL_TIME,
                COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long time) {
                // The integer division truncates, so 59 420 ms left shows "59秒".
                String restTime = (int) (time / 1000) + "秒";
                tx_vercode.setText(restTime);
            }

            @Override
            public void onFinish() {
                tx_vercode.setText("重新获取");
                tx_vercode.setEnabled(true);
            }
        };
        downTimer.start();
    }

    private void submit() {
        final String phone = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The empty check comes first so an empty field gets its own message before the format
        // check.
        if (!StringUtils.isMobileNO(phone)) {
            Toast.makeText(this, "请输入合法手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        vercode = et_vercode.getText().toString().trim();
        if (TextUtils.isEmpty(vercode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        bindPhoneNum(phone);
    }

    private void bindPhoneNum(String phone) {
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String userToken = UserInfoKeeper.getToken();
        // Arguments go in the order user id, phone, token and code.
        Observable<LoginRsp> observable = HttpRequest.getApiService().bindMobile(userId,phone,userToken,vercode);
        showProgressDialog();
        ObservableDecorator.decorate(observable).subscribe(new SimpleSubscriber<LoginRsp>(this) {
            @Override
            public void onNext(LoginRsp loginRsp) {
                super.onNext(loginRsp);
                dismissProgressDialog();
                // A result of 0 means the server refused. It is routed through onError, which
                // shows err_msg, or a generic failure text when that message is empty.
                if (loginRsp.getResult() == 0) {
                    onError(new Throwable(loginRsp.getErr_msg()));
                } else {
                    showToast("绑定号码成功");
                    // 绑定成功后登录成功，进入判断
                    UserInfo loginUser = loginRsp.getUser_info();
                    // The new user is stored before startNext so the next screen reads the bound
                    // account.
                    UserInfoKeeper.setCurrentUser(loginUser);
                    String status = loginRsp.getStatus();
                    startNext(loginRsp,status);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissProgressDialog();
                // a refusal tells its reason, e.g. "验证码错误"
                showToast(TextUtils.isEmpty(throwable.getMessage()) ? "绑定号码失败" : throwable.getMessage());
            }
        });
    }

    @Event(value = {R.id.tx_vercode, R.id.btn_next},
            type = View.OnClickListener.class)
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tx_vercode:
                // 倒计时在验证码发出后由 resendSmsCode 开启
                resendSmsCode();
                break;
            case R.id.btn_next:
                submit();
                break;
            default:
                break;
        }
    }

    // 发送请求获取验证码
    private void resendSmsCode() {
        String phoneNum = et_username.getText().toString();
        if (!StringUtils.isMobileNO(phoneNum)) {
            Toast.makeText(this, "请输入合法手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        Observable<SmsCodeRsp> observable = HttpRequest.getApiService().getSmsCode(phoneNum, "1");
        ObservableDecorator.decorate(observable).subscribe(new SimpleSubscriber<SmsCodeRsp>(BindPhoneNumActivity.this) {
            @Override
            public void onNext(SmsCodeRsp entity) {
                super.onNext(entity);
                if (entity.getResult() == 0) {
                    onError(new Throwable(entity.getErr_msg()));
                } else {
                    // The countdown starts only after the server accepts, so a failed send leaves
                    // the view tappable for a retry.
                    startCountDown();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                showToast("短信验证码获取失败");
            }
        });
    }

    private void startNext(LoginRsp loginRsp,String status) {
        // Branch info is stored only for status "1". Any status other than 1, 2 or 4 opens
        // nothing, but finish still runs.
        if ("1".equals(status)) {
            UserInfoKeeper.setBranchInfo(loginRsp.getBranch_info());
            intent2Activity(MainActivity.class);
        } else if ("2".equals(status)) {
            intent2Activity(SelectBankActivity.class);
        } else if ("4".equals(status)) {
            intent2Activity(UserAreaActivity.class);
        }
        finish();
    }

    @Override
    public void intent2Activity(Class<? extends Activity> tarActivity) {
        Intent intent = new Intent(this, tarActivity);
        startActivity(intent);
    }
}
