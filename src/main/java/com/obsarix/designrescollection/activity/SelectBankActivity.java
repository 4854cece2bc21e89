/*
 * Lets the user pick a question-bank branch and bind it to their account. getBranchList fetches
 * the branch tree once at start, and refreshOrder puts the first hot category at the front of the
 * left list and fills the right expandable list with its sub-branches. Clicks on the left list
 * swap the right list's groups, and clicks on either list update mBranchSubId, the pending choice.
 * Pressing OK posts that id through bindSubBranch, which stores the returned user and branch info,
 * opens MainActivity when the "isFrom" extra is absent or 0, and closes this screen.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.Category1Adapter;
import com.obsarix.designrescollection.adapter.ExamGuideListAdapter;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.BranchListRsp;
import com.obsarix.designrescollection.entity.Response.LoginRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

/**
 * 选择科目
 */
@ContentView(R.layout.activity_select_bank)
public class SelectBankActivity extends CommonActivity {

    @ViewInject(R.id.rl_titlebar)
    private View rootTitleView;

    @ViewInject(R.id.btn_ok)
    private Button btn_ok;

    @ViewInject(R.id.et_bankname)
    private EditText et_bankname;

    @ViewInject(R.id.list_category_1)
    private ListView list_category_1;
    @ViewInject(R.id.list_category_2)
    private ExpandableListView list_category_2;

    /**
     * Left adapter of top-level categories; its highlighted row follows the last clicked position.
     */
    private Category1Adapter mCate1Adapter;
    /**
     * Right adapter whose groups are the sub-branches of the chosen category; it is given null
     * children on the hot tab and on each group click.
     */
    private ExamGuideListAdapter mCate2Adapter;

    private String userId;
    private String userToken;

    private List<BranchListRsp.BranchSub> parentProjectLists;//父级科目列表
    /**
     * Branch id sent by bindSubBranch; OK refuses to bind while it is empty.
     */
    private String mBranchSubId;

    /**
     * Copied from the "isFrom" extra; 0, also the default when the extra is missing, means open
     * MainActivity after a successful bind.
     */
    int fromFlag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    private void initView() {
        initTitle("选择题库", rootTitleView);
        mCate1Adapter = new Category1Adapter(this);
        list_category_1.setAdapter(mCate1Adapter);
        // Highlights row 0 before data arrives, matching refreshOrder, which puts the hot category
        // at position 0.
        mCate1Adapter.setSelect(0);//默认选中第一个分组

        // Hides the expand arrow, since each group row is itself a choice.
        list_category_2.setGroupIndicator(null);
        mCate2Adapter = new ExamGuideListAdapter(this);
        list_category_2.setAdapter(mCate2Adapter);
        mCate2Adapter.setSelect(0);


    }

    private void initData() {
        fromFlag = getIntent().getIntExtra("isFrom", 0);

        userId = UserInfoKeeper.getCurrentUser().getUser_id();
        userToken = UserInfoKeeper.getToken();
        getBranchList();


    }


    @Event(type = View.OnClickListener.class, value = {R.id.btn_ok, R.id.et_bankname})
    private void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.btn_ok://确认
                // Empty when no branch has been set yet, for example while the list is still
                // loading or when the hot category has no sub-branches.
                if (TextUtils.isEmpty(mBranchSubId) ) {
                    showToast("请先绑定科目");
                } else {
                    bindSubBranch();
                }
                break;
            case R.id.et_bankname:
                intent2Activity(SearchProjectActivity.class);
                break;
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.list_category_1)
    private void onItem1Click(AdapterView<?> parent, View view, int position, long id) {

        // position indexes mProjectLists, the same list given to mCate1Adapter in refreshOrder, so
        // rows and categories line up.
        parentProjectLists = mProjectLists.get(position).getSub_list();
        // Recorded so onGroupClick knows which list groupPosition indexes.
        hotFlag = position;
        if (position == 0) {
            mCate2Adapter.setGroupArray(hotBranch);
            // Only the hot tab clears the children here; other tabs keep whatever child array the
            // adapter already holds.
            mCate2Adapter.setChildArray(null);
        } else {
            mCate2Adapter.setGroupArray(parentProjectLists);
        }
        // On every tab, the first branch of the list shown (parentProjectLists is hotBranch on the
        // hot tab) becomes the pending choice and holds the check mark, so OK can bind without a
        // group click.
        mBranchSubId = parentProjectLists.get(0).getBranch_id();
        mCate2Adapter.setSelect(0);
        mCate1Adapter.setSelect(position);
    }

    @Event(type = ExpandableListView.OnGroupClickListener.class, value = R.id.list_category_2)
    private boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // 选中科目
        mCate2Adapter.setSelect(groupPosition);
        // Clearing the children means expanding a group shows nothing below it.
        mCate2Adapter.setChildArray(null);
        // hotFlag 0 means the groups came from hotBranch; otherwise they came from
        // parentProjectLists, set by the last left-list click.
        if (hotFlag == 0) {
            mBranchSubId = hotBranch.get(groupPosition).getBranch_id();
        } else {
            mBranchSubId = parentProjectLists.get(groupPosition).getBranch_id();
        }

        // Returning false lets ExpandableListView go on with its own expand or collapse handling.
        return false;
    }

    @Event(type = ExpandableListView.OnChildClickListener.class, value = R.id.list_category_2)
    private boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Returns false so the default child-click handling still runs.
        return false;
    }

    /**********************
     * 网络请求
     ***************************/
    private List<BranchListRsp.BranchSub> mProjectLists = new ArrayList<>();//科目列表
    /**
     * Sub-branches of the category at position 0, set by refreshOrder and shown again when the
     * user returns to the first tab.
     */
    public List<BranchListRsp.BranchSub> hotBranch;// 热招科目

    /**
     * Stays -1 until refreshOrder runs.
     */
    private int hotFlag = -1;//0表示热招，其他为所选分组位置

    private void getBranchList() {
        showProgressDialog();
        Observable<BranchListRsp> loginRspObs = HttpRequest.getApiService().getBranchList(userId, userToken);
        ObservableDecorator.decorate(loginRspObs).subscribe(new SimpleSubscriber<BranchListRsp>(this) {
            @Override
            public void onNext(BranchListRsp branchList) {
                super.onNext(branchList);
                dismissProgressDialog();

                // A result of 0 is treated as failure and routed to onError, so the dialog closes
                // and the same failure toast appears.
                if (branchList.getResult() == 0) {
                    onError(new Throwable(branchList.getErr_msg()));
                } else {
                    refreshOrder(branchList.getBranch_list());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissProgressDialog();
                showToast("获取科目列表失败");
            }
        });
    }

    private void bindSubBranch() {
        showProgressDialog();
        Observable<LoginRsp> loginRspObs = HttpRequest.getApiService().setBranch(userId, mBranchSubId, userToken);
        ObservableDecorator.decorate(loginRspObs).subscribe(new SimpleSubscriber<LoginRsp>(this) {
            @Override
            public void onNext(LoginRsp loginRsp) {
                super.onNext(loginRsp);
                dismissProgressDialog();
                // Result 0 is treated as failure, as in getBranchList.
                if (loginRsp.getResult() == 0) {
                    onError(new Throwable(loginRsp.getErr_msg()));
                } else {
                    showToast("绑定成功");
                    // Saved before leaving; SelectSubjectActivity reads the bound branch id from
                    // UserInfoKeeper.
                    UserInfoKeeper.setCurrentUser(loginRsp.getUser_info());
                    UserInfoKeeper.setBranchInfo(loginRsp.getBranch_info());
                    if (fromFlag == 0) {
                        intent2Activity(MainActivity.class);
                    }
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissProgressDialog();
                showToast("绑定失败");
            }
        });
    }

    /**
     * Rebuilds mProjectLists with the first hot category first. Example: [A(N), B(Y), C(N)]
     * becomes [B, A, C]; with no "Y" entry the order is kept and position 0 is still treated as
     * the hot tab. A null or empty response only clears the list and leaves both adapters as they
     * were.
     */
    private void refreshOrder(List<BranchListRsp.BranchSub> lists) {
        mProjectLists.clear();
        if (lists == null || lists.size() == 0) return;
        for (BranchListRsp.BranchSub branchSub : lists) {
            if ("Y".equals(branchSub.getIs_hot())) {
                mProjectLists.add(0, branchSub);
                // The break right after the remove ends the loop before the iterator can detect
                // the change, so only the first hot entry moves.
                lists.remove(branchSub);
                break;
            }
        }
        mProjectLists.addAll(lists);
        mCate1Adapter.setList(mProjectLists);
        // onItem1Click and onGroupClick rely on position 0 being the hot tab, which hotFlag 0
        // stands for.
        hotBranch = mProjectLists.get(0).getSub_list();
        hotFlag = 0;
        mCate2Adapter.setGroupArray(hotBranch);
        // The first hot sub-branch becomes the default choice so OK can bind without a click; with
        // no sub-branches mBranchSubId keeps its earlier value.
        if (hotBranch != null && hotBranch.size() > 0)
            mBranchSubId = hotBranch.get(0).getBranch_id();

    }
}
