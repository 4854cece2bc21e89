/*
 * Changes the logged-in user's password. Tapping save reads the fields, MD5-hashes the trimmed new
 * password and sends it with the user id and token through retPwd. A progress dialog covers the
 * request. On success a toast is shown and the activity finishes. A server result of 0 or a
 * request error is shown as a failure toast.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

@ContentView(R.layout.activity_change_pwd)
public class ChangePwdActivity extends CommonActivity {
    @ViewInject(R.id.et_old_pwd)
    private EditText et_old_pwd;

    @ViewInject(R.id.et_pwd_new)
    private EditText et_pwd_new;

    @ViewInject(R.id.btn_save)
    private Button btn_save;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initBackTitle("修改密码");
    }

    @Event(value = {R.id.btn_save}, type = View.OnClickListener.class)
    private void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                resetPwd();
                break;
            default:
                break;
        }
    }

    // 重置密码
    private void resetPwd() {
        String oldpwd = et_old_pwd.getText().toString().trim(); // 旧
        String newpwd = et_pwd_new.getText().toString().trim(); // 新

        // No field is checked before the request, so an empty new password is hashed and sent as
        // is.
        showProgressDialog();

        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String userToken = UserInfoKeeper.getToken();
        // Only the MD5 hash of the new password leaves the device, together with the current user
        // id and token.
        Observable<BaseEntity> observable = HttpRequest.getApiService().retPwd(userId,MD5Util.getMD5Code(newpwd),userToken);
        ObservableDecorator.decorate(observable).subscribe(new SimpleSubscriber<BaseEntity>(this) {

            @Override
            public void onNext(BaseEntity entity) {
                super.onNext(entity);
                dismissProgressDialog();
                // A result of 0 is routed to onError so that both refusal and request failure end
                // in the same dismissal and toast.
                if (entity.getResult() == 0) {
                    onError(new Throwable(entity.getErr_msg()));
                } else {
                    showToast("修改成功");
                    // Finishing only on success keeps the form open after a failure so the user
                    // can retry.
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
