/*
 * Lets the user buy either every subject at one price or a chosen set of courses for their bound
 * branch. getCourseList loads the course list and whole-subject price for the branch saved in
 * UserInfoKeeper, then checks the all-subjects radio. Checkbox changes from PaySubjectAdapter
 * reach mOnCheckListener, which maintains checkCourseInfos and, through checkInfos, the running
 * total, the comma-separated id string and the title. The right title button passes either the
 * whole price or that total and string to PayTypeActivity and closes this screen.
 */
package com.obsarix.designrescollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.TitleBuilder;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.PaySubjectAdapter;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.CourseInfo;
import com.obsarix.designrescollection.entity.Response.CourseListRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

/**
 * 选择科目
 */
@ContentView(R.layout.activity_sel_subject)
public class SelectSubjectActivity extends CommonActivity {
    @ViewInject(R.id.txt_title)
    public TextView txt_title;
    @ViewInject(R.id.sex_rg)
    public RadioGroup sexRg;
    @ViewInject(R.id.radio_allsub)
    public RadioButton radio_allsub;
    @ViewInject(R.id.radio_branch)
    public RadioButton radio_branch;
    @ViewInject(R.id.list_subject)
    public ListView list_subject;

    /**
     * Static, so the joined class ids are shared by every instance; checkInfos clears and rebuilds
     * it on each change.
     */
    public static StringBuffer stringBuffer = new StringBuffer();

    public PaySubjectAdapter mAdapter;
    /**
     * Courses checked while per-course mode is on; when empty, the whole-subject purchase is sent.
     */
    public List<CourseInfo> checkCourseInfos = new ArrayList<>();

    private List<CourseInfo> branchCourseInfo;
    private String allSum;
    private CourseInfo allSubInfo;
    /**
     * Sum of the checked courses' class_money as whole numbers, recomputed by checkInfos.
     */
    private int sumCourse = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        getCourseList();
        initData();
    }

    private void initView() {
        initBackTitle("购买");
        initRightTitle("确定");
    }

    protected TitleBuilder initRightTitle(String rightTxt) {
        return new TitleBuilder(this).setRightText(rightTxt)
                .setRightOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String sum, courseName;
                        // With no course checked, the server's whole-subject price and the fixed
                        // course name "500" go to the payment screen.
                        if (checkCourseInfos.size() == 0) {
                            sum = allSum;
                            courseName = "500";
                        } else {
                            // Otherwise the total from checkInfos and the comma-joined class ids
                            // are sent, both as strings.
                            sum = sumCourse + "";
                            courseName = stringBuffer.toString();
                        }
                        Intent intent = new Intent(SelectSubjectActivity.this, PayTypeActivity.class);
                        intent.putExtra(PayTypeActivity.COURSE_NAME, courseName);
                        intent.putExtra(PayTypeActivity.COURSE_SUM, sum);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    private void initData() {
        mAdapter = new PaySubjectAdapter(this);
        list_subject.setAdapter(mAdapter);


        mAdapter.setmOnCheckListener(mOnCheckListener);
        // 全科/分科切换
        sexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Switching to all subjects drops the per-course picks and resets the title counts
                // to 0 and 0, so switching back starts empty.
                if (checkedId == radio_allsub.getId()) {
                    sumCourse = 0;
                    checkCourseInfos.clear();
                    list_subject.setFocusable(false);
                    txt_title.setText(getString(R.string.select_check_sub, "0", "0"));
                    mAdapter.defaultSelect(true);
                } else if (checkedId == radio_branch.getId()) {
                    list_subject.setFocusable(true);
                    mAdapter.defaultSelect(false);
                }

            }
        });
    }

    private void checkInfos() {
        // Rebuilds the totals from scratch on each change. Example: checked courses with
        // class_money "100" and "" and ids 3 and 7 give sumCourse 100, since an empty amount
        // counts as 0, and the string "3,7"; no comma follows the last id.
        int size = checkCourseInfos.size();
        sumCourse = 0;
        stringBuffer.setLength(0);
        for (int i = 0; i < checkCourseInfos.size(); i++) {
            CourseInfo courseInfo = checkCourseInfos.get(i);
            String classMoney = courseInfo.getClass_money();
            if (TextUtils.isEmpty(classMoney)) {
                classMoney = "0";
            }
            // Amounts must be integer text; parseInt throws NumberFormatException for anything
            // else.
            sumCourse += Integer.parseInt(classMoney);
            stringBuffer.append(courseInfo.getClass_id());
            if ((i + 1) != size) {
                stringBuffer.append(",");
            }
        }
        Log.e("OkHttp", "stringBuffer:" + stringBuffer.toString());
        // The title shows the count and total through the select_check_sub format.
        txt_title.setText(getString(R.string.select_check_sub, size + "", sumCourse + ""));
    }

    CompoundButton.OnCheckedChangeListener mOnCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // In all-subjects mode a checkbox change is not recorded; the adapter is told to
            // reapply its all-subjects state instead.
            if (radio_allsub.isChecked()) {
                mAdapter.defaultSelect(true);
            } else {
                // The cast relies on the checkbox tag holding a CourseInfo, which is then the key
                // for contains and remove.
                CourseInfo courseInfo = (CourseInfo) buttonView.getTag();
                buttonView.setChecked(isChecked);
                if (isChecked) {
                    // contains keeps a course from being listed twice if the same check event
                    // repeats.
                    if (!checkCourseInfos.contains(courseInfo)) {
                        checkCourseInfos.add(courseInfo);
                    }
                } else {
                    checkCourseInfos.remove(courseInfo);
                }
                checkInfos();
            }

        }
    };

    /***************** 网络请求 **********************/

    private void getCourseList() {
        showProgressDialog();
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String userToken = UserInfoKeeper.getToken();
        String branch_id = UserInfoKeeper.getBranchInfo().getBranch_id();
        Observable<CourseListRsp> getSubRspObs = HttpRequest.getApiService().getUserLevelList(userId, branch_id, userToken);
        ObservableDecorator.decorate(getSubRspObs).subscribe(new SimpleSubscriber<CourseListRsp>(this) {
            @Override
            public void onNext(CourseListRsp courseListRsp) {

                // Result 0 is treated as failure and handed to onError, which closes the dialog.
                if (courseListRsp.getResult() == 0) {
                    onError(new Throwable(courseListRsp.getErr_msg()));

                } else {
                    dismissProgressDialog();
                    allSum = courseListRsp.getAll_money();
                    radio_allsub.setText("购买全科￥" + allSum);
                    // If the group listener from initData is already set, checking this radio
                    // fires it, which clears the selections and puts the adapter into all-subjects
                    // mode.
                    radio_allsub.setChecked(true);
                    mAdapter.setCourseInfos(courseListRsp.getBuy_list());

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
