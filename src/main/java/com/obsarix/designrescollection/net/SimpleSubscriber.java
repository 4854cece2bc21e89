/*
 * Handles the results of an RxJava request: errors are only logged, and each emitted item is read
 * as a BaseEntity whose result code 99 triggers a forced logout. The context given to the
 * constructor serves both to show the dialog and, when it is confirmed, to clear the saved login
 * and restart at LoginActivity.
 */
package com.obsarix.designrescollection.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.obsarix.bdcodehelper.utils.DialogUtils;
import com.obsarix.bdcodehelper.utils.ErrorInfoUtils;
import com.obsarix.designrescollection.activity.LoginActivity;
import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.utils.SharePerenceUitl;

import rx.Subscriber;

public class SimpleSubscriber<T> extends Subscriber<T> {

    private String TAG = "Error";
    /**
     * Must be an Activity, because the dialog's click handler casts it to finish the screen.
     */
    private Context context;

    public SimpleSubscriber(Context context) {
        this.context = context;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Errors are only logged, under the tag "OkHttp", with both the parsed HTTP info and the
        // raw message; the user sees nothing.
        String errorInfo = ErrorInfoUtils.parseHttpErrorInfo(e);
        Log.e("OkHttp", "error:" + errorInfo);
        Log.e("OkHttp", "errorMSG:" + e.getMessage());
    }

    @Override
    public void onNext(T t) {
        // Every emitted item must be a BaseEntity, or this cast throws; results other than 99 get
        // no handling here.
        BaseEntity entity = (BaseEntity)t;
        // Result 99: the account was logged in elsewhere; clear stored credentials and return to login
        if (entity.getResult() == 99){
            DialogUtils.showSingleDialog(context, "您的账号在另一个地点登录，您被迫下线。如果这不是您本人操作，请注意账号安全。", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharePerenceUitl.setUserValueByKey(context, "login_username", "login_username", "");
                    SharePerenceUitl.setUserValueByKey(context, "login_password", "login_password", "");
                    Intent intent1= new Intent(context,LoginActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the current task, so Back cannot return to
                    // screens from the ended session.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context. startActivity(intent1);
                    Activity activity = (Activity)context;
                    activity.finish();
                }
            },false);

        }

    }
}
