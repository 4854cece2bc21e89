/*
 * Lets the user search branches by keyword and bind the account to a chosen one. searchBranch
 * stores the returned list in branchList and hands it to the adapter, and a row tap uses that same
 * list to pick the branch id. bindSubBranch then sends that id with setBranch. On success the
 * returned user and branch info are saved in UserInfoKeeper, and MainActivity opens in place of
 * this screen.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.SearchProjectAdapter;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Branch;
import com.obsarix.designrescollection.entity.Response.LoginRsp;
import com.obsarix.designrescollection.entity.Response.SearchBranchListRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_project_search)
public class SearchProjectActivity extends CommonActivity {

    @ViewInject(R.id.rl_titlebar)
    private View rootTitleView;

    @ViewInject(R.id.et_search)
    private EditText et_search;

    @ViewInject(R.id.list_historys)
    private ListView list_historys;

    private SearchProjectAdapter mAdapter1;

    /**
     * Read once in initData, which requires a logged-in user, and reused by both requests.
     */
    private String userId;
    private String userToken;

    /**
     * Holds the last search result. The adapter receives this same list, so row index i maps to
     * branchList.get(i).
     */
    private List<Branch> branchList;
    /**
     * Branch id picked by the last row tap, read by bindSubBranch.
     */
    private String mBranchSubId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {

    }

    private void initData() {
        userId = UserInfoKeeper.getCurrentUser().getUser_id();
        userToken = UserInfoKeeper.getToken();

        mAdapter1 = new SearchProjectAdapter(this);
        list_historys.setAdapter(mAdapter1);
    }

    @Event(value = R.id.et_search, type = TextView.OnEditorActionListener.class)
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard search action triggers a query; other actions return false and fall
        // through to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = et_search.getText().toString();
            searchBranch(keyword);
            return true;
        }
        return false;
    }

    @Event(value = R.id.list_historys, type = AdapterView.OnItemClickListener.class)
    private void onItemClick1(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps before any successful search are ignored, since branchList is still null then.
        if (branchList != null) {
            mBranchSubId = branchList.get(i).getBranch_id();
            bindSubBranch();
        }
    }

    private void bindSubBranch() {
        // The dialog is dismissed in onNext and in onError, so it closes on success, on a zero
        // result and on a network error.
        showProgressDialog();
        Observable<LoginRsp> loginRspObs = HttpRequest.getApiService()
                .setBranch(userId, mBranchSubId, userToken);
        ObservableDecorator.decorate(loginRspObs).subscribe(new SimpleSubscriber<LoginRsp>(this) {
            @Override
            public void onNext(LoginRsp loginRsp) {
                super.onNext(loginRsp);
                dismissProgressDialog();
                // A zero result is routed through this class's onError, so the user sees the
                // bind-failure toast as well as SimpleSubscriber's handling.
                if (loginRsp.getResult() == 0) {
                    onError(new Throwable(loginRsp.getErr_msg()));
                } else {
                    showToast("绑定成功");

                    // The user and branch info are both replaced before MainActivity opens, so the
                    // next screen reads the new binding.
                    UserInfoKeeper.setCurrentUser(loginRsp.getUser_info());
                    UserInfoKeeper.setBranchInfo(loginRsp.getBranch_info());

                    intent2Activity(MainActivity.class);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissProgressDialog();
                showToast("绑定失败");
            }
        });
    }

    private void searchBranch(String words) {
        Observable<SearchBranchListRsp> loginRspObs = HttpRequest.getApiService()
                .searchBranch(userId, words, userToken);
        ObservableDecorator.decorate(loginRspObs).subscribe(new SimpleSubscriber<SearchBranchListRsp>(this) {
            @Override
            public void onNext(SearchBranchListRsp rsp) {
                super.onNext(rsp);
                dismissProgressDialog();
                if (rsp.getResult() == 0) {
                    onError(new Throwable(rsp.getErr_msg()));
                } else {
                    // Each search replaces the previous list, keeping branchList and the adapter's
                    // data aligned for row taps.
                    branchList = rsp.getBranch_list();
                    mAdapter1.setBranchList(branchList);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissProgressDialog();
            }
        });
    }

}
