/*
 * Shows one checkbox for push notifications, starting from the value saved under MSG_SWITCH. Each
 * click saves the new state first, then either initialises and resumes JPush or stops it, so the
 * saved flag and the push service change together.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import cn.jpush.android.api.JPushInterface;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.utils.SharePerenceUitl;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends CommonActivity {

    private CheckBox radio_btn;

    private String MSG_SWITCH = "MSG_SWITCH";
    boolean isMsgOn = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        initBackTitle("设置");
        radio_btn = (CheckBox) findViewById(R.id.radio_btn);

        // MSG_SWITCH is passed for both string arguments here and in the setter below, so reads
        // and writes use the same pair.
        isMsgOn = SharePerenceUitl.getBoolValueByKey2(this, MSG_SWITCH, MSG_SWITCH);
        radio_btn.setChecked(isMsgOn);
        radio_btn.setFocusable(isMsgOn);
        radio_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click listener runs, the checkbox has already toggled, so this
                // is the new state.
                boolean isChecked = ((CheckBox) v).isChecked();
                SharePerenceUitl.setBoolValueByKey(SettingActivity.this, MSG_SWITCH, MSG_SWITCH, isChecked);
                if (isChecked) {//打开推送
                    JPushInterface.init(SettingActivity.this);
                    JPushInterface.resumePush(SettingActivity.this);
                } else {//关闭后不接收通知
                    JPushInterface.stopPush(SettingActivity.this);
                }
            }
        });
    }
}
