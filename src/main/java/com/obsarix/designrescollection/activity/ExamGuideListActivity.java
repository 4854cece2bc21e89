/*
 * Shows exam guides in a two-level expandable list and opens a guide's detail screen when a leaf
 * item is tapped. onCreate sets the title, sends the guide-list request, then wires up the list
 * and its ParentAdapter. The shared parents list backs both the adapter and every click handler,
 * and each handler looks up items by position in it. A top-level row with no sub-list opens the
 * detail screen at once; otherwise the row expands, and clicks on deeper rows come back through
 * the adapter's onGroupClick and onClickPosition callbacks. Expanding one row collapses all the
 * others, and every path to the detail screen goes through startExamInfo with the guide id.
 */
package com.obsarix.designrescollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.ParentAdapter;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.GuideListRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_exam_guide)
public class ExamGuideListActivity extends CommonActivity implements
        ExpandableListView.OnGroupExpandListener, ParentAdapter.OnChildTreeViewClickListener {

    @ViewInject(R.id.rl_titlebar)
    private View rootTitleView;
    @ViewInject(R.id.list_guide)
    private ExpandableListView list_guide;

    private ParentAdapter mAdapter;

    /**
     * Top-level guide entries from the latest response. It is cleared and refilled on each success
     * and read by position in all click callbacks, so it must match what the adapter shows.
     */
    private List<GuideListRsp.GuideList> parents = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The request goes out before initData builds mAdapter, and the reply handler uses
        // mAdapter, so initData must stay in onCreate.
        getGuideReq();
        initData();
    }

    private void initView() {
        initBackTitle("考试指南", rootTitleView);
    }

    private void initData() {
        list_guide.setOnGroupExpandListener(this);
        // Passing null hides the default expand indicator on the group rows.
        list_guide.setGroupIndicator(null);

        mAdapter = new ParentAdapter(this, parents);
        list_guide.setAdapter(mAdapter);
        // The adapter reports clicks on its nested rows back to this activity through onGroupClick
        // and onClickPosition.
        mAdapter.setOnChildTreeViewClickListener(this);

        // 父列表点击监听，无子列表时直接打开指南详情
        list_guide.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                List<GuideListRsp.SubList> subLists = parents.get(groupPosition).getSub_list();
                String title = parents.get(groupPosition).getGuide_title();
                // A null sub-list marks a leaf guide, so its id goes straight to the detail
                // screen. An empty but non-null list does not count as a leaf.
                if (subLists == null) {
                    String guidId = parents.get(groupPosition).getGuide_id();
                    startExamInfo(guidId);
                } else {
                    subLists.size();
                }
                // Returning false leaves the click to the ExpandableListView, which then expands
                // or collapses the row as usual.
                return false;
            }
        });
    }

    /**
     * 获取指南列表
     */
    private void getGuideReq() {
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String userToken = UserInfoKeeper.getToken();
        String branchId = UserInfoKeeper.getBranchInfo().getBranch_id();
        showProgressDialog();
        Observable<GuideListRsp> guideListRsp = HttpRequest.getApiService().getGuideList(userId, branchId,userToken);
        ObservableDecorator.decorate(guideListRsp)
                .subscribe(new SimpleSubscriber<GuideListRsp>(ExamGuideListActivity.this) {

                    @Override
                    public void onNext(GuideListRsp rsp) {
                        super.onNext(rsp);
                        dismissProgressDialog();
                        // A result of 0 means the server refused. The reply is routed to onError
                        // so the user sees the same failure toast as for a network error.
                        if (rsp.getResult() == 0) {
                            onError(new Throwable(rsp.getErr_msg()));
                        } else {

                            // Clearing before adding keeps positions in parents aligned with the
                            // new response. The adapter receives the same response list, so both
                            // agree on indexes.
                            parents.clear();
                            parents.addAll(rsp.getGuide_list());
                            mAdapter.setmParents(rsp.getGuide_list());

                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        dismissProgressDialog();
                        showToast("获取失败");
                    }
                });
    }


    /**
     * 子列内容点击事件回调
     *
     * @param parentPosition
     * @param groupPosition
     * @param childPosition
     */
    @Override
    public void onClickPosition(int parentPosition, int groupPosition, int childPosition) {

        // Three indexes walk the tree: the top-level row, then its second-level group, then the
        // leaf child. For example, (0,1,2) is the third child of the second group under the first
        // row.
        String title = parents.get(parentPosition).getSub_list().get(groupPosition).getSub_list().get(childPosition).getGuide_title().toString();
        String guideId = parents.get(parentPosition).getSub_list().get(groupPosition).getSub_list().get(childPosition).getGuide_id();
        startExamInfo(guideId);
    }

    /**
     * 父列表点击事件回调
     *
     * @param parentPosition
     * @param groupPosition
     */
    @Override
    public void onGroupClick(int parentPosition, int groupPosition) {

        String title = parents.get(parentPosition).getSub_list().get(groupPosition).getGuide_title().toString();
        List<GuideListRsp.SubList> subLists = parents.get(parentPosition).getSub_list();
        // Only a second-level group with no sub-list of its own opens the detail screen. Groups
        // that have children are left for the adapter to expand.
        if (subLists != null) {
            List<GuideListRsp.SubList> childSubLists = subLists.get(groupPosition).getSub_list();
            if (childSubLists == null) {
                String guidId = subLists.get(groupPosition).getGuide_id();
                startExamInfo(guidId);
            }
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {

        // Collapsing every other index keeps at most one top-level row open. The group count is
        // taken from parents.
        for (int i = 0; i < parents.size(); i++) {
            if (i != groupPosition) {
                list_guide.collapseGroup(i);
            }
        }
    }

    private void startExamInfo(String guideId) {
        Intent intent = new Intent(this, ExamGuideInfoActivity.class);
        // The guide id travels to the detail screen under the "guide_id" extra key.
        intent.putExtra("guide_id",guideId);
        startActivity(intent);
    }

}
