/*
 * Second step of password recovery. It takes a new password, hashes it with MD5 and sends it with
 * the user id and token of the user that step 1 stored in UserInfoKeeper. A non-zero result shows
 * a success toast and closes the screen. A refusal or an error shows a failure toast.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.MD5Util;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_forget_step2)
public class ForgetPwdStep2Activity extends CommonActivity {

    @ViewInject(R.id.rl_titlebar)
    private View rootTitleView;

    @ViewInject(R.id.et_reset)
    private EditText et_reset;

    @ViewInject(R.id.btn_ok)
    private Button btn_ok;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initBackTitle("忘记密码", rootTitleView);
    }

    private void initData() {
        String phoneNum = getIntent().getStringExtra("");
    }

    @Event(value = {R.id.btn_ok},type = View.OnClickListener.class)
    private void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:// 开始修改
                resetPwd();
                break;
        }
    }

    private void resetPwd() {
        String pwd = et_reset.getText().toString().trim();
        // The trimmed password must have at least 6 characters. For example, "abc12" has 5 and is
        // rejected with a toast, and nothing is sent.
        if (TextUtils.isEmpty(pwd)||pwd.length() < 6) {
            Toast.makeText(ForgetPwdStep2Activity.this, "请重置密码，不少于6位", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            // getCurrentUser holds the user that step 1's checkMobile stored before starting this
            // screen.
            String userId = UserInfoKeeper.getCurrentUser().getUser_id();
            String userToken = UserInfoKeeper.getToken();
            // Only the MD5 hash is sent to the server, not the plain password.
            pwd = MD5Util.getMD5Code(pwd);
            Observable<BaseEntity> observable = HttpRequest.getApiService().retPwd(userId,pwd,userToken);
            ObservableDecorator.decorate(observable)
                    .subscribe(new SimpleSubscriber<BaseEntity>(ForgetPwdStep2Activity.this) {
                        @Override
                        public void onNext(BaseEntity entity) {
                            super.onNext(entity);
                            dismissProgressDialog();
                            // Result 0 is a refusal and reuses onError, so the user sees the same
                            // failure toast as for a network error.
                            if (entity.getResult() == 0) {
                                onError(new Throwable(entity.getErr_msg()));
                            } else {
                                showToast("修改成功");
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            dismissProgressDialog();
                            showToast("修改失败");
                        }
                    });
        }
    }

}
