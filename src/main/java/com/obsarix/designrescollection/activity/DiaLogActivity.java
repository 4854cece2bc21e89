/*
 * A full-window dialog-style activity for reading settings: a seek bar picks the text scale and a
 * check box toggles night mode. Both write to SharedPreferences as soon as they change
 * ("text_scale_sp" and "night_sp"). On open, their starting states are read back from the same
 * keys. When a touch is released above or below pop_layout, the activity broadcasts two actions
 * and finishes. The intents carry no extras, so listeners must read the new values from
 * preferences.
 */
package com.obsarix.designrescollection.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.utils.SharePerenceUitl;

public class DiaLogActivity extends Activity {
    /**
     * Both actions are sent with no extras when the dialog closes.
     */
    public static final String ACTION_UPDATE_TEXTSIZE = "ACTION_UPDATE_TEXTSIZE";
    public static final String ACTION_UPDATE_NIGHTMODE = "ACTION_UPDATE_NIGHTMODE";
    private SeekBar sb_font;    // 滑动选择器
    private CheckBox cb_light;    // 夜间模式

    private View pop_layout; // 需要使用的控件需设置id
    /**
     * Last scale mapped from a user drag, written to preferences on each change.
     */
    private float size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_toast);

        // 设置宽高
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        sb_font = (SeekBar) findViewById(R.id.sb_font);
        cb_light = (CheckBox) findViewById(R.id.cb_light);
        pop_layout = findViewById(R.id.pop_layout);

        // 获取字体默认大小
        float localSize = SharePerenceUitl.getFloatValueByKey(this, "text_scale_sp", "text_scale_key");

        // 给seekBar设置默认进度
        int localPro = 0;
        // Exact float comparison: a stored 0.8f gives 0 and a stored 1f gives 5. Any other value,
        // including 1.25f, gives 10.
        if (0.8f == localSize) {
            localPro = 0;
        } else if (1f == localSize) {
            localPro = 5;
        } else {
            localPro = 10;
        }
        // Progress is set before setMax(10). The SeekBar's default maximum of 100 already allows
        // 10, so the value is not clamped.
        sb_font.setProgress(localPro);


        sb_font.setMax(10);
        sb_font.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Only user drags are saved, so the programmatic setProgress above does not
                // rewrite the stored scale.
                if (fromUser) {
                    size = 1;

                    // Progress 0 to 3 maps to 0.8, 4 to 7 maps to 1, and 8 to 10 maps to 1.25. For
                    // example, progress 6 saves 1.
                    if (progress < 4) {
                        size = 0.8f;
                    } else if (progress > 7) {
                        size = 1.25f;
                    } else {
                        size = 1;
                    }

                    // 将size存入sp文件中
                    SharePerenceUitl.setFloatValueByKey(DiaLogActivity.this, "text_scale_sp", "text_scale_key", size);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //初始化夜间按钮
        boolean isNight = SharePerenceUitl.getBoolValueByKey(DiaLogActivity.this, "night_sp", "night_key");

        // The box is checked before the listener is attached, so restoring the saved state does
        // not write it back.
        cb_light.setChecked(isNight);

        cb_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePerenceUitl.setBoolValueByKey(DiaLogActivity.this, "night_sp", "night_key", isChecked);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取pop_layout布局的位置
        int top = pop_layout.getTop();
        int bottom = pop_layout.getBottom();

        int y = (int) event.getY();
        //判断触屏事件点
        y = (int) event.getY();
        // Only ACTION_UP closes the dialog. This method sees only touches that no child view
        // consumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < top || y > bottom) {
                // 发送通知，更新字体大小
                Intent intentTextSize = new Intent(ACTION_UPDATE_TEXTSIZE);
                sendBroadcast(intentTextSize);

                // 发送更新监听
                Intent intentNightMode = new Intent(ACTION_UPDATE_NIGHTMODE);
                sendBroadcast(intentNightMode);

                finish();
            }
        }
        return super.onTouchEvent(event);
    }
}
