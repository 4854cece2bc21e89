/*
 * Shows a full-screen popup over a half-transparent black backdrop where the user picks a text
 * scale with a seek bar and toggles night mode with a check box. Both controls start from values
 * read through SharePerenceUitl and write each change straight back with a commit. Nothing here
 * applies those settings to other views. Lifting a finger above or below the pop_layout region
 * closes the popup.
 */
package com.obsarix.designrescollection.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.utils.SharePerenceUitl;

public class ToastPopView extends PopupWindow {

    private View mMenuView;
    private SeekBar sb_font;
    private CheckBox cb_light;

    public ToastPopView(final Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_dialog_toast, null);
        sb_font = (SeekBar) mMenuView.findViewById(R.id.sb_font);
        cb_light = (CheckBox) mMenuView.findViewById(R.id.cb_light);

        //设置ToastPopView的View
        this.setContentView(mMenuView);
        //设置ToastPopView弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置ToastPopView弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置ToastPopView弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#7f000000"));
        //设置ToastPopView弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Closes the window only on finger lift, and only when the touch lies above the
                // top or below the bottom of pop_layout; touches to its left or right are not
                // checked. Returning true consumes every touch on the backdrop.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int bottom = mMenuView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                int y2 = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y2 > bottom) {
                        dismiss();
                    }
                }

                return true;
            }
        });

        // A missing key reads as 1, which lands on the middle position.
        float localSize = SharePerenceUitl.getFloatValueByKey(context, SharePerenceUitl.TEXT_SCALE_SP, SharePerenceUitl.TEXT_SCALE_KEY);

        int localPro;

        // Stored scales map to three positions: 0.8 gives 0, 1.0 gives 5, and any other value,
        // such as 1.25, gives 10.
        if (0.8f == localSize) {
            localPro = 0;
        } else if (1.0f == localSize) {
            localPro = 5;
        } else  {
            localPro = 10;
        }
        // Progress is set while the default max of 100 still applies, and 0, 5 and 10 all fit
        // within the max of 10 set next.
        sb_font.setProgress(localPro);
        sb_font.setMax(10);

        sb_font.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are saved, so programmatic progress changes never write a scale.
                if (fromUser) {
                    float size;
                    // Progress 0 to 3 saves 0.8, 8 to 10 saves 1.25, and 4 to 7 saves 1.0; for
                    // example, progress 6 stores 1.0, which reopens at position 5.
                    if (progress < 4) {
                        size = 0.8f;
                    } else if (progress > 7) {
                        size = 1.25f;
                    } else {
                        size = 1.0f;
                    }
                    // Every qualifying change commits, even when the value is unchanged.
                    SharePerenceUitl.setFloatValueByKey(context, SharePerenceUitl.TEXT_SCALE_SP, SharePerenceUitl.TEXT_SCALE_KEY, size);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Night mode reads as off when the key is unset.
        boolean isNight = SharePerenceUitl.getBoolValueByKey(context, SharePerenceUitl.NIGHT_SP, SharePerenceUitl.NIGHT_KEY);
        // The state is set before the listener is attached, so the initial value is not written
        // back.
        cb_light.setChecked(isNight);
        cb_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle commits the new state at once.
                SharePerenceUitl.setBoolValueByKey(context, SharePerenceUitl.NIGHT_SP, SharePerenceUitl.NIGHT_KEY, isChecked);
            }
        });

    }
}
