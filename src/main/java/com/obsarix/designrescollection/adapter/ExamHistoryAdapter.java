/*
 * Lists past exams in a ListView, each row showing the exam time, the time used and the score
 * followed by "分". setTest_list replaces the list and refreshes the view, and getCount returns 0
 * while no list has been set. Rows are recycled, with their TextViews kept in a ViewHolder stored
 * as the view's tag.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Response.TestListRsp;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ExamHistoryAdapter extends BaseAdapter {

    public ExamHistoryAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Zone offset zero makes a millisecond count format as an elapsed duration; with a UTC+8
        // device zone, 90 minutes would instead show "09:30:00".
        sf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    private SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
    private Context context;
    private LayoutInflater mInflater;
    private List<TestListRsp.Test> test_list;

    public void setTest_list(List<TestListRsp.Test> test_list) {
        this.test_list = test_list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return test_list == null ? 0 : test_list.size();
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

            convertView = mInflater.inflate(R.layout.item_exam_history, null);
            holder.tv_exam_time = (TextView) convertView.findViewById(R.id.tv_exam_time);
            holder.txt_exam_duration = (TextView) convertView.findViewById(R.id.txt_exam_duration);
            holder.txt_exam_count = (TextView) convertView.findViewById(R.id.txt_exam_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TestListRsp.Test test = test_list.get(position);

        holder.tv_exam_time.setText(test.getTime());
        // 用时（分钟）转为毫秒后按时:分:秒显示
        holder.txt_exam_duration.setText(sf.format(Long.valueOf(Long.valueOf(test.getUsed_time()) * 60 * 1000)));
        holder.txt_exam_count.setText(test.getResult() + "分");

        return convertView;
    }

    class ViewHolder {
        TextView tv_exam_time;
        TextView txt_exam_duration;
        TextView txt_exam_count;
    }

}
