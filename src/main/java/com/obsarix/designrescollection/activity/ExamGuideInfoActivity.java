/*
 * Shows one exam guide. onCreate sets the back title, reads "guide_id" from the launching intent,
 * and then requests the guide with the current user's id and token. The title and body text views
 * are filled from the response. A progress dialog covers the request. A server result of 0 or a
 * request error dismisses it and shows a failure toast.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.GuideInfo;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

// 考试指南详情
@ContentView(R.layout.activity_guide_info)
public class ExamGuideInfoActivity extends CommonActivity {
    private String mGuideId;
    @ViewInject(R.id.rl_titlebar)
    private View rootTitleView;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_content)
    private TextView txt_content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // initData must run before getGuidInfoReq because the request reads mGuideId.
        initData();
        getGuidInfoReq();
    }

    private void initView() {
        initBackTitle("指南详情", rootTitleView);
    }

    private void initData() {
        // Null when the intent carries no "guide_id" extra, and passed to the request unchanged.
        mGuideId = getIntent().getStringExtra("guide_id");
    }

    private void getGuidInfoReq() {
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String userToken = UserInfoKeeper.getToken();
        showProgressDialog();
        Observable<GuideInfo> guideListRsp = HttpRequest.getApiService().getGuideInfo(userId, mGuideId, userToken);
        ObservableDecorator.decorate(guideListRsp).subscribe(new SimpleSubscriber<GuideInfo>(this) {
            @Override
            public void onNext(GuideInfo rsp) {
                super.onNext(rsp);
                dismissProgressDialog();
                // A result of 0 is treated as a refusal and sent to onError, which dismisses the
                // dialog again and shows the failure toast.
                if (rsp.getResult() == 0) {
                    onError(new Throwable(rsp.getErr_msg()));
                } else {
                    txt_title.setText(rsp.getGuide_title());
                    txt_content.setText(rsp.getGuide_info());

                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissProgressDialog();
                showToast("获取内容失败");
            }
        });
    }

}
