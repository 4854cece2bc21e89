/*
 * Shows the mock exam screen for one subject whose name, id and exam time arrive as intent extras.
 * It fetches the user's past exam list for the current branch into an ExamHistoryAdapter. The
 * start button opens ExamActivity unless the exam time is "0". Views and the click handler are
 * declared through xUtils annotations instead of findViewById.
 */
package com.obsarix.designrescollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.ToastUtils;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.ExamHistoryAdapter;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.TestListRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_mock_exam)
public class MockExamActivity extends CommonActivity {

    @ViewInject(R.id.tv_mock_exam)
    private TextView tv_mock_exam;
    @ViewInject(R.id.list_exam_history)
    private ListView list_exam_history;
    @ViewInject(R.id.btn_start_exam)
    private Button btn_start_exam;


    private ExamHistoryAdapter mAdapter;
    private String subName;
    private String subId;
    private String exam_time;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        // getStringExtra returns null for any extra the caller did not put, so these fields may be
        // null.
        subName = getIntent().getStringExtra("subName");
        subId = getIntent().getStringExtra("subId");
        exam_time = getIntent().getStringExtra("exam_time");
        initBackTitle("模拟考试");
        initData();
    }

    private void initData(){
        tv_mock_exam.setText(getString(R.string.mock_exam_name, subName));
        // The adapter is attached before the request is sent, so the response only has to hand it
        // data.
        mAdapter = new ExamHistoryAdapter(this);
        list_exam_history.setAdapter(mAdapter);
        gettestlist();
    }

    /**
     * 获取考试历史记录
     */
    private void gettestlist(){
        Observable<TestListRsp> gettestlistRspObs = HttpRequest.getApiService().gettestlist(
                UserInfoKeeper.getCurrentUser().getUser_id(),
                UserInfoKeeper.getToken(),
                UserInfoKeeper.getBranchInfo().getBranch_id());
        ObservableDecorator.decorate(gettestlistRspObs).subscribe(new SimpleSubscriber<TestListRsp>(this) {
            @Override
            public void onNext(TestListRsp base) {
                super.onNext(base);

                // A result of 0 is routed to onError with the server's message; otherwise the
                // returned list becomes the adapter's data.
                if (base.getResult() == 0) {
                    onError(new Throwable(base.getErr_msg()));
                } else {
                    mAdapter.setTest_list(base.getTest_list());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_start_exam})
    private void clickMethod(View v){
        switch (v.getId()){
            case R.id.btn_start_exam:// 考试开始
                // An exam_time of "0" blocks the start with a toast. Any other value, null
                // included, opens ExamActivity with class_id and exam_time.
                if("0".equals(exam_time)){
                    ToastUtils.showToast(MockExamActivity.this, "没有考试题目，无法考试");
                    return;
                }

                Intent intent = new Intent(MockExamActivity.this, ExamActivity.class);
                intent.putExtra("class_id", subId);
                intent.putExtra("exam_time", exam_time);
                startActivity(intent);
                break;
        }
    }
}
