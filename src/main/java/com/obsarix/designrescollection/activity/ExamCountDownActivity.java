/*
 * Shows the exam countdown screen with a back title, filling the countdown text from the
 * exam_count_down string resource formatted with "300".
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.CommonActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

// 考试倒计时
@ContentView(R.layout.activity_countdown)
public class ExamCountDownActivity extends CommonActivity {

    @ViewInject(R.id.tv_count_down)
    private TextView tv_count_down;
    @ViewInject(R.id.tv_day)
    private TextView tv_day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The fixed "300" is passed as the format argument, so the shown count is always the same.
        tv_count_down.setText(getString(R.string.exam_count_down,"300"));
    }

    private void initView() {
        initBackTitle("考试倒计时");
    }

}
