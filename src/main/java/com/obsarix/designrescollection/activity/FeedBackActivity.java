/*
 * Feedback screen. A title-bar button sends the trimmed text and the e-mail field to the feedback
 * API, and a counter under the text shows its length. A progress dialog runs during the request.
 * The screen closes on a result of 1, and shows a failure toast on a result of 0 or on a network
 * error.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

/**
 * 意见反馈: sends the user's text (up to 500 characters) and an optional e-mail address.
 */
@ContentView(R.layout.activity_feedback)
public class FeedBackActivity extends CommonActivity {

    @ViewInject(R.id.tv_limit)
    private TextView tv_limit;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.et_mail)
    private EditText et_mail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView uses the injected views, so it runs after super.onCreate.
        initView();
    }

    private void initView() {
        // The right-hand title text "发送" is the only way to trigger submit.
        initBackTitle("意见反馈").setRightText("发送").setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and shows the current length, for example "12/500字". It
                // only displays the count and does not cut the text.
                tv_limit.setText(s.length() + "/500字");
            }
        });
    }

    private void submit() {
        // The text is trimmed first, so input made only of whitespace counts as empty and is
        // rejected without a request.
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {// 内容为空
            showToast("内容不能为空");
            return;
        }
        // The e-mail is optional and is sent as it is, even when empty.
        String email = et_mail.getText().toString().trim();
        // The dialog is dismissed in both onNext and onError, so it closes whichever way the
        // request ends.
        showProgressDialog();
        // The user id and token come from UserInfoKeeper, and getCurrentUser() is dereferenced, so
        // this needs a logged-in user.
        Observable<BaseEntity> observable = HttpRequest.getApiService().feedback(
                UserInfoKeeper.getCurrentUser().getUser_id(),
                UserInfoKeeper.getToken(), content, email);
        ObservableDecorator.decorate(observable)
                .subscribe(new SimpleSubscriber<BaseEntity>(FeedBackActivity.this) {
                    @Override
                    public void onNext(BaseEntity entity) {
                        // super.onNext runs first, so SimpleSubscriber sees every entity before
                        // the result code is checked here.
                        super.onNext(entity);
                        dismissProgressDialog();
                        // 99 is handled by SimpleSubscriber's forced-logout dialog.
                        if (entity.getResult() == 0) {
                            // A result of 0 goes through this subscriber's own onError. The
                            // server's err_msg reaches super.onError, but the user sees the
                            // generic "操作失败" toast.
                            onError(new Throwable(entity.getErr_msg()));
                        } else if (entity.getResult() == 1) {
                            // Only a result of 1 closes the screen. Any other code just dismisses
                            // the dialog and leaves the text in place.
                            showToast("反馈成功");
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The base handler runs before this screen's dialog and toast handling.
                        super.onError(throwable);
                        dismissProgressDialog();
                        showToast("操作失败");
                    }
                });
    }

}
