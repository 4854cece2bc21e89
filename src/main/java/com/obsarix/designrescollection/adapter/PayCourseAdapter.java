/*
 * Feeds a list widget one row per CourseInfo, showing the course name and its price behind a yuan
 * sign. The owner passes a list to setCourseInfos, which asks the list to redraw. getView inflates
 * a row only when no recycled view is offered. Otherwise it takes back the ViewHolder stored in
 * the view's tag, so each row view looks its text views up by id only once.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.CourseInfo;

import java.util.List;

/**
 * Courses for sale with their prices, one row per course in list order (the screen indexes the
 * same list by row position).
 */
public class PayCourseAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Null until setCourseInfos is called, and getCount reports zero rows while it is null.
     */
    private List<CourseInfo> courseInfos;

    public PayCourseAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setCourseInfos(List<CourseInfo> courseInfos) {
        this.courseInfos = courseInfos;
        // Makes the attached list ask again for the count and rows; without it the list keeps
        // showing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courseInfos == null ? 0 : courseInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return courseInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_pay_course, parent, false);
            holder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
            holder.tv_course_money = (TextView) convertView.findViewById(R.id.tv_course_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseInfo courseInfo = courseInfos.get(position);
        holder.tv_course_name.setText(courseInfo.getClass_name());
        // The price string is shown as given after the sign, e.g. "100" becomes "￥100".
        holder.tv_course_money.setText("￥" + courseInfo.getClass_money());
        return convertView;
    }

    class ViewHolder {
        TextView tv_course_name;
        TextView tv_course_money;
    }
}
