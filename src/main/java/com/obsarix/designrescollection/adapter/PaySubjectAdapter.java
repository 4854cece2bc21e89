/*
 * Shows a checkbox list of courses, each labelled with the course name and price from
 * R.string.pay_branch_name. Each box's checked state is worked out again on every bind from the
 * comma-separated class ids in SelectSubjectActivity.stringBuffer, so it stays correct when rows
 * are recycled. The caller's listener receives the toggles and finds the course in each box's tag.
 * While defaultSelect(true) is in effect, every box shows unchecked.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.activity.SelectSubjectActivity;
import com.obsarix.designrescollection.entity.CourseInfo;

import java.util.List;

public class PaySubjectAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<CourseInfo> courseInfos;

    public void setmOnCheckListener(
            CompoundButton.OnCheckedChangeListener mOnCheckListener) {
        this.mOnCheckListener = mOnCheckListener;
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckListener;

    private boolean isDeafult;

    /**
     * True refreshes at once and forces every row unchecked. False only clears the flag, without a
     * refresh, so rows show the stringBuffer state once they are next drawn.
     */
    public void defaultSelect(boolean defaults) {
        isDeafult = defaults;
        if (defaults) {
            notifyDataSetChanged();
        }
    }


    public void setCourseInfos(List<CourseInfo> courseInfos) {

        this.courseInfos = courseInfos;
        notifyDataSetChanged();
    }

    public PaySubjectAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return courseInfos == null ? 0 : courseInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_pay_subject, null);
            holder.btn_paysub = (CheckBox) convertView.findViewById(R.id.radio_branch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseInfo courseInfo = courseInfos.get(position);
        holder.btn_paysub.setText(context.getString(R.string.pay_branch_name, courseInfo.getClass_name() + "\t", courseInfo.getClass_money()));
        // The listener and tag are set before setChecked, so changes made here reach
        // mOnCheckListener with the current row's CourseInfo, even on a recycled box.
        holder.btn_paysub.setOnCheckedChangeListener(mOnCheckListener);
        holder.btn_paysub.setTag(courseInfo);
        // The ids are matched whole within the comma-separated list, so "1" does not match "11".
        if (("," + SelectSubjectActivity.stringBuffer + ",").contains("," + courseInfo.getClass_id() + ",")) {
            holder.btn_paysub.setChecked(true);
        } else {
            holder.btn_paysub.setChecked(false);
        }

        // Overrides the stringBuffer match for as long as the default flag stays set.
        if (isDeafult) holder.btn_paysub.setChecked(false);

        return convertView;
    }

    class ViewHolder {
        CheckBox btn_paysub;
    }
}
