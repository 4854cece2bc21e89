/*
 * Shows one message's text and tells the server that the message has been read. The id and text
 * arrive as intent extras under EXTRA_ID and EXTRA_INFO. initView reads both and starts the read
 * request, then initData puts the text on screen without waiting for the server. The displayed
 * text therefore comes only from the intent, and the request's outcome affects nothing but the
 * progress dialog.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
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

@ContentView(R.layout.activity_msg_detail)
public class MsgDetailActivity extends CommonActivity {

    /**
     * Keys that callers use to pass the message id and the message text in the launching Intent.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_INFO = "info";

    @ViewInject(R.id.txt_info)
    private TextView txt_info;


    private String mMsgId;
    private String mMsgContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    private void initView() {
        initBackTitle("消息");
        mMsgId= getIntent().getStringExtra(EXTRA_ID);
        mMsgContent = getIntent().getStringExtra(EXTRA_INFO);
        setMsgRead();

    }


    private void initData() {

        txt_info.setText(mMsgContent);


    }

    private void setMsgRead() {

        showProgressDialog();
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String userToken = UserInfoKeeper.getToken();
        Observable<BaseEntity> observable = HttpRequest.getApiService().setMsgRead(userId, mMsgId, userToken);
        ObservableDecorator.decorate(observable).subscribe(new SimpleSubscriber<BaseEntity>(this) {
            @Override
            public void onNext(BaseEntity response) {
                super.onNext(response);
                // A result of 0 goes through onError, which closes the dialog, so every path ends
                // with the dialog dismissed and nothing else changed.
                if(response.getResult()==0) {
                    onError(new Throwable(response.getErr_msg()));
                }else{
                    dismissProgressDialog();
                }

            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissProgressDialog();
            }
        });
    }

}
