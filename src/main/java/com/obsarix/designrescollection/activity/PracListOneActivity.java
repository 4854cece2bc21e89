/*
 * Lists the classes of one subject for practice and opens PracListTwoActivity for the tapped
 * class. onCreate reads the subName and subId extras and sets up the title and adapter. It then
 * calls getSubject, which requests the class list for that subject and the current branch and
 * passes the result to the adapter.
 */
package com.obsarix.designrescollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.PracListOneAdapter;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.SubjectListRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_prac_one)
public class PracListOneActivity extends CommonActivity {

    @ViewInject(R.id.rl_titlebar)
    private View rootTitleView;
    @ViewInject(R.id.list_prac)
    private ListView list_prac;

    private PracListOneAdapter mAdapter;
    private String subName;
    private String subId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are read before initView, which uses subName as the title, and before
        // getSubject, which sends subId.
        subName = getIntent().getStringExtra("subName");
        subId = getIntent().getStringExtra("subId");

        initView();
        getSubject(subId);
    }

    private void initView() {
        initBackTitle(subName, rootTitleView);
        mAdapter = new PracListOneAdapter(this);
        list_prac.setAdapter(mAdapter);
    }

    private void getSubject(String subId) {
        showProgressDialog();
        Observable<SubjectListRsp> getSubRspObs = HttpRequest.getApiService()
                .getsubjectclass(UserInfoKeeper.getCurrentUser().getUser_id(), UserInfoKeeper.getToken(), subId, UserInfoKeeper.getBranchInfo().getBranch_id());
        ObservableDecorator.decorate(getSubRspObs).subscribe(new SimpleSubscriber<SubjectListRsp>(this) {
            @Override
            public void onNext(SubjectListRsp subjectListRsp) {
                super.onNext(subjectListRsp);
                dismissProgressDialog();

                // A result of 0 is routed to onError with the server message; the dialog is
                // already closed above, and onError closes it again.
                if (subjectListRsp.getResult() == 0) {
                    // 失败的处理
                    onError(new Throwable(subjectListRsp.getErr_msg()));
                } else {
                    mAdapter.setClass_list(subjectListRsp.getClass_list());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissProgressDialog();
            }
        });
    }

    @Event(value = R.id.list_prac, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped class is read from the tag on the row's tv_title view, not looked up by
        // position, so that tag must hold a SubjectListRsp.Subject. Its name and id go to the next
        // screen as class_name and class_id.
        SubjectListRsp.Subject sub = (SubjectListRsp.Subject) view.findViewById(R.id.tv_title).getTag();
        Intent intent = new Intent(PracListOneActivity.this, PracListTwoActivity.class);
        intent.putExtra("class_name", sub.getClass_name());
        intent.putExtra("class_id", sub.getClass_id());
        startActivity(intent);
    }

}
